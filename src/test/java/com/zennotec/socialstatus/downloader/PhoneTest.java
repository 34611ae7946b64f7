package com.zennotec.socialstatus.downloader;

import android.app.Activity;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Base of the tests: each runs the app from its launcher activity on a fresh Phone, and closes
 * every screen at the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    protected Phone phone;

    @Before
    public void startPhone() {
        phone = new Phone();
    }

    @After
    public void closeApp() {
        phone.closeAll();
        phone.waitFor(Duration.ofSeconds(1));
    }

    /** Launches the app and waits out the splash: the home screen. */
    protected Activity home() {
        phone.launch();
        phone.waitFor(Duration.ofSeconds(6));
        assertEquals(StarterActivity.class, phone.top().getClass());
        return phone.top();
    }

    /** How many times the ads stand-in logged a failed load of this kind. */
    protected static long adLoads(String kind) {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.type == Log.INFO && log.msg.startsWith(kind)).count();
    }

    static class ExitCalled extends SecurityException {
    }

    /** Runs action, which must end the app through System.exit. */
    @SuppressWarnings("removal")
    protected static void expectExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            action.run();
            fail("The app did not exit");
        } catch (ExitCalled expected) {
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
