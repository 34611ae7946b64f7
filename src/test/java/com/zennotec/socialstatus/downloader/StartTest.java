package com.zennotec.socialstatus.downloader;

import android.view.View;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start, on an install that did not come from the Play Store. */
public class StartTest extends PhoneTest {

    @Test
    public void splashMovesToHomeAfterItsWaitWithoutAds() {
        assertEquals(LauncherActivity.class, phone.launch().getClass());
        assertFalse(FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, true));
        phone.waitFor(Duration.ofMillis(4900));
        assertEquals(LauncherActivity.class, phone.top().getClass());
        phone.waitFor(Duration.ofMillis(200));
        assertEquals(StarterActivity.class, phone.top().getClass());
        assertEquals(phone.activities().toString(), 1, phone.activities().size());
        assertTrue(phone.texts().containsAll(Arrays.asList("Status Saver", "Saved Status", "How to Use", "Settings")));
        assertEquals(View.GONE, phone.top().findViewById(R.id.app_ad_layout).getVisibility());
        assertEquals(0, adLoads(""));
    }

    @Test
    public void backOnTheSplashEndsTheApp() {
        phone.launch();
        expectExit(() -> phone.top().onBackPressed());
        assertTrue(phone.top().isFinishing());
    }
}
