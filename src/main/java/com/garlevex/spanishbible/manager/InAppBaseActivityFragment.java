/*
 * Runs in-app billing for an activity. When a network is present at onCreate, it starts the
 * helper, queries the inventory for the product list from Utils, publishes a SKU-to-details map
 * through productViewModel, packs owned products into googlePlayProductOwner and writes ownership
 * preferences. Purchases started through purchase() report the bought SKU, or an empty string on
 * failure, through the same view model. handleActivityResult passes a screen result to the helper.
 * destroy drops the helper, so later inventory and consume callbacks stop at their null checks.
 */
package com.garlevex.spanishbible.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.viewmodel.MusicPlayerViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.ProductViewModel;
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
import java.util.Map;

public class InAppBaseActivityFragment extends InfinityTabBaseActivity implements IabBroadcastReceiver.IabBroadcastListener {
    public static final int SETUP_OK = 1;
    private IabHelper mHelper;
    private static final int RC_REQUEST = 10001;

    public ProductViewModel productViewModel;
    private MusicPlayerViewModel musicPlayerViewModel;

    /**
     * Owned product ids packed from slot 0 in query order; unused slots stay null, and slot 0
     * alone shows whether anything is owned.
     */
    public String[] googlePlayProductOwner = new String[100];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both view models are created before setup, because the inventory and purchase listeners
        // post into them.
        productViewModel = ViewModelProviders.of(this).get(ProductViewModel.class);
        musicPlayerViewModel = ViewModelProviders.of(this).get(MusicPlayerViewModel.class);

        setup();
    }

    private ArrayList<String> queryArrayOfProducts;
    public void setup() {
        // The product list is shared by the inventory loop and the consume loops. Without a
        // network the helper is never created, and no inventory is posted from here.
        queryArrayOfProducts = Utils.createListOfProductsForPurchase(this);
        if(Utils.isNetworkAvailable(this)) {
            inAppBillingSetup(this);
        }
    }
    private void inAppBillingSetup(Activity mainActivity){
        String base64EncodedPublicKey = getString(R.string.public_key);
        mHelper = new IabHelper(mainActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        // Setup finishes asynchronously. The inventory query starts only after a successful setup
        // and only while the helper has not been cleared; both catch blocks only print the stack
        // trace.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.isSuccess()) {
                    return;
                }
                if (mHelper == null){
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
            }
        });
    }

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A cleared helper or a missing inventory posts a null map; a failed query returns
            // without posting and keeps the earlier map.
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
                // Each product's details get its ownership flag before going in the map, and owned
                // products take the next owner slot, so [a, b, c] with a and c owned gives slot 0
                // = a and slot 1 = c. A product without details makes setHasPurchase throw, which
                // ends the loop with only the earlier products in the map.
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
            // The map is posted first, because both validate calls read it back from the view
            // model.
            productViewModel.getGoogleProducts().setValue(productsMap);
            validateAudioBook();
            validateRemoveAds();
            // Marks the finished refresh in preferences for isUpdated.
            setUpdated(true);

        }
    };

    /**
     * Consumes the audio book and remove-ads purchases, then each purchase in the query list; a
     * consume that meets one already in progress is printed and skipped.
     */
    private void consumeAllProduct(Inventory inventory) {
        consumeProduct(inventory.getPurchase(getString(R.string.digital_product_audio_book_iap)));
        consumeProduct(inventory.getPurchase(getString(R.string.digital_product_remove_ads)));
        consumeProducts(inventory);
    }

    /**
     * Products with no purchase in the inventory are skipped; each owned one is consumed with the
     * shared listener.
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

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Writes false under the consumed SKU's preference key, but only while the helper
                // exists.
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    if (mHelper == null) return;

                    if (result.isSuccess()) {
                        // consumed, so the product is no longer owned
                        Preferences.saveBoolean(InAppBaseActivityFragment.this,purchase.getSku(), false);
                    }
                }
            };

    /**
     * With no helper it returns silently. A launch that throws posts an empty string, the same
     * signal as a failed purchase, so observers stop waiting. The payload is an empty string.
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
     * Only posts the bought SKU on success, or an empty string on failure. No preference or owner
     * slot is written here, so those change only with the next inventory query.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                productViewModel.getSkuMutableLiveData().setValue("");
                return;
            } else {
                productViewModel.getSkuMutableLiveData().setValue(purchase.getSku());
                return;
            }
        }
    };

    /**
     * Returns false when no helper exists, leaving the result to the caller; otherwise it returns
     * whatever the helper reports.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (mHelper == null) return false;
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the fixed key AUDIO_BOOK_PURCHASE, separate from the product-id key that
     * validateAudioBook writes.
     */
    public static void saveAudioBookPurchase(Context context, boolean value) {
        Preferences.saveBoolean(context, "AUDIO_BOOK_PURCHASE", value);
    }

    /**
     * Returns false for a product that is not in the posted map; otherwise it returns the flag set
     * in the inventory loop.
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
     * Copies the remove-ads ownership into its product-id preference, writing false as well as
     * true. An empty map leaves the preference unchanged.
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
     * Like validateRemoveAds for the audio book, and it also posts 1 for owned or 0 for not owned
     * to the music player view model.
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
     * "AudioBookIAP" in any case is stored as "audio_book_iap", and "David" in any case as
     * "david"; other ids are stored unchanged in slot index.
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
     * True once any owned product is recorded, since slots fill from 0.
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
        return (boolean) Preferences.getBoolean(this, "PREFE_UPDATE_INA_PURCHASE");
    }
    public void setUpdated(boolean value) {
        Preferences.saveBoolean(this,"PREFE_UPDATE_INA_PURCHASE",value);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void startSaleProcess(String productId){
        // Starts a purchase with this activity hosting the purchase screen.
        purchase(productId,this);
    }
}
