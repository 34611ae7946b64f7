/*
 * Displays one status image and acts on it, using static state in ZennoTecConstants (the image
 * list, the selected URI, the saved-status flag) plus path and position extras on the launching
 * intent. onCreate wires views and listeners, then ShowImage, which reruns on every onResume,
 * picks the pager or the single view; onPageSelected keeps the current-image fields in step so
 * save, share, re-post and delete act on the visible image. Each resume checks consent and loads a
 * banner and possibly an interstitial, which onBackPressed may show before PreviousScreen
 * finishes. AppManagerHelper.IS_SHOW_APP_OPEN_AD is toggled around sharing and ads.
 */
package com.zennotec.socialstatus.downloader;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.appizona.yehiahd.fastsave.FastSave;
import com.zennotec.socialstatus.downloader.adapter.ImageViewPagerAdapter;
import com.zennotec.socialstatus.downloader.classes.FileUtils;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

/**
 * Shows a status image, either as a pager over ZennoTecConstants.arrayStatusImages or as a single
 * view when that list is empty. Save is offered only for images not from saved statuses, and
 * delete only for saved ones.
 */
public class ImageViewActivity extends AppCompatActivity {

    FloatingActionMenu fab_menu_functions;
    private FloatingActionButton fab_re_post, fab_share, fab_save;
    RelativeLayout rel_back, rel_delete;
    ImageView img_photo_view;
    Animation view_animation;
    /**
     * The File that SaveProcess gets as its destination argument; ShowImage sets it from imageUri
     * through FileUtils.getFileFromUri, and onPageSelected replaces it with the trimmed path of
     * the selected page.
     */
    File file_image;
    MenuItem delete_item;

    /**
     * Index into ZennoTecConstants.arrayStatusImages of the image on screen; ShowImage reads it
     * from the extras, 0 when the key is absent, and onPageSelected updates it.
     */
    int imagePosition = 0;
    /**
     * Path that DeleteImage removes; taken from the path extra in ShowImage, so a missing extra
     * leaves it null, and from the selected page in onPageSelected.
     */
    String imagePath = "";
    /**
     * URI handed to Glide, to the share and re-post intents and to SaveProcess; it mirrors
     * ZennoTecConstants.selected_image_uri, which ShowImage reads and onPageSelected writes.
     */
    Uri imageUri = null;
    Intent intent;
    ViewPager image_view_pager;
    ImageViewPagerAdapter image_pager_adapter;

    /**
     * Loaded interstitial, or null when none is ready; a failed load or a shown ad clears it, and
     * ShowInterstitialAd tests it to choose between showing and closing.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManagerClass.overridePendingTransitionEnter(ImageViewActivity.this);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_image_viewer);

        // Turns the shared app-open flag on while this screen is up; ShareProcess and
        // DisplayFullScreenAd turn it off before handing over to another screen, and
        // PreviousScreen turns it back on.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        view_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().build();
        StrictMode.setThreadPolicy(policy);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        SetupToolbar();

        rel_back = findViewById(R.id.image_view_rel_back);
        rel_delete = findViewById(R.id.image_view_rel_delete);
        img_photo_view = findViewById(R.id.image_view_pic);
        fab_menu_functions = findViewById(R.id.image_view_fab_menu_functions);
        fab_menu_functions.setMenuButtonColorNormalResId(R.color.fab_menu_color_normal);
        fab_menu_functions.setMenuButtonColorPressedResId(R.color.fab_menu_color_pressed);
        fab_menu_functions.setMenuButtonColorRippleResId(R.color.fab_menu_color_ripple);

        fab_re_post = findViewById(R.id.image_view_fab_re_post);
        fab_share = findViewById(R.id.image_view_fab_share);
        fab_save = findViewById(R.id.image_view_fab_save);

        // Both visibility choices are made once at creation from the static flag, so a later
        // change to is_come_image_from_saved_status does not update them while this screen exists.
        if(ZennoTecConstants.is_come_image_from_saved_status) {
            fab_save.setVisibility(View.GONE);
        } else {
            fab_save.setVisibility(View.VISIBLE);
        }

        if(ZennoTecConstants.is_come_image_from_saved_status) {
            rel_delete.setVisibility(View.VISIBLE);
        } else {
            rel_delete.setVisibility(View.GONE);
        }

        image_view_pager = findViewById(R.id.image_view_view_pager);

        // ShowImage runs before the page listener is attached, so its setCurrentItem on creation
        // does not reach onPageSelected and the current-image fields keep the values ShowImage
        // took from the extras and selected_image_uri.
        ShowImage();

        image_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps imagePosition, imagePath, file_image and imageUri matched to the page on screen,
            // so save, share, re-post and delete act on the visible image, and keeps the extras and
            // selected_image_uri that ShowImage reads, so a resume stays on this page. It assumes
            // the list has not shrunk since the adapter was built.
            public void onPageSelected(final int position) {
                imagePosition = position;
                String targetImage = ZennoTecConstants.arrayStatusImages.get(position).getPath().trim();

                file_image = new File(targetImage);
                imagePath = targetImage;

                imageUri = ZennoTecConstants.arrayStatusImages.get(position).getDataUri();
                ZennoTecConstants.selected_image_uri = imageUri;
                getIntent().putExtra(ZennoTecConstants.image_path_key, targetImage).putExtra(ZennoTecConstants.image_position_key, position);

                Log.e("Selected Image :", targetImage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        fab_re_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action closes the floating menu with its animation first, so it is not left
                // open when the action returns.
                fab_menu_functions.close(true);
                RePostProcess();
            }
        });

        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab_menu_functions.close(true);
                ShareProcess();
            }
        });

        fab_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab_menu_functions.close(true);
                SaveProcess(file_image);
            }
        });

        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(view_animation);
                // Goes through onBackPressed rather than finish, so this control takes the same
                // interstitial path as the system back key.
                onBackPressed();
            }
        });

        rel_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(view_animation);
                DeleteProcess();
            }
        });
    }

    /**
     * Hands imageUri and destFile to HelperMethods.SaveImageFileFromUri; the success toast appears
     * only when that call returns, and any exception is only logged, with no message to the user.
     */
    private void SaveProcess(File destFile) {
        try {
            HelperMethods.SaveImageFileFromUri(this, imageUri, destFile);
            AppManagerClass.ShowToast(this, "Image successfully saved to gallery!", AppManagerClass.SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GridView","onClick: Error: " + e.getMessage());
        }
    }

    /**
     * Sends imageUri as an image stream straight to the one package named in setPackage, with no
     * chooser; if it is not installed, startActivity throws ActivityNotFoundException and an error
     * toast is shown. From Android N the intent also grants the receiver read access to the URI.
     */
    private void RePostProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                AppManagerClass.ShowToast(this, "WhatsApp Not Found on this Phone :(", AppManagerClass.ERROR);
            }

        } else {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                AppManagerClass.ShowToast(this, "WhatsApp Not Found on this Phone :(", AppManagerClass.ERROR);
            }
        }
    }

    private void ShareProcess() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(shareIntent, "Share Image via"));

        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
    }

    private void SetAsWallpaperProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider",file_image);

            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Set as: "));
        }
        else
        {
            Uri uri = Uri.parse("file://" + file_image.getAbsolutePath());

            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Set as: "));
        }
    }

    /**
     * Uses the layout's toolbar as the action bar, hides its built-in title in favour of the
     * separate title TextView, and shows a custom up arrow whose android.R.id.home press becomes
     * onBackPressed.
     */
    private void SetupToolbar() {
        Toolbar app_toolbar = findViewById(R.id.toolbar_actionbar);
        TextView app_toolbar_title = findViewById(R.id.toolbar_title);
        app_toolbar_title.setText(getResources().getString(R.string.lbl_view_image));

        setSupportActionBar(app_toolbar);
        ActionBar app_actionbar = getSupportActionBar();
        app_actionbar.setDisplayShowTitleEnabled(false);
        app_actionbar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow_colored);
    }

    /**
     * The delete item is shown only when the saved-status flag is set, on every SDK level; if the
     * menu has no such item, nothing is changed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_status_menu, menu);

        //get delete menu item
        delete_item = menu.findItem(R.id.view_action_delete);

        //set visibility delete menu item
        if (delete_item != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(ZennoTecConstants.is_come_image_from_saved_status) {
                    //visible
                    delete_item.setVisible(true);
                } else {
                    //gone
                    delete_item.setVisible(false);
                }
            } else {
                if(ZennoTecConstants.is_come_image_from_saved_status) {
                    //visible
                    delete_item.setVisible(true);
                } else {
                    //gone
                    delete_item.setVisible(false);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home takes the same route as the back key and delete opens the confirmation dialog;
        // every item, handled or not, then returns the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.view_action_delete:
                DeleteProcess();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a titleless confirmation dialog from the app_dialog_conform layout. Continue runs
     * DeleteImage and then dismisses; Cancel only dismisses and leaves the file in place.
     */
    private void DeleteProcess() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.app_dialog_conform);

        final RelativeLayout rel_continue, rel_cancel;
        final TextView txt_button_continue, txt_button_cancel, txt_title, txt_message;

        //find ids
        rel_continue = conform_dialog.findViewById(R.id.app_dialog_rel_continue);
        rel_cancel = conform_dialog.findViewById(R.id.app_dialog_rel_cancel);
        txt_button_continue = conform_dialog.findViewById(R.id.app_dialog_btn_txt_continue);
        txt_button_cancel = conform_dialog.findViewById(R.id.app_dialog_btn_txt_cancel);
        txt_title = conform_dialog.findViewById(R.id.app_dialog_txt_header);
        txt_message = conform_dialog.findViewById(R.id.app_dialog_txt_message);

        //set data
        txt_button_continue.setText("Delete");
        txt_button_cancel.setText("Cancel");
        txt_title.setText("Delete");
        txt_message.setText("Are you sure you want to delete this image?");

        //set on click
        rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteImage();
                conform_dialog.dismiss();
            }
        });
        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });
        //show dialog
        conform_dialog.show();
    }

    /**
     * Deletes the file at imagePath, the image on screen. The toast appears only if that file was
     * deleted. Any open SavedStatuesActivity is finished and a fresh one started before this screen
     * closes.
     */
    public void DeleteImage() {
        File targetDelete = new File(imagePath);
        if (targetDelete.exists() && targetDelete.delete()) {
            AppManagerClass.ShowToast(this, "Image deleted successfully!", AppManagerClass.SUCCESS);
        }

        if (SavedStatuesActivity.saved_status_activity != null) {
            SavedStatuesActivity.saved_status_activity.finish();
        }

        Intent i = new Intent(this, SavedStatuesActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Runs from onCreate and again on every onResume. Each run rebuilds the adapter and goes to the
     * position in the extras, which onPageSelected keeps at the page on screen. For example, opened
     * at 2 and swiped to 5, a resume stays on 5.
     */
    private void ShowImage() {
        //Get Data
        intent = getIntent();
        if (intent != null) {
            // Reads the launching intent, or on a later resume the same intent as updated by
            // onPageSelected; a missing position key gives 0.
            imagePath = intent.getExtras().getString(ZennoTecConstants.image_path_key);
            imagePosition = intent.getExtras().getInt(ZennoTecConstants.image_position_key);
        }

        imageUri = ZennoTecConstants.selected_image_uri;

        try {
            // A failure here is only printed; file_image then keeps its earlier value, which is
            // null on the first run.
            file_image = FileUtils.getFileFromUri(this, imageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-empty shared list gets a fresh adapter and the pager moves to imagePosition, which
        // ViewPager clamps to the last page if it is past the end. An empty list shows imageUri
        // through Glide in the single ImageView, with no paging.
        if(ZennoTecConstants.arrayStatusImages.size() > 0) {
            //bind Image with slider
            image_view_pager.setVisibility(View.VISIBLE);
            img_photo_view.setVisibility(View.GONE);

            image_pager_adapter = new ImageViewPagerAdapter(this, ZennoTecConstants.arrayStatusImages);
            image_view_pager.setAdapter(image_pager_adapter);
            image_view_pager.setCurrentItem(imagePosition);
        } else {
            //bind image without slider
            image_view_pager.setVisibility(View.GONE);
            img_photo_view.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(imageUri)
                    .into(img_photo_view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both steps run on each resume, including the first after onCreate, so the pager is
        // rebuilt from the current shared list and a new ad load can start.
        ShowImage();
        AdMobProcess();
    }

    /**
     * Runs only while online: it stores the Application, cast to AppManagerCPPClass, in the static
     * field that LoadAdMobBanner uses, then asks ConsentSDK for consent. Whatever the result, the
     * banner is loaded; an interstitial load starts only for non-pro installs with the
     * store-install flag set.
     */
    private void AdMobProcess() {
        //EU-Consent
        AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass) getApplication();
        //Connection Detect
        if (AppManagerClass.isOnline(this)) {
            //Go ahead and other ads libraries after getting user consent response
            final ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(this);
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {

                    LoadAdMobBanner(consentSDK);

                    if (!AppManagerCPPClass.ProVersion() && FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
                        AdMobInterstitialAd(consentSDK);
                    }
                }
            });
        }
    }

    private void LoadAdMobBanner(ConsentSDK consentSDK) {
        RelativeLayout adViewContainer = findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.app_cpp_class.DisplayAdMobBannerAd(this, adViewContainer, consentSDK);

    }

    /**
     * Starts an asynchronous interstitial load with a request from ConsentSDK.getAdRequest; the
     * callback stores the ad or clears the field. As every resume starts a new load, a later
     * result replaces an earlier ad. Exceptions during setup are only printed.
     */
    private void AdMobInterstitialAd(ConsentSDK consentSDK) {
        try {
            interstitial_adRequest = ConsentSDK.getAdRequest(this);
            InterstitialAd.load(this,AppManagerHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The ad or PreviousScreen closes the screen. Saved-status images never get an
        // interstitial.
        if (!ZennoTecConstants.is_come_image_from_saved_status) {
            // Pro versions and installs without the store-install flag close at once; only the
            // remaining case tries the interstitial.
            if (!AppManagerCPPClass.ProVersion()) {
                if (FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
                    ShowInterstitialAd();
                } else {
                    PreviousScreen();
                }
            } else {
                PreviousScreen();
            }
        } else {
            PreviousScreen();
        }
    }

    /**
     * An ad is shown only if one is loaded and the process lifecycle is at least STARTED, meaning
     * an activity of the app is visible; otherwise the screen closes without an ad.
     */
    private void ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            //Check If App Is Running Or Not
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                //App Is In Foreground
                DisplayFullScreenAd();
            } else {
                //App Is In Background
                PreviousScreen();
            }
        } else {
            PreviousScreen();
        }
    }

    private void DisplayFullScreenAd() {
        if (ad_mob_interstitial != null) {
            // On dismissal, or a failure to show, the screen closes. Once shown, the ad is dropped
            // so it is never shown twice.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    PreviousScreen();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    PreviousScreen();
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    ad_mob_interstitial = null;
                }
            });
        }
        // Reached only from ShowInterstitialAd after its null check. The flag is cleared first, so
        // a failure reported during show turns it back on.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
        ad_mob_interstitial.show(this);
    }

    /**
     * Restores the app-open flag that ShareProcess or DisplayFullScreenAd may have cleared,
     * finishes, then applies the app's exit transition.
     */
    private void PreviousScreen() {
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        finish();
        AppManagerClass.overridePendingTransitionExit(ImageViewActivity.this);
    }

}
