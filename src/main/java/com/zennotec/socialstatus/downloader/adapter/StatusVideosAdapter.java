/*
 * Shows status videos in a grid by loading each item's data Uri as a center-cropped bitmap
 * thumbnail. Each row shows either a check overlay or a play overlay, depending on whether its
 * position is in the selection array. The selection mutators rebind every row so the overlays
 * switch. getSelectedCount and getSelectedIds expose the selection to other code. The items use
 * the same WhatsImagesModel type as the image grid, and updateData refills the list in place.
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

public class StatusVideosAdapter extends RecyclerView.Adapter<StatusVideosAdapter.VideoViewHolder> {

    private Context mContext;
    /**
     * Kept by reference from the constructor. A null list is reported as zero rows by
     * getItemCount.
     */
    private ArrayList<WhatsImagesModel> arrayData;
    /**
     * Holds only selected positions, each as true, so size() is the selected count.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public StatusVideosAdapter(Context context, ArrayList<WhatsImagesModel> arrayList) {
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

    public void onBindViewHolder(final VideoViewHolder gridViewHolder, int position) {
        // The data lookup and the selection check both use the holder's binding position instead
        // of the position parameter.
        int adapterPosition = gridViewHolder.getBindingAdapterPosition();

        final Uri dataUri = arrayData.get(adapterPosition).getDataUri();

        // Requests a bitmap at the thumbnail view's current size, center-cropped to fill it.
        RequestOptions options = new RequestOptions()
                .override(gridViewHolder.img_thumb.getWidth(), gridViewHolder.img_thumb.getHeight())
                .centerCrop();

        // Glide is given the video's data Uri and asked for a bitmap, which it shows as the row's
        // thumbnail.
        Glide.with(mContext)
                .asBitmap()
                .apply(options)
                .load(dataUri)
                .transition(BitmapTransitionOptions.withCrossFade())
                .into(gridViewHolder.img_thumb);

        // The two overlays are exclusive. A selected row shows the check and hides the play icon,
        // an unselected row shows the reverse, and both branches set both overlays so recycled
        // views are reset.
        if (mSelectedItemsIds.get(adapterPosition)) {
            gridViewHolder.rel_video_checked.setVisibility(View.VISIBLE);
            gridViewHolder.rel_video_play.setVisibility(View.GONE);
        } else {
            gridViewHolder.rel_video_checked.setVisibility(View.GONE);
            gridViewHolder.rel_video_play.setVisibility(View.VISIBLE);
        }
    }

    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // RecyclerView attaches the row itself, so attachToRoot is false. The parent still
        // provides layout params.
        return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_wa_video_list, viewGroup, false));
    }

    /**
     * A missing key reads as false, so toggling selects an unselected row. With {2} selected,
     * toggling 2 clears it and row 2 shows its play icon again.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaces the array instead of clearing it, so earlier results of getSelectedIds keep the
        // old positions.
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
     * Returns the live array, so later toggles are visible to the caller.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public WhatsImagesModel getItem(int position) {
        return arrayData.get(position);
    }

    /**
     * Caches the thumbnail and the two overlays once per inflated row, so binding only toggles
     * their visibility.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_thumb;
        public RelativeLayout rel_video_checked, rel_video_play;

        public VideoViewHolder(View view) {
            super(view);
            this.img_thumb = view.findViewById(R.id.video_row_img_thumb);
            rel_video_checked = view.findViewById(R.id.video_row_rel_checked);
            rel_video_play = view.findViewById(R.id.video_row_rel_play);

        }
    }

    /**
     * Refills the shared list in place, which also changes the caller's list. Passing this same
     * list empties it.
     */
    public void updateData(ArrayList<WhatsImagesModel> viewModels) {
        arrayData.clear();
        arrayData.addAll(viewModels);
        notifyDataSetChanged();
    }
}
