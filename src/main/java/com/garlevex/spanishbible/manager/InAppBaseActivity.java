/*
 * Runs in-app billing for an activity and loads stored product records. onCreate builds the view
 * models and the repository, starts billing setup only when a network is present, and reads the
 * product records on a background task; that task's result gets description URLs and is posted to
 * tmkProductViewModel. Once setup succeeds, the inventory listener fills a SKU-to-details map in
 * productViewModel, packs owned products into googlePlayProductOwner, writes ownership preferences
 * and refreshes the drawer. A purchase reports its SKU, or an empty string on failure, through
 * productViewModel, and the purchase screen's result reaches the helper through onActivityResult.
 * destroy drops the helper, after which purchase() does nothing and the inventory and consume
 * listeners stop at their null checks.
 */
package com.garlevex.spanishbible.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.persistence.repository.TMkProductRepository;
import com.garlevex.spanishbible.persistence.viewmodel.MusicPlayerViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.ProductViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.TMKProductViewModel;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.purcheseUtil.IabBroadcastReceiver;
import com.garlevex.spanishbible.purcheseUtil.IabHelper;
import com.garlevex.spanishbible.purcheseUtil.IabResult;
import com.garlevex.spanishbible.purcheseUtil.Inventory;
import com.garlevex.spanishbible.purcheseUtil.Purchase;
import com.garlevex.spanishbible.purcheseUtil.SkuDetails;
import com.garlevex.spanishbible.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppBaseActivity extends InfinityTabBaseActivity implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Null until billing setup runs, which happens only with a network at onCreate, and null again
     * after destroy; purchase, handleActivityResult and the listeners check for null before using
     * it.
     */
    private IabHelper mHelper;
    /**
     * Request code handed to launchPurchaseFlow; the same helper gets the screen's result back
     * through handleActivityResult.
     */
    private static final int RC_REQUEST = 10001;
    private TMkProductRepository mkProductRepository;

    public ProductViewModel productViewModel;
    public TMKProductViewModel tmkProductViewModel;
    private MusicPlayerViewModel musicPlayerViewModel;

    /**
     * Owned product ids, kept in query order and packed from slot 0 by setOwnerProducts; unused
     * slots stay null, so slot 0 alone tells whether anything is owned.
     */
    public String[] googlePlayProductOwner = new String[100];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view models must exist first, because LoadTmkProducts and the billing listeners post
        // into them.
        createViewModels();

        // The repository must be created before LoadTmkProducts runs, since the task's background
        // step reads from it.
        mkProductRepository = new TMkProductRepository(getApplicationContext());
        setup();
        new LoadTmkProducts().execute();
    }

    /**
     * doInBackground reads all records off the main thread, then onPostExecute adds the URLs and
     * publishes the list on the main thread; a null list is logged and is still published as null.
     */
    private class LoadTmkProducts extends AsyncTask<String, Void, List<TMKProduct>> {
        @Override
        protected List<TMKProduct> doInBackground(String... ignored) {
            return mkProductRepository.getAllTmkProducts();
        }

        @Override
        protected void onPostExecute(List<TMKProduct> tmkProducts) {
            if(tmkProducts!=null){
                Log.i("Migration","how many object: "+tmkProducts.size());
            }else{
                Log.i("Migration","TMKProducts list null");
            }

            // addAmazonURL skips a null or empty list, so a null result reaches the view model
            // unchanged.
            addAmazonURL(tmkProducts);
            tmkProductViewModel.setValue(tmkProducts);
        }
    }

    private void createViewModels(){
        // The providers are scoped to this activity, so the same instances come back after a
        // configuration change.
        productViewModel = new ViewModelProvider(this).get(ProductViewModel.class);
        tmkProductViewModel = new ViewModelProvider(this).get(TMKProductViewModel.class);
        musicPlayerViewModel = new ViewModelProvider(this).get(MusicPlayerViewModel.class);
    }

    /**
     * Sets each record's URL to the swncdn_assets string, then the asset identifier, then ".html";
     * for a base "B/" and identifier "x1" the URL is "B/x1.html". Records are changed in place and
     * nothing is returned.
     */
    private void addAmazonURL(List<TMKProduct> tmkProducts){
        if(tmkProducts!=null && !tmkProducts.isEmpty()){
            String amazonCdnUrl;
            for(TMKProduct tmkProduct: tmkProducts){
                amazonCdnUrl = getResources().getString(R.string.swncdn_assets);
                StringBuilder stringBuilder = new StringBuilder(amazonCdnUrl)
                        .append(tmkProduct.getAssetIdentifier()).append(".html");
                tmkProduct.setAmazonDescriptionURL(stringBuilder.toString());
            }
        }
    }

    private ArrayList<String> queryArrayOfProducts;
    /**
     * Builds the product list that every inventory query and consume loop uses. Without a network,
     * mHelper stays null and no inventory query starts from here.
     */
    public void setup() {
        queryArrayOfProducts = Utils.createListOfProductsForPurchase(this);
        if(Utils.isNetworkAvailable(this)) {
            inAppBillingSetup(this);
        }
    }
    private void inAppBillingSetup(Activity mainActivity){
        String base64EncodedPublicKey = getString(R.string.public_key);
        mHelper = new IabHelper(mainActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        // Setup is asynchronous. The inventory query starts only if setup succeeded and destroy
        // has not cleared the helper in the meantime; both catch blocks only print the stack
        // trace.
        mHelper.startSetup(result -> {
          if(!result.isSuccess()){
              return;
          }
          if(mHelper == null){
              return;
          }
          try {
              mHelper.queryInventoryAsync(true,queryArrayOfProducts,
                      null,mGotInventoryListener);
          }catch (IabHelper.IabAsyncInProgressException e) {
              e.printStackTrace();
          }catch (Exception e){
              e.printStackTrace();
          }
        });
    }

    /**
     * Turns a finished inventory query into the product map, owner slots, ownership preferences
     * and drawer state, in that order.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A cleared helper or a missing inventory posts a null map, so observers see no
            // products; a failed query returns without posting and leaves the previous map in
            // place.
            if (mHelper == null || inventory == null) {
                productViewModel.getGoogleProducts().setValue(null);
                return;
            }
            if (result.isFailure()) {
                result.getMessage();
                return;
            }
            Map<String, SkuDetails> productsMap = new HashMap<>();
            try {
                int index = 0;
                // Each listed product's details are flagged with ownership and put in the map, and
                // owned products also fill the next owner slot. Example: for the list [a, b, c]
                // with b and c owned, slot 0 gets b and slot 1 gets c. If a product has no
                // details, setHasPurchase throws, the catch ends the loop, and the map holds only
                // the products before it.
                for(String product : queryArrayOfProducts){
                    boolean hasPurchase = inventory.hasPurchase(product);
                    SkuDetails details = inventory.getSkuDetails(product);
                    details.setHasPurchase(hasPurchase);
                    productsMap.put(product,details);
                    if(hasPurchase){
                        setOwnerProducts(product,index);
                        index++;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The map is posted before the validate calls, because they read it back from the view
            // model to write the preferences.
            productViewModel.getGoogleProducts().setValue(productsMap);
            validateAudioBook();
            validateRemoveAds();
            // The drawer is refreshed only after the preferences are written, and only on screens
            // that set navigationDrawer.
            if (navigationDrawer != null) {
                navigationDrawer.removeAdsItem();
                navigationDrawer.showDownloadBooks();
            }
            // Records in preferences that an inventory refresh has finished; isUpdated reads this
            // flag back.
            setUpdated(true);
        }
    };

    /**
     * Consumes the audio book and remove-ads purchases, then each purchase in the query list. A
     * consume that meets one already running prints the exception and is skipped.
     */
    private void consumeAllProduct(Inventory inventory) {
        consumeProduct(inventory.getPurchase(getString(R.string.digital_product_audio_book_iap)));
        consumeProduct(inventory.getPurchase(getString(R.string.digital_product_remove_ads)));
        consumeProducts(inventory);
    }

    /**
     * A null purchase means the product is not owned and is skipped; each owned one is consumed
     * through the shared listener.
     */
    private void consumeProducts(Inventory inventory) {
        for(String product : queryArrayOfProducts){
            Purchase purchase = inventory.getPurchase(product);
            if(purchase != null) {
                try {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void consumeProduct(Purchase purchase) {
        if(purchase != null) {
            try {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a successful consume, writes false under the SKU key, the same preference the purchase
     * listener sets to true; once the helper is cleared, nothing is written.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    if (mHelper == null) return;

                    if (result.isSuccess()) {
                        Preferences.saveBoolean(InAppBaseActivity.this,purchase.getSku(), false);
                    }
                }
            };

    /**
     * Opens the purchase screen hosted by activity, and the outcome arrives in mPurchaseListener.
     * With no helper it returns without posting anything. If the launch throws, an empty string is
     * posted, which is the same signal a failed purchase gives. The payload passed is an empty
     * string.
     */
    public void purchase(String productId, Activity activity) {
        if (mHelper == null) {
            return;
        }
        try{
            mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST,
                    mPurchaseListener, "");
        }catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            productViewModel.getSkuMutableLiveData().setValue("");
        }catch (Exception e){
            e.printStackTrace();
            productViewModel.getSkuMutableLiveData().setValue("");
        }
    }
    /**
     * Posts the bought SKU on success and an empty string on failure. A bought SKU is stored as owned
     * and the drawer refreshed at once, on every screen with the drawer.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                productViewModel.getSkuMutableLiveData().setValue("");
                return;
            } else {
                Preferences.saveBoolean(InAppBaseActivity.this, purchase.getSku(), true);
                if (navigationDrawer != null) navigationDrawer.removeAdsItem();
                productViewModel.getSkuMutableLiveData().setValue(purchase.getSku());
                return;
            }
        }
    };

    /**
     * The purchase screen answers here, on every screen that buys; the other results go on to the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true when the helper took the result; with no helper it returns false, and
     * onActivityResult then passes the result to super.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (mHelper == null) return false;
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes under the fixed key AUDIO_BOOK_PURCHASE, not under the product-id key that
     * validateAudioBook uses. It is static, so it needs only a Context.
     */
    public static void saveAudioBookPurchase(Context context, boolean value) {
        Preferences.saveBoolean(context, "AUDIO_BOOK_PURCHASE", value);
    }

    /**
     * A product missing from the posted map counts as not purchased; otherwise the ownership flag
     * set during the inventory loop is returned.
     */
    private boolean isPurchased(String productId){
        boolean status = false;
        SkuDetails details = productViewModel.getGoogleProducts().getValue().get(productId);
        if(details != null){
            status = details.isHasPurchase();
        }
        return status;
    }

    /**
     * Mirrors ownership of the remove-ads product into the preference keyed by its product id. It
     * writes false as well as true, so a lost purchase is cleared. With an empty map it returns
     * without writing.
     */
    protected void validateRemoveAds() {
        if(productViewModel.getGoogleProducts() == null ||  productViewModel.getGoogleProducts().getValue().size() <=0){
            return;
        }
        boolean isPurchased;
        String key = getString(R.string.digital_product_remove_ads);
        isPurchased = isPurchased(key);
        if (isPurchased) {
            Preferences.saveBoolean(this,key, true);
        } else {
            Preferences.saveBoolean(this,key, false);
        }
    }

    /**
     * Works like validateRemoveAds for the audio book product, and also posts 1 (owned) or 0 (not
     * owned) to the music player view model.
     */
    protected void validateAudioBook() {
        if(productViewModel.getGoogleProducts() == null || productViewModel.getGoogleProducts().getValue().size() <=0){
            return;
        }
        boolean isPurchased;
        String key = getString(R.string.digital_product_audio_book_iap);
        isPurchased = isPurchased(key);
        if (isPurchased) {
            Preferences.saveBoolean(this,key, true);
            musicPlayerViewModel.getAudioBookProduct().setValue(1);
        } else {
            Preferences.saveBoolean(this,key, false);
            musicPlayerViewModel.getAudioBookProduct().setValue(0);
        }
    }

    /**
     * Stores the id in slot index, rewriting two names case-insensitively: "AudioBookIAP" in any
     * case becomes "audio_book_iap", and "DAVID" or any other casing becomes "david". Other ids
     * are stored as given.
     */
    private void setOwnerProducts(String productId, int index){
        if(productId.equalsIgnoreCase("AudioBookIAP")){
            googlePlayProductOwner[index] = "audio_book_iap";
            return;
        }
        if(productId.equalsIgnoreCase("david")){
            googlePlayProductOwner[index] = "david";
            return;
        }
        googlePlayProductOwner[index] = productId;
    }

    /**
     * True once any owned product has been recorded, since the slots fill from 0.
     */
    public boolean userHaveOwnProducts(){
        return googlePlayProductOwner[0] != null;
    }

    @Override
    public void destroy() {
        if (mHelper != null) {
            mHelper = null;
        }
    }

    //Google Product Refresh Flag
    public boolean isUpdated() {
        // Reads the flag that setUpdated writes after each finished inventory refresh.
        return (boolean) Preferences.getBoolean(this, "PREFE_UPDATE_INA_PURCHASE");
    }
    public void setUpdated(boolean value) {
        Preferences.saveBoolean(this,"PREFE_UPDATE_INA_PURCHASE",value);
    }

    @Override
    public void onResume() {
        // Adds nothing of its own; the parent's onResume sets the foreground flag.
        super.onResume();
    }

    public void startSaleProcess(String productId){
        // Buys with this activity hosting the purchase screen.
        purchase(productId,this);
    }
}
