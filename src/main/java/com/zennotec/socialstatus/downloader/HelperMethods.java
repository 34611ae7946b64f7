/*
 * Copies saved status images and videos into app folders under the public DCIM and Movies
 * directories, then asks the system to index each new file. File-based saves copy through
 * FileChannel in copyFile, while Uri-based saves read through the ContentResolver in
 * copyFileFromUri. All of them share the static mContext, which is set by the constructor or by
 * the FromUri methods. The File-based saves and copyFileFromUri use whichever context was stored
 * last, so one of those must have run first. The save methods catch and log every exception, so
 * callers get no failure signal.
 */
package com.zennotec.socialstatus.downloader;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class HelperMethods {
    static String TAG = "HelperMethods :";
    /**
     * Static, so one context is shared by all calls and instances. Each constructor call or
     * FromUri call overwrites it.
     */
    private static Context mContext;
    public HelperMethods(Context context) {
        mContext = context;
    }

    //Save Images
    public static void SaveImageFile(File srcFile)
    {
        try {
            // The path is DCIM/folder_name/saved_images_folder_name plus a trailing separator. The
            // folder is not created here; copyFile creates it through mkdirs on the destination's
            // parent.
            String imageUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + ZennoTecConstants.folder_name +File.separator + ZennoTecConstants.saved_images_folder_name.trim()).getAbsolutePath().trim() + File.separator;
            Log.e("Save Images Folder", imageUrl);
            File dstFile = new File(imageUrl + srcFile.getName());
            copyFile(srcFile, dstFile);
            // RefreshGallery and the scan below both get the same destination path. scanFile is
            // used on KitKat and later, and the scan broadcast on older versions.
            AppConstants.RefreshGallery(mContext,new File(imageUrl + srcFile.getName()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A null MIME type array lets the scanner infer the type from the file extension.
                // A null callback means no notice arrives when the scan finishes.
                MediaScannerConnection.scanFile(mContext, new String[]{imageUrl + srcFile.getName()}, null,null);
            } else {
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(imageUrl + srcFile.getName())));
                mContext.sendBroadcast(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Status Saver", " " + e.getMessage());
        }
    }
    public static void SaveImageFileFromUri(Context context,Uri srcFileUri,File whatsAppStatus) {
        try {
            // Stores the caller's context in the shared static, so copyFileFromUri and any later
            // File-based saves use it.
            mContext = context;
            File myDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + ZennoTecConstants.folder_name + File.separator + ZennoTecConstants.saved_images_folder_name.trim());
            if (!myDir.exists()) {
                //create directory if it doesn't exist
                myDir.mkdirs();
            }

            String imageUrl = myDir.getAbsolutePath().trim() + File.separator;
            Log.e("Save Images Folder", imageUrl);
            // The destination name comes from whatsAppStatus, not from the Uri. A file already
            // there with that name is truncated and overwritten by FileOutputStream.
            File dstFile = new File(imageUrl + whatsAppStatus.getName());
            // A copy failure is thrown by copyFileFromUri, so the gallery refresh below runs only
            // for a whole copy.
            copyFileFromUri(srcFileUri, dstFile);
            AppConstants.RefreshGallery(mContext,new File(imageUrl + whatsAppStatus.getName()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(mContext, new String[]{imageUrl + whatsAppStatus.getName()}, null, null);
            } else {
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(imageUrl + whatsAppStatus.getName())));
                mContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Status Saver", " " + e.getMessage());
        }
    }

    //Save Videos
    public static void SaveVideosFile(File srcFile)
    {
        try {
            // Same layout as images, but under the Movies directory with saved_videos_folder_name.
            String videoUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + File.separator + ZennoTecConstants.folder_name+ File.separator + ZennoTecConstants.saved_videos_folder_name.trim()).getAbsolutePath().trim() + File.separator;
            Log.e("Save Videos Folder",videoUrl);
            File dstFile = new File(videoUrl + srcFile.getName());
            copyFile(srcFile,dstFile);
            AppConstants.RefreshGallery(mContext,new File(videoUrl + srcFile.getName()));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                MediaScannerConnection.scanFile(mContext,new String[] {videoUrl + srcFile.getName()},null, null);
            }else
            {
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(videoUrl + srcFile.getName())));
                mContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Status Saver", " " + e.getMessage());
        }
    }


    public static void SaveVideoFileFromUri(Context context,Uri srcFileUri,File whatsAppStatus) {
        try {
            mContext = context;
            File myDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + File.separator + ZennoTecConstants.folder_name + File.separator + ZennoTecConstants.saved_videos_folder_name.trim());
            if (!myDir.exists()) {
                //create directory if it doesn't exist
                myDir.mkdirs();
            }

            String videoUrl = myDir.getAbsolutePath().trim() + File.separator;
            Log.e("Save Videos Folder", videoUrl);
            File dstFile = new File(videoUrl + whatsAppStatus.getName());
            // As in the image variant, a thrown copy error skips the refresh and scan. Here the
            // exception is only printed, not logged.
            copyFileFromUri(srcFileUri, dstFile);
            AppConstants.RefreshGallery(mContext,new File(videoUrl + whatsAppStatus.getName()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(mContext, new String[]{videoUrl + whatsAppStatus.getName()}, null, null);
            } else {
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(videoUrl + whatsAppStatus.getName())));
                mContext.sendBroadcast(intent);
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void copyFileFromUri(Uri iFileUri, File oFile) throws IOException {
        InputStream inputStream= null;
        OutputStream out = null;
        try {
            inputStream = mContext.getContentResolver().openInputStream(iFileUri);
            out = new FileOutputStream(oFile);
            Log.e(TAG, "Output Stream Opened successfully");
            // Copies in 1000-byte chunks. For a 2500-byte source, read returns 1000, 1000 and 500,
            // then -1, which ends the loop.
            byte[] buffer = new byte[1000];
            int count;
            while ((count = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred " + e.getMessage());
            // Precise rethrow keeps the original exception type, which the throws IOException
            // clause allows, so the callers' catch blocks see the real failure.
            throw e;
        }
        finally {
            // Close errors are only printed, so a failed close cannot hide the copy's own
            // exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void copyFile(File inputFile,File outputFile) throws IOException
    {
        Log.e("Copy","error");
        // Creates any missing destination folders. This is what builds the DCIM and Movies
        // subfolders for the File-based saves.
        if(!outputFile.getParentFile().exists())
        {
            outputFile.getParentFile().mkdirs();
        }
        if(!outputFile.exists())
        {
            outputFile.createNewFile();
        }
        FileChannel in = null;
        FileChannel out = null;
        try{
            in = new FileInputStream(inputFile).getChannel();
            try {
                out = new FileOutputStream(outputFile).getChannel();
                // FileOutputStream has already truncated the target, so writing in.size() bytes
                // from position 0 leaves no old bytes behind.
                out.transferFrom(in, 0, in.size());
            }
            finally {
                // The inner finally closes both channels whether the transfer succeeds or fails.
                // The outer catch then logs the error and rethrows it.
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        }
        catch (Throwable e) {
            // copy errors are reported, then rethrown to the caller
            if(out != null)
            {
                out.close();
            }
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns null when the path is missing, is not a directory, cannot be listed, or is empty.
     * Subdirectories are compared like files.
     */
    public static File getLatestFileFromDir(String dirPath){
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        File lastModifiedFile = files[0];
        for (int i = 1; i < files.length; i++) {
            // The strict less-than keeps the earlier entry on ties. For times 100, 300 and 300,
            // the first 300 wins, and listFiles order is not specified.
            if (lastModifiedFile.lastModified() < files[i].lastModified()) {
                lastModifiedFile = files[i];
            }
        }
        return lastModifiedFile;
    }
}
