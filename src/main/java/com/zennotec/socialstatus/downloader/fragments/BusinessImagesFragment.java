/*
 * Lists status images from a business chat app's status folder in a two-column grid, with
 * swipe-to-refresh, multi-select through a contextual action bar, and an image viewer on tap.
 * onCreateView wires the views, and FillRecyclerData then calls getStatus to build
 * array_status_images, binding a StatusImagesAdapter only when something was found. On Android R
 * and later, getStatus lists the children of a document tree URI stored in FastSave. Earlier
 * versions list a folder under external storage directly. RefreshData reruns the same path after a
 * swipe or a return from the viewer.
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
import android.util.SparseBooleanArray;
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
import com.zennotec.socialstatus.downloader.AppManagerClass;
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

public class BusinessImagesFragment extends Fragment implements IconSupport, TitleSupport {

    /**
     * Static, so every instance shares it. It holds the document URIs from the last R-or-later
     * scan, newest first, with .nomedia excluded but not yet filtered by extension.
     */
    public static ArrayList<Uri> arrayStatusImagesUri = new ArrayList<Uri>();

    FragmentActivity fragment_activity;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recycler_images;
    StatusImagesAdapter status_images_adapter;
    /**
     * getStatus replaces this with a new list on each scan, so an adapter bound earlier keeps
     * pointing at the old list.
     */
    ArrayList<WhatsImagesModel> array_status_images = new ArrayList<>();
    ProgressBar progressBar;
    TextView txt_no_image_status;

    private ActionMode mActionMode;
    private BusinessImagesFragment mInstance;

    private View fragment_view;
    /**
     * Read from FastSave in getStatus on R and later; an empty stored value makes the scan throw,
     * and the exception is caught there.
     */
    Uri business_whats_tree_uri;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment_view = inflater.inflate(R.layout.fragment_status_images, container, false);

        fragment_activity = getActivity();

        // Set on every view creation; it is handed to the action-mode callback through
        // InstanceHandler.
        mInstance = this;

        //*** Find View By Id's ***//

        swipeRefreshLayout = fragment_view.findViewById(R.id.ref);
        recycler_images = fragment_view.findViewById(R.id.recyclerview_wa_image);
        progressBar = fragment_view.findViewById(R.id.progressbar_wa);
        txt_no_image_status = fragment_view.findViewById(R.id.whats_image_txt_no_data);

        //*** Hide Text View ***//

        txt_no_image_status.setVisibility(View.GONE);

        //*** Fill Recycler View Data ***//

        FillRecyclerData();

        //*** Recycler View Click Listeners ***//

        RecyclerClickListeners();

        //--- Refresh Layout ---//

        swipeRefreshLayout.setColorSchemeResources(R.color.tool_bar_color, R.color.tool_bar_color, R.color.tool_bar_color_dark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                RefreshData();
            }
        });

        return fragment_view;
    }

    /**
     * getStatus fills the list before the size check below. For example, three images give an
     * adapter with three items, while zero images show the empty-state text and leave any previous
     * adapter in place. The progress bar is hidden in both cases.
     */
    private void FillRecyclerData() {
        recycler_images.setLayoutManager(new GridLayoutManager(fragment_activity, 2));
        recycler_images.setHasFixedSize(true);

        getStatus();

        //-- Check condition here --//

        if (array_status_images.size() > 0) {
            txt_no_image_status.setVisibility(View.GONE);

            // A new adapter is built each time because getStatus created a new list.
            status_images_adapter = new StatusImagesAdapter(fragment_activity, array_status_images);
            recycler_images.setAdapter(status_images_adapter);
            status_images_adapter.notifyDataSetChanged();
            // This assigns the same list reference, so the constants and the adapter see one list.
            ZennoTecConstants.arrayStatusImages = array_status_images;

        } else {
            txt_no_image_status.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.GONE);

    }

    private void RecyclerClickListeners() {
        // A tap opens the viewer unless the action bar is open, in which case the tap toggles
        // selection just like a long press.
        recycler_images.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycler_images, new RecyclerClickListener() {

            @Override
            public void onClick(View view, final int position) {

                //If ActionMode not null select item
                if (mActionMode != null)
                    onListItemSelect(position);

                    //Else click normally
                else {
                    // Adapter positions match array_status_images, because the adapter was built
                    // from that list.
                    String image_path = status_images_adapter.getItem(position).getPath();
                    Uri image_uri = status_images_adapter.getItem(position).getDataUri();

                    try {
                        ZennoTecConstants.is_come_image_from_saved_status = false;
                        // The URI travels through ZennoTecConstants, while the path and position
                        // go as intent extras.
                        ZennoTecConstants.selected_image_uri = image_uri;
                        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                        intent.putExtra(ZennoTecConstants.image_path_key, image_path);
                        intent.putExtra(ZennoTecConstants.image_position_key, position);
                        // The request code must match the case in onActivityResult, which reloads
                        // the list on return.
                        startActivityForResult(intent, ZennoTecConstants.IMAGE_VIEW_REQUEST_CODE);
                        setNullToActionMode();

                    } catch (Throwable throwable) {
                        throw new NoClassDefFoundError(throwable.getMessage());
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

    //List item select method
    private void onListItemSelect(int position) {
        // Toggle first, then count. For example, selecting positions 0 and 3 starts the bar with
        // the title "2 selected", and deselecting both finishes it.
        status_images_adapter.toggleSelection(position);//Toggle the selection

        boolean hasCheckedItems = status_images_adapter.getSelectedCount() > 0;//Check if any items are already selected or not

        // The callback receives the wrapped adapter, the current list and this fragment through
        // InstanceHandler.
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
                    new ToolbarActionModeCallback(
                            getActivity(),
                            new GenericAdapter<>(status_images_adapter),
                            array_status_images, new InstanceHandler<>(mInstance)));
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
            // Cleared so that the next selection starts a new action mode rather than reusing a
            // finished one.
            mActionMode = null;
        }


        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(status_images_adapter.getSelectedCount() + " selected");

    }

    /**
     * Finishes an open action bar; when none is open, it only resets the field to null.
     */
    public void setNullToActionMode() {
        if (mActionMode != null) mActionMode.finish();
        mActionMode = null;
    }

    public void getStatus() {
        // A fresh list per scan keeps entries from an earlier scan from piling up.
        array_status_images = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The static list is emptied because it is rebuilt from the tree on every scan.
            arrayStatusImagesUri.clear();

            //---- Pick Uri from permission instead of path ----//

            business_whats_tree_uri = Uri.parse(FastSave.getInstance().getString(ZennoTecConstants.KEY_BUSINESS_WHATSAPP_TREE_URI, ""));

            ContentResolver contentResolver = getActivity().getContentResolver();
            ArrayList<Uri> result = new ArrayList<>();
            HashMap<Uri, Long> modified_times = new HashMap<>();

            // Any exception in the scan, including an empty tree URI or a null cursor, is caught and
            // printed, leaving the list with whatever was added so far. The cursor over the tree
            // root's children (document ids and dates) is closed either way.
            try (Cursor c = contentResolver.query(DocumentsContract.buildChildDocumentsUriUsingTree(business_whats_tree_uri,
                    DocumentsContract.getDocumentId(business_whats_tree_uri)), new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, null)) {
                // Column 0 is the document id and column 1 is the last-modified time. Every child
                // goes into result, but only non-.nomedia children enter arrayStatusImagesUri and
                // the time map, which the sort below reads.
                while (c.moveToNext()) {
                    result.add(DocumentsContract.buildDocumentUriUsingTree(business_whats_tree_uri, c.getString(0)));
                    if (DocumentsContract.buildDocumentUriUsingTree(business_whats_tree_uri, c.getString(0)).toString().endsWith(".nomedia")) {
                    } else {
                        arrayStatusImagesUri.add(DocumentsContract.buildDocumentUriUsingTree(business_whats_tree_uri, c.getString(0)));
                        modified_times.put(DocumentsContract.buildDocumentUriUsingTree(business_whats_tree_uri, c.getString(0)), c.getLong(1));
                    }
                }
                // Newest first, by the documents' last-modified times.
                arrayStatusImagesUri.sort((a, b) -> Long.compare(modified_times.get(b), modified_times.get(a)));

                // This is called from the UI thread here, so runOnUiThread runs the block at once.
                // The list is therefore filled before getStatus returns and before
                // FillRecyclerData checks its size.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        int totalCount = arrayStatusImagesUri.size();

                        File[] allFiles = new File[totalCount];

                        if (arrayStatusImagesUri.size() > 0) {
                            for (int i = 0; i < arrayStatusImagesUri.size(); i++) {
                                Uri u = arrayStatusImagesUri.get(i);
                                // The File is built from the decoded URI path only to take the
                                // text after the last slash as the name. The stored absolute path
                                // derives from that URI path, and the URI itself is kept for
                                // opening the image.
                                File file = new File(u.getPath());
                                Log.e("Images Path :", file.getAbsolutePath().trim());
                                allFiles[i] = file;
                            }
                        }

                        WhatsImagesModel obj_status = null;
                        for (int i = 0; i < totalCount; i++) {
                            File file = allFiles[i];
                            String fileName = allFiles[i].getName().trim();
                            Uri fileUri = arrayStatusImagesUri.get(i);

                            //-- Check Extension And Validation --//
                            if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png")) {
                                obj_status = new WhatsImagesModel(file.getAbsolutePath(), fileUri);
                                array_status_images.add(obj_status);
                            }
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before R, the status folder path constant is appended to the external storage root
            // and read directly.
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ZennoTecConstants.business_whats_app_status_folder);

            // listFiles returns null when the folder is missing or unreadable; the list then stays
            // empty and the empty-state text appears.
            File[] allFiles = directory.listFiles();

            //-- Sort Files by last modified --//
            if (allFiles != null && allFiles.length >= 1) {
                // Newest modified first, the same order as the R-or-later branch.
                Arrays.sort(allFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            }

            WhatsImagesModel obj_status = null;
            if (allFiles != null) {
                //-- Pick all files one by one --//
                for (File file : allFiles) {
                    String fileName = file.getName().trim();

                    String mPackageName = getActivity().getPackageName().trim();

                    // A content URI is made through FileProvider with authority package name plus
                    // ".provider", once for every file before the extension check.
                    Uri fileUri = FileProvider.getUriForFile(getActivity(), mPackageName + ".provider", file);

                    //-- Check Extension And Validation --//
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png")) {
                        obj_status = new WhatsImagesModel(file.getAbsolutePath(), fileUri);
                        array_status_images.add(obj_status);
                    }
                }
            }

        }
    }


    /**
     * Removes the selected entries from the in-memory list only; no file is touched here. It walks
     * from the highest index down because SparseBooleanArray keeps keys in ascending order. For
     * example, with 1 and 4 selected, 4 is removed first; removing 1 first would shift the old
     * index 4 to 3.
     */
    public void DeleteImages() {

        //-- captures all selected ids with a loop --//
        SparseBooleanArray selected = status_images_adapter.getSelectedIds();
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (selected.valueAt(i)) {
                //-- remove selected items following the ids --//
                array_status_images.remove(selected.keyAt(i));

                status_images_adapter.notifyDataSetChanged();//update adapter
            }
        }

        //-- Show toast confirmation on deleted items --//
        String message = selected.size() + " item deleted successfully!";
        // Shown after the removals, as the confirmation described above.
        AppManagerClass.ShowToast(fragment_activity, message, AppManagerClass.SUCCESS);

        //-- Close CAB --//
        mActionMode.finish();
        mActionMode = null;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the viewer's request is handled; the list reloads on OK or cancel, but only
        // when result data is present.
        switch (requestCode) {
            case ZennoTecConstants.IMAGE_VIEW_REQUEST_CODE:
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
     * Emptying the adapter first means that if the rescan finds nothing, FillRecyclerData leaves
     * this emptied adapter instead of the old images.
     */
    public void RefreshData() {
        if (mActionMode != null) mActionMode.finish();
        // the adapter is only created once images were found
        if (status_images_adapter != null) status_images_adapter.updateData(new ArrayList<WhatsImagesModel>());
        FillRecyclerData();
        // Stops the swipe spinner; this is harmless when the refresh came from onActivityResult
        // and no spinner is showing.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public CharSequence getTitle(Context context) {
        // The tab label is read from string resources through the given context.
        return context.getString(R.string.lbl_images);
    }

    @Override
    public int getIconRes() {
        // The tab icon is a fixed drawable resource.
        return R.drawable.ic_tab_photos_selected;
    }


}
