package com.zennotec.socialstatus.downloader.callback;

/**
 * Implemented on {@link Fragment}s that provide an icon for their tab.
 */
public interface IconSupport {

    /**
     * @return the icon resource id for this fragment
     */
    int getIconRes();
}
