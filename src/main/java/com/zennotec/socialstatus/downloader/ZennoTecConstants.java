/*
 * Process-wide constants and shared mutable state for status files of three app variants. Request
 * codes tell results apart, key strings name stored or passed values, and folder names and paths
 * describe where statuses are looked for. The non-final static fields are shared by every class
 * that uses them and keep their last value for the life of the process. These include the selected
 * URIs, the saved-status flags and arrayStatusImages.
 */
package com.zennotec.socialstatus.downloader;

import android.net.Uri;

import com.zennotec.socialstatus.downloader.classes.WhatsImagesModel;

import java.util.ArrayList;

public class ZennoTecConstants {

    //region codes
    public final static int SCOPE_ACCESS_REQUEST_CODE = 2296;
    /**
     * Each request code must differ from the others so that returning results can be told apart.
     */
    public final static int IMAGE_VIEW_REQUEST_CODE = 101;
    public final static int VIDEO_VIEW_REQUEST_CODE = 102;
    public static final int PERMISSION_REQUEST_CODE = 10001;
    //endregion

    //region constants

    public static Uri selected_video_uri;
    /**
     * Holds the last selected item and is null before any selection. It stays set until
     * overwritten.
     */
    public static Uri selected_image_uri;

    /**
     * Both flags default to false.
     */
    public static boolean is_come_image_from_saved_status;
    public static boolean is_come_video_from_saved_status;

    public static String image_position_key = "img_position";
    public static String video_position_key = "video_position";
    public static String image_path_key = "img_path";
    public static String video_path_key = "video_path";

    /**
     * Top-level folder name, with saved_images_folder_name and saved_videos_folder_name as the
     * names beneath it.
     */
    public static String folder_name = "StatusDownloader";
    public static String saved_images_folder_name = "Images";
    public static String saved_videos_folder_name = "Videos";

    /**
     * Each app has three path forms: one appended to the storage root's path, the scoped path under
     * Android/media, and a slash-wrapped form.
     */
    public static String whats_app_status_folder = "/WhatsApp/Media/.Statuses";
    public static String scoped_whats_app_status_folder = "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
    /**
     * The trailing slash lets a file name be appended directly, e.g. "/WhatsApp/Media/.Statuses/"
     * + name.
     */
    public static String whats_app_image_status_folder = "/WhatsApp/Media/.Statuses/";

    public static String business_whats_app_status_folder = "/WhatsAppBusiness/Media/.Statuses";
    public static String scoped_business_whats_app_status_folder = "/Android/media/com.whatsapp.w4b/WhatsAppBusiness/Media/.Statuses";
    public static String business_whats_app_image_status_folder = "/WhatsAppBusiness/Media/.Statuses/";

    public static String gb_whats_app_status_folder = "/GBWhatsApp/Media/.Statuses";
    public static String scoped_gb_whats_app_status_folder = "/Android/media/com.gbwhatsapp/GBWhatsApp/Media/.Statuses";
    public static String gb_whats_app_image_status_folder = "/GBWhatsApp/Media/.Statuses/";

    /**
     * The package names match the segments in the scoped paths above, e.g. com.whatsapp.w4b in
     * scoped_business_whats_app_status_folder.
     */
    public static String whats_app_package = "com.whatsapp";
    public static String business_whats_app_package = "com.whatsapp.w4b";
    public static String gb_whats_app_package = "com.gbwhatsapp";

    /**
     * Title and body text for the prompt that asks for media folder access.
     */
    public static String storage_access_header = "Access Media Storage";
    public static String storage_access_info = "App can not display all status unless you first give \"Access to Media Storage\".\nOn the Next Screen press \"Use This Folder\" or \"Access This Folder\" button.\n\nDo you want to continue?";

    /**
     * A single list instance shared by every reader, so adding to it or clearing it affects every
     * screen that holds it.
     */
    public static ArrayList<WhatsImagesModel> arrayStatusImages = new ArrayList<>();

    /**
     * One content URI string per app variant, in the same order as the package names above.
     */
    public static String WHATSAPP_CONTENT_FOLDER = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia/document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses";
    public static String BUSINESS_WHATSAPP_CONTENT_FOLDER = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia/document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsAppBusiness%2FMedia%2F.Statuses";
    public static String GB_WHATSAPP_CONTENT_FOLDER = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia/document/primary%3AAndroid%2Fmedia%2Fcom.gbwhatsapp%2FGBWhatsApp%2FMedia%2F.Statuses";

    /**
     * Each permission key has a matching tree-URI key below for the same app variant.
     */
    public static String KEY_IS_WHATSAPP_PERMISSION_GRANTED = "whatsapp_media_storage_access";
    public static String KEY_IS_BUSINESS_WHATSAPP_PERMISSION_GRANTED = "business_media_storage_access";
    public static String KEY_IS_GB_WHATSAPP_PERMISSION_GRANTED = "gb_media_storage_access";

    public static String KEY_WHATSAPP_TREE_URI = "whatsapp_tree_uri";
    public static String KEY_BUSINESS_WHATSAPP_TREE_URI = "business_whatsapp_tree_uri";
    public static String KEY_GB_WHATSAPP_TREE_URI = "gb_whatsapp_tree_uri";

    //endregion

}
