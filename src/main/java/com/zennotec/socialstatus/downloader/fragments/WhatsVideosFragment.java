/*
 * Lists status videos in a two-column grid, opens a tapped one in VideoViewActivity, and supports
 * multi-select through a toolbar action mode. onCreateView binds the views and calls
 * FillRecyclerData, which runs getStatus to rebuild array_status_videos and then either attaches a
 * fresh StatusVideosAdapter or shows the empty-state text. On Android 11 and later getStatus lists
 * the children of a document tree URI kept in FastSave; on older releases it lists the status
 * folder on external storage directly. Swipe-to-refresh and the return from the video viewer both
 * reload through RefreshData. mActionMode is state shared by the click, selection and reload
 * paths.
 */
package com.zennotec.socialstatus.downloader.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.zennotec.socialstatus.downloader.ZennoTecConstants;
import com.zennotec.socialstatus.downloader.GenericAdapter;
import com.zennotec.socialstatus.downloader.InstanceHandler;
import com.zennotec.socialstatus.downloader.R;
import com.zennotec.socialstatus.downloader.VideoViewActivity;
import com.zennotec.socialstatus.downloader.adapter.RecyclerClickListener;
import com.zennotec.socialstatus.downloader.adapter.RecyclerTouchListener;
import com.zennotec.socialstatus.downloader.adapter.StatusVideosAdapter;
import com.zennotec.socialstatus.downloader.adapter.ToolbarActionModeCallback;
import com.zennotec.socialstatus.downloader.callback.IconSupport;
import com.zennotec.socialstatus.downloader.callback.TitleSupport;
import com.zennotec.socialstatus.downloader.classes.WhatsImagesModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Implements IconSupport and TitleSupport so the host can ask it for a tab label and icon.
 */
public class WhatsVideosFragment extends Fragment implements IconSupport, TitleSupport {

    /**
     * Read again from FastSave on each Android 11+ load; every child document URI is built from
     * it.
     */
    Uri whats_tree_uri;
    TextView txt_no_video_status;
    RecyclerView recycler_videos;
    ProgressBar progressBar;
    /**
     * Models shown in the grid; getStatus swaps in a new list on each load, and the adapter built
     * in FillRecyclerData holds that list.
     */
    ArrayList<WhatsImagesModel> array_status_videos = new ArrayList<>();
    /**
     * Document URIs of the tree's children, newest first; index i here lines up with index i of
     * the File array built from it.
     */
    ArrayList<Uri> arrayStatusVideosUri = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    FragmentActivity fragment_activity;
    private WhatsVideosFragment mInstance;
    private View fragment_view;
    /**
     * Non-null only while the contextual selection toolbar is open; taps check it to decide
     * between selecting and opening.
     */
    private ActionMode mActionMode;
    StatusVideosAdapter status_video_adapter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public WhatsVideosFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragment_view = inflater.inflate(R.layout.fragment_status_videos, container, false);
        fragment_activity = getActivity();
        // The action mode callback reaches this fragment through this reference, so it
        // points to the most recently created view.
        mInstance = this;

        swipeRefreshLayout = fragment_view.findViewById(R.id.ref_wa_video);
        recycler_videos = fragment_view.findViewById(R.id.recyclerview_wa_video);
        progressBar = fragment_view.findViewById(R.id.progressbar_wa_video);
        txt_no_video_status = fragment_view.findViewById(R.id.whats_video_txt_no_data);
        txt_no_video_status.setVisibility(View.GONE);

        // Must run after the views are bound, since it touches the recycler, the empty text and
        // the progress bar; the listeners read status_video_adapter only when an item is tapped.
        FillRecyclerData();
        RecyclerClickListeners();

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                RefreshData();
            }
        });
        return fragment_view;
    }

    /**
     * A new adapter is created only when videos were found; with none, whatever adapter is already
     * attached stays and the empty text shows. The progress bar is hidden at the end either way.
     */
    private void FillRecyclerData() {

        recycler_videos.setHasFixedSize(true);
        recycler_videos.setLayoutManager(new GridLayoutManager(fragment_activity, 2));

        // Fills array_status_videos before returning: on Android 11+ the work is posted with
        // runOnUiThread, which runs at once on the main thread, and onCreateView, the refresh
        // listener and onActivityResult all call from there.
        getStatus();

        if (array_status_videos.size() > 0) {
            txt_no_video_status.setVisibility(View.GONE);
            status_video_adapter = new StatusVideosAdapter(fragment_activity, array_status_videos);
            recycler_videos.setAdapter(status_video_adapter);
            status_video_adapter.notifyDataSetChanged();
        } else {
            txt_no_video_status.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.GONE);
    }

    private void RecyclerClickListeners() {

        // Taps and long presses are detected by RecyclerTouchListener on the whole list rather
        // than on each item view.
        recycler_videos.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycler_videos, new RecyclerClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // While the selection toolbar is open a tap toggles selection instead of opening
                // the video.
                if (mActionMode != null) {
                    onListItemSelect(position);
                } else {

                    String video_path = status_video_adapter.getItem(position).getPath();
                    Uri uri = status_video_adapter.getItem(position).getDataUri();

                    try {
                        // These static fields tell VideoViewActivity which URI to play and that it
                        // came from statuses rather than saved items; the path travels as an
                        // extra.
                        ZennoTecConstants.is_come_video_from_saved_status = false;
                        ZennoTecConstants.selected_video_uri = uri;
                        Intent i = new Intent(getActivity(), VideoViewActivity.class);
                        i.putExtra(ZennoTecConstants.video_path_key, video_path);
                        // The request code must match the check in onActivityResult.
                        startActivityForResult(i, ZennoTecConstants.VIDEO_VIEW_REQUEST_CODE);
                        setNullToActionMode();
                    } catch (Throwable e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                onListItemSelect(position);
            }
        }));
    }

    /**
     * Toggles one item and keeps the action mode in step with the count. Example: long-press item
     * 3 with nothing selected, the count becomes 1, the mode starts and the title reads "1
     * selected"; tap item 3 again, the count drops to 0 and the mode is finished and cleared.
     */
    private void onListItemSelect(int position) {

        status_video_adapter.toggleSelection(position);
        boolean hasCheckedItems = status_video_adapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            // Pass the fragment instance so the action mode callback can reach back to this fragment
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ToolbarActionModeCallback(getActivity(),
                    new GenericAdapter<>(status_video_adapter), array_status_videos, new InstanceHandler<>(mInstance)));
        } else if (!hasCheckedItems && mActionMode != null) {
            // No items are checked so finish the contextual action mode.
            mActionMode.finish();
            mActionMode = null;
        }

        if (mActionMode != null) {
            // Set action mode title to show the number of items selected
            mActionMode.setTitle(status_video_adapter.getSelectedCount() + " selected");
        }
    }

    /**
     * Finishes the selection mode, if any, and clears the reference so the next tap opens a video
     * instead of selecting.
     */
    public void setNullToActionMode() {

        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }


    /**
     * Rebuilds array_status_videos from scratch, newest file first, keeping only names that end in
     * .mp4, .avi, .mkv or .gif.
     */
    public void getStatus() {

        array_status_videos = new ArrayList<>();

        File[] files_status = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // Cleared here because this list is a field that outlives each load; without it a
            // refresh would append the same URIs again.
            arrayStatusVideosUri.clear();

            whats_tree_uri = Uri.parse(FastSave.getInstance().getString(ZennoTecConstants.KEY_WHATSAPP_TREE_URI, ""));
            ContentResolver resolver = getActivity().getContentResolver();

            List<Uri> files = new ArrayList<>();
            HashMap<Uri, Long> modified_times = new HashMap<>();

            // The cursor is closed by try-with-resources. An empty tree URI or a failing or null
            // query lands in the catch below, which leaves the list empty so the "no video" text is
            // shown.
            try (Cursor c = resolver.query(DocumentsContract.buildChildDocumentsUriUsingTree(whats_tree_uri, DocumentsContract.getDocumentId(whats_tree_uri)),
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, null)) {
                // Column 0 is the document ID and column 1 the last-modified time, following the
                // projection's order.
                while (c.moveToNext()) {

                    String docId = c.getString(0);
                    files.add(DocumentsContract.buildDocumentUriUsingTree(whats_tree_uri, docId));

                    // Entries ending in .nomedia are kept out of both the URI list and the time
                    // map, so every URI being sorted has a time.
                    if (!DocumentsContract.buildDocumentUriUsingTree(whats_tree_uri, docId).toString().endsWith(".nomedia")) {
                        Uri status_uri = DocumentsContract.buildDocumentUriUsingTree(whats_tree_uri, docId);
                        arrayStatusVideosUri.add(status_uri);
                        modified_times.put(status_uri, c.getLong(1));
                    }
                }
                // Newest first, by the documents' last-modified times.
                arrayStatusVideosUri.sort((a, b) -> Long.compare(modified_times.get(b), modified_times.get(a)));

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Same length and order as arrayStatusVideosUri, so index i in both refers
                        // to the same document.
                        File[] files_status_inner = new File[arrayStatusVideosUri.size()];

                        if (arrayStatusVideosUri.size() > 0) {
                            for (int i = 0; i < arrayStatusVideosUri.size(); i++) {

                                Uri file_uri = arrayStatusVideosUri.get(i);
                                // Uri.getPath returns the decoded path, so getName yields the text
                                // after its last slash; the extension check below tests that text.
                                File file_item = new File(file_uri.getPath());
                                Log.e("File Path :", file_item.getAbsolutePath().trim());
                                files_status_inner[i] = file_item;
                            }
                        }

                        for (int i = 0; i < files_status_inner.length; i++) {

                            File file = files_status_inner[i];
                            String file_name = files_status_inner[i].getName().trim();
                            Uri uri = arrayStatusVideosUri.get(i);
                            // String.endsWith is case-sensitive, so a name ending in .MP4 is not
                            // kept.
                            if (file_name.endsWith(".mp4") || file_name.endsWith(".avi") || file_name.endsWith(".mkv") || file_name.endsWith(".gif")) {
                                WhatsImagesModel whatsImagesModel = new WhatsImagesModel(file.getAbsolutePath(), uri);
                                array_status_videos.add(whatsImagesModel);
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {

            // Before Android 11 the status folder is read straight from external storage.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + ZennoTecConstants.whats_app_status_folder;
            File whats_dir = new File(path);

            // listFiles returns null when the folder is missing or cannot be listed; the null
            // checks below then leave the list empty.
            files_status = whats_dir.listFiles();

            if (files_status != null && files_status.length >= 1) {
                // LASTMODIFIED_REVERSE puts the newest file first, the same order as the Android
                // 11+ branch.
                Arrays.sort(files_status, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            }
            if (files_status != null) {
                for (File file : files_status) {
                    String file_name = file.getName().trim();
                    String package_name = getActivity().getPackageName().trim();

                    // A content URI under this app's FileProvider authority is built for every
                    // file, video or not, before the extension check.
                    Uri uri = FileProvider.getUriForFile(getActivity(), package_name + ".provider", file);

                    if (file_name.endsWith(".mp4") || file_name.endsWith(".avi") || file_name.endsWith(".mkv") || file_name.endsWith(".gif")) {
                        WhatsImagesModel whatsImagesModel = new WhatsImagesModel(file.getAbsolutePath(), uri);
                        array_status_videos.add(whatsImagesModel);
                    }

                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the viewer's result is handled, and only when it returned an Intent; OK and
        // CANCELED both trigger the same reload.
        if (requestCode == ZennoTecConstants.VIDEO_VIEW_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    RefreshData();
                }

                if (resultCode == Activity.RESULT_CANCELED) {
                    RefreshData();
                }
            }
        }
    }

    /**
     * Finishes any selection, reloads, and stops the swipe spinner; also called from
     * onActivityResult, where no spinner is showing.
     */
    public void RefreshData() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
        // No adapter exists yet when the first load found no videos
        if (status_video_adapter != null) {
            // Emptying the old adapter matters when the reload finds nothing: FillRecyclerData
            // then keeps this adapter attached, so without this the previous videos would still
            // show beside the empty text.
            status_video_adapter.updateData(new ArrayList<WhatsImagesModel>());
        }
        FillRecyclerData();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Tab label for the host, resolved through the given context.
     */
    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.lbl_videos);
    }

    /**
     * Drawable resource the host uses as this tab's icon.
     */
    @Override
    public int getIconRes() {
        return R.drawable.ic_tab_videos_selected;
    }
}
