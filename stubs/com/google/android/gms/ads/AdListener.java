/*
 * Stand-in for part of the Google Mobile Ads SDK, which no registry serves usably here. No ad is
 * ever filled: every load ends in the caller's failure callback with a "No fill." error.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
