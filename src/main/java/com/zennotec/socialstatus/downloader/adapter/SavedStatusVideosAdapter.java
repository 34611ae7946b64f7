/*
 * Binds a list of saved status videos to rows that show a thumbnail, a play overlay and share and
 * delete controls. Each tap goes to the abstract onSavedVideosAdapterClickItem, which a subclass
 * implements. The list passed to the constructor is held by reference, and updateData clears and
 * refills it before rebinding all rows. A sparse array of selected positions is kept beside the
 * data. Its mutators rebind every row, and getSelectedCount and getSelectedIds read it.
 */
package com.zennotec.socialstatus.downloader.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennotec.socialstatus.downloader.R;
import com.zennotec.socialstatus.downloader.classes.StatusVideosClass;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract class SavedStatusVideosAdapter extends RecyclerView.Adapter<SavedStatusVideosAdapter.VideosViewHolder> {
    private Context mContext = null;
    public LayoutInflater mInflater;
    /**
     * Stores only selected positions as true. Deselected positions are deleted, so size() counts
     * the selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Overwritten in the constructor by the caller's list itself, so both sides see the same list.
     */
    ArrayList<StatusVideosClass> array_all_data = new ArrayList<>();
    /**
     * Reassigned on each bind, so it holds only the last bound item.
     */
    StatusVideosClass all_data;
    String save_video_path;
    Animation view_animation;

    public SavedStatusVideosAdapter(Context ctx, ArrayList<StatusVideosClass> arrayData)
    {
        // The list and the selection array are assigned first. If ctx is null, the
        // getSystemService call throws, and the catch leaves mInflater and view_animation null.
        try
        {
            this.mContext=ctx;
            this.array_all_data=arrayData;
            mSelectedItemsIds = new SparseBooleanArray();
            mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view_animation = AnimationUtils.loadAnimation(mContext, R.anim.button_push);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return array_all_data.size();
    }

    public StatusVideosClass getItem(int position)
    {
        return array_all_data.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returning the position makes every row its own view type, so a row view is only reused for
     * the same position.
     */
    public int getItemViewType(int position){
        return position;
    }

    @NonNull
    @Override
    public VideosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // gives the row correct layout params.
        View row_gallery = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_creation_video, parent, false);
        return new VideosViewHolder(row_gallery);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideosViewHolder holder, final int position) {
        try
        {
            // Uses the holder's current binding position. A -1 (NO_POSITION) or a null video_path
            // throws, the catch below handles it, and the recycled row keeps its earlier thumbnail
            // and listeners.
            all_data=getItem(holder.getBindingAdapterPosition());

            save_video_path=all_data.video_path.trim();

            // Glide is given the trimmed local video path directly as the thumbnail source, with
            // no size override or crop.
            Glide.with(mContext)
                    .load(save_video_path)
                    .into(holder.img_thumb);


            // Share, delete and thumbnail taps all call one method with the bind-time position.
            // The clicked view passed along is what tells them apart.
            holder.rel_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(view_animation);
                    onSavedVideosAdapterClickItem(position, view);
                }
            });

            holder.rel_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(view_animation);
                    onSavedVideosAdapterClickItem(position, view);
                }
            });

            holder.img_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For a thumbnail tap, the play icon runs the push animation instead of the
                    // tapped thumbnail.
                    holder.img_video_play.startAnimation(view_animation);
                    onSavedVideosAdapterClickItem(position, view);

                }
            });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Supplied by the subclass. It receives the bind-time position and the tapped view.
     */
    public abstract void onSavedVideosAdapterClickItem(int position, View v);

    /**
     * A missing key reads as false, so an unselected position becomes selected. With {1,4}
     * selected, toggling 4 leaves {1}.
     */
    public void toggleSelection(int position)
    {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Creates a new array instead of clearing, so arrays handed out earlier by getSelectedIds
        // keep their entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Hands out the live array. Callers see later toggles until removeSelection replaces it.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void updateData(ArrayList<StatusVideosClass> viewModels) {
        // Refills the shared list in place. Passing this same list clears it before addAll, so the
        // adapter ends empty.
        array_all_data.clear();
        array_all_data.addAll(viewModels);
        notifyDataSetChanged();
    }

    /**
     * Finds the row's child views once when the row is inflated, and keeps them for every later
     * bind.
     */
    public class VideosViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rel_main_layout,rel_video_checked;
        RelativeLayout rel_share, rel_delete,rel_video_play;
        ImageView  img_thumb,img_video_play;

        public VideosViewHolder(View convertView)
        {
            super(convertView);

            rel_main_layout = convertView.findViewById(R.id.video_row_rel_main);
            rel_video_checked = convertView.findViewById(R.id.video_row_rel_checked);

            rel_video_play = convertView.findViewById(R.id.video_row_rel_play);

            img_thumb = convertView.findViewById(R.id.video_row_img_thumb);
            img_video_play = convertView.findViewById(R.id.video_row_img_play);

            rel_share = convertView.findViewById(R.id.video_row_rel_share);
            rel_delete = convertView.findViewById(R.id.video_row_rel_delete);
        }
    }
}
