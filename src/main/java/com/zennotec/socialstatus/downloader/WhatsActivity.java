/*
 * Hosts two swipeable tabs, the first showing WhatsImagesFragment and the second
 * WhatsVideosFragment, under a toolbar with a white back arrow and a banner area. The ViewPager
 * and TabLayout stay in step both ways: page swipes move the tab indicator, and tab taps move the
 * pager and retint the icons. On every resume, when the device is online, a consent check runs and
 * then a banner loads. Leaving through back or the home arrow restores IS_SHOW_APP_OPEN_AD and
 * plays the exit transition.
 */
package com.zennotec.socialstatus.downloader;

import android.app.Activity;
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
import com.zennotec.socialstatus.downloader.fragments.WhatsImagesFragment;
import com.zennotec.socialstatus.downloader.fragments.WhatsVideosFragment;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.material.tabs.TabLayout;

public class WhatsActivity extends AppCompatActivity {
    TabLayout tab_layout;
    ViewPager tab_view_pager;
    /**
     * Public static reference that other code can read to reach the live instance.
     */
    public static Activity whats_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition is applied before the content is set.
        AppManagerClass.overridePendingTransitionEnter(this);
        SetContentView();
    }

    private void SetContentView() {
        // Any exception during setup is printed and swallowed, leaving the activity open with
        // whatever was built up to that point.
        try {
            setContentView(R.layout.activity_whats);
            // Static handle to the most recently created instance. It is overwritten on every
            // create and cleared when that instance is destroyed.
            whats_activity = this;
            AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
            SetupToolbar();

            tab_view_pager = findViewById(R.id.whats_view_pager);
            tab_layout = findViewById(R.id.whats_tab_layout);
            // Anonymous subclass, needed to implement the onItemInstantiated hook, which is left
            // empty here.
            SmartFragmentPagerAdapter adapter = new SmartFragmentPagerAdapter(this, getSupportFragmentManager()) {
                @Override
                public void onItemInstantiated(SmartFragmentPagerAdapter.StableItem stableItem) {
                    // You can override this method to get instantiated fragment
                }
            };
            // The ids 0 and 1 match the page positions, so tab position 0 is images and 1 is
            // videos.
            adapter.add(new SmartFragmentPagerAdapter.StableItem(0, WhatsImagesFragment.class, null));
            adapter.add(new SmartFragmentPagerAdapter.StableItem(1, WhatsVideosFragment.class, null));
            // Runs after both items are added, so the tab entries are built from both fragments.
            adapter.createTabs(tab_layout, true, true);
            tab_view_pager.setAdapter(adapter); // method to set the adapter
            // Pager-to-tab sync; the tab-selected listener below covers tab-to-pager.
            tab_view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout)); // set OnPageChangeListener here
            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tab_view_pager.setCurrentItem(tab.getPosition());
                    // Selected and unselected tabs tint their icons with different colors using
                    // SRC_IN, which keeps the icon shape and replaces its color.
                    tab.getIcon().setColorFilter(getResources().getColor(R.color.tab_icon_selected_color), PorterDuff.Mode.SRC_IN);

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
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
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_whats));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow_white);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates a menu with no items of its own, so only the home arrow is handled below.
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still points to this instance, so destroying an
        // older instance does not wipe a newer one.
        if (whats_activity == this) whats_activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobProcess();
    }
    private void AdMobProcess()
    {
        // Stores the Application statically so LoadAdMobBanner can call the banner loader on it.
        AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass) getApplication();
        if (AppManagerClass.isOnline(this)) {

            ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(this);
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // Only the banner is loaded here; this screen requests no interstitial.
                    LoadAdMobBanner(consentSDK);
                }
            });


        }
    }
    private void LoadAdMobBanner(ConsentSDK consentSDK) {
        RelativeLayout ad_layout = findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.app_cpp_class.DisplayAdMobBannerAd(this, ad_layout,consentSDK);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then PreviousScreen resets the flag and applies
        // the exit transition.
        super.onBackPressed();
        PreviousScreen();
    }

    private void PreviousScreen() {
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        this.finish();
        AppManagerClass.overridePendingTransitionExit(this);
    }
}
