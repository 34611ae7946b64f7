/*
 * Runs the settings screen, which has rows to remove ads through a one-time Google Play purchase,
 * change EU ad consent, share or rate the app, and open the privacy policy and open-source
 * licenses. On creation it connects a billing client and checks owned purchases; when the
 * ad-removal product is found it stores a flag and hides the ad and remove-ads views. A purchase
 * goes from the confirm dialog to a product-details query and the billing flow, then to
 * onPurchasesUpdated, which acknowledges it. Each resume checks consent and loads a banner and,
 * for store installs, an interstitial. On back, that interstitial is shown first if one is loaded
 * and the app is in the foreground, and the screen closes when the ad ends.
 */
package com.zennotec.socialstatus.downloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import de.psdev.licensesdialog.LicensesDialog;

import java.util.List;

/**
 * Implementing PurchasesUpdatedListener lets the billing client built with setListener(this) send
 * purchase-flow results to onPurchasesUpdated instead of to the launchBillingFlow caller.
 */
public class SettingActivity extends AppCompatActivity implements
        PurchasesUpdatedListener {
    /**
     * Static handle to the live instance, set in SetContentView; onDestroy clears it only while it
     * still points to the instance being destroyed, so a newer instance's handle survives.
     */
    public static Activity setting_activity;

    RelativeLayout rel_remove_ads;
    RelativeLayout rel_eu_consent;
    RelativeLayout rel_share_app;
    RelativeLayout rel_rate_app;
    RelativeLayout rel_privacy_policy;
    RelativeLayout rel_license;
    View below_eu_consent;
    View below_remove_ads;
    /**
     * Loaded interstitial kept between AdMobInterstitialAd and the back press; it is null until a
     * load succeeds, after a failed load, and once the ad has been shown.
     */
    InterstitialAd ad_mob_interstitial;
    /**
     * One client, created in InAppSetup, serves every owned-purchase query, the product lookup,
     * the billing flow and acknowledgement.
     */
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition is applied before the layout is set, so it pairs with the exit
        // transition in PreviousScreen.
        AppManagerClass.overridePendingTransitionEnter(SettingActivity.this);
        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_settings);
        setting_activity = SettingActivity.this;

        // Entering settings allows app-open ads again; only DisplayFullScreenAd turns this off,
        // while the interstitial is on screen.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        SetUpToolBar();

        rel_remove_ads = findViewById(R.id.setting_rel_remove_ads);
        rel_eu_consent = findViewById(R.id.setting_rel_eu_consent);
        rel_share_app = findViewById(R.id.setting_rel_share_app);
        rel_rate_app = findViewById(R.id.setting_rel_rate_us);
        rel_privacy_policy = findViewById(R.id.setting_rel_privacy);
        rel_license = findViewById(R.id.setting_rel_license);

        below_remove_ads = findViewById(R.id.setting_view_1);
        below_eu_consent = findViewById(R.id.setting_view_2);

        // Billing starts before the visibility rules below, but its callbacks are asynchronous, so
        // HideLayouts may hide the remove-ads row later even where these rules showed it.
        InAppSetup();

        // The remove-ads row shows only for a non-pro build installed from the Play Store; a
        // missing install flag reads as false, which hides it.
        if (!AppManagerCPPClass.ProVersion()) {
            if (FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
                rel_remove_ads.setVisibility(View.VISIBLE);
                below_remove_ads.setVisibility(View.VISIBLE);
            } else {
                rel_remove_ads.setVisibility(View.GONE);
                below_remove_ads.setVisibility(View.GONE);
            }
        } else {
            rel_remove_ads.setVisibility(View.GONE);
            below_remove_ads.setVisibility(View.GONE);
        }

        // The consent row and its divider appear only when ConsentSDK reports an EEA location.
        if (ConsentSDK.isUserLocationWithinEea(this)) {
            rel_eu_consent.setVisibility(View.VISIBLE);
            below_eu_consent.setVisibility(View.VISIBLE);
        } else {
            rel_eu_consent.setVisibility(View.GONE);
            below_eu_consent.setVisibility(View.GONE);
        }

        rel_remove_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppDialog(SettingActivity.this);
            }
        });

        rel_eu_consent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateGDPR();
            }
        });

        rel_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerClass.ShareApp(SettingActivity.this);
            }
        });

        rel_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerClass.RateApp(SettingActivity.this);
            }
        });

        rel_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyScreen();
            }
        });

        rel_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while building or showing the licenses dialog is printed, not
                // thrown, so a tap cannot crash the screen.
                try {
                    LicenseDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void LicenseDialog() {
        new LicensesDialog.Builder(SettingActivity.this).setNotices(R.raw.notices).build().show();
    }

    protected void PrivacyPolicyScreen() {
        startActivity(new Intent(SettingActivity.this, PrivacyPolicyActivity.class));
    }

    /**
     * Offline taps do nothing. Online, the consent form is requested, consent is checked again and
     * AppAdsProcess reloads the ads under the user's new choice.
     */
    private void UpdateGDPR() {
        if (AppManagerClass.isOnline(SettingActivity.this)) {
            InitEUConsentSDK.ConsentSDKInit(SettingActivity.this).requestConsent((isRequestLocationInEeaOrUnknown, isConsentPersonalized) -> InitEUConsentSDK.ConsentSDKInit(SettingActivity.this).checkConsent(consent -> AppAdsProcess()));
        }
    }

    private void InAppSetup() {
        // Pending purchases are enabled and this activity is the listener, so the purchase results
        // of InAppPurchase come back through onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(SettingActivity.this).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                try {
                    // Once setup finishes, owned one-time purchases are fetched and matched by
                    // searching the printed form of the whole list for the product id. A hit
                    // stores the flag as true and hides the ad views; no hit stores it as false.
                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                    String e = list.toString();
                                    if (e.contains(AppManagerHelper.in_app_item_sku)) {
                                        FastSave.getInstance().saveBoolean(AppManagerCPPClass.ad_purchase_pref_key, true);
                                        HideLayouts();
                                    } else {
                                        FastSave.getInstance().saveBoolean(AppManagerCPPClass.ad_purchase_pref_key, false);
                                    }
                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // This second query is sent right after startConnection, not from the setup callback.
        // Unlike the query above, it only ever sets the flag to true and never clears it.
        CheckInAppPurchases();
    }

    /**
     * Builds the confirm dialog with its texts set in code; BUY starts the purchase and both
     * buttons close the dialog.
     */
    public void InAppDialog(final Context mContext) {
        final Dialog conform_dialog = new Dialog(mContext, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.app_dialog_conform);

        RelativeLayout rel_continue = conform_dialog.findViewById(R.id.app_dialog_rel_continue);
        RelativeLayout rel_cancel = conform_dialog.findViewById(R.id.app_dialog_rel_cancel);
        TextView txt_continue = conform_dialog.findViewById(R.id.app_dialog_btn_txt_continue);
        TextView txt_cancel = conform_dialog.findViewById(R.id.app_dialog_btn_txt_cancel);
        TextView txt_header = conform_dialog.findViewById(R.id.app_dialog_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.app_dialog_txt_message);

        txt_header.setText("In-App Purchase");
        txt_message.setText("With purchasing this item all ads from application will be removed.");
        txt_continue.setText("BUY");
        txt_cancel.setText("Cancel");

        rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissal follows the try block, so the dialog closes even when starting the
                // purchase throws.
                conform_dialog.dismiss();
            }
        });

        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    private void InAppPurchase() {
        // A single one-time product, the ad-removal id, is queried; its details are needed to
        // build the billing flow.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(AppManagerHelper.in_app_item_sku).setProductType(BillingClient.ProductType.INAPP).build();
        ImmutableList productList = ImmutableList.of(product);

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        // Product details arrive asynchronously. A flow is launched only for an entry whose id
        // equals the ad-removal id, so an empty list opens no purchase screen, and the outcome
        // arrives through onPurchasesUpdated.
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                for (ProductDetails productDetails : productDetailsList) {
                    String productId = productDetails.getProductId();
                    if (AppManagerHelper.in_app_item_sku.equals(productId)) {
                        ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                        BillingResult billingResult1 = mBillingClient.launchBillingFlow(SettingActivity.this, billingFlowParams);
                        int responseCode = billingResult1.getResponseCode();
                    }
                }

            }
        });
    }

    /**
     * Marks ads as removed for each owned purchase whose product list holds the ad-removal id. An
     * empty list, or one with no match, leaves the stored flag as it was.
     */
    private void CheckInAppPurchases() {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        if (list == null) {
                            return;
                        }
                        if (!list.isEmpty()) {
                            for (Purchase purchase : list) {
                                List<String> purchases = purchase.getProducts();
                                if (purchases.contains(AppManagerHelper.in_app_item_sku)) {
                                    FastSave.getInstance().saveBoolean(AppManagerCPPClass.ad_purchase_pref_key, true);
                                    HideLayouts();
                                }
                            }
                        }
                    }
                }
        );
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                InAppPurchaseHandle(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.e("Setting Purchase:", "Ads item already purchased!");
            FastSave.getInstance().saveBoolean(AppManagerCPPClass.ad_purchase_pref_key, true);
            HideLayouts();
        }
    }

    @SuppressLint("LogNotTimber")
    private void InAppPurchaseHandle(Purchase purchase) {
        // Only completed purchases are processed; a pending one is skipped here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener ackPurchases = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    String debugMessage = billingResult.getDebugMessage();
                    int responseCode = billingResult.getResponseCode();
                    Log.e("result", responseCode + "::" + debugMessage);

                    // Only an acknowledgement that succeeds stores the flag and hides the ad
                    // views; a failed one is just logged.
                    if (responseCode == 0) {      //code_success
                        FastSave.getInstance().saveBoolean(AppManagerCPPClass.ad_purchase_pref_key, true);
                        HideLayouts();
                    }
                }
            };

            // A new purchase is acknowledged and marked only in the callback above. One already
            // acknowledged is marked at once if it holds the ad-removal id, but its views are not
            // hidden on this path.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchases);
            } else {
                List<String> purchases = purchase.getProducts();

                if (purchases.contains(AppManagerHelper.in_app_item_sku)) {
                    FastSave.getInstance().saveBoolean(AppManagerCPPClass.ad_purchase_pref_key, true);
                }
            }
        }
    }

    /**
     * The built-in title is turned off and the text goes into the layout's own title view; the up
     * arrow is handled in onOptionsItemSelected.
     */
    private void SetUpToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);

        TextView textView = findViewById(R.id.toolbar_title);
        String title = getResources().getString(R.string.lbl_settings);
        textView.setText(title);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it follows the same interstitial-then-close
        // path as the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (setting_activity == this) setting_activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads load on every resume, so coming back from the privacy or consent screens reloads the
        // banner and, where allowed, the interstitial.
        AppAdsProcess();
    }

    private void AppAdsProcess() {
        // The shared field is set from the Application object, so the app's Application class must
        // be AppManagerCPPClass or this cast throws ClassCastException.
        AppManagerCPPClass.app_cpp_class = (AppManagerCPPClass) getApplication();
        if (AppManagerClass.isOnline(SettingActivity.this)) {
            ConsentSDK consentSDK = InitEUConsentSDK.ConsentSDKInit(SettingActivity.this);
            // After consent is checked the banner is always requested, but the interstitial only
            // for Play Store installs, matching the condition that onBackPressed uses to show it.
            consentSDK.checkConsent(
                    consent -> {
                        LoadAdMobBannerRectangle(consentSDK);
                        if (FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
                            AdMobInterstitialAd(consentSDK);
                        }
                    }
            );
        }
    }

    private void LoadAdMobBannerRectangle(ConsentSDK consentSDK) {
        RelativeLayout relativeLayout = findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.app_cpp_class.DisplayAdMobBannerRectangleAd(SettingActivity.this, relativeLayout, consentSDK);
    }

    AdRequest interstitial_adRequest;

    private void AdMobInterstitialAd(ConsentSDK consentSDK) {
        try {
            // The request comes from ConsentSDK so it reflects the stored consent; any error from
            // building or loading is printed and leaves ad_mob_interstitial unchanged.
            interstitial_adRequest = ConsentSDK.getAdRequest(SettingActivity.this);
            InterstitialAd.load(SettingActivity.this, AppManagerHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are looked up again by id, so this works from billing callbacks whatever the field
     * values are; it hides the ad container plus the remove-ads row and its divider.
     */
    private void HideLayouts() {
        RelativeLayout rel_ad = findViewById(R.id.app_ad_layout);
        AppManagerCPPClass.HideAdLayout(rel_ad);
        findViewById(R.id.setting_rel_remove_ads).setVisibility(View.GONE);
        findViewById(R.id.setting_view_1).setVisibility(View.GONE);
    }

    /**
     * Pro builds and installs from outside the Play Store close the screen directly. The rest try
     * the interstitial first, which itself closes the screen if no ad can be shown.
     */
    @Override
    public void onBackPressed() {
        if (!AppManagerCPPClass.ProVersion()) {
            if (FastSave.getInstance().getBoolean(AppManagerCPPClass.INSTALL_FROM_PLAY_STORE_KEY, false)) {
                ShowInterstitialAd();
            } else {
                PreviousScreen();
            }
        } else {
            PreviousScreen();
        }
    }

    private void ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad shows only while the app process is at least STARTED, that is in the
            // foreground; otherwise, or with no loaded ad, the screen closes at once.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayFullScreenAd();
            } else {
                PreviousScreen();
            }
        } else {
            PreviousScreen();
        }
    }

    /**
     * Both the dismiss and the show-failure callbacks call PreviousScreen, so the screen closes
     * only once the ad is gone.
     */
    private void DisplayFullScreenAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.e("TAG", "The ad was dismissed.");
                    PreviousScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.e("TAG", "The ad failed to show.");
                    PreviousScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }

        // App-open ads are paused while the interstitial covers the screen; PreviousScreen turns
        // them back on when the ad closes.
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;
        ad_mob_interstitial.show(SettingActivity.this);
    }

    /**
     * Re-allows app-open ads, finishes the activity and then applies the exit transition, matching
     * the enter transition in onCreate.
     */
    private void PreviousScreen() {
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        finish();
        AppManagerClass.overridePendingTransitionExit(SettingActivity.this);
    }
}
