/*
 * Shows the image files of a saved-images folder under DCIM in a two-column grid, and lets the
 * user open, share, set as wallpaper or delete each one. On every resume, swipe-to-refresh and
 * return from the viewer, a new GetSDImagesTask lists the folder on a worker thread and decodes a
 * reduced bitmap per file. It then posts the new list to listHandler, which hides the progress bar
 * and wraps the list in a fresh adapter. The adapter's click callback picks an action by the id of
 * the tapped child view, and every action finds its file in array_folder_images by position.
 */
package com.zennotec.socialstatus.downloader.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennotec.socialstatus.downloader.AppManagerClass;
import com.zennotec.socialstatus.downloader.AppManagerHelper;
import com.zennotec.socialstatus.downloader.ZennoTecConstants;
import com.zennotec.socialstatus.downloader.ImageViewActivity;
import com.zennotec.socialstatus.downloader.R;
import com.zennotec.socialstatus.downloader.adapter.SavedStatusImageAdapter;
import com.zennotec.socialstatus.downloader.callback.IconSupport;
import com.zennotec.socialstatus.downloader.callback.TitleSupport;
import com.zennotec.socialstatus.downloader.classes.StatusImagesClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SavedImageFragment extends Fragment implements IconSupport, TitleSupport {

    private SavedImageFragment mInstance;
    private View fragment_view;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rv_images;
    TextView txt_no_images;
    ProgressBar progressBar;
    SavedStatusImageAdapter image_status_adapter;
    StatusImagesClass folder_images_data;
    File imagesFolder;
    /**
     * The list the grid shows. Handler case 0 replaces it with each new load, and clicks and
     * deletes index it by adapter position, so it must stay in step with the adapter.
     */
    ArrayList<StatusImagesClass> array_folder_images = new ArrayList<>();
    FragmentActivity saved_image_activity;
    WallpaperManager myWallpaperManager;
    String selected_function;
    /**
     * The most recently started load. Each load needs a new instance because an AsyncTask can be
     * executed only once.
     */
    GetSDImagesTask get_sd_images_task;
    /**
     * Path of the image picked by the last wallpaper, share or delete tap.
     */
    String save_image_path;
    int selected_position;
    private ActionMode mActionMode;
    // 0: images loaded (the new list), 99: loading failed
    private Handler listHandler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so this runs on the UI thread and may touch
        // views even though doInBackground sends from a worker thread.
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    DismissProgressbar();
                    // The cast holds because message 0 is only ever sent with the ArrayList built
                    // in doInBackground.
                    array_folder_images = (ArrayList<StatusImagesClass>) message.obj;
                    if (array_folder_images.size() == 0) {
                        txt_no_images.setVisibility(View.VISIBLE);
                        // A missing, unreadable or empty folder gives an empty list, so the
                        // placeholder text is shown and the old adapter is removed rather than
                        // left showing stale items.
                        rv_images.setAdapter(null);
                    } else {
                        txt_no_images.setVisibility(View.GONE);
                        // A new adapter is built on every successful load, so it always wraps the
                        // list that load made.
                        image_status_adapter = new SavedStatusImageAdapter(saved_image_activity, array_folder_images) {
                            @Override
                            public void onSavedImagesAdapterClickItem(final int position, View v) {
                                if (v.getId() == R.id.image_row_img_thumb) {
                                    selected_position = position;
                                    String image_path = array_folder_images.get(selected_position).image_path.trim();
                                    File imageFileToShare = new File(image_path);
                                    String package_name = getActivity().getPackageName().trim();
                                    // The authority is the package name plus ".provider", so it
                                    // must match a FileProvider declared with that authority, or
                                    // getUriForFile throws.
                                    Uri image_uri = FileProvider.getUriForFile(getActivity(), package_name + ".provider", imageFileToShare);
                                    try {
                                        // The URI and the saved-status flag reach the viewer
                                        // through static fields of ZennoTecConstants, so they are
                                        // set before the activity starts. The shared
                                        // arrayStatusImages list is emptied first, and the path
                                        // and position go as extras.
                                        ZennoTecConstants.is_come_image_from_saved_status = true;
                                        ZennoTecConstants.selected_image_uri = image_uri;
                                        ZennoTecConstants.arrayStatusImages.clear();
                                        Intent selectImageIntent = new Intent(getActivity(), ImageViewActivity.class);
                                        selectImageIntent.putExtra(ZennoTecConstants.image_path_key, image_path);
                                        selectImageIntent.putExtra(ZennoTecConstants.image_position_key, position);
                                        // The request code must match the check in
                                        // onActivityResult, or returning from the viewer will not
                                        // reload the list.
                                        startActivityForResult(selectImageIntent, ZennoTecConstants.IMAGE_VIEW_REQUEST_CODE);
                                    } catch (Throwable e) {
                                        // Any failure while starting the viewer is rethrown as
                                        // NoClassDefFoundError, keeping only the original message.
                                        throw new NoClassDefFoundError(e.getMessage());
                                    }

                                }

                                if (v.getId() == R.id.image_row_rel_set_wallpaper) {
                                    selected_position = position;
                                    save_image_path = array_folder_images.get(selected_position).image_path.trim();
                                    // The path is passed to the dialog now, so the wallpaper still
                                    // uses the tapped image even if save_image_path changes before
                                    // the user confirms.
                                    ConformSetWallpaperDialog(save_image_path);
                                }
                                if (v.getId() == R.id.image_row_rel_share) {
                                    selected_position = position;
                                    save_image_path = array_folder_images.get(selected_position).image_path.trim();
                                    File imageFileToShare = new File(save_image_path);
                                    String package_name = getActivity().getPackageName().trim();
                                    Uri image_uri = FileProvider.getUriForFile(getActivity(), package_name + ".provider", imageFileToShare);
                                    // The image goes to the share chooser as a content URI from
                                    // the provider rather than a raw file path.
                                    ShareImage(image_uri);
                                }
                                if (v.getId() == R.id.image_row_rel_delete) {
                                    selected_position = position;
                                    save_image_path = array_folder_images.get(selected_position).image_path.trim();
                                    // Both the position and the path are captured: the path names
                                    // the file to delete, and the position names the list entry to
                                    // drop afterwards.
                                    ConformDeleteImageDialog(position, save_image_path);
                                }
                            }
                        };
                        rv_images.setAdapter(image_status_adapter);
                    }
                    break;
                case 99:
                    DismissProgressbar();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment_view = inflater.inflate(R.layout.fragment_saved_image, container, false);
        // Cached for the dialogs, the adapter and the wallpaper code; getActivity is attached
        // during onCreateView.
        saved_image_activity = getActivity();
        mInstance = SavedImageFragment.this;

        swipeRefreshLayout = fragment_view.findViewById(R.id.saved_swipe_layout);
        rv_images = fragment_view.findViewById(R.id.saved_recycler_view_images);
        progressBar = fragment_view.findViewById(R.id.progressbar_wa);
        txt_no_images = fragment_view.findViewById(R.id.saved_txt_no_images);
        // The placeholder stays hidden until a load returns an empty list.
        txt_no_images.setVisibility(View.GONE);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe starts a full reload of the folder, the same as onResume.
                RefreshData();
            }
        });
        return fragment_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because a load runs on each resume, coming back to the tab or the app rescans the
        // folder.
        populateRecyclerView();
    }

    private void populateRecyclerView() {
        // The layout manager and animator are set again on each resume before a new load starts.
        rv_images.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(saved_image_activity, 2);
        rv_images.setLayoutManager(gridLayoutManager);
        rv_images.setItemAnimator(new DefaultItemAnimator());
        get_sd_images_task = new GetSDImagesTask();
        get_sd_images_task.execute();
    }

    private void DismissProgressbar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the viewer's request that carry an Intent trigger a reload. Both OK and CANCELED
        // reload, and any other result code is ignored.
        if (requestCode == ZennoTecConstants.IMAGE_VIEW_REQUEST_CODE && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                RefreshData();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                RefreshData();
            }
        }
    }

    public void RefreshData() {
        // An open action mode is ended before the list under it is replaced.
        if (mActionMode != null) {
            mActionMode.finish();
        }

        get_sd_images_task = new GetSDImagesTask();
        get_sd_images_task.execute();
        // The swipe spinner stops at once while the load is still running; onPreExecute shows the
        // progress bar in its place.
        swipeRefreshLayout.setRefreshing(false);

    }

    protected void ShareImage(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Image via"));

        // The shared flag is cleared right after the chooser starts, before the user returns from
        // it.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;

    }

    public void ConformDeleteImageDialog(final int position, final String imagePath) {
        // The wallpaper dialog is built from the same layout; only the four texts and the continue
        // action differ.
        final Dialog delete_dialog = new Dialog(this.saved_image_activity, R.style.TransparentBackground);
        delete_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        delete_dialog.setContentView(R.layout.app_dialog_conform);

        RelativeLayout rel_continue, rel_cancel;
        TextView btn_txt_continue, btn_txt_cancel, txt_header, txt_message;

        rel_continue = delete_dialog.findViewById(R.id.app_dialog_rel_continue);
        rel_cancel = delete_dialog.findViewById(R.id.app_dialog_rel_cancel);

        btn_txt_continue = delete_dialog.findViewById(R.id.app_dialog_btn_txt_continue);
        btn_txt_cancel = delete_dialog.findViewById(R.id.app_dialog_btn_txt_cancel);
        txt_header = delete_dialog.findViewById(R.id.app_dialog_txt_header);
        txt_message = delete_dialog.findViewById(R.id.app_dialog_txt_message);

        txt_header.setText("Delete");
        txt_message.setText("Do you want delete this image?");
        btn_txt_continue.setText("Delete");
        btn_txt_cancel.setText("Cancel");

        rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(imagePath.trim());
                // The item is removed from the list only once the file is deleted.
                if (file.delete()) {
                    // The file is removed from disk first, then the entry at the captured position
                    // leaves the list and the whole grid redraws. If delete returns false, the
                    // dialog just closes and the list stays as it was.
                    array_folder_images.remove(position);
                    image_status_adapter.notifyDataSetChanged();
                }
                delete_dialog.dismiss();
            }
        });

        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_dialog.dismiss();
            }
        });

        delete_dialog.show();
    }

    public void ConformSetWallpaperDialog(final String saveImagePath) {

        // The layout matches the delete dialog. Set runs the wallpaper change on the UI thread and
        // dismisses only after it returns.
        final Dialog set_wallpaper_dialog = new Dialog(this.saved_image_activity, R.style.TransparentBackground);
        set_wallpaper_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        set_wallpaper_dialog.setContentView(R.layout.app_dialog_conform);

        RelativeLayout rel_continue, rel_cancel;
        TextView btn_txt_continue, btn_txt_cancel, txt_header, txt_message;

        rel_continue = set_wallpaper_dialog.findViewById(R.id.app_dialog_rel_continue);
        rel_cancel = set_wallpaper_dialog.findViewById(R.id.app_dialog_rel_cancel);

        btn_txt_continue = set_wallpaper_dialog.findViewById(R.id.app_dialog_btn_txt_continue);
        btn_txt_cancel = set_wallpaper_dialog.findViewById(R.id.app_dialog_btn_txt_cancel);
        txt_header = set_wallpaper_dialog.findViewById(R.id.app_dialog_txt_header);
        txt_message = set_wallpaper_dialog.findViewById(R.id.app_dialog_txt_message);

        txt_header.setText("Set as Wallpaper");
        txt_message.setText("Do you want to set this image as home wallpaper?");
        btn_txt_continue.setText("Set");
        btn_txt_cancel.setText("Cancel");

        rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetAsWallpaper(saveImagePath);
                set_wallpaper_dialog.dismiss();
            }
        });

        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_wallpaper_dialog.dismiss();
            }
        });

        set_wallpaper_dialog.show();
    }

    private void SetAsWallpaper(String image_path) {
        // This is the only place selected_function is assigned.
        selected_function = "set";

        myWallpaperManager = WallpaperManager.getInstance(saved_image_activity);
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            saved_image_activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // The screen size in pixels becomes the desired wallpaper size. For example, a
            // 1080x2400 screen suggests width 1080 and height 2400.
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            Log.i("h e", height + " " + width);

            // The file is decoded at full size. Any failure from here on goes to the catch block,
            // and the success toast is shown only if setBitmap returns normally; otherwise an error
            // toast is.
            Bitmap bitmap = BitmapFactory.decodeFile(image_path);

            myWallpaperManager = WallpaperManager.getInstance(saved_image_activity);
            myWallpaperManager.suggestDesiredDimensions(width, height);
            myWallpaperManager.setBitmap(bitmap);
            AppManagerClass.ShowToast(saved_image_activity, "Wallpaper set successfully...", AppManagerClass.SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            AppManagerClass.ShowToast(saved_image_activity, "Wallpaper could not be set!", AppManagerClass.ERROR);
        }

    }

    @Override
    public CharSequence getTitle(Context context) {
        // Supplies the tab label through TitleSupport; getIconRes supplies its icon through
        // IconSupport.
        return context.getString(R.string.lbl_images);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_tab_photos_selected;
    }

    /**
     * onPreExecute runs on the main thread: it resolves the folder and shows the progress bar.
     * doInBackground then runs on a worker thread. The result goes back through listHandler rather
     * than the return value, which is why doInBackground returns null and onPostExecute does
     * nothing.
     */
    public class GetSDImagesTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {

            // The folder is DCIM/<folder_name>/<saved_images_folder_name>, resolved again on every
            // run so the path is current before the worker reads imagesFolder.
            imagesFolder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + ZennoTecConstants.folder_name
                            + File.separator + ZennoTecConstants.saved_images_folder_name.trim())
                    .getPath());
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(final String... args) {
            try {
                // A new list on every run, handed to the main thread with message 0, so each
                // refresh rebuilds the list from the folder and never changes the one on screen.
                ArrayList<StatusImagesClass> array_folder_images = new ArrayList<>();
                // listFiles returns null if the folder is missing or cannot be read. In that case
                // the loops are skipped and an empty list is still sent as message 0.
                File[] files = imagesFolder.listFiles();
                List<String> imagesPathList = new ArrayList<>();
                imagesPathList.clear();
                if (files != null) {
                    for (File file : files) {
                        // Subdirectories are skipped. There is no extension filter, so every plain
                        // file in the folder becomes an item.
                        if (!file.isDirectory()) {
                            imagesPathList.add(file.getPath());
                        }
                    }
                    // The paths are sorted ascending as strings and walked from the end, so the
                    // grid shows them in descending order: a.jpg, b.jpg, c.jpg appear as c, b, a.
                    // Because the order is lexicographic, img10 sorts before img9, and img9 is
                    // shown first.
                    Collections.sort(imagesPathList);
                    for (int i = imagesPathList.size() - 1; i >= 0; i--) {
                        // A new object is assigned to the shared field on each pass, so every list
                        // entry is distinct even though the field is reused.
                        folder_images_data = new StatusImagesClass();
                        folder_images_data.image_path = (imagesPathList.get(i)).trim();

                        BitmapFactory.Options bfo = new BitmapFactory.Options();
                        bfo.inPreferredConfig = Bitmap.Config.RGB_565;
                        bfo.inDither = false;
                        // The bounds are read first, and the sample size then keeps the longer
                        // side near 512 pixels: a 4000x3000 photo decodes at 1000x750 (rounded to
                        // a power of two), 1000*750*2 = 1,500,000 bytes in RGB_565.
                        bfo.inJustDecodeBounds = true;
                        // With inJustDecodeBounds set, no pixels are decoded; only outWidth and
                        // outHeight are filled. For a file that cannot be decoded they stay -1,
                        // and -1/512 is 0 in integer division, so the sample size below becomes 1.
                        BitmapFactory.decodeFile(imagesPathList.get(i), bfo);
                        bfo.inJustDecodeBounds = false;
                        // A 300x300 image gives 300/512 = 0, raised to 1, so it is decoded at full
                        // size. A 4000x3000 image gives 7.
                        bfo.inSampleSize = Math.max(1, Math.max(bfo.outWidth, bfo.outHeight) / 512);
                        bfo.inPurgeable = true;
                        bfo.inInputShareable = true;
                        bfo.inTempStorage = new byte[16 * 1024];

                        // If the file is not a decodable image, bm is null, but the entry is still
                        // added with its path.
                        Bitmap bm = BitmapFactory.decodeFile(imagesPathList.get(i), bfo);
                        // The same reduced bitmap is used as both big_image and thumb, so no
                        // second decode happens.
                        folder_images_data.big_image = bm;
                        folder_images_data.thumb = bm;
                        array_folder_images.add(folder_images_data);
                    }
                }
                // The list is sent whether or not it is empty, so the handler always replaces the
                // grid after a load that did not throw.
                listHandler.sendMessage(listHandler.obtainMessage(0, array_folder_images));
            } catch (Exception e) {
                e.printStackTrace();
                // On an exception, message 99 only hides the progress bar, and the grid keeps the
                // previous list.
                listHandler.sendMessage(listHandler.obtainMessage(99));
            }

            return null;
        }

        /**
         * Left empty because results reach the UI through listHandler.
         */
        protected void onPostExecute(final String str) {
        }
    }
}
