/*
 * Plays one status video in a looping player and offers save, repost, share and delete actions.
 * onCreate builds the views and wires the buttons. onStart reads the path and the shared
 * selected_video_uri and builds a new player. onResume resumes playback and starts the ad flow,
 * onPause pauses, and onStop releases the player, so each start/stop cycle gets a fresh player.
 * Delete is offered only when is_come_video_from_saved_status is set, and the same flag decides
 * whether back closes at once or first tries an interstitial. Save, repost and share act on
 * videoUri, while delete acts on the file at videoPath.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

/**
 * Full-screen player for one status video, with save, repost, share and delete actions. The file
 * path comes from the launching intent, and the playable Uri comes from
 * ZennoTecConstants.selected_video_uri.
 */
public class VideoViewActivity extends AppCompatActivity {
    /**
     * Tag for the path log written in SetView.
     */
    String TAG = "VideoViewActivity :";

    Intent intent;
    String videoPath = "";
    ProgressBar progress_video;
    /**
     * Held from onCreateOptionsMenu so its visibility can follow the saved-status flag.
     */
    MenuItem delete_item;
    /**
     * Built once from videoPath in SetView; onStart refreshes videoPath but not this File.
     */
    File video_file;
    /**
     * Copied from the static selected_video_uri in SetView and again in every onStart, so playback
     * uses the value current at start time.
     */
    Uri videoUri;
    RelativeLayout rel_back, rel_delete, rel_save, rel_re_post, rel_share, rel_try_again;
    LinearLayout lin_try_again;

    SimpleExoPlayerView exo_player_video_view;
    SimpleExoPlayer simpleExoPlayer;
    Animation view_animation;
    /**
     * Non-null only between a successful load and the moment the ad is shown; a failed load also
     * sets it back to null, and onBackPressed treats null as "no ad ready".
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_video_viewer);
        // Set on entry here and reset to true again by PreviousScreen; ShareProcess and
        // DisplayFullScreenAd clear it.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;

        intent = getIntent();
        if (intent != null) {
            // Assumes the launching intent carries extras; getExtras() is dereferenced without a
            // null check.
            videoPath = intent.getExtras().getString(ZennoTecConstants.video_path_key);
        } else {
            onBackPressed();
        }
        videoUri = ZennoTecConstants.selected_video_uri;
        video_file = new File(videoPath);
        Log.e(TAG, "Video View Path :" + videoPath.trim());
        // Installs thread and VM policies built with no detections, replacing any StrictMode
        // policy set earlier in the process.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        SetupToolbar();
        view_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);
        progress_video = findViewById(R.id.progressBar_exoplayer);
        exo_player_video_view = findViewById(R.id.exo_player_video_detail);

        rel_back = findViewById(R.id.video_view_rel_back);
        rel_delete = findViewById(R.id.video_view_rel_delete);
        rel_save = findViewById(R.id.video_view_rel_save);
        rel_re_post = findViewById(R.id.video_view_rel_re_post);
        rel_share = findViewById(R.id.video_view_rel_share);
        lin_try_again = findViewById(R.id.play_my_video_lin_try_again);
        lin_try_again.setVisibility(View.GONE);
        rel_try_again = findViewById(R.id.play_my_video_rel_try_again);

        // Delete and save are mutually exclusive: a saved-status video shows delete and hides
        // save, any other shows save and hides delete (see the check below).
        if (ZennoTecConstants.is_come_video_from_saved_status)
            rel_delete.setVisibility(View.VISIBLE);
        else
            rel_delete.setVisibility(View.GONE);

        // The retry row is revealed only by onPlayerError. Tapping it hides the row, shows the
        // spinner, releases the failed player and builds a new one.
        rel_try_again.setOnClickListener(view -> {
            lin_try_again.setVisibility(View.GONE);
            progress_video.setVisibility(View.VISIBLE);
            // initializePlayer always builds a new SimpleExoPlayer, so the failed one is released
            // first to free its resources before the field is overwritten.
            simpleExoPlayer.release();
            initializePlayer();
        });

        if (ZennoTecConstants.is_come_video_from_saved_status)
            rel_save.setVisibility(View.GONE);
        else
            rel_save.setVisibility(View.VISIBLE);

        // Each action button plays the shared push animation before running its action.
        rel_save.setOnClickListener(view -> {
            view.startAnimation(view_animation);
            SaveProcess(video_file);
        });
        rel_re_post.setOnClickListener(view -> {
            view.startAnimation(view_animation);
            RePostProcess();
        });
        rel_share.setOnClickListener(view -> {
            view.startAnimation(view_animation);
            ShareProcess();
        });
        rel_back.setOnClickListener(v -> {
            v.startAnimation(view_animation);
            onBackPressed();
        });
        rel_delete.setOnClickListener(v -> {
            v.startAnimation(view_animation);
            DeleteProcess();
        });
    }


    private void initializePlayer() {
        // A new player per call; each caller (onStart, the retry button) either follows a release
        // or starts from no live player.
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();
        exo_player_video_view.setUseController(true);
        exo_player_video_view.requestFocus();
        exo_player_video_view.setPlayer(simpleExoPlayer);
        DefaultBandwidthMeter bandWidth_meter = new DefaultBandwidthMeter();
        // Builds a factory for the DataSource that reads videoUri, tagged with a user agent made
        // from this context and the given name.
        DefaultDataSourceFactory data_source_factory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer2example"), bandWidth_meter);
        DefaultExtractorsFactory extractor_factory = new DefaultExtractorsFactory();
        // The last two arguments are the event handler and listener, passed as null, so errors
        // reach this screen only through the player listener added below.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(videoUri, data_source_factory, extractor_factory, null, null);
        simpleExoPlayer.prepare(mediaSource);
        // Starts playing as soon as it is ready and loops the single item forever because of
        // REPEAT_MODE_ALL.
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        // The controller is enabled but starts hidden; a tap on the view brings it up.
        exo_player_video_view.hideController();
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

            @Override
            public void onLoadingChanged(boolean isLoading) {}

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner shows only while buffering; IDLE, READY and ENDED hide it. INVISIBLE
                // keeps its layout space.
                if (playbackState == Player.STATE_BUFFERING) {
                    progress_video.setVisibility(View.VISIBLE);
                } else {
                    progress_video.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {}

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

            @Override
            public void onPlayerError(ExoPlaybackException exoPlaybackException) {
                // Only errors whose message contains "Unable to connect" reveal the retry row; any
                // other error leaves the screen as it is with no retry option.
                if (exoPlaybackException != null && exoPlaybackException.getMessage() != null) {
                    if (exoPlaybackException.getMessage().contains("Unable to connect")) {
                        lin_try_again.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {}

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

            @Override
            public void onSeekProcessed() {}
        });
    }

    /**
     * Pauses without releasing, so the position is kept for startPlayer in onResume; onStop
     * releases the player afterwards.
     */
    public void pausePlayer() {
        simpleExoPlayer.setPlayWhenReady(false);
        simpleExoPlayer.getPlaybackState();
    }

    private void startPlayer() {
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.getPlaybackState();
    }

    /**
     * Any exception from the copy is caught and logged, and the success toast appears only when no
     * exception was thrown.
     */
    private void SaveProcess(File file_video) {
        try {
            HelperMethods.SaveVideoFileFromUri(this, videoUri, file_video);
            AppManagerClass.ShowToast(this, "Video successfully saved to gallery!", AppManagerClass.SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GridView", "onClick: Error: " + e.getMessage());
        }
    }

    private void RePostProcess() {

        // Both branches send videoUri as EXTRA_STREAM to one fixed package; the only difference is
        // that API 24+ adds the read-permission grant for the Uri. If that package has no matching
        // activity, startActivity throws and an error toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.setPackage("com.whatsapp");
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppManagerClass.ShowToast(this, "WhatsApp Not Found on this Phone :(", AppManagerClass.ERROR);
            }
        } else {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("*/*");
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                AppManagerClass.ShowToast(this, "WhatsApp Not Found on this Phone :(", AppManagerClass.ERROR);
            }

        }

    }

    private void ShareProcess() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        startActivity(Intent.createChooser(shareIntent, "Share Video via"));
        // Cleared after the chooser is launched, while the user is away in another app.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
    }

    /**
     * Hides the default title in favor of the custom toolbar_title text and shows a colored back
     * arrow as the home button.
     */
    private void SetupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_view_video));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow_colored);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_status_menu, menu);
        delete_item = menu.findItem(R.id.view_action_delete);
        if (delete_item != null) {
            // Both SDK branches apply the same rule: the menu delete item follows
            // is_come_video_from_saved_status.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (ZennoTecConstants.is_come_video_from_saved_status) {
                    delete_item.setVisible(true);
                } else {
                    delete_item.setVisible(false);
                }
            } else {
                if (ZennoTecConstants.is_come_video_from_saved_status) {
                    delete_item.setVisible(true);
                } else {
                    delete_item.setVisible(false);
                }
            }
        }
        // The delete item lets the same confirmation dialog be reached from the overflow menu as
        // well as from the delete row.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled ids still fall through to the superclass result.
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

    private void DeleteProcess() {
        // Confirmation dialog: Continue deletes and closes the screen, Cancel only dismisses.
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.app_dialog_conform);
        final RelativeLayout continueLayout = conform_dialog.findViewById(R.id.app_dialog_rel_continue);
        final RelativeLayout cancelLayout = conform_dialog.findViewById(R.id.app_dialog_rel_cancel);
        TextView btn_txt_continue = conform_dialog.findViewById(R.id.app_dialog_btn_txt_continue);
        TextView btn_txt_cancel = conform_dialog.findViewById(R.id.app_dialog_btn_txt_cancel);
        TextView dialog_header = conform_dialog.findViewById(R.id.app_dialog_txt_header);
        TextView dialog_message = conform_dialog.findViewById(R.id.app_dialog_txt_message);
        btn_txt_continue.setText("Delete");
        btn_txt_cancel.setText("Cancel");
        dialog_header.setText("Delete");
        dialog_message.setText("Sure to Delete this Video?");
        continueLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // DeleteVideo finishes the activity before the dialog is dismissed.
                DeleteVideo();
                conform_dialog.dismiss();
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Deletes the file only if it exists, and shows the toast only if it was deleted, but always
     * finishes with RESULT_OK, so the caller rescans even when there was nothing to delete.
     */
    public void DeleteVideo() {
        File file = new File(videoPath);
        if (file.exists() && file.delete()) {
            AppManagerClass.ShowToast(this, "Video deleted successfully!", AppManagerClass.SUCCESS);
        }
        this.setResult(RESULT_OK, new Intent());
        this.finish();
        // Exit animation applied after finish, matching PreviousScreen.
        AppManagerClass.overridePendingTransitionExit(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs before onStop, so the player still exists here and is only paused.
        pausePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads the path and Uri on every start because onStop released the player and
        // initializePlayer below needs the current videoUri.
        intent = getIntent();
        if (intent != null) {
            videoPath = intent.getExtras().getString(ZennoTecConstants.video_path_key);
        } else {
            onBackPressed();
        }
        videoUri = ZennoTecConstants.selected_video_uri;
        // Runs before onResume, so startPlayer there always finds a player.
        initializePlayer();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Releases the player for the new intent; a fresh one is built only in onStart.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Released on every stop; the next onStart builds a new one.
        if (simpleExoPlayer != null)
            simpleExoPlayer.release();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets play-when-ready again after onPause cleared it.
        startPlayer();
        // Runs the whole ad flow on every resume, so a new interstitial load may replace the one
        // in ad_mob_interstitial.
        AdMobProcess();
    }

    private void AdMobProcess()
    {
        // Casts the Application to AppManagerCPPClass and stores it statically; LoadAdMobBanner
        // reads it from there.
        AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass) getApplication();
        // When offline, neither banner nor interstitial is requested.
        if (AppManagerClass.isOnline(this)) {

            ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(this);
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // The banner loads whatever the consent result's boolean is; the interstitial
                    // additionally needs a non-pro build and the Play Store install flag.
                    LoadAdMobBanner(consentSDK);
                    if (!AppManagerCPPClass.ProVersion())
                    {
                         // true,if Application install from google play store
                        if (FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
                            AdMobInterstitialAd(consentSDK);
                        }
                    }
                }
            });


        }
    }
    private void LoadAdMobBanner( ConsentSDK consentSDK) {
        RelativeLayout ad_layout = findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.app_cpp_class.DisplayAdMobBannerAd(this, ad_layout,consentSDK);
    }

    private void AdMobInterstitialAd(ConsentSDK consentSDK) {
        try {
            interstitial_adRequest = ConsentSDK.getAdRequest(this);
            // Loads asynchronously; the result lands in ad_mob_interstitial only later, so a back
            // press before then finds null and closes at once.
            InterstitialAd.load(this, AppManagerHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    ad_mob_interstitial = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    ad_mob_interstitial = null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {
        // Saved-status videos always close directly. Otherwise a non-pro build installed from the
        // Play Store tries the interstitial, and every other case closes directly. The superclass
        // is never called, so closing happens only through finish in PreviousScreen.
        if (ZennoTecConstants.is_come_video_from_saved_status) {
            PreviousScreen();
        } else {

            if (!AppManagerCPPClass.ProVersion())
            {
                if (FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
                    ShowInterstitialAd();
                } else {
                    PreviousScreen();
                }
            }
            else {
                PreviousScreen();
            }

        }
    }

    private void ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Shows the ad only while the app process is at least STARTED; otherwise the screen
            // just closes.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayFullScreenAd();
            } else {
                PreviousScreen();
            }
        } else {
            PreviousScreen();
        }
    }

    private void DisplayFullScreenAd() {
        if (ad_mob_interstitial != null) {
            // With an ad shown, the screen closes only when the ad is dismissed or fails to show.
            // The reference is cleared once the ad shows, so the same ad is never shown twice.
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
        // Kept off while the interstitial is on screen; PreviousScreen turns it back on after
        // dismissal or a failure to show.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
        ad_mob_interstitial.show(this);
    }

    /**
     * Restores IS_SHOW_APP_OPEN_AD, finishes, and applies the exit transition; every close path in
     * this class ends here or in DeleteVideo.
     */
    private void PreviousScreen() {
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        this.finish();
        AppManagerClass.overridePendingTransitionExit(this);
    }
}
