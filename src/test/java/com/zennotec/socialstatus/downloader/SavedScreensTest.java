/*
 * Checks the saved-status screen, the how-to-use guide and the exit screen. Tests put files
 * straight into the DCIM and Movies save folders, open Saved Status from home and wait for each
 * page's progress bar to hide before reading the grids' adapter items, because the lists load in
 * the background. Rows are reached by position, and positions follow the newest-path-first order
 * that the first test checks. A replacement WallpaperManager shadow, registered through @Config,
 * keeps the bitmap the app sets so that the wallpaper action can be checked without the platform
 * service. Deletes are checked twice: on storage and in the adapter.
 */
package com.zennotec.socialstatus.downloader;

import android.Manifest;
import android.app.WallpaperManager;
import android.app.IWallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zennotec.socialstatus.downloader.adapter.SavedStatusImageAdapter;
import com.zennotec.socialstatus.downloader.adapter.SavedStatusVideosAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved statuses, how to use, and the exit screen. */
@Config(shadows = SavedScreensTest.PhoneWallpaper.class)
public class SavedScreensTest extends PhoneTest {
    /**
     * The phone's wallpaper service. Robolectric 4.18.1's own WallpaperManager shadow names a class
     * that SDK 35 lacks, so WallpaperManager could not even load.
     */
    @Implements(WallpaperManager.class)
    public static class PhoneWallpaper {
        /**
         * Static so that the test can read what any instance got; the wallpaper test clears it
         * first, so a bitmap set earlier cannot satisfy its check.
         */
        static Bitmap wallpaper;

        /**
         * An empty body replaces the real constructor, so creating the manager needs no system
         * service.
         */
        @Implementation
        protected void __constructor__(IWallpaperManager service, Context context, Handler handler) {
        }

        /**
         * A no-op, so that the app's call succeeds.
         */
        @Implementation
        protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
        }

        /**
         * Keeps only the last bitmap set.
         */
        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    /**
     * Paths are relative to the storage root, in the same form as the .Statuses folders, and name
     * the same places that SaveAndViewTest reads through Environment.
     */
    static final String IMAGES = "DCIM/StatusDownloader/Images/";
    static final String VIDEOS = "Movies/StatusDownloader/Videos/";

    /** Opens Saved Status from home, once the saved images have loaded. */
    void openSaved() {
        home();
        // The permission is granted before the tile is clicked, so the screen can read the save
        // folders as soon as it opens.
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        phone.click(R.id.starter_rel_saved_status);
        assertEquals(SavedStatuesActivity.class, phone.top().getClass());
        // findViewById returns the first progressbar_wa in the tree, which here is the images
        // page's bar.
        phone.waitUntil(() -> phone.top().findViewById(R.id.progressbar_wa).getVisibility() == View.GONE);
    }

    void videosTab() {
        ((TabLayout) phone.top().findViewById(R.id.saved_tab_layout)).getTabAt(1).select();
        // Lets the pager build the video page before it is searched.
        phone.settle();
        // Both pages use the id progressbar_wa, so the search starts from the video page, the
        // recycler's grandparent; a search from the activity would find the images page's bar.
        View page = (View) phone.top().findViewById(R.id.saved_recycler_view_videos).getParent().getParent();
        phone.waitUntil(() -> page.findViewById(R.id.progressbar_wa).getVisibility() == View.GONE);
    }

    /**
     * The two saved adapters expose the path under different fields, so the item type decides
     * which one is read; no adapter yet gives an empty list.
     */
    List<String> savedNames(int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) phone.top().findViewById(recyclerId)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            names.add(new File(adapter instanceof SavedStatusImageAdapter ? ((SavedStatusImageAdapter) adapter).getItem(i).image_path
                    : ((SavedStatusVideosAdapter) adapter).getItem(i).video_path).getName());
        }
        return names;
    }

    /** A view of the saved row at position in a grid of the top screen. */
    View rowView(int recyclerId, int position, int viewId) {
        RecyclerView grid = phone.top().findViewById(recyclerId);
        // findViewByPosition returns null for a row that is not laid out, so only visible
        // positions can be used.
        return grid.getLayoutManager().findViewByPosition(position).findViewById(viewId);
    }

    @Test
    public void savedStatusesAreListedInReversePathOrderOrSaidToBeMissing() throws IOException {
        // The files are written as a, c, b, so the expected c, b, a order comes from sorting the
        // paths and not from the order they were written.
        for (String name : new String[]{"a.jpg", "c.png", "b.jpg"}) Phone.putFile(IMAGES + name, name, 1000);
        openSaved();
        assertEquals(Arrays.asList("c.png", "b.jpg", "a.jpg"), savedNames(R.id.saved_recycler_view_images));
        videosTab();
        // No saved videos leaves the grid empty and shows the no-videos text instead.
        assertEquals(0, savedNames(R.id.saved_recycler_view_videos).size());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.saved_txt_no_videos).getVisibility());
    }

    @Test
    public void aRescanThatFindsNothingEmptiesTheGrid() throws IOException {
        Phone.putFile(VIDEOS + "v.mp4", "v", 1000);
        openSaved();
        videosTab();
        RecyclerView grid = phone.top().findViewById(R.id.saved_recycler_view_videos);
        assertEquals(1, grid.getChildCount());
        // The file is deleted behind the screen's back, so the grid changes only if the swipe-down
        // rescan runs.
        Phone.storage(VIDEOS + "v.mp4").delete();
        phone.swipeDown((View) grid.getParent());
        phone.waitUntil(() -> phone.top().findViewById(R.id.saved_txt_no_videos).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getChildCount());
    }

    /**
     * With a.jpg and b.jpg, row 0 is b.jpg, so every action below acts on b.jpg.
     */
    @Test
    public void aSavedImageIsSharedSetAsWallpaperAndDeletedAfterItsDialog() throws IOException {
        for (String name : new String[]{"a.jpg", "b.jpg"}) Phone.putFile(IMAGES + name, name, 1000);
        openSaved();
        phone.click(rowView(R.id.saved_recycler_view_images, 0, R.id.image_row_rel_share));
        Intent share = phone.sentOut.get(phone.sentOut.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared uri is the app's content provider path for the file, built from "external/"
        // and the file's path relative to the storage root.
        assertEquals(Uri.parse("content://com.zennotec.socialstatus.downloader.provider/external/" + IMAGES + "b.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        PhoneWallpaper.wallpaper = null;
        phone.click(rowView(R.id.saved_recycler_view_images, 0, R.id.image_row_rel_set_wallpaper));
        // The wallpaper is set only after the dialog's continue.
        phone.clickInDialog(R.id.app_dialog_rel_continue);
        assertNotNull(PhoneWallpaper.wallpaper);
        assertEquals("Wallpaper set successfully...", ShadowToast.getTextOfLatestToast());

        phone.click(rowView(R.id.saved_recycler_view_images, 0, R.id.image_row_rel_delete));
        // Cancel must leave both the file and the list as they were.
        phone.clickInDialog(R.id.app_dialog_rel_cancel);
        assertTrue(Phone.storage(IMAGES + "b.jpg").exists());
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), savedNames(R.id.saved_recycler_view_images));
        phone.click(rowView(R.id.saved_recycler_view_images, 0, R.id.image_row_rel_delete));
        phone.clickInDialog(R.id.app_dialog_rel_continue);
        assertFalse(Phone.storage(IMAGES + "b.jpg").exists());
        // After the delete, a.jpg moves up to row 0.
        assertEquals(Arrays.asList("a.jpg"), savedNames(R.id.saved_recycler_view_images));
    }

    @Test
    public void theViewerOffersDeleteNotSaveAndItsDeleteLeavesTheList() throws IOException {
        for (String name : new String[]{"a.jpg", "b.jpg"}) Phone.putFile(IMAGES + name, name, 1000);
        Phone.putFile(VIDEOS + "v.mp4", "v", 1000);
        openSaved();
        // Row 1 is a.jpg, because of the reverse path order.
        phone.click(rowView(R.id.saved_recycler_view_images, 1, R.id.image_row_img_thumb));
        assertEquals(ImageViewActivity.class, phone.top().getClass());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.image_view_rel_delete).getVisibility());
        // A saved status opened in the viewer shows delete instead of save.
        assertEquals(View.GONE, phone.top().findViewById(R.id.image_view_fab_save).getVisibility());
        phone.click(R.id.image_view_rel_delete);
        phone.clickInDialog(R.id.app_dialog_rel_continue);
        assertFalse(Phone.storage(IMAGES + "a.jpg").exists());
        assertEquals(SavedStatuesActivity.class, phone.top().getClass());
        // After the delete the viewer closes, and the saved screen loads the list again, so the
        // test waits for that before reading it.
        phone.waitUntil(() -> phone.top().findViewById(R.id.progressbar_wa).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("b.jpg"), savedNames(R.id.saved_recycler_view_images));

        videosTab();
        phone.click(rowView(R.id.saved_recycler_view_videos, 0, R.id.video_row_img_thumb));
        assertEquals(VideoViewActivity.class, phone.top().getClass());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.video_view_rel_delete).getVisibility());
        assertEquals(View.GONE, phone.top().findViewById(R.id.video_view_rel_save).getVisibility());
        phone.click(R.id.video_view_rel_delete);
        phone.clickInDialog(R.id.app_dialog_rel_continue);
        assertFalse(Phone.storage(VIDEOS + "v.mp4").exists());
        assertEquals(SavedStatuesActivity.class, phone.top().getClass());
        // The deleted file was the only video, so the page falls back to its no-videos text.
        phone.waitUntil(() -> phone.top().findViewById(R.id.saved_txt_no_videos).getVisibility() == View.VISIBLE);
    }

    @Test
    public void howToUseShowsTheGuide() {
        home();
        phone.click(R.id.starter_rel_how_to_use);
        String guide = ((TextView) phone.top().findViewById(R.id.how_to_use_txt_info)).getText().toString();
        // Passing the guide as the message shows the actual text if it starts differently.
        assertTrue(guide, guide.startsWith("Step 1: Open WhatsApp"));
    }

    @Test
    public void backOnHomeOpensTheExitScreen() {
        home();
        phone.back();
        assertEquals(ExitApplicationActivity.class, phone.top().getClass());
        phone.click(R.id.exit_rel_btn_cancel);
        assertEquals(StarterActivity.class, phone.top().getClass());
        phone.back();
        // Back from home again reopens the exit screen, whose rate button shows a dialog before
        // anything is sent.
        phone.click(R.id.exit_rel_btn_rate_us);
        phone.clickInDialog(R.id.app_dialog_rel_continue);
        // The rate intent's data is AppManagerHelper.rate_url followed by the package name.
        assertEquals(Uri.parse(AppManagerHelper.rate_url + phone.app.getPackageName()), phone.sentOut.get(phone.sentOut.size() - 1).getData());
        // expectExit stops the System.exit call and fails the test if the app does not try to
        // exit.
        expectExit(() -> phone.top().findViewById(R.id.exit_rel_btn_continue).performClick());
        assertEquals(1, phone.activities().size());
    }
}
