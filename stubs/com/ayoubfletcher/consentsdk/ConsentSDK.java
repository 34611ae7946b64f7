package com.ayoubfletcher.consentsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the ConsentSDK library (EU user consent for ads), which no registry serves. It asks
 * no consent server: whether the user is inside the EEA is a setting, the boolean
 * "user_location_within_eea" in the SharedPreferences "consent_sdk" (false, outside, when unset).
 * Every answer is logged under the builder's custom log tag.
 */
public class ConsentSDK {
    public static final String PREFERENCES_NAME = "consent_sdk";
    public static final String KEY_USER_LOCATION_WITHIN_EEA = "user_location_within_eea";

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public interface ConsentStatusCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown, boolean isConsentPersonalized);
    }

    private final Context context;
    private final String logTag;
    private final String privacyPolicyUrl;

    private ConsentSDK(Builder builder) {
        context = builder.context;
        logTag = builder.logTag;
        privacyPolicyUrl = builder.privacyPolicyUrl;
    }

    public static class Builder {
        private final Context context;
        private String logTag = "ConsentSDK";
        private String privacyPolicyUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return preferences(context).getBoolean(KEY_USER_LOCATION_WITHIN_EEA, false);
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public void checkConsent(ConsentCallback callback) {
        boolean withinEea = isUserLocationWithinEea(context);
        Log.d(logTag, "Consent checked, within EEA: " + withinEea);
        callback.onResult(withinEea);
    }

    /**
     * Asks for consent again. With no consent form to show, the answer is non-personalized ads.
     */
    public void requestConsent(ConsentStatusCallback callback) {
        boolean withinEea = isUserLocationWithinEea(context);
        Log.d(logTag, "Consent requested, within EEA: " + withinEea + ", privacy policy: " + privacyPolicyUrl);
        callback.onResult(withinEea, false);
    }
}
