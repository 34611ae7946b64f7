/*
 * Stand-in for part of the Google Mobile Ads SDK, which no registry serves usably here. No ad is
 * ever filled: every load ends in the caller's failure callback with a "No fill." error.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
