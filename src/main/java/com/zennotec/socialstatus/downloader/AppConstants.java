package com.zennotec.socialstatus.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Gallery and platform-version helpers used by the save path and the home screen.
 */
public class AppConstants {

    /**
     * Tells the gallery that a saved file is there, so it shows without waiting for the next scan.
     */
    public static void RefreshGallery(Context context, File file) {
        Intent scan_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan_intent.setData(Uri.fromFile(file));
        context.sendBroadcast(scan_intent);
    }

    /**
     * True from Android 11 (API 30) on, where other apps' folders are reached only through a
     * granted document tree.
     */
    public static boolean isSdkHigherThan29() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }
}
