package com.zennotec.socialstatus.downloader.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.zennotec.socialstatus.downloader.callback.IconSupport;
import com.zennotec.socialstatus.downloader.callback.TitleSupport;

import java.util.ArrayList;

/**
 * Pager adapter over fragments given by class, one page per added StableItem in the order added.
 * Each item keeps its id, so a page's fragment is found again after the pager recreates it.
 */
public abstract class SmartFragmentPagerAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final ArrayList<StableItem> mItems = new ArrayList<>();

    public SmartFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mFragmentManager = fragmentManager;
    }

    /**
     * Called each time the pager attaches an item's fragment, with that item.
     */
    public abstract void onItemInstantiated(StableItem item);

    public void add(StableItem item) {
        mItems.add(item);
    }

    /**
     * Adds one tab per item to tabLayout, showing the fragment's title (TitleSupport) when
     * showTitles is set and its icon (IconSupport) when showIcons is set. A fresh instance of each
     * fragment class answers for its tab, as the pager has not made the pages yet.
     */
    public void createTabs(TabLayout tabLayout, boolean showTitles, boolean showIcons) {
        for (StableItem item : mItems) {
            Fragment fragment = createFragment(item);
            TabLayout.Tab tab = tabLayout.newTab();
            if (showTitles && fragment instanceof TitleSupport) {
                tab.setText(((TitleSupport) fragment).getTitle(mContext));
            }
            if (showIcons && fragment instanceof IconSupport) {
                tab.setIcon(((IconSupport) fragment).getIconRes());
            }
            tabLayout.addTab(tab);
        }
    }

    private Fragment createFragment(StableItem item) {
        Fragment fragment = mFragmentManager.getFragmentFactory().instantiate(mContext.getClassLoader(), item.clazz.getName());
        fragment.setArguments(item.arguments);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(mItems.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        onItemInstantiated(mItems.get(position));
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).id;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public static class StableItem {
        public final long id;
        public final Class<? extends Fragment> clazz;
        public final Bundle arguments;

        public StableItem(long id, Class<? extends Fragment> clazz, Bundle arguments) {
            this.id = id;
            this.clazz = clazz;
            this.arguments = arguments;
        }
    }
}
