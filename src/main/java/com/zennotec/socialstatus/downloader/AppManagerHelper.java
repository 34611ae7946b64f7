/*
 * Process-wide settings held in static fields. They cover the store link prefix and the rate
 * dialog texts read by AppManagerClass, flags shared between screens, and ad unit ids that stay
 * null until assigned.
 */
package com.zennotec.socialstatus.downloader;

import android.app.Application;

public class AppManagerHelper extends Application {
    public static final String privacy_policy_url = "https://sites.example/view/privacypolicy";
    public static String in_app_item_sku;
    /**
     * Written by several screens: ShareApp and the rate dialog clear it, and BusinessActivity sets
     * it to true.
     */
    public static boolean IS_SHOW_APP_OPEN_AD = true;
    public static boolean is_from_start = true;
    /**
     * The package name is appended to this prefix to form the store link.
     */
    public static String rate_url = "https://play.google.com/store/apps/details?id=";
    public static String rate_dialog_title = "Rate App";
    public static String rate_dialog_message = "If you enjoy this app, would you mind taking a moment to rate it?\nThanks for your support!";
    public static String rate_dialog_ok = "Rate Us";
    public static String rate_dialog_no = "No, Thanks";
    public static String ad_mob_pub_id;
    public static String ad_mob_app_id;
    public static String ad_mob_banner_ad_id;
    public static String ad_mob_banner_rectangle_ad_id;
    public static String ad_mob_interstitial_ad_id;
    public static String ad_mob_native_ad_id;
    public static String ad_mob_app_open_ad_id;
}
