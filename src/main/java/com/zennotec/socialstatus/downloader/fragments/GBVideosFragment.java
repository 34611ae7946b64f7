/*
 * Shows the video status files of one folder in a two-column grid, with tap to play and long press
 * to select several items. onCreateView finds the views and calls FillRecyclerData, which runs
 * getStatus and then either attaches a StatusVideosAdapter or shows the empty-list text. On
 * Android R and later, getStatus lists the folder through a document tree URI stored in FastSave;
 * on older versions it reads the folder from external storage directly. Swipe-to-refresh and the
 * return from VideoViewActivity both go through RefreshData, which clears the adapter and reloads.
 * The fields array_status_videos, arrayStatusVideosUri and mActionMode are shared by these
 * methods.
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

public class GBVideosFragment extends Fragment implements IconSupport, TitleSupport {

    private View fragment_view;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recycler_videos;
    ProgressBar progressBar;
    ArrayList<WhatsImagesModel> array_status_videos = new ArrayList<>();
    StatusVideosAdapter status_video_adapter;
    FragmentActivity fragment_activity;
    /**
     * Non-null only while the contextual selection mode is open; onClick checks it to choose
     * between toggling selection and opening the viewer.
     */
    private ActionMode mActionMode;
    private GBVideosFragment mInstance;
    TextView txt_no_video_status;
    /**
     * Document URIs collected on Android R and later, newest first, with .nomedia entries left
     * out; positions here match the File array built from them.
     */
    ArrayList<Uri> arrayStatusVideosUri = new ArrayList<Uri>();
    /**
     * Parsed from the FastSave value on each load, so a tree picked elsewhere and saved under
     * KEY_GB_WHATSAPP_TREE_URI is used on the next refresh.
     */
    Uri gb_whats_tree_uri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment_view = inflater.inflate(R.layout.fragment_status_videos, container, false);
        fragment_activity = getActivity();
        mInstance = this;

        swipeRefreshLayout = fragment_view.findViewById(R.id.ref_wa_video);
        recycler_videos = fragment_view.findViewById(R.id.recyclerview_wa_video);
        progressBar = fragment_view.findViewById(R.id.progressbar_wa_video);
        txt_no_video_status = fragment_view.findViewById(R.id.whats_video_txt_no_data);
        txt_no_video_status.setVisibility(View.GONE);


        // Loads the list before the touch listener is attached, so status_video_adapter is already
        // set when a non-empty folder is shown.
        FillRecyclerData();

        RecyclerClickListeners();

        swipeRefreshLayout.setColorSchemeResources(R.color.tool_bar_color
                , R.color.tool_bar_color
                , R.color.tool_bar_color_dark);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                RefreshData();
            }
        });

        return fragment_view;
    }


    private void FillRecyclerData() {
        recycler_videos.setHasFixedSize(true);
        // Two columns, so eight videos fill four rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(fragment_activity, 2);
        recycler_videos.setLayoutManager(gridLayoutManager);

        // On Android R and later getStatus posts its list-building Runnable with runOnUiThread;
        // called from the UI thread, as here, that Runnable runs at once, so the size check below
        // sees the filled list.
        getStatus();

        if (array_status_videos.size() > 0) {
            txt_no_video_status.setVisibility(View.GONE);
            status_video_adapter = new StatusVideosAdapter(fragment_activity, array_status_videos);
            recycler_videos.setAdapter(status_video_adapter);
            status_video_adapter.notifyDataSetChanged();
        } else {
            txt_no_video_status.setVisibility(View.VISIBLE);
        }

        // Hidden whether or not any videos were found.
        progressBar.setVisibility(View.GONE);

    }
    private void RecyclerClickListeners() {

        recycler_videos.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycler_videos, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                // While selection mode is open, a tap extends or shrinks the selection instead of
                // playing the video.
                if (mActionMode != null)
                    onListItemSelect(position);
                else {
                    String path = status_video_adapter.getItem(position).getPath();
                    Uri file_uri = status_video_adapter.getItem(position).getDataUri();
                    try {
                        // Clears is_come_video_from_saved_status and stores the item's content URI
                        // in selected_video_uri, both static fields, before the viewer starts; the
                        // file path travels separately as an intent extra.
                        ZennoTecConstants.is_come_video_from_saved_status = false;
                        ZennoTecConstants.selected_video_uri = file_uri;
                        Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                        intent.putExtra(ZennoTecConstants.video_path_key, path);
                        // The request code must match the check in onActivityResult.
                        startActivityForResult(intent, ZennoTecConstants.VIDEO_VIEW_REQUEST_CODE);
                        setNullToActionMode();
                    } catch (Throwable e) {
                        // Any failure while starting the viewer is rethrown as
                        // NoClassDefFoundError carrying the original message.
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


    private void onListItemSelect(int position) {
        status_video_adapter.toggleSelection(position);//Toggle the selection

        // The count is read after the toggle, so deselecting the only selected item gives zero and
        // closes the mode below.
        boolean hasCheckedItems = status_video_adapter.getSelectedCount() > 0;//Check if any items are already selected or not


        // Only the first selection opens the mode; the callback gets the adapter, the backing list
        // and this fragment so it can act on the selected items.
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ToolbarActionModeCallback
                    (getActivity(), new GenericAdapter<>(status_video_adapter), array_status_videos, new InstanceHandler<>(mInstance)));
        else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
            mActionMode = null;
        }


        // For example, with three items selected the title reads "3 selected".
        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(status_video_adapter
                    .getSelectedCount() + " selected");

    }

    /**
     * Ends selection mode and forgets it; does nothing when no mode is open.
     */
    public void setNullToActionMode() {

        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    public void getStatus() {

        // A fresh list replaces the old one on every load, so items are never appended to a
        // previous result.
        array_status_videos = new ArrayList<WhatsImagesModel>();

        String path = "";

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            arrayStatusVideosUri.clear();

            // An empty saved value makes the tree calls below throw, which lands in the catch and
            // leaves both lists empty.
            gb_whats_tree_uri = Uri.parse(FastSave.getInstance().getString(ZennoTecConstants.KEY_GB_WHATSAPP_TREE_URI, ""));

            ContentResolver resolver = getActivity().getContentResolver();
            ArrayList<Uri> documentUris = new ArrayList<>();
            HashMap<Uri, Long> modified_times = new HashMap<>();
            // Only document IDs and dates are queried; each ID is rebuilt as a document URI under
            // the same tree so the saved grant covers it. An empty tree URI lands in the catch, and
            // the cursor is closed either way.
            try (Cursor docCursor = resolver.query(DocumentsContract.buildChildDocumentsUriUsingTree(gb_whats_tree_uri,
                    DocumentsContract.getDocumentId(gb_whats_tree_uri)), new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, null)) {
                while (docCursor.moveToNext()) {
                    documentUris.add(DocumentsContract.buildDocumentUriUsingTree(gb_whats_tree_uri, docCursor.getString(0)));
                    Uri docUri = DocumentsContract.buildDocumentUriUsingTree(gb_whats_tree_uri, docCursor.getString(0));
                    String url_docUri = docUri.toString();
                    // Every child still gets a time in modified_times, so each URI kept for
                    // sorting has an entry there.
                    if (!url_docUri.endsWith(".nomedia"))
                        arrayStatusVideosUri.add(DocumentsContract.buildDocumentUriUsingTree(gb_whats_tree_uri, docCursor.getString(0)));
                    modified_times.put(docUri, docCursor.getLong(1));
                }
                // Newest first, by the documents' last-modified times.
                arrayStatusVideosUri.sort((a, b) -> Long.compare(modified_times.get(b), modified_times.get(a)));

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The array is sized to the URI list so index i of the file, the URI and
                        // the loop below all refer to the same document.
                        File[] listFile = new File[arrayStatusVideosUri.size()];

                        if (arrayStatusVideosUri.size() > 0) {

                            for (int i = 0; i < arrayStatusVideosUri.size(); i++) {
                                Uri uri = arrayStatusVideosUri.get(i);
                                // The File is only used for its name, which is the last segment of
                                // the document URI's path, so the extension check runs on the tail
                                // of the document ID.
                                File file = new File(uri.getPath());

                                Log.e("File Path :", file.getAbsolutePath().trim());

                                listFile[i] = file;
                            }
                        }

                        for (int i = 0; i < listFile.length; i++) {
                            String name = listFile[i].getName().trim();
                            Uri uri = arrayStatusVideosUri.get(i);
                            // The match is case-sensitive: clip.mp4 is listed but clip.MP4 is not.
                            if (name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".mkv") || name.endsWith(".gif")) {
                                WhatsImagesModel whatsImagesModel = new WhatsImagesModel(listFile[i].getAbsolutePath(), uri);
                                array_status_videos.add(whatsImagesModel);
                            }


                        }

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {

            // Older versions read the folder named by gb_whats_app_status_folder under external
            // storage.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + ZennoTecConstants.gb_whats_app_status_folder;

            File folder = new File(path);
            // listFiles returns null when the folder is missing or cannot be read; the list then
            // stays empty and the empty text is shown.
            File[] listFile = folder.listFiles();

            if (listFile != null && listFile.length >= 1) {
                // Newest modification time first, the same order the tree branch builds by sorting
                // on COLUMN_LAST_MODIFIED.
                Arrays.sort(listFile, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            }

            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    String name = listFile[i].getName().trim();
                    String packageName = getActivity().getPackageName().trim();
                    File mediaFile = listFile[i];
                    // A content URI is made through the app's own "<package>.provider" authority
                    // for every entry, before the extension filter, and is kept only for video
                    // names.
                    Uri uri = FileProvider.getUriForFile(getActivity(), packageName + ".provider", mediaFile);
                    if (name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".mkv") || name.endsWith(".gif")) {
                        WhatsImagesModel whatsImagesModel = new WhatsImagesModel(listFile[i].getAbsolutePath(), uri);
                        array_status_videos.add(whatsImagesModel);
                    }


                }
            }


        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ZennoTecConstants.VIDEO_VIEW_REQUEST_CODE) {
            // With no result intent the list is not reloaded; with one, a result of OK or CANCELED
            // reloads it.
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

    public void RefreshData() {


        // Any open selection mode is finished first so the old selection does not carry over to
        // the reloaded list.
        if (mActionMode != null)
            mActionMode.finish();

        // the adapter only exists once a non-empty list has been loaded
        if (status_video_adapter != null)
            status_video_adapter.updateData(new ArrayList<WhatsImagesModel>());

        // Rebuilds the list from storage and attaches a new adapter when videos are found;
        // otherwise the empty-list text is shown.
        FillRecyclerData();

        // Stops the swipe spinner after the reload, including when it was triggered by the viewer
        // rather than by a swipe.
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public CharSequence getTitle(Context context) {
        // Tab label for this page, taken from the lbl_videos string resource.
        return context.getString(R.string.lbl_videos);
    }

    @Override
    public int getIconRes() {
        // The same icon resource is returned each time, whatever the tab's selection state.
        return R.drawable.ic_tab_videos_selected;
    }
}
