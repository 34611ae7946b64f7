/*
 * Shows the splash layout and then opens StarterActivity by one of two routes. Offline, pro, or
 * without the store-install flag, a 5 s timer moves on and finishes this screen. Otherwise, after
 * a consent check, an interstitial load starts and IS_AD_SHOW arms two fallbacks: a 15 s timer
 * started at once and a 5 s timer started on a failed load, each moving on only while the flag is
 * still set. A loaded ad clears the flag, so neither timer acts after it.
 */
package com.zennotec.socialstatus.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class LauncherActivity extends Activity {

    /**
     * Delays in seconds, multiplied by 1000 for postDelayed: splash_time is the plain splash
     * length and the wait after a failed load, splash_ad_wait_time the longest wait for an ad.
     */
    int splash_time, splash_ad_wait_time;
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    /**
     * Set when an interstitial load starts and cleared by NextScreen and NextScreenFinish; every
     * delayed move and onAdLoaded check it first, so at most one of them moves on.
     */
    boolean IS_AD_SHOW = false;

    {
        splash_time = 5;
        splash_ad_wait_time = 15;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and full-screen flags are set before super.onCreate and before any
        // content view, since requestWindowFeature must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_app_launcher);
        // Keeps the app-open flag off during the splash; the ad dismiss and show-failure callbacks
        // turn it back on.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;

        //Connection Detect
        if (AppManagerClass.isOnline(this)) {
            if (!AppManagerCPPClass.ProVersion()) {
                if (FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
                    WithAdsProcess();
                } else {
                    WithoutAdsProcess();
                }
            } else {
                WithoutAdsProcess();
            }
        } else {
            //Connection Not Detect
            WithoutAdsProcess();
        }
    }

    private void WithAdsProcess() {

        // Fallback deadline: it moves on only if a load was started and no other path has moved on
        // yet. Example: a load that neither succeeds nor fails within 15 s ends here.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (IS_AD_SHOW) {
                    NextScreenFinish();
                }
            }
        }, splash_ad_wait_time * 1000);

        //Go ahead and other ads libraries after getting user consent response
        final ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(LauncherActivity.this);
        consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
            @Override
            public void onResult(boolean isRequestLocationInEeaOrUnknown) {

                // The store-install flag is read again after consent; only then does the load
                // begin and IS_AD_SHOW get set.
                if (FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
                    AdMobInterstitialAd(consentSDK);
                }
            }
        });
    }

    private void WithoutAdsProcess() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                NextScreenFinish();
            }
        }, splash_time * 1000);
    }

    private void AdMobInterstitialAd(final ConsentSDK consentSDK) {
        try {
            // Set before the load so the 15 s timer from WithAdsProcess can act when it fires.
            IS_AD_SHOW = true;
            interstitial_adRequest = ConsentSDK.getAdRequest(LauncherActivity.this);
            InterstitialAd.load(this, AppManagerHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                    if (IS_AD_SHOW) {
                        // Only in the foreground: StarterActivity is started without finishing
                        // this screen, and the ad is shown over it. This screen finishes on
                        // dismissal or a failure to show. In the background nothing happens here and the 15 s timer
                        // moves on.
                        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            //App Is In Foreground
                            NextScreen();
                            IS_AD_SHOW = false;
                            DisplayInterstitialAd();

                            // Removes the transition animation for the StarterActivity start made
                            // just above.
                            overridePendingTransition(0, 0);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                    // A failed load waits another 5 s. Example: failure at 3 s moves on at 8 s;
                    // failure at 12 s would wait until 17 s, so the 15 s timer moves on first and
                    // this one finds the flag cleared.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (IS_AD_SHOW) {
                                NextScreenFinish();
                            }
                        }
                    }, splash_time * 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only called from onAdLoaded after the ad is stored. Dismissal or a failure to show finishes
     * this screen and turns the app-open flag back on; once shown, the ad is dropped. The flag is
     * turned off just before show.
     */
    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.");
                    finish();
                    AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("TAG", "The ad failed to show.");
                    finish();
                    AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
        ad_mob_interstitial.show(LauncherActivity.this);
    }

    /**
     * Back on the splash exits the whole app rather than returning anywhere.
     */
    @Override
    public void onBackPressed() {
        ExitApp();
    }

    /**
     * Opens StarterActivity but keeps this screen alive, since the interstitial is shown from this
     * activity right after; the ad callbacks finish it.
     */
    private void NextScreen() {
        IS_AD_SHOW = false;
        Intent i = new Intent(LauncherActivity.this, StarterActivity.class);
        startActivity(i);
    }

    /**
     * Opens StarterActivity and finishes this screen; used by every route where no ad is shown.
     */
    private void NextScreenFinish() {
        IS_AD_SHOW = false;
        Intent i = new Intent(LauncherActivity.this, StarterActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Sends the task to the back, finishes, then ends the process itself.
     */
    private void ExitApp() {
        //Close this activity
        moveTaskToBack(true);
        finish();

        //Kill the application
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
