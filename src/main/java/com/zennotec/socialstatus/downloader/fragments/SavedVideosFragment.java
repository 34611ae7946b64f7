/*
 * Lists saved video files from a folder under the public Movies directory in a two-column grid,
 * and lets the user open, share or delete each one. A GetSDVideosTask scans the folder off the
 * main thread and posts the finished list to listHandler, which either shows the empty text or
 * attaches a new adapter built on that list. Scans start on every onResume, on swipe-to-refresh,
 * and when the video viewer returns with a result intent. Deleting edits the current list in place
 * and redraws the grid instead of rescanning. array_folder_videos and video_status_adapter are
 * shared by the handler, the click callbacks and the delete dialog.
 */
package com.zennotec.socialstatus.downloader.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import com.zennotec.socialstatus.downloader.AppManagerHelper;
import com.zennotec.socialstatus.downloader.ZennoTecConstants;
import com.zennotec.socialstatus.downloader.R;
import com.zennotec.socialstatus.downloader.VideoViewActivity;
import com.zennotec.socialstatus.downloader.adapter.SavedStatusVideosAdapter;
import com.zennotec.socialstatus.downloader.callback.IconSupport;
import com.zennotec.socialstatus.downloader.callback.TitleSupport;
import com.zennotec.socialstatus.downloader.classes.StatusVideosClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * getIconRes and getTitle, at the end of the class, supply the icon and label for this fragment's
 * tab through IconSupport and TitleSupport.
 */
public class SavedVideosFragment extends Fragment implements IconSupport, TitleSupport {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rv_videos;
    FragmentActivity saved_video_activity;
    ProgressBar progressBar;
    TextView txt_no_videos;
    /**
     * Each successful scan replaces this list, and a delete removes items from it in place; the
     * positions the adapter reports in clicks index into it.
     */
    ArrayList<StatusVideosClass> array_folder_videos = new ArrayList<>();

    /**
     * Set in onPreExecute on the main thread before doInBackground reads it.
     */
    File videosFolder;
    GetSDVideosTask get_sd_videos_task;
    /**
     * Used as scratch space during a scan; each loop pass assigns a new object, so no two list
     * entries share one.
     */
    StatusVideosClass folder_videos_data;
    SavedStatusVideosAdapter video_status_adapter;

    private SavedVideosFragment mInstance;
    private View fragment_view;
    String saved_videos_location;
    private ActionMode mActionMode;

    /**
     * Both hold the most recently tapped item and are overwritten by every open, share or delete
     * tap.
     */
    String save_video_path;
    int selected_position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragment_view = inflater.inflate(R.layout.fragment_saved_videos, container, false);

        saved_video_activity = getActivity();
        mInstance = this;
        swipeRefreshLayout = fragment_view.findViewById(R.id.saved_swipe_layout);
        rv_videos = fragment_view.findViewById(R.id.saved_recycler_view_videos);
        progressBar = fragment_view.findViewById(R.id.progressbar_wa);

        txt_no_videos = fragment_view.findViewById(R.id.saved_txt_no_videos);
        // Stays hidden until a scan reports an empty folder.
        txt_no_videos.setVisibility(View.GONE);

        // The refresh spinner cycles through these three colours.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimary, R.color.colorPrimaryDark);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshData();
            }
        });
        // No scan starts here; the first one comes from onResume, which runs after the view
        // exists.
        return fragment_view;
    }

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that creates the
     * fragment, so messages sent from doInBackground are handled on that thread, where views can
     * be changed.
     */
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 means the scan finished and carries its new list; an empty list shows
                // the "no videos" text instead of a grid.
                case 0:
                    DismissProgressbar();
                    // msg.obj is the ArrayList built by doInBackground, so the unchecked cast
                    // matches what is sent.
                    array_folder_videos = (ArrayList<StatusVideosClass>) msg.obj;
                    if (array_folder_videos.size() == 0) {
                        txt_no_videos.setVisibility(View.VISIBLE);
                        // A null adapter clears whatever the grid showed from an earlier scan.
                        rv_videos.setAdapter(null);
                    } else {
                        txt_no_videos.setVisibility(View.GONE);
                        // A new adapter is built on every successful scan and wraps the list that
                        // scan made.
                        video_status_adapter = new SavedStatusVideosAdapter(saved_video_activity, array_folder_videos) {
                            @Override
                            public void onSavedVideosAdapterClickItem(final int position, View view) {
                                if (view.getId() == R.id.video_row_img_thumb) {
                                    selected_position = position;
                                    // The path is trimmed of surrounding whitespace before it is
                                    // turned into a File.
                                    final String video_path = array_folder_videos.get(selected_position).video_path.trim();
                                    File video_file = new File(video_path);

                                    String package_name = getActivity().getPackageName().trim();
                                    // The authority is the package name plus ".provider";
                                    // getUriForFile throws IllegalArgumentException if no
                                    // FileProvider with that authority covers the file.
                                    Uri video_uri = FileProvider.getUriForFile(getActivity(),
                                            package_name + ".provider", video_file);


                                    try {
                                        // The flag marks the launch as coming from saved videos,
                                        // and the URI is placed in a static field next to the path
                                        // extra.
                                        ZennoTecConstants.is_come_video_from_saved_status = true;
                                        ZennoTecConstants.selected_video_uri = video_uri;

                                        Intent video_view_intent = new Intent(getActivity(), VideoViewActivity.class);
                                        video_view_intent.putExtra(ZennoTecConstants.video_path_key, video_path);
                                        // This request code is the one onActivityResult checks
                                        // before rescanning.
                                        startActivityForResult(video_view_intent, ZennoTecConstants.VIDEO_VIEW_REQUEST_CODE);
                                    } catch (Throwable e) {
                                        // Any failure while launching is rethrown as
                                        // NoClassDefFoundError, keeping only the original message.
                                        throw new NoClassDefFoundError(e.getMessage());
                                    }
                                }

                                // Share builds a content URI the same way as the thumbnail tap and
                                // hands it to a chooser.
                                if (view.getId() == R.id.video_row_rel_share) {

                                    selected_position = position;
                                    save_video_path = array_folder_videos.get(selected_position).video_path.trim();
                                    File video_file = new File(save_video_path);

                                    String package_name = getActivity().getPackageName().trim();
                                    Uri video_uri = FileProvider.getUriForFile(getActivity(),
                                            package_name + ".provider", video_file);

                                    ShareVideo(video_uri);
                                }

                                // Nothing is deleted until the user confirms in the dialog.
                                if (view.getId() == R.id.video_row_rel_delete) {

                                    selected_position = position;
                                    save_video_path = array_folder_videos.get(selected_position).video_path.trim();
                                    ConformDeleteVideoDialog(position, save_video_path);
                                }


                            }
                        };
                        rv_videos.setAdapter(video_status_adapter);
                    }
                    break;
                // Message 99 comes only from a failed scan; the progress bar is hidden and the
                // current grid is kept.
                case 99:
                    DismissProgressbar();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rescans, so returning from the viewer can start a scan here as well as in
        // onActivityResult.
        populateRecyclerView();
    }

    private void populateRecyclerView() {
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        rv_videos.setHasFixedSize(true);
        rv_videos.setLayoutManager(new GridLayoutManager(saved_video_activity, 2));
        rv_videos.setItemAnimator(new DefaultItemAnimator());

        // An AsyncTask instance can execute only once, so each scan needs a new one.
        get_sd_videos_task = new GetSDVideosTask();
        get_sd_videos_task.execute();
    }

    private void DismissProgressbar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult( final int requestCode,  final int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent does nothing here; with one, both OK and CANCELED rescan.
        if (requestCode == ZennoTecConstants.VIDEO_VIEW_REQUEST_CODE && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                RefreshData();
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                RefreshData();
            }
        }

    }

    /**
     * The String result is unused: doInBackground returns null and delivers its list through
     * listHandler instead of onPostExecute.
     */
    public class GetSDVideosTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // With folder_name A and saved_videos_folder_name B, the folder is Movies/A/B under
            // the external storage root.
            videosFolder = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES
                            + File.separator
                            + ZennoTecConstants.folder_name
                            +File.separator
                            +ZennoTecConstants.saved_videos_folder_name.trim());
            // The progress bar shows from here until listHandler gets message 0 or 99.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground( final String... args) {
            try {
                // Each scan fills a new list, handed to the main thread with message 0, so the list
                // the grid shows is never changed under it.
                ArrayList<StatusVideosClass> array_folder_videos = new ArrayList<>();

                // listFiles returns null when the folder is missing or unreadable; the loop is
                // then skipped and an empty list is sent.
                File[] videos = videosFolder.listFiles();

                List<String> videos_path = new ArrayList<>();
                videos_path.clear();

                if (videos != null) {
                    for (File f : videos) {
                        // Subfolders are skipped; every other file is kept, with no extension
                        // check.
                        if (!f.isDirectory())
                            videos_path.add(f.getPath());
                    }

                    // All paths share the same folder, so this orders them by file name; the
                    // reverse loop below then yields descending order, e.g. a.mp4, b.mp4, c.mp4
                    // becomes c.mp4, b.mp4, a.mp4.
                    Collections.sort(videos_path);

                    for (int k = videos_path.size() - 1; k >= 0; k--) {
                        folder_videos_data = new StatusVideosClass();
                        folder_videos_data.video_path = videos_path.get(k).trim();
                        array_folder_videos.add(folder_videos_data);

                    }
                }
                // Message 0 is sent even for an empty list, so the handler can show the empty
                // text.
                listHandler.sendMessage(listHandler.obtainMessage(0, array_folder_videos));

            } catch (Exception e) {
                e.printStackTrace();
                listHandler.sendMessage(listHandler.obtainMessage(99));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Starts a new scan; it can be called from the swipe listener or from onActivityResult.
     */
    public void RefreshData() {

        get_sd_videos_task = new GetSDVideosTask();
        get_sd_videos_task.execute();
        // The swipe spinner stops at once, not when the scan ends; the progress bar covers the
        // scan instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    protected void ShareVideo(Uri video_uri) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // The content URI travels as EXTRA_STREAM with a generic video MIME type.
        shareIntent.putExtra(Intent.EXTRA_STREAM, video_uri);

        startActivity(Intent.createChooser(shareIntent, "Share Video via"));
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
    }


    /**
     * Builds a titleless confirmation dialog with a transparent-background style; the position and
     * path are captured when it opens and used if the user confirms.
     */
    public void ConformDeleteVideoDialog(final int position,  final String videoPath) {
        final Dialog delete_dialog = new Dialog(saved_video_activity, R.style.TransparentBackground);
        delete_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        delete_dialog.setContentView(R.layout.app_dialog_conform);

        RelativeLayout rel_continue = delete_dialog.findViewById( R.id.app_dialog_rel_continue);
        RelativeLayout rel_cancel = delete_dialog.findViewById(R.id.app_dialog_rel_cancel);

        TextView txt_dialog_continue = delete_dialog.findViewById( R.id.app_dialog_btn_txt_continue);
        TextView txt_dialog_cancel = delete_dialog.findViewById( R.id.app_dialog_btn_txt_cancel);
        TextView txt_dialog_header = delete_dialog.findViewById( R.id.app_dialog_txt_header);
        TextView txt_dialog_content = delete_dialog.findViewById( R.id.app_dialog_txt_message);

        txt_dialog_header.setText("Delete");
        txt_dialog_content.setText("Do you want delete this video?");
        txt_dialog_continue.setText("Delete");
        txt_dialog_cancel.setText("Cancel");

        //OnClick
        rel_continue.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File delete_video_file = new File(videoPath.trim());
                // Once the file is deleted, the entry at the captured position is dropped and the
                // whole grid redrawn; the folder is not rescanned.
                if (delete_video_file.delete()) {
                    // If the file cannot be deleted, the list and grid stay as they are and the
                    // dialog still closes.
                    array_folder_videos.remove(position);
                    video_status_adapter.notifyDataSetChanged();
                }
                delete_dialog.dismiss();

            }
        });

        rel_cancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; the file and list are untouched.
                delete_dialog.dismiss();

            }
        });

        delete_dialog.show();
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_tab_videos_selected;
    }


    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.lbl_videos);
    }

}
