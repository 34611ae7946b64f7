/*
 * Screen with two swipeable tabs, backed by BusinessImagesFragment first and
 * BusinessVideosFragment second. onCreate plays the enter slide and builds the toolbar, pager and
 * tabs. Each onResume, when the device is online, runs the consent check and then loads a banner
 * into the ad container. Leaving by back or by the toolbar arrow sets the shared
 * IS_SHOW_APP_OPEN_AD flag to true, finishes, and plays the exit slide.
 */
package com.zennotec.socialstatus.downloader;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zennotec.socialstatus.downloader.adapter.SmartFragmentPagerAdapter;
import com.zennotec.socialstatus.downloader.fragments.BusinessImagesFragment;
import com.zennotec.socialstatus.downloader.fragments.BusinessVideosFragment;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.material.tabs.TabLayout;

public class BusinessActivity extends AppCompatActivity {

    TabLayout tab_layout;
    ViewPager tab_view_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManagerClass.overridePendingTransitionEnter(this);
        SetContentView();
    }

    private void SetContentView() {
        // Any failure during setup is printed, leaving the screen partly built instead of
        // crashing.
        try {
            setContentView(R.layout.activity_business_whats);
            // Set to true on every creation, undoing a clear made earlier by ShareApp or the rate
            // dialog.
            AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
            SetupToolbar();
            tab_view_pager = findViewById(R.id.business_view_pager);
            tab_layout = findViewById(R.id.business_tab_layout);
            // The adapter's onItemInstantiated hook does nothing here.
            final SmartFragmentPagerAdapter adapter = new SmartFragmentPagerAdapter(this, getSupportFragmentManager()) {
                @Override
                public void onItemInstantiated(StableItem item) {
                }
            };
            // Stable ids 0 and 1 fix the tab order: position 0 shows images and position 1 shows
            // videos. Neither fragment is given arguments.
            adapter.add(new SmartFragmentPagerAdapter.StableItem(0L, BusinessImagesFragment.class, null));
            adapter.add(new SmartFragmentPagerAdapter.StableItem(1L, BusinessVideosFragment.class, null));
            adapter.createTabs(tab_layout, false, true);
            tab_view_pager.setAdapter(adapter);
            // Two listeners keep the pager and the tabs in step. This one moves the tab selection
            // when the user swipes, and the one below moves the pager when a tab is tapped.
            tab_view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));

            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    tab_view_pager.setCurrentItem(tab.getPosition());
                    // The selected tab's icon gets the selected colour, and the tab losing
                    // selection returns to the normal colour. SRC_IN keeps the icon's shape and
                    // replaces only its colour.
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

    /**
     * Hides the default title in favour of the layout's own title text. It also shows a white back
     * arrow, which onOptionsItemSelected routes to onBackPressed.
     */
    private void SetupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title_txt = findViewById(R.id.toolbar_title);
        toolbar_title_txt.setText(getResources().getString(R.string.lbl_business_whats));
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow_white);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen repeats the online and consent checks
        // before loading the banner.
        AdMobProcess();
    }

    private void AdMobProcess() {
        // Stores the Application, cast to AppManagerCPPClass, in the static field that
        // LoadAdMobBanner reads. The cast requires the app's Application class to be of that type.
        AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass) this.getApplication();
        // When offline, no consent check runs and no banner is requested.
        if (AppManagerClass.isOnline(this)) {
            final ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(BusinessActivity.this);
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // The banner loads whatever the consent result is, and the consent object is
                    // passed on to the ad call.
                    LoadAdMobBanner(consentSDK);
                }
            });
        }
    }

    private void LoadAdMobBanner(ConsentSDK consentSDK) {
        RelativeLayout admob_banner_container = findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.app_cpp_class.DisplayAdMobBannerAd(BusinessActivity.this, admob_banner_container, consentSDK);
    }

    @Override
    public void onBackPressed() {
        // super handles the back action first; PreviousScreen then restores the flag and plays the
        // exit slide.
        super.onBackPressed();
        PreviousScreen();
    }

    private void PreviousScreen() {
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        finish();
        // The exit transition must follow finish so that it replaces the default closing
        // animation.
        AppManagerClass.overridePendingTransitionExit(this);
    }
}
