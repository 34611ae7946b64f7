/*
 * Runs the start screen, which has four tiles: status saver, saved statuses, how to use and
 * settings. The first two tiles ask for read access through TedPermission. On grant they check
 * write access, ask for it if needed, then create the DCIM and Movies save folders and open their
 * screen. When write access has to be asked for, onRequestPermissionsResult finishes the flow,
 * using the request code to pick the screen. Each resume checks consent and loads a native ad
 * through the application object. Pause and destroy forward to that shared object, and back opens
 * the exit screen.
 */
package com.zennotec.socialstatus.downloader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.io.File;
import java.util.List;

public class StarterActivity extends Activity
{
    /**
     * The four tappable tiles, found by id after the layout is set and given click listeners
     * there.
     */
    RelativeLayout rel_status_saver, rel_saved_status, rel_how_to_use, rel_settings;

	/**
	 * Static handle to the latest instance, set each time an instance builds its view.
	 */
	public static Activity starter_activity;

	String activity_name = "";
	String SAVED_SCREEN = "saved_screen";

	Animation view_animation;

	/**
	 * Holds the WRITE_EXTERNAL_STORAGE check done inside the read-permission grant callbacks.
	 */
	boolean hasStoragePermission;

	/**
	 * Request codes for the write-permission prompt; onRequestPermissionsResult matches them to
	 * open the screen that started the request.
	 */
	final int READ_WRITE_STATUS = 1001;
	final int READ_WRITE_SAVED_STATUS = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The enter transition is applied before any content is set.
		AppManagerClass.overridePendingTransitionEnter(this);

		SetContentView();
	}

	private void SetContentView()
	{
		try
		{
			setContentView(R.layout.activity_app_starter);

			starter_activity = this;
			// The app-open ad flag is cleared while this screen is built; the guide screen sets it
			// back to true when it is created and when it closes.
			AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;

			view_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());

			rel_status_saver = findViewById(R.id.starter_rel_status_saver);
			rel_saved_status = findViewById(R.id.starter_rel_saved_status);
			rel_how_to_use = findViewById(R.id.starter_rel_how_to_use);
			rel_settings = findViewById(R.id.starter_rel_settings);

			rel_status_saver.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Read access comes first; write access is only looked at inside the grant
					// callback.
					TedPermission.create()
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .setDeniedTitle(getResources().getString(R.string.lbl_permission_denied_title))
                            .setDeniedMessage(getResources().getString(R.string.lbl_permission_denied_message))
                            .setGotoSettingButtonText(getResources().getString(R.string.lbl_permission_settings))
                            .setPermissionListener(new PermissionListener()
                            {
                                @Override
                                public void onPermissionGranted()
                                {
                                    hasStoragePermission = ContextCompat.checkSelfPermission(StarterActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                                    // The write prompt is made only when write access is missing
                                    // and AppConstants.isSdkHigherThan29() is false; otherwise the
                                    // flow goes straight on without write access.
                                    if (!hasStoragePermission && !AppConstants.isSdkHigherThan29())
                                    {
                                        ActivityCompat.requestPermissions(StarterActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                READ_WRITE_STATUS);
                                    }
                                    else
                                    {
                                        // Folders are made before the next screen opens, so they
                                        // exist when that screen runs.
                                        CreateFolders();
                                        CategoryScreen();
                                    }
                                }

                                @Override
                                public void onPermissionDenied(List<String> deniedPermissions)
                                {
                                    // A refusal only logs; TedPermission shows the denied title,
                                    // message and settings button set above.
                                    Log.e("Permission:", "Permission Denied!");
                                }
                            }).check();
				}
			});

			rel_saved_status.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
                {
                    // Records that the saved-status tile was chosen.
                    activity_name = SAVED_SCREEN;

                    TedPermission.create()
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .setDeniedTitle(getResources().getString(R.string.lbl_permission_denied_title))
                            .setDeniedMessage(getResources().getString(R.string.lbl_permission_denied_message))
                            .setGotoSettingButtonText(getResources().getString(R.string.lbl_permission_settings))
                            .setPermissionListener(new PermissionListener()
                            {
                                @Override
                                public void onPermissionGranted()
                                {
                                    hasStoragePermission = ContextCompat.checkSelfPermission(StarterActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                                    if (!hasStoragePermission && !AppConstants.isSdkHigherThan29())
                                    {
                                        // The second code makes the result handler open the
                                        // saved-status screen instead of the category screen.
                                        ActivityCompat.requestPermissions(StarterActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                READ_WRITE_SAVED_STATUS);
                                    }
                                    else
                                    {
                                        CreateFolders();
                                        SavedStatusScreen();
                                    }
                                }

                                @Override
                                public void onPermissionDenied(List<String> deniedPermissions)
                                {
                                    Log.e("Permission:", "Permission Denied!");
                                }
                            }).check();
                }
			});

			rel_how_to_use.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					HowToUseScreen();
				}
			});

			rel_settings.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SettingScreen();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Each code makes the save folders and opens its own screen only if write access is now
		// held. A refusal opens nothing.
		switch (requestCode)
		{
			case READ_WRITE_STATUS:
				if (ContextCompat.checkSelfPermission(StarterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					CreateFolders();
					CategoryScreen();
				}
				break;

			case READ_WRITE_SAVED_STATUS:
				if (ContextCompat.checkSelfPermission(StarterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					CreateFolders();
					SavedStatusScreen();
				}
				break;
		}
	}

	/**
	 * Builds each folder path under a public storage directory and creates it with all missing
	 * parents. For example, folder_name "A" and an image folder name "B " give DCIM/A/B. The
	 * mkdirs result is not checked.
	 */
	public void CreateFolders()
	{
		File photos_directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + ZennoTecConstants.folder_name + File.separator + ZennoTecConstants.saved_images_folder_name.trim());
		if (!photos_directory.isDirectory()) {
			photos_directory.mkdirs();
		}

		// Same pattern under Movies, using the trimmed video folder name.
		File videos_directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + File.separator + ZennoTecConstants.folder_name + File.separator + ZennoTecConstants.saved_videos_folder_name.trim());
		if (!videos_directory.isDirectory()) {
			videos_directory.mkdirs();
		}
	}

	/**
	 * Protected, so a subclass can change where the status tile leads.
	 */
	protected void CategoryScreen()
	{
		startActivity(new Intent(this, CategoryToolsActivity.class));
	}

	protected void SavedStatusScreen()
	{
		startActivity(new Intent(this, SavedStatuesActivity.class));
	}

	private void HowToUseScreen() 
	{
		// Marks the guide as opened from here, so its back press may try to show an interstitial.
		AppManagerHelper.is_from_start = true;
		startActivity(new Intent(this, UserGuideActivity.class));
	}

    private void SettingScreen()
    {
        startActivity(new Intent(this, SettingActivity.class));
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.blank_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Ads are requested on every resume, not just once at creation.
		AdMobProcess();
	}

	private void AdMobProcess()
	{
		// Caches the application object in a static; onPause and onDestroy call it. The cast needs
		// the manifest's application class to be AppManagerCPPClass.
		AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass) this.getApplication();
		// Offline, neither the consent check nor the ad load runs.
		if (AppManagerClass.isOnline(StarterActivity.this))
		{
			final ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(StarterActivity.this);
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // The native ad loads whatever the EEA result is, with the consent object
                    // passed along for the request.
                    LoadNativeAd(consentSDK);
                }
            });
		}
	}

	private void LoadNativeAd(ConsentSDK consentSDK)
	{
		RelativeLayout ad_layout = findViewById(R.id.app_ad_layout);

		FrameLayout frame_ad_native_ad_layout = findViewById(R.id.native_ad_layout);
		// The ad view is inflated without a parent; the helper gets the frame, the outer layout
		// and the view to attach and fill.
		NativeAdView native_ad_view = (NativeAdView) getLayoutInflater().inflate(R.layout.app_native_ad_layout, null);
		AppManagerCPPClass.DisplayAdMobNativeAd(this, frame_ad_native_ad_layout, ad_layout, native_ad_view, consentSDK);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Relies on the static having been set in onResume, which always runs before a pause.
		AppManagerCPPClass.app_cpp_class.PauseNativeAd();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppManagerCPPClass.app_cpp_class.DestroyNativeAd();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
        // The exit screen is started after the default back handling.
        ExitScreen();
	}

    private void ExitScreen()
    {
        startActivity(new Intent(this, ExitApplicationActivity.class));
        // Finishing right after starting the exit screen drops this screen from the back stack;
        // the exit transition is applied after finish.
        finish();
        AppManagerClass.overridePendingTransitionExit(this);
    }
}
