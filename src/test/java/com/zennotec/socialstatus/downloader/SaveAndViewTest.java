/*
 * Checks the messenger's status screen from selecting to saving, and the image viewer and video
 * player opened from it. Before each test, the standard status set is put into the messenger's
 * .Statuses folder with no prefix, the chooser is opened and the folder is granted, so every test
 * starts on the status grids. Saved copies are checked in the public DCIM and Movies subfolders by
 * name and by content, and share and repost are checked through the recorded intents and the last
 * toast.
 */
package com.zennotec.socialstatus.downloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Select and save, the image viewer and the video player, in WhatsApp's screen. */
public class SaveAndViewTest extends PhoneTest {

    /**
     * Public DCIM subfolder where saved status images are expected to land; savedVideos is its
     * Movies counterpart.
     */
    static File savedImages() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/StatusDownloader/Images");
    }

    static File savedVideos() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + "/StatusDownloader/Videos");
    }

    /**
     * Sorts in place and returns the same array, since File.list promises no order; for a missing
     * folder, list returns null and the sort throws, so the test fails with an error.
     */
    static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    /**
     * Expected names must be passed already sorted, because they are compared as a list with the
     * sorted listing; an extra or a missing file fails the first check.
     */
    static void assertSaved(File folder, String... names) throws IOException {
        assertEquals(Arrays.asList(names), Arrays.asList(sorted(folder.list())));
        for (String name : names) {
            // putStatuses wrote each file as its name plus " bytes", so matching that text shows
            // the saved file is a copy of the status and not just a file with the same name.
            assertEquals(name + " bytes", new String(Files.readAllBytes(new File(folder, name).toPath())));
        }
    }

    @Before
    public void openWhatsApp() throws IOException {
        putStatuses(WHATS, "");
        openChooser();
        chooseFirstTime(R.id.category_rel_whats, WHATS, ZennoTecConstants.WHATSAPP_CONTENT_FOLDER);
    }

    /** Share opened a chooser for the uri; Repost, with WhatsApp not installed, says so. */
    void assertShareAndRepost(int shareId, int repostId, Uri uri) {
        phone.click(shareId);
        Intent chooser = phone.sentOut.get(phone.sentOut.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // From here on, starting an activity that no installed app handles fails as it would on a
        // device, and that failure is what makes Repost show its not-found toast.
        shadowOf(phone.app).checkActivities(true);
        phone.click(repostId);
        assertEquals("WhatsApp Not Found on this Phone :(", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedStatusesAloneAreSavedUnderTheirNames() throws IOException {
        // The selection count runs like this: touching a.jpg with true starts it at 1 and c.jpeg
        // makes 2; while selecting, a plain touch on b.png adds it (3) and a second one removes it
        // (2), so only a.jpg and c.jpeg are left.
        phone.touch(row(R.id.recyclerview_wa_image, "a.jpg"), true);
        assertTrue(phone.texts().contains("1 selected"));
        phone.touch(row(R.id.recyclerview_wa_image, "c.jpeg"), true);
        assertTrue(phone.texts().contains("2 selected"));
        phone.touch(row(R.id.recyclerview_wa_image, "b.png"), false);
        assertTrue(phone.texts().contains("3 selected"));
        phone.touch(row(R.id.recyclerview_wa_image, "b.png"), false);
        assertTrue(phone.texts().contains("2 selected"));
        phone.clickText("Save");
        assertSaved(savedImages(), "a.jpg", "c.jpeg");
        assertEquals("WhatsApp image saved successfully :-)", ShadowToast.getTextOfLatestToast());
        // Saving clears the selection, so the count starts again at 1 instead of reaching 3.
        phone.touch(row(R.id.recyclerview_wa_image, "b.png"), true);
        assertTrue(phone.texts().contains("1 selected"));

        ((TabLayout) phone.top().findViewById(R.id.whats_tab_layout)).getTabAt(1).select();
        // Only f.mp4 is selected although e.mp4 is in the same grid, so the video save must also
        // copy only the selection.
        phone.touch(row(R.id.recyclerview_wa_video, "f.mp4"), true);
        phone.clickText("Save");
        assertSaved(savedVideos(), "f.mp4");
        assertEquals("WhatsApp video saved successfully :-)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTappedImageOpensTheViewerThatSavesSharesAndReposts() throws IOException {
        // The uri and the position are read before the touch, because status and position look at
        // the grid of the top screen, which is the viewer after the touch.
        Uri uri = status(R.id.recyclerview_wa_image, "b.png").getDataUri();
        int position = position(R.id.recyclerview_wa_image, "b.png");
        phone.touch(row(R.id.recyclerview_wa_image, "b.png"), false);
        assertEquals(ImageViewActivity.class, phone.top().getClass());
        assertEquals(position, ((ViewPager) phone.top().findViewById(R.id.image_view_view_pager)).getCurrentItem());

        phone.click(R.id.image_view_fab_save);
        // The viewer saves only the image it shows.
        assertSaved(savedImages(), "b.png");
        assertEquals("Image successfully saved to gallery!", ShadowToast.getTextOfLatestToast());
        assertShareAndRepost(R.id.image_view_fab_share, R.id.image_view_fab_re_post, uri);
    }

    @Test
    public void aTappedVideoPlaysInThePlayerThatSavesSharesAndReposts() throws IOException {
        ((TabLayout) phone.top().findViewById(R.id.whats_tab_layout)).getTabAt(1).select();
        Uri uri = status(R.id.recyclerview_wa_video, "e.mp4").getDataUri();
        phone.touch(row(R.id.recyclerview_wa_video, "e.mp4"), false);
        VideoViewActivity player = (VideoViewActivity) phone.top();
        // The player must get the status's own data uri.
        assertEquals(uri, player.simpleExoPlayer.getCurrentMediaItem().playbackProperties.uri);

        phone.click(R.id.video_view_rel_save);
        assertSaved(savedVideos(), "e.mp4");
        assertEquals("Video successfully saved to gallery!", ShadowToast.getTextOfLatestToast());
        assertShareAndRepost(R.id.video_view_rel_share, R.id.video_view_rel_re_post, uri);
    }
}
