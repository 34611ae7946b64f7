/*
 * Runs the app as a Play Store install and checks which ad loads each screen asks for. The launch
 * brings the consent check and an interstitial, and the home screen a native ad. A screen asks for
 * banners until the remove-ads purchase is saved. The app-open ad is asked for only after a screen
 * that allows it. Each ad layout is checked to stay hidden.
 */
package com.zennotec.socialstatus.downloader;

import android.view.View;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ads, on an install from the Play Store; the ads stand-in fills none. */
@Config(application = AdsTest.StoreInstall.class)
public class AdsTest extends PhoneTest {

    /** The application class as the Play Store installs it. */
    public static class StoreInstall extends AppManagerCPPClass {
        @Override
        public void onCreate() {
            // The installer must be set before super.onCreate, which reads it to store the Play
            // Store flag; in the other order the flag would be false and every ad hidden.
            getPackageManager().setInstallerPackageName(getPackageName(), "com.android.vending");
            super.onCreate();
        }
    }

    @Test
    public void storeInstallAsksConsentAndInterstitialThenReachesHome() {
        phone.launch();
        assertTrue(FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false));
        assertFalse(ShadowLog.getLogsForTag("CUSTOM_CONSENT_TAG").isEmpty());
        assertEquals(1, adLoads("Interstitial"));
        // LauncherActivity is still on top at 4900 ms and StarterActivity by 5100 ms, so the
        // switch falls between them.
        phone.waitFor(Duration.ofMillis(4900));
        assertEquals(LauncherActivity.class, phone.top().getClass());
        phone.waitFor(Duration.ofMillis(200));
        assertEquals(StarterActivity.class, phone.top().getClass());
        assertEquals(1, adLoads("Native"));
        // The layout is shown only from onAdLoaded, and no ad loads here, so it stays GONE.
        assertEquals(View.GONE, phone.top().findViewById(R.id.app_ad_layout).getVisibility());
    }

    @Test
    public void screensAskForBannersUntilThePurchaseIsSaved() {
        home();
        phone.click(R.id.starter_rel_how_to_use);
        assertEquals(1, adLoads("Banner 320x50"));
        assertEquals(View.GONE, phone.top().findViewById(R.id.app_ad_layout).getVisibility());
        phone.back();

        assertFalse(AppManagerCPPClass.ProVersion());
        // With the purchase saved, IsAdsAllowed turns false, so the next visit hides the layout
        // without asking and the banner count stays at 1.
        FastSave.getInstance().saveBoolean(AppManagerCPPClass.ad_purchase_pref_key, true);
        assertTrue(AppManagerCPPClass.ProVersion());
        phone.click(R.id.starter_rel_how_to_use);
        assertEquals(1, adLoads("Banner"));
        assertEquals(View.GONE, phone.top().findViewById(R.id.app_ad_layout).getVisibility());
    }

    @Test
    public void appOpenAdIsAskedOnlyWhileTheScreenAllowsIt() {
        home();
        // The home screen clears IS_SHOW_APP_OPEN_AD, so coming back to it asks for none; the
        // how-to-use screen leaves it set, so coming back there does.
        phone.leaveAndReturn();
        assertEquals(0, adLoads("App open"));
        phone.click(R.id.starter_rel_how_to_use);
        phone.leaveAndReturn();
        assertTrue(adLoads("App open") > 0);
    }
}
