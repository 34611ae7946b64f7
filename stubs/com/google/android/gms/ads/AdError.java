/*
 * Stand-in for part of the Google Mobile Ads SDK, which no registry serves usably here. No ad is
 * ever filled: every load ends in the caller's failure callback with a "No fill." error.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
