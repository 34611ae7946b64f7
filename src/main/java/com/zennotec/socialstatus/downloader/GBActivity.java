/*
 * Hosts a two-tab pager for GB images and videos under a toolbar whose back arrow behaves like the
 * back key. Tabs and pager stay in sync both ways: page swipes move the tab selection, and tab
 * taps change the page and recolour the tab icons. Each resume loads a banner into app_ad_layout
 * after the connectivity and consent checks. Entering and leaving both set
 * AppManagerHelper.IS_SHOW_APP_OPEN_AD to true, and AppManagerClass transitions run on entry and
 * exit.
 */
package com.zennotec.socialstatus.downloader;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zennotec.socialstatus.downloader.adapter.SmartFragmentPagerAdapter;
import com.zennotec.socialstatus.downloader.fragments.GBImagesFragment;
import com.zennotec.socialstatus.downloader.fragments.GBVideosFragment;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.material.tabs.TabLayout;

public class GBActivity extends AppCompatActivity {

    TabLayout tab_layout;
    ViewPager tab_view_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManagerClass.overridePendingTransitionEnter(GBActivity.this);
        SetContentView();
    }

    private void SetContentView() {
        // Any exception during layout or pager setup is caught and printed, so the screen stays
        // open with whatever part of the UI was built.
        try {
            setContentView(R.layout.activity_gb_whats);
            AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
            SetupToolbar();
            tab_view_pager = findViewById(R.id.gb_whats_view_pager);
            tab_layout = findViewById(R.id.gb_whats_tab_layout);
            // The anonymous subclass leaves onItemInstantiated empty, so nothing extra happens
            // when a page is created.
            SmartFragmentPagerAdapter adapter = new SmartFragmentPagerAdapter(GBActivity.this,getSupportFragmentManager()){
                @Override
                public void onItemInstantiated(final StableItem item) {
                }
            };
            // The order of the add calls sets the tab order: images at position 0 and videos at
            // position 1. The first argument is each item's stable id.
            adapter.add(new SmartFragmentPagerAdapter.StableItem(0L,GBImagesFragment.class,null));
            adapter.add(new SmartFragmentPagerAdapter.StableItem(1L,GBVideosFragment.class,null));
            // Tabs are built from the adapter's items before the adapter is attached to the pager.
            adapter.createTabs(tab_layout,false,true);
            tab_view_pager.setAdapter(adapter);
            // Sends pager swipes to the tab strip. The tab listener below handles the other
            // direction.
            tab_view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    tab_view_pager.setCurrentItem(tab.getPosition());
                    // SRC_IN replaces the icon's colours with the tint and keeps its alpha, so
                    // only the shape shows in the selected colour.
                    tab.getIcon().setColorFilter(GBActivity.this.getResources().getColor(R.color.tab_icon_selected_color), PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onTabUnselected(final TabLayout.Tab tab) {
                    tab.getIcon().setColorFilter(GBActivity.this.getResources().getColor(R.color.tab_icon_normal_color), PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void SetupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView tv_title = findViewById(R.id.toolbar_title);
        tv_title.setText(getResources().getString(R.string.lbl_gb_whats));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The built-in title is hidden because the custom toolbar_title TextView shows the label.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow_white);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.blank_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back arrow goes through onBackPressed, so it closes the screen with the same
        // exit transition as the hardware back key.
        if(id == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        /*AdMob Ads process*/
        AdMobProcess();
    }
    private void AdMobProcess() {
        // Same static application field that other screens set, so whichever screen resumed last
        // owns the value.
        AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass)getApplication();
        if (AppManagerClass.isOnline(GBActivity.this)) {
            final ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(GBActivity.this);
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // The banner is requested only after the consent callback fires, whatever the
                    // EEA flag is.
                    LoadAdMobBanner(consentSDK);
                }
            });
        }
    }

    private void LoadAdMobBanner(ConsentSDK consentSDK) {
        RelativeLayout ad_container = findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.app_cpp_class.DisplayAdMobBannerAd(GBActivity.this,ad_container,consentSDK);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling to reset the ad flag and apply the exit transition.
        PreviousScreen();
    }
    private void PreviousScreen() {
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        finish();
        AppManagerClass.overridePendingTransitionExit(GBActivity.this);
    }
}
