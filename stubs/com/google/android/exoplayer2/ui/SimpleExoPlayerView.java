/*
 * Stand-in for ExoPlayer's SimpleExoPlayerView, which ExoPlayer 2.14.2 no longer has: its
 * PlayerView, which does the work, under the old name.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleExoPlayerView extends PlayerView {
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
