/*
 * Shows a full-screen exit prompt with three buttons: leave the app, go back to StarterActivity,
 * or rate the app. Opening the screen sets AppManagerHelper.IS_SHOW_APP_OPEN_AD to false. Each
 * resume checks connectivity, runs the consent check, and fills the native ad container only from
 * inside the consent callback. Pause and destroy forward to the native-ad pause and destroy
 * methods on the shared application object.
 */
package com.zennotec.socialstatus.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.nativead.NativeAdView;

public class ExitApplicationActivity extends AppCompatActivity {

    RelativeLayout rel_btn_exit,rel_btn_cancel,rel_btn_rate_us;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before any content is added, so this runs before
        // SetContentView calls setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_exit_application);
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
        rel_btn_exit = findViewById(R.id.exit_rel_btn_continue);
        rel_btn_cancel = findViewById(R.id.exit_rel_btn_cancel);
        rel_btn_rate_us = findViewById(R.id.exit_rel_btn_rate_us);

        rel_btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitApp();
            }
        });

        rel_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeScreen();
            }
        });

        rel_btn_rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManagerClass.RateApp(ExitApplicationActivity.this);
            }
        });
    }

    /**
     * Cancel starts StarterActivity as a new activity and closes this one, instead of only popping
     * the back stack.
     */
    private void HomeScreen() {
        startActivity(new Intent(ExitApplicationActivity.this,StarterActivity.class));
        finish();
    }

    /**
     * The steps run in order: hide the task, finish this activity, then end the app's own process,
     * so nothing after killProcess can be relied on to run.
     */
    private void ExitApp() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }



    @Override
    protected void onResume() {
        super.onResume();

        AppAdsProcess();
    }

    /**************************AdMob Ads Load Process **********************************************/

    private void AppAdsProcess() {
        // Stores the application object in the static field that onPause and onDestroy read. The
        // cast throws ClassCastException unless the app's Application class is AppManagerCPPClass.
        AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass)getApplication();
        // When offline there is no consent check and no ad request, so the ad layouts stay as
        // inflated.
        if (AppManagerClass.isOnline(ExitApplicationActivity.this)) {
            final ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(ExitApplicationActivity.this);
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // The EEA flag is ignored, so the ad is requested for either result.
                    LoadNativeAd(consentSDK);
                }
            });
        }
    }

    private void LoadNativeAd(ConsentSDK consentSDK) {
        RelativeLayout app_ad_layout = findViewById(R.id.app_ad_layout);
        FrameLayout frame_ad_layout = findViewById(R.id.native_ad_layout);
        // Inflated without a parent and passed to DisplayAdMobNativeAd along with both containers.
        NativeAdView adView = (NativeAdView)getLayoutInflater().inflate(R.layout.app_native_ad_layout,null);
        AppManagerCPPClass.DisplayAdMobNativeAd(ExitApplicationActivity.this,frame_ad_layout,app_ad_layout,adView,consentSDK);
    }

    @Override
    protected void onPause() {
        // app_cpp_class is set in onResume, which the lifecycle always runs before onPause, so the
        // field is filled by the time it is used here.
        super.onPause();

        /*Pause Native Ads*/
        AppManagerCPPClass.app_cpp_class.PauseNativeAd();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        /*Destroy Ads */
        AppManagerCPPClass.app_cpp_class.DestroyNativeAd();
    }

}
