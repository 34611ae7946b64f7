/*
 * Drives the contextual action bar shown while status images or videos are multi-selected in one
 * of six fragments. The constructor reads the simple class name of the handler's fragment and
 * keeps that name, along with the fragment and its adapter cast to the image or video adapter
 * type. Every later callback switches on the same name to pick which adapter and fragment to use.
 * Android calls onCreateActionMode to inflate the selection menu, then onPrepareActionMode to
 * place the save item, then onActionItemClicked when save is tapped. onDestroyActionMode runs
 * last; it clears the adapter selection and tells the owning fragment the mode has ended.
 */
package com.zennotec.socialstatus.downloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;

import com.zennotec.socialstatus.downloader.AppManagerClass;
import com.zennotec.socialstatus.downloader.GenericAdapter;
import com.zennotec.socialstatus.downloader.HelperMethods;
import com.zennotec.socialstatus.downloader.InstanceHandler;
import com.zennotec.socialstatus.downloader.R;
import com.zennotec.socialstatus.downloader.classes.WhatsImagesModel;
import com.zennotec.socialstatus.downloader.fragments.BusinessImagesFragment;
import com.zennotec.socialstatus.downloader.fragments.BusinessVideosFragment;
import com.zennotec.socialstatus.downloader.fragments.GBImagesFragment;
import com.zennotec.socialstatus.downloader.fragments.GBVideosFragment;
import com.zennotec.socialstatus.downloader.fragments.WhatsImagesFragment;
import com.zennotec.socialstatus.downloader.fragments.WhatsVideosFragment;

import java.io.File;
import java.util.ArrayList;

public class ToolbarActionModeCallback implements ActionMode.Callback {
    private Context mContext;
    /**
     * Only one of the two adapter fields is assigned per instance, chosen by the fragment type;
     * the other stays null, so each switch case must read the adapter that matches its fragment.
     */
    private StatusVideosAdapter video_adapter;
    private StatusImagesAdapter image_adapter;
    /**
     * Of the six fragment fields, at most one is set, matching activity_name; onDestroyActionMode
     * null-checks the one it uses before calling it.
     */
    WhatsVideosFragment fragment_whats_videos;
    WhatsImagesFragment fragment_whats_image;
    GBVideosFragment fragment_gb_videos;
    BusinessVideosFragment fragment_business_videos;
    GBImagesFragment fragment_gb_images;
    BusinessImagesFragment fragment_business_images;
    /**
     * Starts as the empty string, so if the constructor sees an unknown class name, no case in any
     * of the three switches matches.
     */
    String activity_name = "";
    /**
     * Assigned in onPrepareActionMode each time the menu is prepared.
     */
    MenuItem save_item;

    /**
     * The adapter wrapper's value must be a StatusVideosAdapter for the three video fragments and
     * a StatusImagesAdapter for the three image fragments; otherwise the cast throws
     * ClassCastException.
     */
    public ToolbarActionModeCallback(Context context, GenericAdapter<?> adapter, ArrayList<WhatsImagesModel> message_models, InstanceHandler<?> instanceHandler) {
        this.mContext = context;
        // Matching is on getSimpleName, so only these exact class names are handled; a subclass
        // falls through every case and leaves all adapter and fragment fields null.
        activity_name = instanceHandler.getValue().getClass().getSimpleName();
        switch (activity_name) {
            case "WhatsVideosFragment":
                fragment_whats_videos = (WhatsVideosFragment) instanceHandler.getValue();
                video_adapter = (StatusVideosAdapter) adapter.getValue();
                break;
            case "GBImagesFragment":
                fragment_gb_images = (GBImagesFragment) instanceHandler.getValue();
                image_adapter = (StatusImagesAdapter) adapter.getValue();
                break;
            case "BusinessImagesFragment":
                fragment_business_images = (BusinessImagesFragment) instanceHandler.getValue();
                image_adapter = (StatusImagesAdapter) adapter.getValue();
                break;
            case "WhatsImagesFragment":
                fragment_whats_image = (WhatsImagesFragment) instanceHandler.getValue();
                image_adapter = (StatusImagesAdapter) adapter.getValue();
                break;
            case "GBVideosFragment":
                fragment_gb_videos = (GBVideosFragment) instanceHandler.getValue();
                video_adapter = (StatusVideosAdapter) adapter.getValue();
                break;
            case "BusinessVideosFragment":
                fragment_business_videos = (BusinessVideosFragment) instanceHandler.getValue();
                video_adapter = (StatusVideosAdapter) adapter.getValue();
                break;
        }
    }

    /**
     * Returning true lets the action mode start; returning false would cancel it before it is
     * shown.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.selection_menu, menu);
        return true;
    }

    /**
     * Returns true only when save was tapped and activity_name matched one of the six fragments;
     * any other item or name returns false so the event is not consumed.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                switch (activity_name) {
                    case "WhatsVideosFragment": {
                        // The sparse array maps adapter positions to a selected flag. An entry can
                        // exist with a false value, so each entry is checked with valueAt before
                        // use.
                        SparseBooleanArray selected = video_adapter.getSelectedIds();
                        // Walks from the last entry down. For entries {2:true, 5:false, 7:true},
                        // position 7 is processed first, then 2, and 5 is skipped.
                        for (int j = selected.size() - 1; j >= 0; j--) {
                            if (selected.valueAt(j)) {
                                Uri videoUri = video_adapter.getItem(selected.keyAt(j)).getDataUri();
                                File destFile = new File(videoUri.getPath());
                                HelperMethods.SaveVideoFileFromUri(mContext, videoUri, destFile);
                            }
                        }
                        // The toast is shown once after the loop, whatever the number of items
                        // processed, including zero.
                        AppManagerClass.ShowToast(mContext, "WhatsApp video saved successfully :-)", AppManagerClass.SUCCESS);
                        // Finishing the mode makes the framework call onDestroyActionMode, which
                        // clears the selection and notifies the fragment.
                        setNullToActionMode(actionMode);
                        return true;
                    }
                    case "GBImagesFragment": {
                        // The three image cases differ only in the toast text; each reads the
                        // shared image_adapter set by the constructor.
                        SparseBooleanArray selected = image_adapter.getSelectedIds();
                        for (int j = selected.size() - 1; j >= 0; j--) {
                            if (selected.valueAt(j)) {
                                WhatsImagesModel modelSelected = image_adapter.getItem(selected.keyAt(j));
                                Uri imageUri = modelSelected.getDataUri();
                                File destFile = new File(imageUri.getPath());
                                HelperMethods.SaveImageFileFromUri(mContext, imageUri, destFile);
                            }
                        }
                        AppManagerClass.ShowToast(mContext, "GB WhatsApp image saved successfully :-)", AppManagerClass.SUCCESS);
                        setNullToActionMode(actionMode);
                        return true;
                    }
                    case "BusinessImagesFragment": {
                        SparseBooleanArray selected = image_adapter.getSelectedIds();
                        for (int j = selected.size() - 1; j >= 0; j--) {
                            if (selected.valueAt(j)) {
                                WhatsImagesModel modelSelected = image_adapter.getItem(selected.keyAt(j));
                                Uri imageUri = modelSelected.getDataUri();
                                File destFile = new File(imageUri.getPath());
                                HelperMethods.SaveImageFileFromUri(mContext, imageUri, destFile);
                            }
                        }
                        AppManagerClass.ShowToast(mContext, "Business WhatsApp image saved successfully :-)", AppManagerClass.SUCCESS);
                        setNullToActionMode(actionMode);
                        return true;
                    }
                    case "WhatsImagesFragment": {
                        SparseBooleanArray selected = image_adapter.getSelectedIds();
                        for (int j = selected.size() - 1; j >= 0; j--) {
                            if (selected.valueAt(j)) {
                                WhatsImagesModel modelSelected = image_adapter.getItem(selected.keyAt(j));
                                Uri imageUri = modelSelected.getDataUri();
                                File destFile = new File(imageUri.getPath());
                                HelperMethods.SaveImageFileFromUri(mContext, imageUri, destFile);
                            }
                        }
                        AppManagerClass.ShowToast(mContext, "WhatsApp image saved successfully :-)", AppManagerClass.SUCCESS);
                        setNullToActionMode(actionMode);
                        return true;
                    }
                    case "GBVideosFragment": {
                        // The video cases read video_adapter, which the constructor set for the
                        // three video fragments only.
                        SparseBooleanArray selected = video_adapter.getSelectedIds();
                        for (int j = selected.size() - 1; j >= 0; j--) {
                            if (selected.valueAt(j)) {
                                Uri videoUri = video_adapter.getItem(selected.keyAt(j)).getDataUri();
                                File destFile = new File(videoUri.getPath());
                                HelperMethods.SaveVideoFileFromUri(mContext, videoUri, destFile);
                            }
                        }
                        AppManagerClass.ShowToast(mContext, "GB WhatsApp video saved successfully :-)", AppManagerClass.SUCCESS);
                        setNullToActionMode(actionMode);
                        return true;
                    }
                    case "BusinessVideosFragment": {
                        SparseBooleanArray selected = video_adapter.getSelectedIds();
                        for (int j = selected.size() - 1; j >= 0; j--) {
                            if (selected.valueAt(j)) {
                                Uri videoUri = video_adapter.getItem(selected.keyAt(j)).getDataUri();
                                File destFile = new File(videoUri.getPath());
                                HelperMethods.SaveVideoFileFromUri(mContext, videoUri, destFile);
                            }
                        }
                        AppManagerClass.ShowToast(mContext, "Business WhatsApp video saved successfully :-)", AppManagerClass.SUCCESS);
                        setNullToActionMode(actionMode);
                        return true;
                    }
                }
                // Reached when save was tapped but activity_name matched none of the six fragment
                // names.
                return false;
            default:
                return false;
        }
    }

    /**
     * Called after onCreateActionMode and again whenever the mode is invalidated, so save_item is
     * looked up afresh each time.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        save_item = menu.findItem(R.id.action_save);
        // Below API 11 the compat helper keeps save in the overflow menu. On newer versions it is
        // always shown directly on the bar.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            MenuItemCompat.setShowAsAction(save_item, MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            save_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Returning true tells the framework the menu was updated.
        return true;
    }

    /**
     * Finishes the given mode when it is non-null; the framework then runs onDestroyActionMode for
     * the cleanup.
     */
    public void setNullToActionMode(ActionMode mActionMode) {
        if (mActionMode != null)
            mActionMode.finish();
    }

    private void ShareImagesProcess(ActionMode actionMode, int Size, SparseBooleanArray selected) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("*/*");
        ArrayList<Uri> files = new ArrayList<Uri>();
        for (int j = selected.size() - 1; j >= 0; j--) {
            if (selected.valueAt(j)) {
                String packageName = mContext.getPackageName();
                packageName = packageName.trim();
                // Uses image_adapter, so this path only works for the three image fragments; in
                // video instances that field is null.
                WhatsImagesModel modelSelected = image_adapter.getItem(selected.keyAt(j));
                String path = modelSelected.getPath();
                File file = new File(path);
                // The authority is the trimmed package name plus ".provider", e.g. package a.b
                // gives a.b.provider. getUriForFile throws IllegalArgumentException if no
                // FileProvider with that authority covers the file's directory.
                String provider = packageName + ".provider";
                Uri uri = FileProvider.getUriForFile(mContext, provider, file);
                files.add(uri);
            }
        }
        // The list goes under EXTRA_STREAM. If nothing was selected, the intent is still sent with
        // an empty list.
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        mContext.startActivity(sendIntent);
        actionMode.finish();
    }

    /**
     * Mirrors ShareImagesProcess but reads paths from video_adapter, so it applies only to the
     * three video fragments.
     */
    private void ShareVideosProcess(ActionMode actionMode, int Size, SparseBooleanArray selected) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("*/*");
        ArrayList<Uri> files = new ArrayList<>();
        for (int j = selected.size() - 1; j >= 0; j--) {
            if (selected.valueAt(j)) {
                String packageName = mContext.getPackageName();
                packageName = packageName.trim();
                String path = video_adapter.getItem(selected.keyAt(j)).getPath();
                File file = new File(path);
                String provider = packageName + ".provider";
                // Each file path becomes a content URI under the same package-based authority, so
                // receiving apps can read it without direct file access.
                Uri uri = FileProvider.getUriForFile(mContext, provider, file);
                files.add(uri);
            }
        }
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        mContext.startActivity(sendIntent);
        actionMode.finish();
    }

    /**
     * Runs whenever the mode closes, whether from the done button, back, or finish() after a save.
     * It clears the adapter's selection so checked items do not carry into the next mode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        switch (activity_name) {
            case "WhatsVideosFragment": {
                // The adapter is used without a null check, so a video fragment name requires
                // video_adapter to have been set by the constructor.
                video_adapter.removeSelection();
                // The fragment that started this mode drops its reference to it.
                if (fragment_whats_videos != null) {
                    fragment_whats_videos.setNullToActionMode();
                }
                break;
            }
            case "GBImagesFragment": {
                // Same cleanup for the image adapter. The fragment null check guards the case
                // where the handler's value was not that fragment.
                image_adapter.removeSelection();
                if (fragment_gb_images != null) {
                    fragment_gb_images.setNullToActionMode();
                }
                break;
            }
            case "BusinessImagesFragment": {
                image_adapter.removeSelection();
                if (fragment_business_images != null) {
                    fragment_business_images.setNullToActionMode();
                }
                break;
            }
            case "WhatsImagesFragment": {
                image_adapter.removeSelection();
                if (fragment_whats_image != null) {
                    fragment_whats_image.setNullToActionMode();
                }
                break;
            }
            // The GB and Business video cases follow the same order as above: first clear the
            // selection, then let the fragment release its mode.
            case "GBVideosFragment": {
                video_adapter.removeSelection();
                if (fragment_gb_videos != null) {
                    fragment_gb_videos.setNullToActionMode();
                }
                break;
            }
            case "BusinessVideosFragment": {
                video_adapter.removeSelection();
                if (fragment_business_videos != null) {
                    fragment_business_videos.setNullToActionMode();
                }
                break;
            }
        }
    }
}
