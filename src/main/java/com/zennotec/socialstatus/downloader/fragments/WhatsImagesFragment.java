/*
 * Shows status images as a two-column grid, where a tap opens an image viewer and a long press
 * starts multi-select in a toolbar action mode. getStatus builds a fresh list of WhatsImagesModel
 * entries. On Android R and above it reads a Storage Access Framework tree URI saved with
 * FastSave. Below R it lists a folder on external storage. Both paths keep only .jpg, .jpeg and
 * .png names, newest first. FillRecyclerData runs that scan on the calling main thread and
 * attaches a new adapter when images are found, and RefreshData empties the old adapter before
 * repeating it. The found list is also published in ZennoTecConstants.arrayStatusImages.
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

public class WhatsImagesFragment extends Fragment implements IconSupport, TitleSupport {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recycler_images;
    StatusImagesAdapter status_images_adapter;
    /**
     * getStatus swaps in a new list on each scan, so the adapter, the action-mode callback and
     * ZennoTecConstants.arrayStatusImages each keep the list from the scan that created them.
     */
    ArrayList<WhatsImagesModel> array_status_images = new ArrayList<>();
    FragmentActivity fragment_activity;
    TextView txt_no_image_status;
    Uri whats_tree_uri;
    /**
     * Static, so it is shared by every instance; on R and above it is cleared and refilled by each
     * scan, and its order matches the file array built from it.
     */
    public static ArrayList<Uri> arrayStatusImagesUri = new ArrayList<>();
    ProgressBar progressBar;
    private WhatsImagesFragment mInstance;
    private View fragment_view;
    /**
     * Non-null while selection mode is active, which turns taps into selection toggles.
     */
    private ActionMode mActionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment_view = inflater.inflate(R.layout.fragment_status_images, container, false);
        fragment_activity = getActivity();
        mInstance = this;
        swipeRefreshLayout = fragment_view.findViewById(R.id.ref);
        recycler_images = fragment_view.findViewById(R.id.recyclerview_wa_image);
        progressBar = fragment_view.findViewById(R.id.progressbar_wa);
        txt_no_image_status = fragment_view.findViewById(R.id.whats_image_txt_no_data);
        txt_no_image_status.setVisibility(View.GONE);
        // The list is filled before the touch listener is attached.
        FillRecyclerData();
        RecyclerClickListeners();

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimary, R.color.colorPrimaryDark);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshData();
            }
        });
        return fragment_view;
    }

    private void FillRecyclerData() {
        recycler_images.setLayoutManager(new GridLayoutManager(fragment_activity, 2));
        recycler_images.setHasFixedSize(true);

        // getStatus is synchronous here: on R and above its runOnUiThread block runs at once
        // because this is already the main thread, so the size check below sees its results.
        getStatus();

        if (array_status_images.size() > 0) {
            txt_no_image_status.setVisibility(View.GONE);
            // A new adapter is built for each non-empty scan.
            status_images_adapter = new StatusImagesAdapter(fragment_activity, array_status_images);
            recycler_images.setAdapter(status_images_adapter);
            status_images_adapter.notifyDataSetChanged();
            ZennoTecConstants.arrayStatusImages = array_status_images;

        } else {
            // An adapter from an earlier scan stays attached, but RefreshData has already emptied
            // it, so the grid shows nothing.
            txt_no_image_status.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }
    private void RecyclerClickListeners() {
        recycler_images.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycler_images, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (mActionMode != null) {
                    onListItemSelect(position);
                } else {
                    // Position indexes the adapter's items, which come from the scan that built
                    // it.
                    final String image_path = status_images_adapter.getItem(position).getPath();
                    final Uri image_uri = status_images_adapter.getItem(position).getDataUri();
                    try {
                        // The viewer reads the source flag and URI from these static fields.
                        // The request code is the one onActivityResult checks.
                        ZennoTecConstants.is_come_image_from_saved_status = false;
                        ZennoTecConstants.selected_image_uri = image_uri;

                        Intent image_view_intent = new Intent(getActivity(), ImageViewActivity.class);
                        image_view_intent.putExtra(ZennoTecConstants.image_path_key, image_path);
                        // The position is passed along with the path so the viewer gets both.
                        image_view_intent.putExtra(ZennoTecConstants.image_position_key, position);

                        startActivityForResult(image_view_intent, ZennoTecConstants.IMAGE_VIEW_REQUEST_CODE);
                        setNullToActionMode();
                    } catch (Throwable e) {
                        // Any failure while launching is rethrown as NoClassDefFoundError, keeping
                        // only the message.
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                }
            }
            @Override
            public void onLongClick(View view, int position) {
                // A long press always toggles selection, so it can begin selection mode on an idle
                // grid.
                onListItemSelect(position);
            }
        }));
    }

    /**
     * Toggles one item, then starts the action mode when the first item becomes selected and
     * finishes it when none remain; e.g. long-press item 3 gives "1 selected", and tapping item 3
     * again ends the mode.
     */
    private void onListItemSelect(int position) {
        status_images_adapter.toggleSelection(position);
        boolean hasCheckedItems = status_images_adapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode == null)
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ToolbarActionModeCallback(getActivity(), new GenericAdapter<>(status_images_adapter), array_status_images, new InstanceHandler<>(mInstance)));
        else if (!hasCheckedItems && mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        if (mActionMode != null)
            mActionMode.setTitle(status_images_adapter.getSelectedCount() + " selected");
    }
    /**
     * Public so code outside this fragment can close selection mode; finishes the mode and clears
     * the reference.
     */
    public void setNullToActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }
    public void getStatus() {
        // A new list here means an earlier adapter keeps its own list.
        array_status_images = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            arrayStatusImagesUri.clear();
            // An empty string is the default when no tree URI has been saved.
            whats_tree_uri = Uri.parse(FastSave.getInstance().getString(ZennoTecConstants.KEY_WHATSAPP_TREE_URI, ""));

            ContentResolver contentResolver = getActivity().getContentResolver();

            ArrayList<Uri> arrayUri = new ArrayList<>();
            HashMap<Uri, Long> modified_times = new HashMap<>();
            // An empty tree URI lands in the catch, and the cursor is closed either way.
            try (Cursor query = contentResolver.query(DocumentsContract.buildChildDocumentsUriUsingTree(whats_tree_uri, DocumentsContract.getDocumentId(whats_tree_uri)),
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, null)) {
                while (query.moveToNext()) {
                    arrayUri.add(DocumentsContract.buildDocumentUriUsingTree(whats_tree_uri, query.getString(0)));
                    // .nomedia entries go into neither the URI list nor the time map, so every URI
                    // that is sorted has a time.
                    if (!DocumentsContract.buildDocumentUriUsingTree(whats_tree_uri, query.getString(0)).toString().endsWith(".nomedia")) {
                        arrayStatusImagesUri.add(DocumentsContract.buildDocumentUriUsingTree(whats_tree_uri, query.getString(0)));
                        modified_times.put(DocumentsContract.buildDocumentUriUsingTree(whats_tree_uri, query.getString(0)), query.getLong(1));
                    }
                }
                // Newest first, by the documents' last-modified times.
                arrayStatusImagesUri.sort((a, b) -> Long.compare(modified_times.get(b), modified_times.get(a)));
                // On the main thread this Runnable runs immediately, before getStatus returns.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        File[] listImages = new File[arrayStatusImagesUri.size()];

                        if (arrayStatusImagesUri.size() > 0) {
                            for (int i = 0; i < arrayStatusImagesUri.size(); i++) {
                                Uri status_uri = arrayStatusImagesUri.get(i);
                                // The File is built from the URI's decoded path only to read a
                                // file name; a path ending in a/b/c.jpg gives the name c.jpg.
                                File status_file = new File(status_uri.getPath());
                                Log.e("Images Path :", status_file.getAbsolutePath().trim());
                                listImages[i] = status_file;
                            }
                        }

                        // Index i in listImages matches index i in arrayStatusImagesUri, so each
                        // model pairs a path taken from the URI with that same content URI.
                        for (int i = 0; i < listImages.length; i++) {
                            File imageFile = listImages[i];
                            String image_name = listImages[i].getName().trim();
                            Uri fileUri = arrayStatusImagesUri.get(i);
                            // endsWith is case-sensitive, so names ending in .JPG or .PNG are
                            // skipped.
                            if (image_name.endsWith(".jpg") || image_name.endsWith(".jpeg")
                                    || image_name.endsWith(".png")) {
                                WhatsImagesModel imageModel = new WhatsImagesModel(imageFile.getAbsolutePath(), fileUri);
                                array_status_images.add(imageModel);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // A failed query, including an empty or unparsable tree URI, leaves the list
                // empty.
                e.printStackTrace();
            }
        } else {
            // Below R the folder is read directly as files.
            File imagesFolder = null;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            // The storage root and the status folder constant are joined with no separator added
            // here.
            stringBuffer.append(ZennoTecConstants.whats_app_status_folder);

            imagesFolder = new File(stringBuffer.toString());
            File[] listImages = imagesFolder.listFiles();

            if (listImages != null) {
                // LASTMODIFIED_REVERSE sorts newest first.
                if (listImages.length >= 1) Arrays.sort(listImages, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                for (File imageFile : listImages) {
                    String image_name = imageFile.getName().trim();
                    String package_name = getActivity().getPackageName().trim();
                    // A content URI is built for every file, before the extension filter, using
                    // the package name plus ".provider" as the authority.
                    Uri image_uri = FileProvider.getUriForFile(getActivity(), package_name + ".provider", imageFile);
                    if (image_name.endsWith(".jpg") || image_name.endsWith(".jpeg") || image_name.endsWith(".png")) {
                        WhatsImagesModel imageModel = new WhatsImagesModel(imageFile.getAbsolutePath(), image_uri);
                        this.array_status_images.add(imageModel);
                    }
                }
            }
        }
    }
    @Override
    public void onActivityResult( final int requestCode,  final int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent is ignored; with one, both OK and CANCELED rescan.
        if (requestCode == ZennoTecConstants.IMAGE_VIEW_REQUEST_CODE && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                RefreshData();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                RefreshData();
            }
        }
    }
    /**
     * Ends any selection mode and empties the old adapter so stale images vanish even when the new
     * scan finds nothing, then rescans.
     */
    public void RefreshData() {
        if (mActionMode != null)
            mActionMode.finish();
        // the adapter only exists once images have been found
        if (status_images_adapter != null)
            status_images_adapter.updateData(new ArrayList<WhatsImagesModel>());
        FillRecyclerData();
        // The scan has already finished by this point, so the spinner stops once the grid is up to
        // date.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_tab_photos_selected;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.lbl_images);
    }

}
