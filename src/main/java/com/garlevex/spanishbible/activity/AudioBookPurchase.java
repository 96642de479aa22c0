/*
 * Shows the detail and purchase screen for one audio book. The SkuDetails and TMKProduct arrive in
 * the intent bundle "product". The screen shows the product's description page in a web view, a
 * price button that starts the purchase through InAppBaseActivity, and a sample player that is
 * prepared in the background. The purchase result arrives as a sku string on the base class's
 * LiveData. A non-empty sku is stored as a true preference and saved as a Purchase record.
 * onResume shows the finished dialog when the preference keyed by the product's fixed identifier
 * is true.
 */
package com.garlevex.spanishbible.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.crashlytics.android.Crashlytics;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.fragment.AudioBookDailogPurchaseFragment;
import com.garlevex.spanishbible.fragment.DailogPurchaseFragment;
import com.garlevex.spanishbible.fragment.LoadingFragment;
import com.garlevex.spanishbible.manager.InAppBaseActivity;
import com.garlevex.spanishbible.persistence.model.Purchase;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.persistence.viewmodel.PurchaseViewModel;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.purcheseUtil.SkuDetails;
import com.garlevex.spanishbible.util.Utils;
import com.dorrerex.analytics.BlueConicTracker;
import com.dorrerex.analytics.FacebookAnalytics;

import io.fabric.sdk.android.Fabric;

public class AudioBookPurchase extends InAppBaseActivity implements DailogPurchaseFragment.OnPurchaseDailogListener, AudioBookDailogPurchaseFragment.OnPurchaseDailogListener {

    //Constants
    public static final String DIGITAL_PRODUCT = "digitalProduct";
    /**
     * These two constants are the keys for the SkuDetails and TMKProduct parcelables inside the
     * "product" bundle.
     */
    public static final String PARSE_PRODUCT = "parseProduct";

    //Separate class to hold skuDetails
    private SkuDetails skuDetail;

    //Iap model object
    private TMKProduct parseProduct;

    //Media player
    private MediaPlayer mediaPlayer;
    /**
     * Tracks whether the sample is playing, so each tap on the sample button switches between
     * start and pause.
     */
    private boolean isPlaying = false;

    //Purchase view model
    private PurchaseViewModel purchaseViewModel;

    //Loading fragment
    private LoadingFragment loadFragment;

    //Buttons
    private Button buttonSample;

    /**
     * The order of steps matters. buttonSample is looked up before LazyLoadAudio starts, because
     * that task's result handler uses the button. The loading fragment is added and then hidden in
     * a second transaction. The purchase data is read before loadWebView and purchaseAudioBook,
     * which both use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_audio_book_purchase);
        loadUiComponents();
        new LazyLoadAudio().execute();
        purchaseViewModel = new ViewModelProvider(this).get(PurchaseViewModel.class);
        Utils.setupToolbar(this, R.string.details);
        addLoadingList();
        getSupportFragmentManager().beginTransaction().hide(loadFragment).commit();
        getPurchaseData();
        loadWebView();
        purchaseAudioBook();
        observePurchase();
        tracking();
    }

    /**
     * Method to sending tracking data to Facebook and Blue conic traking tool.
     */
    private void tracking() {
        FacebookAnalytics facebookAnalytics = FacebookAnalytics.getInstance(this);
        facebookAnalytics.logEvent("/AudioBookPurchase");
        BlueConicTracker blueConicTracker = BlueConicTracker.getInstance(this);
        if (null!=blueConicTracker) {
            blueConicTracker.logPageView(getString(R.string.blueconic_purchase));
        }
    }

    /**
     * Method is called to add the loading dailog fragment to the purchase activity
     */
    private void addLoadingList() {
        // LoadingFragment gets its message through the TEXT_VALUE argument.
        Bundle bundle = new Bundle();
        bundle.putString(LoadingFragment.TEXT_VALUE, getResources().getString(R.string.downloading_book_for_info));
        loadFragment = new LoadingFragment();
        loadFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.container, loadFragment).commit();
    }

    /**
     * Method is called to read the parcelable product details from the intent extras.
     */
    private void getPurchaseData() {
        // The "product" bundle must be present; if it is missing, args is null and the next line
        // throws.
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("product");
        skuDetail = (SkuDetails)args.getParcelable(DIGITAL_PRODUCT);
        parseProduct = (TMKProduct)args.getParcelable(PARSE_PRODUCT);
    }

    private void loadWebView() {
        ScrollView scroll = findViewById(R.id.scrollView);
        WebView view = Utils.createWebView(this);

        if (view != null)
            view.loadUrl(parseProduct.getAmazonDescriptionURL());

       show(scroll, view);
    }

    /**
     * The web view is posted to a Handler on the calling thread, so it is added to the scroll view
     * about 2100 ms later.
     */
    private void show(final ScrollView scroll, final WebView webView) {
        final Handler handler = new Handler();
        handler.postDelayed(() -> scroll.addView(webView), 2100);
    }

    /**
     * The button shows the sku's price, and a tap passes that sku to startSaleProcess.
     */
    private void purchaseAudioBook() {
        Button audioBookPurchase = findViewById(R.id.button_purchase);
        audioBookPurchase.setOnClickListener(v -> startSaleProcess(skuDetail.getSku()));
        audioBookPurchase.setText(skuDetail.getPrice());
    }

    private void loadUiComponents() {
       buttonSample =  findViewById(R.id.button_purchase_test);
    }

    /**
     * Each call flips isPlaying and swaps the label between stop and sample. It is reached only
     * after LazyLoadAudio has created the player.
     */
    private void playSampleAudio() {
        if (!isPlaying) {
            isPlaying = true;
            mediaPlayer.start();
            buttonSample.setText(getString(R.string.sample_stop));
        } else {
            isPlaying = false;
            mediaPlayer.pause();
            buttonSample.setText(getString(R.string.sample));
        }
    }

    @Override
    public void startSaleProcess(String idSku) {
        purchase(idSku, this);
    }

    /**
     * productViewModel comes from InAppBaseActivity. Each sku value it posts reaches
     * googleServerResponsePurchase while this screen is active.
     */
    private void observePurchase() {
        Observer<String> responseVerificationService = this::googleServerResponsePurchase;
        productViewModel.getSkuMutableLiveData().observe(this, responseVerificationService);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The check runs before super.onResume, so returning to the screen after a recorded
        // purchase brings up the finished dialog again.
        if (Preferences.getBoolean(AudioBookPurchase.this, parseProduct.getProductIdentifierFixed()))
           purchaseFinished();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and released only if the background task created one.
        if (mediaPlayer !=null) { mediaPlayer.stop(); mediaPlayer.release(); }
    }

    /**
    * Method is called when the purchase process is finished and in return we get the server response.
    * @param serverResponse the purchased sku, empty when nothing was bought
    */
    public void googleServerResponsePurchase(String serverResponse) {
        // An empty string means nothing was bought. Otherwise setup() from the base class runs,
        // the sku is stored as a true preference, and the product's fields are copied into a
        // Purchase that the view model saves.
        if (!serverResponse.equalsIgnoreCase("")) {
            setup();
            Preferences.saveBoolean(AudioBookPurchase.this, serverResponse, true);
            Purchase newPurchase = new Purchase();
            newPurchase.setName(parseProduct.getName());
            newPurchase.setType(parseProduct.getType());
            newPurchase.setDescription(parseProduct.getDescription());
            newPurchase.setAsset_identifier(parseProduct.getAssetIdentifier());
            newPurchase.setProduct_Identifier(parseProduct.getProductIdentifier());
            newPurchase.setUuid(parseProduct.getUUID());
            purchaseViewModel.storePurchaseDetail(newPurchase);
        }
    }

    /**
     * The dialog cannot be cancelled and receives the sku title under "bookTitle"; the dialog's
     * callback to closedActivity ends the screen.
     */
    public void purchaseFinished() {
        Bundle bundle = new Bundle();
        bundle.putString("bookTitle", skuDetail.getTitle());
        FragmentManager fm = getSupportFragmentManager();
        DailogPurchaseFragment newFragment = new DailogPurchaseFragment();
        newFragment.setCancelable(false);
        newFragment.setArguments(bundle);
        newFragment.show(fm, "NoticeDialogFragment");
    }

    @Override
    public void closedActivity() {
        finish();
    }

    /**
     * Creates the sample player off the main thread. The result is true only when the network is
     * available and MediaPlayer.create returns a player, because create returns null when it
     * fails.
     */
    private class LazyLoadAudio extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... lazyLoadAudio) {
            Log.i("loading_data", "Start loading audio");
            boolean result = false;
            if (Utils.isNetworkAvailable(AudioBookPurchase.this)) {
                String uri = getResources().getString(R.string.audio_book_sample);
                mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(uri));
                if (mediaPlayer != null) result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i("loading_data", "Result: " + result);
            // A screen closed while the sample was prepared releases the player no one can play.
            if (result && isDestroyed()) { mediaPlayer.release(); return; }
            if (result) {
                buttonSample.setVisibility(View.VISIBLE);
                buttonSample.setOnClickListener(v -> playSampleAudio());
            }
        }
    }
}
