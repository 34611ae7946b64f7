/*
 * Shows the image statuses of one folder in a two-column grid, with pull-to-refresh, tap-to-view
 * and long-press multi-select. FillRecyclerData runs getStatus to rebuild array_status_images,
 * then either binds a new StatusImagesAdapter or shows the empty-state text, and publishes a
 * non-empty list to ZennoTecConstants.arrayStatusImages. On Android R and later, getStatus lists
 * the children of a document tree whose URI is stored in FastSave. Earlier versions list a folder
 * under external storage with FileProvider URIs. A tap passes the item's path, URI and position to
 * the image viewer, and its result, like a swipe refresh, goes through RefreshData.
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
import com.zennotec.socialstatus.downloader.ImageViewActivity;
import com.zennotec.socialstatus.downloader.InstanceHandler;
import com.zennotec.socialstatus.downloader.R;
import com.zennotec.socialstatus.downloader.adapter.RecyclerClickListener;
import com.zennotec.socialstatus.downloader.adapter.RecyclerTouchListener;
import com.zennotec.socialstatus.downloader.adapter.StatusImagesAdapter;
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
 * A tab page with its own icon and title. mActionMode is set on the first selection and cleared
 * when the selection empties or setNullToActionMode runs.
 */
public class GBImagesFragment extends Fragment implements IconSupport, TitleSupport {

    private View fragment_view;
    /**
     * This fragment, set in onCreateView and handed to the action mode callback.
     */
    private GBImagesFragment mInstance;
    SwipeRefreshLayout swipeRefreshLayout;
    FragmentActivity fragment_activity;
    /**
     * Replaced by a new list on every scan, so each adapter holds its own list.
     */
    ArrayList<WhatsImagesModel> array_status_images = new ArrayList<>();
    /**
     * Static, so every instance of this class shares one list. Each scan on R and later clears it
     * and refills it, newest first, without .nomedia entries.
     */
    public static ArrayList<Uri> arrayStatusImagesUri = new ArrayList<>();
    RecyclerView recycler_images;
    StatusImagesAdapter status_images_adapter;
    ProgressBar progressBar;
    TextView txt_no_image_status;
    private ActionMode mActionMode;
    /**
     * Re-read from FastSave on every scan. An empty stored value parses to an empty Uri.
     */
    Uri gb_whats_tree_uri;

    public GBImagesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment_view = inflater.inflate(R.layout.fragment_status_images, container, false);
        fragment_activity = getActivity();

        mInstance = this;

        swipeRefreshLayout = fragment_view.findViewById(R.id.ref);
        recycler_images = fragment_view.findViewById(R.id.recyclerview_wa_image);
        progressBar = fragment_view.findViewById(R.id.progressbar_wa);
        txt_no_image_status = fragment_view.findViewById(R.id.whats_image_txt_no_data);
        // Stays hidden until FillRecyclerData knows whether any image was found.
        txt_no_image_status.setVisibility(View.GONE);

        FillRecyclerData();
        RecyclerClickListeners();

        swipeRefreshLayout.setColorSchemeResources(R.color.tool_bar_color, R.color.tool_bar_color,
                R.color.tool_bar_color_dark);
        // A pull gesture rescans, and RefreshData also stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshData();
            }
        });

        return fragment_view;
    }

    /**
     * Scans and binds on the calling thread. On R and later, the runnable in getStatus runs at
     * once when posted from the main thread, so the size check below sees the full list.
     */
    private void FillRecyclerData() {
        GridLayoutManager layoutManager = new GridLayoutManager(fragment_activity, 2);
        recycler_images.setLayoutManager(layoutManager);
        recycler_images.setHasFixedSize(true);
        getStatus();
        if (array_status_images.size() > 0) {
            txt_no_image_status.setVisibility(View.GONE);
            status_images_adapter = new StatusImagesAdapter(fragment_activity, array_status_images);
            recycler_images.setAdapter(status_images_adapter);
            status_images_adapter.notifyDataSetChanged();
            // Published only when non-empty, so after a scan that finds nothing the static still
            // holds the previous list.
            ZennoTecConstants.arrayStatusImages = array_status_images;
        } else {
            // With 0 matches, any earlier adapter stays attached and the empty-state text shows.
            txt_no_image_status.setVisibility(View.VISIBLE);
        }
        // Hidden after the first load, and nothing here shows it again.
        progressBar.setVisibility(View.GONE);
    }

    private void RecyclerClickListeners() {
        recycler_images.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycler_images, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                // While selection mode is open, taps toggle items instead of opening the viewer.
                if (mActionMode != null)
                    onListItemSelect(position);
                else {
                    String path = status_images_adapter.getItem(position).getPath();
                    Uri dataUri = status_images_adapter.getItem(position).getDataUri();
                    try {
                        ZennoTecConstants.is_come_image_from_saved_status = false;
                        ZennoTecConstants.selected_image_uri = dataUri;
                        Intent i = new Intent(getActivity(), ImageViewActivity.class);
                        i.putExtra(ZennoTecConstants.image_path_key, path);
                        // Position indexes the adapter's list, which is the same list published to
                        // ZennoTecConstants.arrayStatusImages.
                        i.putExtra(ZennoTecConstants.image_position_key, position);
                        // This is the request code onActivityResult refreshes on.
                        startActivityForResult(i, ZennoTecConstants.IMAGE_VIEW_REQUEST_CODE);
                        // Closes any leftover action mode after the viewer starts.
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
     * Toggles one item and keeps the contextual toolbar in step: the first selection starts it,
     * and deselecting the last one finishes it. For example, two selected images give the title "2
     * selected".
     */
    private void onListItemSelect(int position) {
        status_images_adapter.toggleSelection(position);
        boolean hasCheckedItems = status_images_adapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ToolbarActionModeCallback(
                    getActivity(), new GenericAdapter<StatusImagesAdapter>(status_images_adapter), array_status_images, new InstanceHandler<GBImagesFragment>(mInstance)));
        else if (!hasCheckedItems && mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }

        if (mActionMode != null)
            mActionMode.setTitle(status_images_adapter.getSelectedCount() + " selected");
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
     * Rebuilds array_status_images from scratch, keeping names ending in .jpg, .jpeg or .png,
     * newest first. The match is case-sensitive, so PHOTO.JPG is skipped. An exception in the R
     * branch is caught and printed, and the grid shows what was collected before it.
     */
    public void getStatus() {
        array_status_images = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            arrayStatusImagesUri.clear();
            gb_whats_tree_uri = Uri.parse(FastSave.getInstance().getString(ZennoTecConstants.KEY_GB_WHATSAPP_TREE_URI, ""));
            ContentResolver resolver = getActivity().getContentResolver();

            // Column 0 is the document ID and column 1 the last-modified time in milliseconds, as
            // getString(0) and getLong(1) below expect.
            String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_LAST_MODIFIED};
            ArrayList<Uri> urilist = new ArrayList<Uri>();
            HashMap<Uri, Long> modified_times = new HashMap<>();
            // Direct children of the granted tree only, with the document ID and date as columns.
            // An empty tree URI lands in the catch, and the cursor is closed either way.
            try (Cursor cursor = resolver.query(DocumentsContract.buildChildDocumentsUriUsingTree(gb_whats_tree_uri,
                    DocumentsContract.getDocumentId(gb_whats_tree_uri)), projection, null, null, null)) {
                while (cursor.moveToNext()) {
                    urilist.add(DocumentsContract.buildDocumentUriUsingTree(gb_whats_tree_uri, cursor.getString(0)));
                    // Tests the whole document URI string. Skipped entries get no time entry, and
                    // every entry that is kept gets one, so the sort never looks up a missing key.
                    if (!DocumentsContract.buildDocumentUriUsingTree(gb_whats_tree_uri, cursor.getString(0)).toString().endsWith(".nomedia")) {
                        arrayStatusImagesUri.add(DocumentsContract.buildDocumentUriUsingTree(gb_whats_tree_uri, cursor.getString(0)));
                        modified_times.put(DocumentsContract.buildDocumentUriUsingTree(gb_whats_tree_uri, cursor.getString(0)), cursor.getLong(1));
                    }
                }
                // Newest first, by the documents' last-modified times.
                arrayStatusImagesUri.sort((a, b) -> Long.compare(modified_times.get(b), modified_times.get(a)));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Index-aligned with arrayStatusImagesUri, so files[i] and the URI at i
                        // describe the same document.
                        File[] files = new File[arrayStatusImagesUri.size()];
                        if (arrayStatusImagesUri.size() > 0) {
                            for (int i = 0; i < arrayStatusImagesUri.size(); i++) {
                                Uri uri = arrayStatusImagesUri.get(i);
                                File statusFile = new File(uri.getPath());
                                Log.e("Images Path :", statusFile.getAbsolutePath().trim());
                                files[i] = statusFile;
                            }
                        }
                        for (int i = 0; i < files.length; i++) {

                            File file = files[i];
                            // getName takes the text after the last slash of the decoded URI path,
                            // so the end of the document ID decides the extension test.
                            String fn_status = files[i].getName().trim();
                            Uri uri = arrayStatusImagesUri.get(i);
                            if (fn_status.endsWith(".jpg") || fn_status.endsWith(".jpeg") || fn_status.endsWith(".png")) {
                                // On this branch the path is derived from the URI path rather than
                                // read from the filesystem. The URI is kept with it.
                                WhatsImagesModel whatsImagesModel = new WhatsImagesModel(file.getAbsolutePath(), uri);
                                array_status_images.add(whatsImagesModel);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before R the folder is read directly. listFiles returns null when the folder is
            // missing or not a directory, which leaves the list empty.
            File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ZennoTecConstants.gb_whats_app_status_folder).listFiles();
            if (files != null) {
                if (files.length >= 1) {
                    // Most recently modified first.
                    Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                }
                for (File file : files) {
                    String fn_status = file.getName().trim();
                    String mPackage = getActivity().getPackageName().trim();
                    // A FileProvider URI under "<package>.provider" is built for every entry,
                    // before the extension test.
                    Uri uri = FileProvider.getUriForFile(getActivity(), mPackage + ".provider", file);
                    if (fn_status.endsWith(".jpg") || fn_status.endsWith(".jpeg") || fn_status.endsWith(".png")) {
                        WhatsImagesModel whatsImagesModel = new WhatsImagesModel(file.getAbsolutePath(), uri);
                        array_status_images.add(whatsImagesModel);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only for the viewer's request code with a returned Intent, on both OK and cancel.
        if (requestCode == ZennoTecConstants.IMAGE_VIEW_REQUEST_CODE) {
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

        // No adapter exists yet when the first load found no images
        if (status_images_adapter != null)
            status_images_adapter.updateData(new ArrayList<WhatsImagesModel>());
        // Binds a new adapter and republishes the list when the rescan finds anything.
        FillRecyclerData();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public int getIconRes() {
        // Icon for this page's tab.
        return R.drawable.ic_tab_photos_selected;
    }

    @Override
    public CharSequence getTitle(Context context) {
        // Localised label for this page's tab.
        return context.getString(R.string.lbl_images);
    }
}
