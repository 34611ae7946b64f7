/*
 * Shows the usage guide: an HTML string resource under a toolbar with a back arrow. Each resume,
 * when online, checks consent, then loads a banner. It also preloads an interstitial for a non-pro
 * install whose stored install flag is true. Back, or the toolbar arrow, finishes the screen. When
 * the guide was opened from the start screen under those same conditions, a loaded interstitial is
 * shown first and the finish waits for it to be dismissed or to fail. The shared app-open ad flag
 * is true while this screen is up, false while the interstitial shows, and set true again on
 * close.
 */
package com.zennotec.socialstatus.downloader;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

public class UserGuideActivity extends AppCompatActivity
{
	/**
	 * Static handle to this instance; onDestroy clears it only if it still points here, so a newer
	 * instance's handle survives.
	 */
	public static Activity how_to_use_activity;
	TextView txt_guide;

	/**
	 * Loaded interstitial: null until the load succeeds, reset on load failure and once shown, so
	 * each loaded ad shows at most once.
	 */
	InterstitialAd ad_mob_interstitial;
	AdRequest interstitial_adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManagerClass.overridePendingTransitionEnter(this);

		SetContentView();
	}

	private void SetContentView()
	{
		try
		{
			setContentView(R.layout.activity_user_guide);

			how_to_use_activity = this;
			AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;

			SetupToolbar();
			txt_guide = findViewById(R.id.how_to_use_txt_info);
			// Html.fromHtml turns the markup in the string resource into styled text.
			txt_guide.setText(Html.fromHtml(getResources().getString(R.string.lbl_step_info)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void SetupToolbar()
	{
		Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
		TextView txt_toolbar_title = findViewById(R.id.toolbar_title);
		txt_toolbar_title.setText(getResources().getString(R.string.lbl_how_to_use));
		setSupportActionBar(toolbar);
		ActionBar action_bar = getSupportActionBar();
		// The built-in title is hidden because the custom toolbar TextView shows it.
		action_bar.setDisplayShowTitleEnabled(false);
		action_bar.setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow_colored);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.blank_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home: {
				// The toolbar arrow goes through onBackPressed, so it follows the same
				// ad-or-finish rules as the back key.
				onBackPressed();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (how_to_use_activity == this) how_to_use_activity = null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AdMobProcess();
	}

	private void AdMobProcess() 
	{
		AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass) this.getApplication();
		if (AppManagerClass.isOnline(UserGuideActivity.this)) 
		{
			final ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(UserGuideActivity.this);
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    LoadAdMobBanner(consentSDK);
					// These same two conditions gate the show attempt in onBackPressed, so an ad
					// is preloaded only where it may be shown.
					if(!AppManagerCPPClass.ProVersion() && FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
						AdMobInterstitialAd(consentSDK);
					}
                }
            });
		}
	}

	private void LoadAdMobBanner(ConsentSDK consentSDK)
	{
		RelativeLayout ad_layout = findViewById(R.id.app_ad_layout);
		AppManagerCPPClass.app_cpp_class.DisplayAdMobBannerAd(UserGuideActivity.this, ad_layout, consentSDK);
	}

	private void AdMobInterstitialAd(ConsentSDK consentSDK)
	{
		try
		{
			// The request comes from ConsentSDK, so the user's consent choice applies to the load.
			interstitial_adRequest = ConsentSDK.getAdRequest(this);
			InterstitialAd.load(this, AppManagerHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback()
            {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                {
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                {
                    ad_mob_interstitial = null;
                }
            });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Only the path "from start, not pro, stored install flag true" tries an ad; every other
		// combination finishes at once. For example, with ProVersion() true, PreviousScreen runs
		// directly.
		if(AppManagerHelper.is_from_start)
		{
			if(!AppManagerCPPClass.ProVersion()) {
				if(FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
					ShowInterstitialAd();
				}
				else {
					PreviousScreen();
				}
			}
			else {
				PreviousScreen();
			}
		}
		else {
			PreviousScreen();
		}
	}

	private void ShowInterstitialAd()
	{
		if(ad_mob_interstitial != null) {
			// The ad shows only while the app process is at least STARTED; otherwise, or if no ad
			// loaded, the screen just finishes.
			if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
				DisplayFullScreenAd();
			} else {
				PreviousScreen();
			}
		} else {
			PreviousScreen();
		}
	}

	private void DisplayFullScreenAd()
	{
		if(ad_mob_interstitial != null)
		{
			ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback()
			{
				@Override
				public void onAdDismissedFullScreenContent()
				{
					// When an ad shows, finishing is deferred to dismissal or to a failure to
					// show.
					PreviousScreen();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError)
				{
					PreviousScreen();
				}

				@Override
				public void onAdShowedFullScreenContent()
				{
					ad_mob_interstitial = null;
				}
			});
		}
		// Keeps the app-open ad from showing over the interstitial.
		AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
		ad_mob_interstitial.show(this);
	}

	private void PreviousScreen()
	{
		// Restores the app-open flag before finishing; the exit transition follows finish().
		AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
		finish();
		AppManagerClass.overridePendingTransitionExit(this);
	}
}
