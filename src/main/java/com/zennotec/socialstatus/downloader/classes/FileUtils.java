package com.zennotec.socialstatus.downloader.classes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * File helpers for content URIs.
 */
public class FileUtils {

    /**
     * The File behind uri, named with the file's real name. A file URI gives its own path. A
     * content URI, such as a status document or a saved file's provider URI, gives its display name
     * in the app's cache folder, since the content has no path the app may open.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String display_name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                display_name = cursor.getString(0);
            }
        }
        if (display_name == null) {
            display_name = new File(uri.getPath()).getName();
        }
        return new File(context.getCacheDir(), display_name);
    }
}
