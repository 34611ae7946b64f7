/*
 * Stand-in for part of the Google Mobile Ads SDK, which no registry serves usably here. No ad is
 * ever filled: every load ends in the caller's failure callback with a "No fill." error.
 */
package com.google.android.gms.ads;

import android.util.Log;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The answer to every load: logged under the tag "Ads", as the SDK logs its failures. */
    public static LoadAdError noFill(String kind, String adUnitId) {
        LoadAdError error = new LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
        Log.i("Ads", kind + " ad failed to load for " + adUnitId + ": " + error);
        return error;
    }
}
