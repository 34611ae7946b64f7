/*
 * Builds a new ConsentSDK with a custom log tag and a privacy-policy address on each call, stores
 * it in the static field and returns it.
 */
package com.zennotec.socialstatus.downloader;

import android.content.Context;

import com.ayoubfletcher.consentsdk.ConsentSDK;

public class InitEUConsentSDK {

    public static ConsentSDK consentSDK;

    public static ConsentSDK ConsentSDKInit(Context mContext) {

        consentSDK = new ConsentSDK.Builder(mContext)
                .addCustomLogTag("CUSTOM_CONSENT_TAG")
                .addPrivacyPolicy("https://policy.example/privacy")
                .build();
        return consentSDK;
    }
}
