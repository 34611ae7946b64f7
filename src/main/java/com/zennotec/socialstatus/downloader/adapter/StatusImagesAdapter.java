/*
 * Shows status images in a grid by loading each item's data Uri into a center-cropped thumbnail. A
 * check overlay marks the rows whose positions are in the selection array. Selection is changed by
 * toggleSelection, selectView and removeSelection, each of which rebinds all rows so the overlays
 * follow. Other code reads the selection through getSelectedCount and getSelectedIds. updateData
 * replaces the list contents in place.
 */
package com.zennotec.socialstatus.downloader.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zennotec.socialstatus.downloader.R;
import com.zennotec.socialstatus.downloader.classes.WhatsImagesModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class StatusImagesAdapter extends RecyclerView.Adapter<StatusImagesAdapter.ImageViewHolder> {

    private int lastPosition = -1;
    private Context mContext;
    /**
     * Held by reference from the constructor. It may be null, which getItemCount reports as zero
     * rows.
     */
    private ArrayList<WhatsImagesModel> arrayData;
    /**
     * Only selected positions are kept, each as true, so size() is the count of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public StatusImagesAdapter(Context context, ArrayList<WhatsImagesModel> arrayList) {
        this.mContext = context;
        this.arrayData = arrayList;
        this.mSelectedItemsIds = new SparseBooleanArray();
    }

    public int getItemCount() {
        if (arrayData != null) {
            return arrayData.size();
        }
        return 0;
    }

    public void onBindViewHolder(final ImageViewHolder gridViewHolder, int position) {
        // Both the image lookup and the selection check use the holder's binding position rather
        // than the position parameter.
        int adapterPosition = gridViewHolder.getBindingAdapterPosition();

        final Uri dataUri = arrayData.get(adapterPosition).getDataUri();

        // Sizes the request to the thumbnail view's current width and height, then center-crops
        // the image to fill it.
        RequestOptions options = new RequestOptions()
                .override(gridViewHolder.img_thumb.getWidth(), gridViewHolder.img_thumb.getHeight())
                .centerCrop();

        Glide.with(mContext)
                .asBitmap()
                .apply(options)
                .load(dataUri)
                .transition(BitmapTransitionOptions.withCrossFade())
                .into(gridViewHolder.img_thumb);

        // A missing key reads as false, so unselected rows always get GONE. This resets overlays
        // left visible on recycled views.
        if (mSelectedItemsIds.get(adapterPosition)) {
            gridViewHolder.rel_image_checked.setVisibility(View.VISIBLE);
        } else {
            gridViewHolder.rel_image_checked.setVisibility(View.GONE);
        }
    }

    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates without attaching because RecyclerView attaches the row. The parent supplies
        // the layout params.
        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_wa_image_list, viewGroup, false));
    }

    /**
     * Selection flips on each call. With {0,3} selected, toggling 3 leaves {0}, and the overlay on
     * row 3 disappears after the rebind.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Uses a fresh array, so any array obtained earlier from getSelectedIds still holds the
        // old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array, not a copy.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public WhatsImagesModel getItem(int position) {
        return arrayData.get(position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_thumb;
        public RelativeLayout rel_image_checked;

        public ImageViewHolder(View view) {
            super(view);
            this.img_thumb = view.findViewById(R.id.image_row_img_thumb);
            rel_image_checked = view.findViewById(R.id.image_row_rel_checked);

        }
    }

    /**
     * Clears and refills the list in place, so the caller's original list changes too. If
     * viewModels is that same list, it ends empty.
     */
    public void updateData(ArrayList<WhatsImagesModel> viewModels) {
        arrayData.clear();
        arrayData.addAll(viewModels);
        notifyDataSetChanged();
    }
}
