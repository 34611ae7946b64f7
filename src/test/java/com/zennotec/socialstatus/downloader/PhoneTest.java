package com.zennotec.socialstatus.downloader;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennotec.socialstatus.downloader.adapter.StatusImagesAdapter;
import com.zennotec.socialstatus.downloader.adapter.StatusVideosAdapter;
import com.zennotec.socialstatus.downloader.classes.WhatsImagesModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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

    static final String WHATS = "Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
    static final String BUSINESS = "Android/media/com.whatsapp.w4b/WhatsAppBusiness/Media/.Statuses";
    static final String GB = "Android/media/com.gbwhatsapp/GBWhatsApp/Media/.Statuses";

    /** A messenger's .Statuses folder as the phone keeps it: images, videos and other files. */
    static void putStatuses(String folder, String prefix) throws IOException {
        for (String name : new String[]{"a.jpg", "b.png", "c.jpeg", "d.JPG", "e.mp4", "f.mp4", "g.txt", ".nomedia"}) {
            Phone.putFile(folder + "/" + prefix + name, prefix + name + " bytes", 1000);
        }
    }

    static WhatsImagesModel status(RecyclerView.Adapter<?> adapter, int position) {
        return adapter instanceof StatusImagesAdapter ? ((StatusImagesAdapter) adapter).getItem(position)
                : ((StatusVideosAdapter) adapter).getItem(position);
    }

    static List<String> names(View screen, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(recyclerId)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            names.add(new File(status(adapter, i).getPath()).getName());
        }
        return names;
    }

    /** Where the status named name stands in a grid of the top screen. */
    int position(int recyclerId, String name) {
        return names(phone.top().getWindow().getDecorView(), recyclerId).indexOf(name);
    }

    /** The status named name in a grid of the top screen. */
    WhatsImagesModel status(int recyclerId, String name) {
        return status(((RecyclerView) phone.top().findViewById(recyclerId)).getAdapter(), position(recyclerId, name));
    }

    /** The row of the status named name in a grid of the top screen. */
    View row(int recyclerId, String name) {
        RecyclerView grid = phone.top().findViewById(recyclerId);
        return grid.getLayoutManager().findViewByPosition(position(recyclerId, name));
    }

    static void assertNames(List<String> actual, String... expected) {
        assertEquals(new HashSet<>(Arrays.asList(expected)), new HashSet<>(actual));
        assertEquals(expected.length, actual.size());
    }

    /** From home, the status saver tile with the storage permission granted: the app chooser. */
    void openChooser() {
        home();
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        phone.click(R.id.starter_rel_status_saver);
        assertEquals(CategoryToolsActivity.class, phone.top().getClass());
    }

    /** Chooses a messenger for the first time: the dialog, Continue, and the folder granted. */
    void chooseFirstTime(int tileId, String folder, String initialFolder) {
        phone.click(tileId);
        TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_txt_header);
        assertEquals(ZennoTecConstants.storage_access_header, header.getText().toString());
        phone.clickInDialog(R.id.app_dialog_rel_continue);
        assertEquals(Uri.parse(initialFolder), phone.sentOut.get(phone.sentOut.size() - 1).getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        phone.pickFolder(folder);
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
