/*
 * Binds a list of saved status images to rows that show a cropped thumbnail and share, delete and
 * set-wallpaper controls. Every tap goes to the one abstract onSavedImagesAdapterClickItem that a
 * subclass supplies. The constructor keeps the caller's list by reference, and updateData refills
 * that same list before rebinding. A sparse array of selected positions sits beside the data.
 * toggleSelection, selectView and removeSelection change it and rebind every row, while
 * getSelectedCount and getSelectedIds read it.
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
import com.zennotec.socialstatus.downloader.classes.StatusImagesClass;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public abstract class SavedStatusImageAdapter extends RecyclerView.Adapter<SavedStatusImageAdapter.ImagesViewHolder> {
    private Context mContext = null;
    public LayoutInflater mInflater;
    /**
     * Holds only selected positions, each mapped to true. Deselecting deletes the key, so size()
     * equals the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * The constructor replaces this with the caller's own list, so the adapter and the caller
     * share one list.
     */
    ArrayList<StatusImagesClass> array_all_data = new ArrayList<>();
    /**
     * Reset on every bind to the row being bound, so it only reflects the most recent
     * onBindViewHolder call.
     */
    StatusImagesClass all_data;
    String save_image_path;
    Animation view_animation;
    SimpleDateFormat dateFormat;

    public SavedStatusImageAdapter(Context ctx, ArrayList<StatusImagesClass> arrayData)
    {
        // The list and the selection array are set before the inflater and the animation. If ctx
        // is null, getSystemService throws and the catch leaves only mInflater and view_animation
        // null.
        try
        {
            this.mContext=ctx;
            this.array_all_data=arrayData;
            mSelectedItemsIds = new SparseBooleanArray();

            // Uses a 12-hour clock with an AM/PM marker in the default locale, so 15:07 is
            // formatted as 03:07 PM.
            dateFormat = new SimpleDateFormat("hh:mm a");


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

    public StatusImagesClass getItem(int position)
    {
        return array_all_data.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a row view only for that same
     * position.
     */
    public int getItemViewType(int position){
        return position;
    }

    @NonNull
    @Override
    public ImagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved.
        View row_gallery = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_creation_image, parent, false);
        return new ImagesViewHolder(row_gallery);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImagesViewHolder holder, final int position) {
        try
        {
            //Create options sized to the thumbnail view.
            final RequestOptions options = new RequestOptions()
                    .override(holder.img_thumb.getWidth(), holder.img_thumb.getHeight())
                    .centerCrop();

            // Reads the item at the holder's current binding position. If that is -1 (NO_POSITION)
            // or the path is null, the catch below handles the exception, and the recycled row
            // keeps its earlier image and listeners.
            all_data=getItem(holder.getBindingAdapterPosition());

            // Trims surrounding whitespace so the path given to Glide has no stray spaces or line
            // breaks.
            save_image_path=all_data.image_path.trim();

            Glide.with(mContext)
                    .asBitmap()
                    .apply(options)
                    .load(save_image_path)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(holder.img_thumb);

            // All four listeners call the same method with the position captured at bind time. The
            // clicked view is the only thing that tells share, delete, wallpaper and thumbnail
            // taps apart.
            holder.rel_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(view_animation);
                    onSavedImagesAdapterClickItem(position, view);
                }
            });

            holder.rel_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(view_animation);
                    onSavedImagesAdapterClickItem(position, view);
                }
            });

            holder.rel_set_wallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(view_animation);
                    onSavedImagesAdapterClickItem(position, view);
                }
            });

            holder.img_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(view_animation);
                    onSavedImagesAdapterClickItem(position, view);

                }
            });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Supplied by the subclass. v is the tapped control, and position is the value passed to
     * onBindViewHolder for that row.
     */
    public abstract void onSavedImagesAdapterClickItem(int position, View v);

    /**
     * SparseBooleanArray.get returns false for a missing key, so toggling an unselected position
     * selects it. With {2,5} selected, toggling 5 leaves {2}, and toggling 7 then gives {2,7}.
     */
    public void toggleSelection(int position)
    {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Creates a new array, so a reference taken earlier from getSelectedIds keeps its old
        // entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        // Rebinds every row after any single change, not just the one that changed.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array rather than a copy. Later toggles show through it until
     * removeSelection swaps in a new one.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void updateData(ArrayList<StatusImagesClass> viewModels) {
        // Clears and refills the shared list in place. If viewModels is that same list, clear
        // empties it first and the adapter ends with no items.
        array_all_data.clear();
        array_all_data.addAll(viewModels);
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again.
     */
    public class ImagesViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rel_main_layout,rel_image_checked, rel_share, rel_delete, rel_set_wallpaper;
        ImageView  img_thumb;

        public ImagesViewHolder(View convertView)
        {
            super(convertView);

            rel_main_layout = convertView.findViewById(R.id.image_row_rel_main);
            rel_image_checked = convertView.findViewById(R.id.image_row_rel_checked);

            img_thumb = convertView.findViewById(R.id.image_row_img_thumb);

            rel_share = convertView.findViewById(R.id.image_row_rel_share);
            rel_delete = convertView.findViewById(R.id.image_row_rel_delete);
            rel_set_wallpaper = convertView.findViewById(R.id.image_row_rel_set_wallpaper);



        }
    }
}
