/*
 * Startup screen that applies the saved night mode, runs one-time setup and then decides where to
 * go. mainActions triggers the database instructions, registers the daily alarm, logs analytics
 * and picks a path. Offline, it waits 2 s and opens EndLessTabHome. Online, a ProductIdentifier
 * extra leads to a background product lookup and then Store or BookPurchase; otherwise the
 * interstitial path runs. launchActivity is the common exit to the home screen and sets
 * LAUNCH_FIRST_TIME, so the interstitial is only tried on later launches.
 */
package com.garlevex.spanishbible.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ViewModelProvider;

import com.crashlytics.android.Crashlytics;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.manager.Store;
import com.garlevex.spanishbible.model.PurchaseInfo;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.persistence.repository.TMkProductRepository;
import com.garlevex.spanishbible.persistence.viewmodel.ProductViewModel;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.purcheseUtil.SkuDetails;
import com.garlevex.spanishbible.receiver.DailyAlarmBroadcastReceiver;
import com.garlevex.spanishbible.util.AlarmUtil;
import com.garlevex.spanishbible.util.Utils;
import com.garlevex.spanishbible.workmanagertask.DataBaseInstructions;
import com.dorrerex.ads.Interstitial;
import com.dorrerex.analytics.BlueConicTracker;
import com.dorrerex.analytics.FacebookAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class Splash extends AppCompatActivity {

    /**
     * Preference key that launchActivity sets to true; while it reads false, executeAdsProcess
     * skips the interstitial and only delays.
     */
    public static final String LAUNCH_FIRST_TIME = "LAUNCH_FIRST_TIME";
    /**
     * Copied from the ProductIdentifier intent extra; used both by the background lookup and by
     * validaInfo to find the SkuDetails.
     */
    private String productIdentifier = "";
    /**
     * Created only in processTmkProduct, right before LoadTmkProducts runs, so doInBackground
     * finds it set.
     */
    private TMkProductRepository mkProductRepository;
    private ProductViewModel productViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Night mode is set before super.onCreate so the delegate applies it as this activity is
        // created.
        darkTheme();
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        mainActions();
    }

    /**
     * Only a stored "night" (any letter case) turns night mode on; any other value, or none, gives
     * day mode.
     */
    private void darkTheme() {
        String userDarkTheme = Preferences.getString(this, "mode");
        if ("night".equalsIgnoreCase(userDarkTheme))
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    private void loadViewModels() {
        productViewModel = new ViewModelProvider(this).get(ProductViewModel.class);
    }

    public void mainActions() {
        // The ViewModel is loaded first because validaInfo, reached later on the product path,
        // reads its Google product map.
        loadViewModels();
        migrationProcess();
        // The alarm is created only while REGISTER reads false, and the boolean result of
        // createAlarm is stored, so a false result means creation is tried again on a later
        // launch.
        if (!Preferences.getBoolean(this, DailyAlarmBroadcastReceiver.REGISTER))
            Preferences.saveBoolean(this, DailyAlarmBroadcastReceiver.REGISTER, AlarmUtil.createAlarm(this, AlarmUtil.getDailyAlarmBroadcastReceiverIntent(this), DailyAlarmBroadcastReceiver.getInitTime(DailyAlarmBroadcastReceiver.HOUR, DailyAlarmBroadcastReceiver.MINUTE), AlarmUtil.DAILY_TIME));
        notificationData();
        tracking();
        Utils.firebaseTestRequest(getApplicationContext());
    }

    /**
     * Offline, both the notification extras and the ads are skipped and the home screen opens
     * after 2000 ms.
     */
    private void notificationData() {
        if (Utils.isNetworkAvailable(this)) {
            checkNotification();
        } else {
            launchActivityWithDelay(2000L);
        }
    }

    /**
     * A ProductIdentifier key among the launch extras sends the flow to the product lookup instead
     * of the ads; no extras, or extras without that key, take the ads path.
     */
    private void checkNotification() {
        if (getIntent().getExtras() != null) {
            boolean processIsExecuted = false;
            for (String key : getIntent().getExtras().keySet()) {
                Object values = getIntent().getExtras().get(key);
                if (key.equals("ProductIdentifier")) {
                    processIsExecuted = true;
                    productIdentifier = values.toString();
                    processTmkProduct();
                }
            }
            if (!processIsExecuted) {
                executeAdsProcess();
            }
        } else {
            executeAdsProcess();
        }
    }

    private void migrationProcess() {
        new DataBaseInstructions(this).startDataBaseInstructions();
    }

    private void tracking() {
        FacebookAnalytics.getInstance(this).logEvent(getString(R.string.facebook_splash));
        BlueConicTracker blueConicTracker = BlueConicTracker.getInstance(this);
        if (blueConicTracker != null) {
            blueConicTracker.logPageView(getString(R.string.blueconic_splash));
        }
    }

    private void executeAdsProcess() {
        if (!Preferences.getBoolean(this, LAUNCH_FIRST_TIME)) {
            launchActivityWithDelay(2000L);
        } else {
            showInterstitial();
        }
    }

    /**
     * There are four ways out. A failed load or a closed ad calls launchActivity directly. If
     * displayInterstitial returns false, the fallback runs after 1000 ms. With ads disabled, the
     * fallback waits 2000 ms. While an ad is on screen, nothing launches until onAdClosed.
     */
    private void showInterstitial() {
        if (Utils.willAdsProcessBeExecuted(getApplicationContext())) {
            Interstitial interstitial = new Interstitial(this, getString(R.string.ad_unit_id_interstitial));
            interstitial.setListener(new Interstitial.InterstitialListener() {

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    launchActivity();
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    launchActivity();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdNotLoaded() {
                    //Nothing should happen here
                }
            });
            if (!interstitial.displayInterstitial(this)) {
                launchActivityWithDelay(1000);
            }
        } else {
            launchActivityWithDelay(2000L);
        }
    }

    private void launchActivityWithDelay(long delayedTime) {
        // A no-argument Handler binds to the current thread's looper, here the main thread, so
        // launchActivity runs on the UI thread after the delay.
        new Handler().postDelayed(() -> launchActivity(), delayedTime);
    }

    private void launchActivity() {
        Interstitial.setDisplayTime(this);
        // Any path through launchActivity enables the interstitial for later launches; the Store
        // and BookPurchase paths in validaInfo do not go through here.
        Preferences.saveBoolean(this, LAUNCH_FIRST_TIME, true);
        startActivity(new Intent(Splash.this, EndLessTabHome.class));
    }

    /**
     * Loads all TMKProducts off the main thread and picks the one matching productIdentifier.
     * onPostExecute, on the UI thread, opens the home screen when nothing matched and passes a
     * match to validaInfo.
     */
    private class LoadTmkProducts extends AsyncTask<String, Void, TMKProduct> {

        @Override
        protected TMKProduct doInBackground(String... strings) {
            List<TMKProduct> tmkProductList = mkProductRepository.getAllTmkProducts();
            return getProductById(tmkProductList, productIdentifier);
        }

        @Override
        protected void onPostExecute(TMKProduct tmkProduct) {
            if (tmkProduct == null) {
                launchActivity();
            } else {
                validaInfo(tmkProduct);
            }
        }

        /**
         * Linear, case-insensitive scan where the first match wins, so a stored "ABC" matches an
         * extra "abc"; an empty list or no match returns null.
         */
        public TMKProduct getProductById(List<TMKProduct> fixeds, String productIdentifier) {
            TMKProduct tmkObj = null;
            for (TMKProduct mkFixed : fixeds) {
                if (mkFixed.getProductIdentifierFixed().equalsIgnoreCase(productIdentifier)) {
                    tmkObj = mkFixed;
                    break;
                }
            }
            return tmkObj;
        }

    }

    /**
     * Looks up the SkuDetails in the ViewModel's product map by productIdentifier and opens the
     * home screen if none is found. An owned product (isHasPurchase) opens Store. Otherwise a
     * PurchaseInfo built from the SKU and the product goes to BookPurchase as parcelable
     * "purchase_info" inside a Bundle under the extra "product".
     */
    private void validaInfo(TMKProduct tmkProduct) {
        if (productViewModel.getGoogleProducts().getValue() != null) {
            if (tmkProduct != null) {
                SkuDetails skuDetails = (SkuDetails) productViewModel.getGoogleProducts().getValue().get(productIdentifier);
                if (skuDetails == null) { launchActivity(); return; }
                PurchaseInfo purchaseInfo = new PurchaseInfo();
                purchaseInfo.setAllData(skuDetails, tmkProduct, 1);
                if (skuDetails.isHasPurchase()) {
                    Store.callMe(this);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("purchase_info", purchaseInfo);
                    Intent intent = new Intent(this, BookPurchase.class);
                    intent.putExtra("product", bundle);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The repository must be assigned before execute, because doInBackground reads it from the
     * outer field.
     */
    public void processTmkProduct() {
        mkProductRepository = new TMkProductRepository(getApplicationContext());
        new LoadTmkProducts().execute();
    }
}
