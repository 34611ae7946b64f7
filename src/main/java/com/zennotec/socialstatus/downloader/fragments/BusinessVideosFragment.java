/*
 * Shows the video statuses of one folder in a two-column grid, with pull-to-refresh, tap-to-view
 * and long-press multi-select. onCreateView wires the views and calls FillRecyclerData, which runs
 * getStatus to rebuild array_status_videos and then either attaches a new StatusVideosAdapter or
 * shows the empty-state text. On Android R and later, getStatus lists the children of a document
 * tree whose URI is stored in FastSave. On earlier versions it lists a folder under external
 * storage and wraps each file in a FileProvider URI. Swipe refresh and a result from the video
 * viewer both go through RefreshData, which empties the adapter and rescans.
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

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * A tab page that supplies its own icon and title. The adapter holds the selection state, and
 * mActionMode is set on the first selection and cleared when the selection empties or
 * setNullToActionMode runs.
 */
public class BusinessVideosFragment extends Fragment implements IconSupport, TitleSupport {

    private View fragment_view;
    /**
     * This fragment, set in onCreateView; it is what the action mode callback receives.
     */
    private BusinessVideosFragment mInstance;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Captured in onCreateView and used as the Context for the layout manager and each new
     * adapter.
     */
    FragmentActivity fragment_activity;
    /**
     * Replaced with a new list at the start of every getStatus, so each adapter built in
     * FillRecyclerData holds its own list. The action mode callback gets whichever list was
     * current when it started.
     */
    ArrayList<WhatsImagesModel> array_status_videos = new ArrayList<>();
    /**
     * Rebuilt on every scan on R and later. It holds child document URIs, newest first, without
     * entries ending in ".nomedia".
     */
    ArrayList<Uri> arrayStatusVideosUri = new ArrayList<>();
    RecyclerView recycler_videos;
    StatusVideosAdapter status_video_adapter;
    ProgressBar progressBar;
    TextView txt_no_video_status;
    private ActionMode mActionMode;

    /**
     * Re-read from FastSave on every scan on R and later. An empty stored value parses to an empty
     * Uri.
     */
    Uri business_whats_tree_uri;

    public BusinessVideosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment_view = inflater.inflate(R.layout.fragment_status_videos, container, false);
        fragment_activity = getActivity();

        mInstance = this;

        swipeRefreshLayout = fragment_view.findViewById(R.id.ref_wa_video);
        recycler_videos = fragment_view.findViewById(R.id.recyclerview_wa_video);
        progressBar = fragment_view.findViewById(R.id.progressbar_wa_video);
        txt_no_video_status = fragment_view.findViewById(R.id.whats_video_txt_no_data);
        // Stays hidden until FillRecyclerData knows whether any video was found.
        txt_no_video_status.setVisibility(View.GONE);

        // Data is loaded before the touch listener is added. The listener reads
        // status_video_adapter only on a tap, and items only exist to tap once an adapter is
        // attached.
        FillRecyclerData();
        RecyclerClickListeners();

        swipeRefreshLayout.setColorSchemeResources(R.color.tool_bar_color, R.color.tool_bar_color,
                R.color.tool_bar_color_dark);
        // A pull gesture rescans the folder, and RefreshData also stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshData();
            }
        });

        return fragment_view;
    }

    /**
     * Scans and binds on the calling thread. On R and later, getStatus hands its last step to
     * runOnUiThread, which runs the task at once when already on the main thread, so the list is
     * complete by the size check below. A fresh two-span GridLayoutManager is set on each call.
     */
    private void FillRecyclerData() {
        recycler_videos.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(fragment_activity, 2);
        recycler_videos.setLayoutManager(layoutManager);
        getStatus();
        // With, say, 4 matching files, a new adapter over the fresh list is attached. With 0
        // files, any earlier adapter stays attached and the empty-state text shows.
        if (array_status_videos.size() > 0) {
            txt_no_video_status.setVisibility(View.GONE);
            status_video_adapter = new StatusVideosAdapter(fragment_activity, array_status_videos);
            recycler_videos.setAdapter(status_video_adapter);
            status_video_adapter.notifyDataSetChanged();
        } else {
            txt_no_video_status.setVisibility(View.VISIBLE);
        }
        // The progress bar is hidden after the first load, and nothing here shows it again.
        progressBar.setVisibility(View.GONE);
    }

    private void RecyclerClickListeners() {
        // RecyclerTouchListener reports taps and long presses with the adapter position of the
        // touched item.
        recycler_videos.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycler_videos, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                //If ActionMode not null select item
                if (mActionMode != null)
                    onListItemSelect(position);
                else {
                    // Outside selection mode, a tap opens the viewer for that item, reading its
                    // path and URI from the adapter's current list.
                    String path = status_video_adapter.getItem(position).getPath();
                    Uri dataUri = status_video_adapter.getItem(position).getDataUri();
                    try {
                        // The URI reaches the viewer through static fields on ZennoTecConstants;
                        // only the path goes in the intent extras.
                        ZennoTecConstants.is_come_video_from_saved_status = false;
                        ZennoTecConstants.selected_video_uri = dataUri;
                        Intent i = new Intent(getActivity(), VideoViewActivity.class);
                        i.putExtra(ZennoTecConstants.video_path_key, path);
                        // This is the request code onActivityResult refreshes on.
                        startActivityForResult(i, ZennoTecConstants.VIDEO_VIEW_REQUEST_CODE);
                        // Any leftover action mode is closed once the viewer has been started.
                        setNullToActionMode();
                    } catch (Throwable e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                //Select item on long click
                onListItemSelect(position);

            }
        }));
    }

    /**
     * Toggles one item and keeps the contextual toolbar in step with the count: the first
     * selection starts it, and deselecting the last one finishes it. For example, selecting items
     * 0, 2 and 5 gives the title "3 selected", and deselecting all three finishes the mode and
     * nulls mActionMode.
     */
    private void onListItemSelect(int position) {
        status_video_adapter.toggleSelection(position);//Toggle the selection
        boolean hasCheckedItems = status_video_adapter.getSelectedCount() > 0;//Check if any items are already selected or not


        // The callback receives the adapter, the current list and this fragment, wrapped in
        // GenericAdapter and InstanceHandler.
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ToolbarActionModeCallback(
                    getActivity(), new GenericAdapter<StatusVideosAdapter>(status_video_adapter), array_status_videos, new InstanceHandler<BusinessVideosFragment>(mInstance)));
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            {
                mActionMode.finish();
                mActionMode = null;
            }

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(status_video_adapter.getSelectedCount() + " selected");
    }

    /**
     * Finishes and forgets the action mode. Does nothing when none is open.
     */
    public void setNullToActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    /**
     * Rebuilds array_status_videos from scratch, keeping only names ending in .mp4, .avi, .mkv or
     * .gif, newest first. The match is case-sensitive, so a file named CLIP.MP4 is skipped. An
     * exception in the R branch is caught and printed, and the grid then shows whatever was
     * collected before it.
     */
    public void getStatus() {
        array_status_videos = new ArrayList<>();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
            arrayStatusVideosUri.clear();
            business_whats_tree_uri = Uri.parse(FastSave.getInstance().getString(ZennoTecConstants.KEY_BUSINESS_WHATSAPP_TREE_URI, ""));
            ContentResolver resolver = getActivity().getContentResolver();

            // Column 0 is the document ID and column 1 the last-modified time in milliseconds. The
            // getString(0) and getLong(1) calls below rely on this order.
            String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_LAST_MODIFIED};
            ArrayList<Uri> urilist = new ArrayList<Uri>();
            HashMap<Uri, Long> modified_times = new HashMap<>();
            // Lists only the direct children of the granted tree and asks for document IDs and
            // dates alone. An empty tree URI lands in the catch, and the cursor is closed either way.
            try (Cursor cursor = resolver.query(DocumentsContract.buildChildDocumentsUriUsingTree(business_whats_tree_uri,
                    DocumentsContract.getDocumentId(business_whats_tree_uri)), projection, null, null, null)) {
                while (cursor.moveToNext()) {
                    urilist.add(DocumentsContract.buildDocumentUriUsingTree(business_whats_tree_uri, cursor.getString(0)));
                    // The check looks at the whole document URI string, so a child whose ID ends
                    // in .nomedia is left out of both the list and the time map. Every URI that
                    // gets sorted therefore has a time entry.
                    if(!DocumentsContract.buildDocumentUriUsingTree(business_whats_tree_uri, cursor.getString(0)).toString().endsWith(".nomedia")) {
                        arrayStatusVideosUri.add(DocumentsContract.buildDocumentUriUsingTree(business_whats_tree_uri, cursor.getString(0)));
                        modified_times.put(DocumentsContract.buildDocumentUriUsingTree(business_whats_tree_uri, cursor.getString(0)), cursor.getLong(1));
                    }
                }
                // Newest first, by the documents' last-modified times.
                arrayStatusVideosUri.sort((a, b) -> Long.compare(modified_times.get(b), modified_times.get(a)));

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Index-aligned with arrayStatusVideosUri, so files[i] and the URI at i
                        // describe the same document.
                        File[] files = new File[arrayStatusVideosUri.size()];
                        if(arrayStatusVideosUri.size()>0){
                            for(int i=0;i<arrayStatusVideosUri.size();i++){
                                Uri uri = arrayStatusVideosUri.get(i);
                                // The File is built from the document URI's path. Only its name
                                // and path are read.
                                File statusFile = new File(uri.getPath());
                                Log.e("File Path :", statusFile.getAbsolutePath().trim());
                                files[i] = statusFile;
                            }
                        }
                        for (int i = 0; i < files.length; i++) {

                            File file = files[i];
                            // getName takes the text after the last slash of the decoded URI path,
                            // so the end of the document ID decides the extension test.
                            String fn_status = files[i].getName().trim();
                            Uri uri = arrayStatusVideosUri.get(i);
                            if (fn_status.endsWith(".mp4") || fn_status.endsWith(".avi") || fn_status.endsWith(".mkv") || fn_status.endsWith(".gif")) {
                                // On this branch the stored path is derived from the URI path
                                // rather than read from the filesystem. The URI is kept alongside
                                // it.
                                WhatsImagesModel whatsImagesModel = new WhatsImagesModel(file.getAbsolutePath(), uri);
                                array_status_videos.add(whatsImagesModel);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Before R the folder is read directly. listFiles returns null when the folder is
            // missing or not a directory, which leaves the list empty.
            File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ZennoTecConstants.business_whats_app_status_folder).listFiles();
            if (files != null) {
                if (files.length >= 1) {
                    // LASTMODIFIED_REVERSE puts the most recently modified file first.
                    Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                }
                for (File file : files) {
                    String fn_status = file.getName().trim();
                    String mPackage = getActivity().getPackageName().trim();
                    // A FileProvider URI under the authority "<package>.provider" is built for
                    // every entry, before the extension test.
                    Uri uri = FileProvider.getUriForFile(getActivity(), mPackage + ".provider", file);
                    if (fn_status.endsWith(".mp4") || fn_status.endsWith(".avi") || fn_status.endsWith(".mkv") || fn_status.endsWith(".gif")) {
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
        // Rescans after the viewer returns with an Intent, whether it reports OK or cancelled. A
        // null Intent leaves the grid as it is.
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
     * Finishes any open action mode, empties the current adapter, rescans and stops the swipe
     * spinner.
     */
    public void RefreshData() {
        if (mActionMode != null)
            mActionMode.finish();

        // No adapter exists yet when the first load found no videos
        if (status_video_adapter != null)
            status_video_adapter.updateData(new ArrayList<WhatsImagesModel>());
        // Attaches a new adapter when the rescan finds anything, replacing the emptied one.
        FillRecyclerData();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public int getIconRes() {
        // Icon for this page's tab.
        return R.drawable.ic_tab_videos_selected;
    }

    @Override
    public CharSequence getTitle(Context context) {
        // Localised label for this page's tab.
        return context.getString(R.string.lbl_videos);
    }
}
