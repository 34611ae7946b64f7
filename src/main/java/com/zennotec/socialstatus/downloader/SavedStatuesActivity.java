/*
 * Hosts a two-tab pager of saved images and saved videos, and on some installs may show an
 * interstitial ad before the screen closes. onCreate hands setup to SetContentView, which builds
 * the toolbar, tabs and pager and records the instance in a static field. Each onResume checks
 * consent when the device is online, loads the banner, and may preload an interstitial into a
 * field. Back presses and toolbar-up taps go through onBackPressed. Every close path ends in
 * PreviousScreen, which turns app-open ads back on before finishing.
 */
package com.zennotec.socialstatus.downloader;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.appizona.yehiahd.fastsave.FastSave;
import com.zennotec.socialstatus.downloader.adapter.SmartFragmentPagerAdapter;
import com.zennotec.socialstatus.downloader.fragments.SavedImageFragment;
import com.zennotec.socialstatus.downloader.fragments.SavedVideosFragment;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;

public class SavedStatuesActivity extends AppCompatActivity {

    ActionBar actionBar;

    Animation view_animation;

    TextView txt_actionTitle;
    TextView txt_no_images;

    /**
     * Holds the preloaded interstitial. It is null until a load succeeds, after a load fails, and
     * once the ad has been shown.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    ViewPager tab_view_pager;
    TabLayout tab_layout;

    LottieAnimationView circular_loading_view;

    /**
     * Holds the most recently created instance until that instance is destroyed.
     */
    public static Activity saved_status_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManagerClass.overridePendingTransitionEnter(this);

        SetContentView();

    }

    private void SetContentView() {
        // Any exception during setup is only printed, so the screen can stay partly built.
        try {
            setContentView(R.layout.activity_saved_statuses);

            // This is set after setContentView, so if inflation throws, the field keeps its
            // previous value.
            saved_status_activity = this;

            AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;

            view_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

            // Builders with no detect calls produce policies that check nothing. These lines
            // replace any thread and VM StrictMode policies already set for the process.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().build();
            StrictMode.setThreadPolicy(policy);

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            SetupToolbar();

            tab_view_pager = findViewById(R.id.saved_view_pager);
            tab_layout = findViewById(R.id.saved_tab_layout);

            txt_no_images = findViewById(R.id.folder_txt_no_images);
            txt_no_images.setVisibility(View.GONE);

            circular_loading_view = findViewById(R.id.lottie_round_animation);
            circular_loading_view.setVisibility(View.GONE);

            SmartFragmentPagerAdapter tabsAdapter = new SmartFragmentPagerAdapter(this, getSupportFragmentManager()) {
                @Override
                public void onItemInstantiated(StableItem item) {
                }
            };

            // The item ids 0 and 1 match the tab positions: images first, videos second.
            tabsAdapter.add(new SmartFragmentPagerAdapter.StableItem(0, SavedImageFragment.class, null));
            tabsAdapter.add(new SmartFragmentPagerAdapter.StableItem(1, SavedVideosFragment.class, null));
            tabsAdapter.createTabs(tab_layout, false, true);

            tab_view_pager.setAdapter(tabsAdapter);
            // Swiping the pager moves the tab selection, and the tab listener below moves the
            // pager back. Together they keep both views in step.
            tab_view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));

            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tab_view_pager.setCurrentItem(tab.getPosition());

                    // The selected tab's icon is tinted with the selected colour; onTabUnselected
                    // restores the normal tint.
                    tab.getIcon().setColorFilter(getResources().getColor(R.color.tab_icon_selected_color), PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onTabUnselected(final TabLayout.Tab tab) {

                    tab.getIcon().setColorFilter(getResources().getColor(R.color.tab_icon_normal_color), PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetupToolbar() {
        Toolbar tool_bar = findViewById(R.id.toolbar_actionbar);
        txt_actionTitle = findViewById(R.id.toolbar_title);
        txt_actionTitle.setText(getResources().getString(R.string.lbl_saved_status));

        setSupportActionBar(tool_bar);

        actionBar = getSupportActionBar();
        // The default title is hidden because the custom TextView in the toolbar shows the label.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow_white);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menu_inflater = getMenuInflater();
        menu_inflater.inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        // The up arrow is routed through onBackPressed so it follows the same ad-or-close logic as
        // the back button.
        if (itemID == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points to this instance, so destroying an older
        // instance never clears a newer one.
        if (saved_status_activity == this) saved_status_activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so each return to the screen repeats the consent check and
        // reloads the banner and interstitial.
        AdMobProcess();
    }

    private void AdMobProcess() {
        AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass) getApplication();

        if (AppManagerClass.isOnline(this)) {

            ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(this);

            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {

                    // The banner loads whatever the consent callback's boolean says; only the
                    // interstitial is gated below.
                    LoadAdMobBanner(consentSDK);

                    // The interstitial is preloaded only when the app is not pro and the stored
                    // Play Store flag is true. These are the same conditions under which
                    // onBackPressed tries to show it.
                    if (!AppManagerCPPClass.ProVersion()) {
                        if (FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
                            AdMobInterstitialAd(consentSDK);
                        }
                    }
                }
            });
        }
    }

    private void LoadAdMobBanner(ConsentSDK consentSDK) {
        RelativeLayout rl_banner_ad = findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.app_cpp_class.DisplayAdMobBannerAd(this, rl_banner_ad, consentSDK);
    }

    private void AdMobInterstitialAd(ConsentSDK consentSDK) {
        try {

            interstitial_adRequest = ConsentSDK.getAdRequest(this);

            InterstitialAd.load(SavedStatuesActivity.this, AppManagerHelper.ad_mob_interstitial_ad_id,
                    interstitial_adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The branches below pick whether an ad is shown before PreviousScreen closes the screen.
        if (!AppManagerCPPClass.ProVersion()) {
            if (!FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
                PreviousScreen();
            } else {
                ShowInterstitialAd();
            }
        } else {
            PreviousScreen();
        }

    }

    /***********************************************************************************************************************
     * show inter
     ***********************************************************************************************************************/
    private void ShowInterstitialAd() {

        // If no ad has loaded yet, the screen closes at once rather than waiting for one.
        if (ad_mob_interstitial != null) {

            // The ad is shown only while the app process is at least STARTED, meaning visible.
            // Otherwise the screen closes without it.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayFullScreenAd();
            } else {
                PreviousScreen();
            }

        } else {
            PreviousScreen();
        }
    }

    /**
     * Callers must ensure the field is non-null; ShowInterstitialAd checks it before calling.
     */
    private void DisplayFullScreenAd() {

        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Closing is deferred to this callback, so the back press finishes the screen
                    // only after the ad is dismissed or fails to show.
                    PreviousScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    PreviousScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the field once the ad shows stops the same ad from being shown
                    // twice; the next onResume loads a new one.
                    ad_mob_interstitial = null;
                }

            });
        }

        // The app-open ad stays off while the interstitial is up; PreviousScreen turns it back on
        // after dismissal or a failure to show.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
        ad_mob_interstitial.show(SavedStatuesActivity.this);
    }

    private void PreviousScreen() {
        // The flag is turned on before finishing so app-open ads work again on the screen this one
        // returns to.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;

        this.finish();
        AppManagerClass.overridePendingTransitionExit(SavedStatuesActivity.this);
    }
}
