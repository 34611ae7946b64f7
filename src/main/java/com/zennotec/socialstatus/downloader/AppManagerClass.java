/*
 * Shared UI helpers used across screens: a store-rating prompt, an app share sheet, styled toasts,
 * a network check and slide transitions. RateApp builds the store link from
 * AppManagerHelper.rate_url plus the package name. It passes that link and the helper's dialog
 * texts to ConformRateDialog, which opens the link only when the user presses continue. ShareApp
 * and the rate dialog's continue button clear the shared AppManagerHelper.IS_SHOW_APP_OPEN_AD flag
 * after starting another app. isOnline records its last answer in the static is_online flag.
 */
package com.zennotec.socialstatus.downloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdesekamdem.library.mdtoast.MDToast;

public class AppManagerClass {
    /**
     * Type names for ShowToast. They are matched ignoring case, so "Success" also picks the
     * success style.
     */
    public static String SUCCESS = "success";
    public static String ERROR = "error";
    public static String WARNING = "warning";
    public static String INFO = "info";
    /**
     * Holds the last result of isOnline and is false until isOnline is first called.
     */
    public static boolean is_online;
    /**
     * Overwritten by the constructor and by each RateApp or ShareApp call, so it holds the most
     * recent context passed in.
     */
    private static Context mContext;

    public AppManagerClass(Context context) {
        mContext = context;
    }

    public static void RateApp(Context context) {
        try {
            mContext = context;
            // Store page link for this app: rate_url followed by the package name, e.g.
            // "...details?id=com.zennotec.socialstatus.downloader".
            String rate_link = AppManagerHelper.rate_url + mContext.getPackageName();
            String rate_dialog_title_str = AppManagerHelper.rate_dialog_title;
            String rate_dialog_message_str = AppManagerHelper.rate_dialog_message;
            AppManagerClass.ConformRateDialog(mContext, rate_link, rate_dialog_title_str, rate_dialog_message_str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShareApp(Context context) {
        try {
            mContext = context;
            // The shared text is the app name, a colon, a line break and the store link, e.g.
            // "<name> :\n...details?id=<package>".
            String appName = mContext.getResources()
                    .getString(R.string.app_name) + " :";
            String app_url = AppManagerHelper.rate_url + mContext.getPackageName();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, appName + "\n" + app_url);
            mContext.startActivity(Intent.createChooser(intent, "Share via"));
            // Cleared only after the chooser has started; BusinessActivity sets it back to true
            // when it is created and when it is left.
            AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of four MDToast styles from type and always uses the short duration.
     */
    public static void ShowToast(Context ctx, String toast_message, String type) {
        MDToast mdToast = null;
        if (type.equalsIgnoreCase(SUCCESS)) {
            mdToast = MDToast.makeText(ctx, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS);
        } else if (type.equalsIgnoreCase(ERROR)) {
            mdToast = MDToast.makeText(ctx, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR);
        } else if (type.equalsIgnoreCase(INFO)) {
            mdToast = MDToast.makeText(ctx, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_INFO);
        } else if (type.equalsIgnoreCase(WARNING)) {
            mdToast = MDToast.makeText(ctx, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING);
        }
        assert mdToast != null;
        mdToast.show();
    }

    public static boolean isOnline(Context mCtx) {
        ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network gives false. Otherwise all remaining checks must hold, so a
        // network that is only connecting passes isConnectedOrConnecting but fails isConnected,
        // and the result is false.
        if (netInfo != null && netInfo.isConnectedOrConnecting() && cm.getActiveNetworkInfo()
                .isAvailable() && cm.getActiveNetworkInfo()
                .isConnected()) {
            is_online = true;
            return true;
        } else {
            is_online = false;
            return false;
        }
    }

    /**
     * Shows a title-less dialog in the transparent style. The button labels come from
     * AppManagerHelper, while the caller supplies the header and message.
     */
    public static void ConformRateDialog(final Context context, final String appUrl, String header, String message) {
        final Dialog conform_dialog = new Dialog(context, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.app_dialog_conform);
        RelativeLayout rel_continue = conform_dialog.findViewById(R.id.app_dialog_rel_continue);
        RelativeLayout rel_cancel = conform_dialog.findViewById(R.id.app_dialog_rel_cancel);
        TextView btn_txt_continue = conform_dialog.findViewById(R.id.app_dialog_btn_txt_continue);
        TextView btn_txt_cancel = conform_dialog.findViewById(R.id.app_dialog_btn_txt_cancel);
        TextView txt_dialog_title = conform_dialog.findViewById(R.id.app_dialog_txt_header);
        TextView txt_dialog_message = conform_dialog.findViewById(R.id.app_dialog_txt_message);
        String btn_continue = AppManagerHelper.rate_dialog_ok;
        String btn_cancel = AppManagerHelper.rate_dialog_no;
        btn_txt_continue.setText(btn_continue);
        btn_txt_cancel.setText(btn_cancel);
        txt_dialog_title.setText(header);
        txt_dialog_message.setText(message);
        rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri rate_us_uri = Uri.parse(appUrl);
                Intent rate_us_intent = new Intent(Intent.ACTION_VIEW, rate_us_uri);
                try {
                    context.startActivity(rate_us_intent);
                    // Reached only when an app handled the link. If none exists, the exception is
                    // printed and the flag keeps its value.
                    AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Dismissed on both paths, so a failed launch still closes the dialog.
                conform_dialog.dismiss();
            }
        });
        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Enter slides the new screen in from the right and exit reverses it. Call these right after
     * the activity starts or finishes, so they replace that pending transition.
     */
    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
    }

    public static void overridePendingTransitionExit(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
    }
}
