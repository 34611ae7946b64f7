package com.zennotec.socialstatus.downloader;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * The application class. At start it sets up FastSave and records whether the Play Store installed
 * the app. It serves every screen's ads: banner, rectangle and native ads, and the app-open ad
 * when the app comes back to the foreground. Only non-pro installs from the Play Store get ads;
 * every other install gets its ad layouts hidden.
 */
public class AppManagerCPPClass extends AppManagerHelper implements LifecycleEventObserver, Application.ActivityLifecycleCallbacks {
    public static final String INSTALL_FROM_PLAY_STORE_KEY = "install_from_play_store";
    public static final String ad_purchase_pref_key = "ad_purchase";
    public static final String play_store_package = "com.android.vending";

    /**
     * Set by each screen as it resumes; the screens reach the ad methods through it.
     */
    public static AppManagerCPPClass app_cpp_class;

    private static NativeAd native_ad;
    private static boolean is_native_ad_paused;
    private Activity started_activity;

    @Override
    public void onCreate() {
        super.onCreate();
        app_cpp_class = this;
        FastSave.init(this);
        String installer_package = getPackageManager().getInstallerPackageName(getPackageName());
        FastSave.getInstance().saveBoolean(INSTALL_FROM_PLAY_STORE_KEY, play_store_package.equals(installer_package));
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * True once the remove-ads purchase has been saved.
     */
    public static boolean ProVersion() {
        return FastSave.getInstance().getBoolean(ad_purchase_pref_key, false);
    }

    private static boolean IsAdsAllowed() {
        return !ProVersion() && FastSave.getInstance().getBoolean(INSTALL_FROM_PLAY_STORE_KEY, false);
    }

    public static void HideAdLayout(RelativeLayout ad_layout) {
        if (ad_layout != null) {
            ad_layout.setVisibility(View.GONE);
        }
    }

    public void DisplayAdMobBannerAd(Activity activity, RelativeLayout ad_layout, ConsentSDK consentSDK) {
        LoadBannerAd(activity, ad_layout, AdSize.BANNER, ad_mob_banner_ad_id);
    }

    public void DisplayAdMobBannerRectangleAd(Activity activity, RelativeLayout ad_layout, ConsentSDK consentSDK) {
        LoadBannerAd(activity, ad_layout, AdSize.MEDIUM_RECTANGLE, ad_mob_banner_rectangle_ad_id);
    }

    private static void LoadBannerAd(Activity activity, final RelativeLayout ad_layout, AdSize ad_size, String ad_unit_id) {
        if (!IsAdsAllowed()) {
            HideAdLayout(ad_layout);
            return;
        }
        AdView ad_view = new AdView(activity);
        ad_view.setAdSize(ad_size);
        ad_view.setAdUnitId(ad_unit_id);
        ad_view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                HideAdLayout(ad_layout);
            }
        });
        ad_layout.removeAllViews();
        ad_layout.addView(ad_view);
        ad_view.loadAd(ConsentSDK.getAdRequest(activity));
    }

    /**
     * Loads a native ad into native_ad_view and shows it in frame_layout. An ad that arrives after
     * its screen was paused is dropped.
     */
    public static void DisplayAdMobNativeAd(Activity activity, final FrameLayout frame_layout, final RelativeLayout ad_layout, final NativeAdView native_ad_view, ConsentSDK consentSDK) {
        if (!IsAdsAllowed()) {
            HideAdLayout(ad_layout);
            return;
        }
        is_native_ad_paused = false;
        AdLoader ad_loader = new AdLoader.Builder(activity, ad_mob_native_ad_id)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd loaded_ad) {
                        if (is_native_ad_paused) {
                            loaded_ad.destroy();
                            return;
                        }
                        if (native_ad != null) {
                            native_ad.destroy();
                        }
                        native_ad = loaded_ad;
                        native_ad_view.setNativeAd(loaded_ad);
                        frame_layout.removeAllViews();
                        frame_layout.addView(native_ad_view);
                        ad_layout.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        HideAdLayout(ad_layout);
                    }
                })
                .build();
        ad_loader.loadAd(ConsentSDK.getAdRequest(activity));
    }

    public void PauseNativeAd() {
        is_native_ad_paused = true;
    }

    public void DestroyNativeAd() {
        is_native_ad_paused = true;
        if (native_ad != null) {
            native_ad.destroy();
            native_ad = null;
        }
    }

    /**
     * The app-open ad, asked for each time the app comes to the foreground while the screens allow
     * it: they clear IS_SHOW_APP_OPEN_AD on the splash, the home and exit screens, and while the
     * user is away sharing, rating or watching a full-screen ad.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START && IS_SHOW_APP_OPEN_AD && IsAdsAllowed()) {
            AppOpenAd.load(this, ad_mob_app_open_ad_id, ConsentSDK.getAdRequest(this), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd app_open_ad) {
                            if (started_activity != null) {
                                app_open_ad.show(started_activity);
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started_activity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started_activity == activity) {
            started_activity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
