/*
 * Opens settings from home and checks each row through what it leaves behind: the recorded
 * intents, the top screen, the WebView shadows, the consent log and the billing state. Share and
 * Rate must both carry the store link. The licences dialog's WebView is found by walking the
 * dialog's view tree. The consent row depends on a flag in the consent SDK's preferences. Remove
 * Ads appears only under the store-install application, and a purchase update that reports the
 * item as owned turns on the pro state, which hides the ads and the row.
 */
package com.zennotec.socialstatus.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.ayoubfletcher.consentsdk.ConsentSDK;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and its six rows. */
public class SettingsTest extends PhoneTest {
    /**
     * The share text must contain this link and Rate must open it as its data.
     */
    static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.zennotec.socialstatus.downloader";

    /**
     * The cast fails if any other screen is on top after the click.
     */
    SettingActivity openSettings() {
        home();
        phone.click(R.id.starter_rel_settings);
        return (SettingActivity) phone.top();
    }

    /**
     * Always reads from the current top screen, so after a navigation it reads the new screen.
     */
    int visibility(int viewId) {
        return phone.top().findViewById(viewId).getVisibility();
    }

    @Test
    public void shareRateAndPrivacyPolicyLeadToTheStoreLinkAndThePolicy() {
        openSettings();
        phone.click(R.id.setting_rel_share_app);
        // Share is wrapped in a chooser, so the shared text is in the inner intent.
        Intent share = phone.sentOut.get(phone.sentOut.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_LINK));

        phone.click(R.id.setting_rel_rate_us);
        phone.clickInDialog(R.id.app_dialog_rel_continue);
        assertEquals(Uri.parse(STORE_LINK), phone.sentOut.get(phone.sentOut.size() - 1).getData());

        phone.click(R.id.setting_rel_privacy);
        assertEquals(PrivacyPolicyActivity.class, phone.top().getClass());
        assertEquals(View.VISIBLE, visibility(R.id.loading_animation));
        WebView policy = phone.top().findViewById(R.id.privacy_webView);
        // The shadow keeps the url passed to loadUrl; no page is actually fetched.
        assertEquals("https://privacy-policy.example/policy", shadowOf(policy).getLastLoadedUrl());
    }

    @Test
    public void licencesListTheLibrariesUsed() {
        openSettings();
        phone.click(R.id.setting_rel_license);
        WebView notices = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The notices are loaded as an HTML string through loadDataWithBaseURL, so the check
        // searches that string.
        String shown = shadowOf(notices).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("ExoPlayer"));
        assertTrue(shown.contains("Glide"));
    }

    /**
     * Depth-first search that returns the first WebView, or null; for a view that is not a
     * ViewGroup the loop condition fails at once.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theConsentRowShowsInsideTheEeaAndAsksAgain() {
        openSettings();
        // With nothing stored about the user's region, the row stays hidden.
        assertEquals(View.GONE, visibility(R.id.setting_rel_eu_consent));
        phone.back();
        phone.app.getSharedPreferences(ConsentSDK.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(ConsentSDK.KEY_USER_LOCATION_WITHIN_EEA, true).commit();
        phone.click(R.id.starter_rel_settings);
        assertEquals(View.VISIBLE, visibility(R.id.setting_rel_eu_consent));
        phone.click(R.id.setting_rel_eu_consent);
        // Clicking the row only shows up here as the consent log line.
        assertTrue(ShadowLog.getLogsForTag("CUSTOM_CONSENT_TAG").stream().anyMatch(log -> log.msg.startsWith("Consent requested")));
    }

    @Test
    public void removeAdsIsOfferedToStoreInstallsOnly() {
        openSettings();
        // The default test application is not a store install, so the row is hidden.
        assertEquals(View.GONE, visibility(R.id.setting_rel_remove_ads));
    }

    @Test
    @Config(application = AdsTest.StoreInstall.class)
    public void aStoreInstallStaysUnpaidUntilAPurchaseHidesTheAdsAndTheRow() {
        SettingActivity settings = openSettings();
        assertEquals(View.VISIBLE, visibility(R.id.setting_rel_remove_ads));
        phone.click(R.id.setting_rel_remove_ads);
        phone.clickInDialog(R.id.app_dialog_rel_continue);
        // Continue only starts a purchase; since none completes, the app stays unpaid and the row
        // stays visible.
        assertFalse(AppManagerCPPClass.ProVersion());
        assertEquals(View.VISIBLE, visibility(R.id.setting_rel_remove_ads));

        // Calls the billing callback directly with ITEM_ALREADY_OWNED and no purchase list; that
        // response code alone must turn on the pro state.
        settings.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertTrue(AppManagerCPPClass.ProVersion());
        assertEquals(View.GONE, visibility(R.id.setting_rel_remove_ads));
        assertEquals(View.GONE, visibility(R.id.app_ad_layout));
        phone.back();
        phone.click(R.id.starter_rel_settings);
        // Settings is opened again to show that the pro state outlasts the screen that set it.
        assertEquals(View.GONE, visibility(R.id.setting_rel_remove_ads));
    }
}
