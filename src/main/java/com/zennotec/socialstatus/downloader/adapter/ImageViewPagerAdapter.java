/*
 * Each page is a plain ImageView built only when the pager asks for that position and removed when
 * the pager drops it. The page view itself is the key object the pager tracks. Glide fills it
 * after the view is already in the container.
 */
package com.zennotec.socialstatus.downloader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zennotec.socialstatus.downloader.classes.WhatsImagesModel;

import java.util.ArrayList;

/**
 * One page per status image, each showing the image from its URI.
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final ArrayList<WhatsImagesModel> arrayImages;

    public ImageViewPagerAdapter(Context context, ArrayList<WhatsImagesModel> arrayImages) {
        this.mContext = context;
        this.arrayImages = arrayImages;
    }

    @Override
    public int getCount() {
        return arrayImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image_page = new ImageView(mContext);
        image_page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide loads asynchronously, so the page is added and returned at once and shows the
        // image when the load finishes.
        Glide.with(mContext).load(arrayImages.get(position).getDataUri()).into(image_page);
        container.addView(image_page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image_page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ImageView that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }
}
