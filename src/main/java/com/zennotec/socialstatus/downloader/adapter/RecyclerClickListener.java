/*
 * Callbacks for a tap and a long-press on a list row, given the tapped view and its position.
 */
package com.zennotec.socialstatus.downloader.adapter;

import android.view.View;

public interface RecyclerClickListener {

    public void onClick(View view, int position);

    public void onLongClick(View view, int position);

}
