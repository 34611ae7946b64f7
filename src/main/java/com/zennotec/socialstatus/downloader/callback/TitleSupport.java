package com.zennotec.socialstatus.downloader.callback;

import android.content.Context;

/**
 * Implemented on {@link Fragment}s that provide a title for their tab.
 */
public interface TitleSupport {

    /**
     * Requests the title for this fragment.
     *
     * @param context the {@link Context} used to retrieve the title.
     */
    CharSequence getTitle(Context context);
}
