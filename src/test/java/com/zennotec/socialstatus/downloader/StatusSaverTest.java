package com.zennotec.socialstatus.downloader;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The status saver tile, folder access and the status grids. */
public class StatusSaverTest extends PhoneTest {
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
        Phone.putFile(GB + "/gb.mp4", "gb.mp4 bytes", 1000);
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
        ((TabLayout) phone.top().findViewById(R.id.gb_whats_tab_layout)).getTabAt(1).select();
        phone.settle();
        phone.touch(row(R.id.recyclerview_wa_video, "gb.mp4"), false);
        assertEquals(VideoViewActivity.class, phone.top().getClass());
    }

    @Test
    public void aGrantWhoseFolderWasNotKeptShowsNoStatus() {
        FastSave.getInstance().saveBoolean(ZennoTecConstants.KEY_IS_BUSINESS_WHATSAPP_PERMISSION_GRANTED, true);
        FastSave.getInstance().saveBoolean(ZennoTecConstants.KEY_IS_GB_WHATSAPP_PERMISSION_GRANTED, true);
        openChooser();
        for (int tile : new int[]{R.id.category_rel_business, R.id.category_rel_gb}) {
            phone.click(tile);
            assertEquals(View.VISIBLE, phone.top().findViewById(R.id.whats_image_txt_no_data).getVisibility());
            assertEquals(View.VISIBLE, phone.top().findViewById(R.id.whats_video_txt_no_data).getVisibility());
            phone.back();
        }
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
