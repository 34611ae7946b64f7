/*
 * Shows a web-hosted policy page in a WebView, with a Lottie loading animation on top until the
 * first page finishes loading. onCreate plays the enter transition, removes the title bar, and
 * then calls SetView. SetView inflates the layout, turns off the app-open ad flag, configures the
 * WebView and starts the load. The inner client keeps every navigation inside the same WebView and
 * hides the animation when a page finishes. Back press turns the app-open ad flag back on,
 * finishes, and plays the exit transition.
 */
package com.zennotec.socialstatus.downloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.airbnb.lottie.LottieAnimationView;

public class PrivacyPolicyActivity extends Activity {

    LottieAnimationView lottie_anim_view;

    WebSettings mWebSetting;
    protected WebView privacy_webView;

    String TAG = "PrivacyPolicyActivity ::";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManagerClass.overridePendingTransitionEnter(this);

        // The window feature has to be requested before SetView calls setContentView, or the
        // framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SetView();
    }

    private void SetView() {

        setContentView(R.layout.activity_privacy_policy);

        // App-open ads stay off for as long as this screen is open; PreviousScreen turns them back
        // on.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;

        lottie_anim_view = findViewById(R.id.loading_animation);

        // The view is hidden here and made visible again right after by ShowLoadingView. It is
        // never shown again for later navigations.
        lottie_anim_view.setVisibility(View.GONE);

        ShowLoadingView();

        privacy_webView = findViewById(R.id.privacy_webView);

        mWebSetting = privacy_webView.getSettings();

        privacy_webView.setWebViewClient(new MyWebViewClient());

        mWebSetting.setJavaScriptEnabled(true);
        mWebSetting.setAllowFileAccess(true);
        mWebSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);
        mWebSetting.setSupportZoom(true);
        mWebSetting.setBuiltInZoomControls(true);

        privacy_webView.loadUrl("https://privacy-policy.example/policy");
    }

    private void ShowLoadingView() {
        if (lottie_anim_view != null)
            lottie_anim_view.setVisibility(View.VISIBLE);
    }

    private void HideLoadingView() {
        if (lottie_anim_view != null)
            lottie_anim_view.setVisibility(View.GONE);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(TAG, "Loading Page start...");
            // Loading the URL in the same view and returning true keeps link taps inside this
            // WebView instead of handing them to another app.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e(TAG, "Loading Page finish...");

            HideLoadingView();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onBackPressed() {
        PreviousScreen();
    }

    private void PreviousScreen() {
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;

        finish();

        AppManagerClass.overridePendingTransitionExit(this);
    }
}
