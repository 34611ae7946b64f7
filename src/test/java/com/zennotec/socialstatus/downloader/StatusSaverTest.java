package com.zennotec.socialstatus.downloader;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.material.tabs.TabLayout;
import com.zennotec.socialstatus.downloader.adapter.StatusImagesAdapter;
import com.zennotec.socialstatus.downloader.adapter.StatusVideosAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 4: the status saver tile, folder access and the status grids. */
public class StatusSaverTest extends PhoneTest {
    static final String WHATS = "Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
    static final String BUSINESS = "Android/media/com.whatsapp.w4b/WhatsAppBusiness/Media/.Statuses";
    static final String GB = "Android/media/com.gbwhatsapp/GBWhatsApp/Media/.Statuses";

    /** A messenger's .Statuses folder as the phone keeps it: images, videos and other files. */
    static void putStatuses(String folder, String prefix) throws IOException {
        for (String name : new String[]{"a.jpg", "b.png", "c.jpeg", "d.JPG", "e.mp4", "f.mp4", "g.txt", ".nomedia"}) {
            Phone.putFile(folder + "/" + prefix + name, prefix + name + " bytes", 1000);
        }
    }

    static List<String> names(View screen, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(recyclerId)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            String path = adapter instanceof StatusImagesAdapter ? ((StatusImagesAdapter) adapter).getItem(i).getPath()
                    : ((StatusVideosAdapter) adapter).getItem(i).getPath();
            names.add(new File(path).getName());
        }
        return names;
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

    @Test
    public void whatsAppShowsItsImagesAndVideosAfterTheFolderIsGranted() throws IOException {
        putStatuses(WHATS, "");
        openChooser();
        chooseFirstTime(R.id.category_rel_whats, WHATS, ZennoTecConstants.WHATSAPP_CONTENT_FOLDER);
        View screen = phone.top().getWindow().getDecorView();
        assertEquals(WhatsActivity.class, phone.top().getClass());
        assertNames(names(screen, R.id.recyclerview_wa_image), "a.jpg", "b.png", "c.jpeg");
        TabLayout tabs = phone.top().findViewById(R.id.whats_tab_layout);
        tabs.getTabAt(1).select();
        phone.settle();
        assertNames(names(screen, R.id.recyclerview_wa_video), "e.mp4", "f.mp4");

        String kept = FastSave.getInstance().getString(ZennoTecConstants.KEY_WHATSAPP_TREE_URI, "");
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses"
                + "/document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses", kept);
        assertEquals("primary:" + WHATS, DocumentsContract.getDocumentId(Uri.parse(kept)));
        assertTrue(FastSave.getInstance().getBoolean(ZennoTecConstants.KEY_IS_WHATSAPP_PERMISSION_GRANTED, false));
        assertFalse(phone.app.getContentResolver().getPersistedUriPermissions().isEmpty());

        // A second visit goes straight in
        phone.back();
        int asked = phone.sentOut.size();
        phone.click(R.id.category_rel_whats);
        assertEquals(WhatsActivity.class, phone.top().getClass());
        assertEquals(asked, phone.sentOut.size());
    }

    @Test
    public void businessAndGbReadTheirOwnFoldersAndAnEmptyOneSaysSo() throws IOException {
        putStatuses(BUSINESS, "business_");
        Phone.storage(GB).mkdirs();
        openChooser();
        chooseFirstTime(R.id.category_rel_business, BUSINESS, ZennoTecConstants.BUSINESS_WHATSAPP_CONTENT_FOLDER);
        assertEquals(BusinessActivity.class, phone.top().getClass());
        View screen = phone.top().getWindow().getDecorView();
        assertNames(names(screen, R.id.recyclerview_wa_image), "business_a.jpg", "business_b.png", "business_c.jpeg");
        assertNames(names(screen, R.id.recyclerview_wa_video), "business_e.mp4", "business_f.mp4");
        phone.back();

        chooseFirstTime(R.id.category_rel_gb, GB, ZennoTecConstants.GB_WHATSAPP_CONTENT_FOLDER);
        assertEquals(GBActivity.class, phone.top().getClass());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.whats_image_txt_no_data).getVisibility());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.whats_video_txt_no_data).getVisibility());
    }

    @Test
    public void swipeToRefreshShowsAStatusAddedMeanwhile() throws IOException {
        putStatuses(WHATS, "");
        openChooser();
        chooseFirstTime(R.id.category_rel_whats, WHATS, ZennoTecConstants.WHATSAPP_CONTENT_FOLDER);
        Phone.putFile(WHATS + "/new.jpg", "new", 5000);
        SwipeRefreshLayout swipe = phone.top().findViewById(R.id.ref);
        phone.swipeDown(swipe);
        assertNames(names(phone.top().getWindow().getDecorView(), R.id.recyclerview_wa_image), "a.jpg", "b.png", "c.jpeg", "new.jpg");
    }

    @Test
    public void aCancelledPickerOrARefusedPermissionOpensNothing() {
        openChooser();
        phone.click(R.id.category_rel_whats);
        phone.clickInDialog(R.id.app_dialog_rel_continue);
        phone.cancelPicker();
        assertEquals(CategoryToolsActivity.class, phone.top().getClass());
        assertFalse(FastSave.getInstance().getBoolean(ZennoTecConstants.KEY_IS_WHATSAPP_PERMISSION_GRANTED, false));
        phone.back();

        shadowOf(phone.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        phone.click(R.id.starter_rel_status_saver);
        phone.denyPermissions();
        assertEquals(StarterActivity.class, phone.top().getClass());
        assertEquals(1, phone.activities().size());
    }

    @Test
    public void belowAndroid11TheFolderIsReadFromStorageDirectly() throws IOException {
        putStatuses("WhatsApp/Media/.Statuses", "");
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            shadowOf(phone.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            openChooser();
            phone.click(R.id.category_rel_whats);
            assertEquals(WhatsActivity.class, phone.top().getClass());
            View screen = phone.top().getWindow().getDecorView();
            assertNames(names(screen, R.id.recyclerview_wa_image), "a.jpg", "b.png", "c.jpeg");
            assertNames(names(screen, R.id.recyclerview_wa_video), "e.mp4", "f.mp4");
            assertNull(FastSave.getInstance().getString(ZennoTecConstants.KEY_WHATSAPP_TREE_URI, null));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
