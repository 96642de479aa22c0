/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification whose tap target
 * depends on the message. A notification-only message opens Splash at once. A data message
 * carrying "ProductIdentifier" starts a chain: billing setup, an asynchronous inventory query for
 * the product list from Utils, a background lookup of the stored TMKProduct with that identifier,
 * and finally validaInfo, which opens Store for an owned product and BookPurchase otherwise. The
 * title, body and identifier fields, the Google Play map and the repository are shared by these
 * callbacks, which is why each message resets the text fields first.
 */
package com.garlevex.spanishbible.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.BookPurchase;
import com.garlevex.spanishbible.activity.Splash;
import com.garlevex.spanishbible.activity.VerseOfDayActivity;
import com.garlevex.spanishbible.manager.Store;
import com.garlevex.spanishbible.model.PurchaseInfo;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.persistence.repository.TMkProductRepository;
import com.garlevex.spanishbible.purcheseUtil.IabHelper;
import com.garlevex.spanishbible.purcheseUtil.IabResult;
import com.garlevex.spanishbible.purcheseUtil.Inventory;
import com.garlevex.spanishbible.purcheseUtil.SkuDetails;
import com.garlevex.spanishbible.util.Utils;
import com.dorrerex.notification.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Billing helper made anew on each setup run; the inventory listener disposes it once the
     * query returns.
     */
    private IabHelper mHelper;
    /**
     * Product ids sent to the inventory query and walked again when googlePlayPurchaseMap is
     * built.
     */
    private ArrayList<String> queryArrayOfProducts;
    /**
     * Maps product id to its SkuDetails, with the purchase flag set; it is a raw Map, so
     * validaInfo casts what it reads back.
     */
    private Map googlePlayPurchaseMap = new HashMap();
    /**
     * Created in onMessageReceived right after setup() returns; only LoadTmkProducts reads it, and
     * that task starts only from the inventory callback.
     */
    private TMkProductRepository mkProductRepository;
    /**
     * Kept as fields rather than locals because the billing callbacks, validaInfo and
     * sendNotification read them long after onMessageReceived returns.
     */
    private String productIdentifier = "";
    private String title = "";
    private String body = "";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Clearing all three stops text or an identifier from an earlier message leaking into this
        // one; an empty identifier then means no product flow below.
        productIdentifier = title = body = "";
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // A data message without this key leaves the identifier empty and so produces no
            // notification.
            if(remoteMessage.getData().containsKey("ProductIdentifier")){
                // A data message may also carry a notification part; its text is kept for the
                // product notification shown at the end of the chain.
                if (remoteMessage.getNotification() != null) {
                    title = remoteMessage.getNotification().getTitle();
                    body = remoteMessage.getNotification().getBody();
                }
                productIdentifier = (String) remoteMessage.getData().get("ProductIdentifier");

            }

        } else if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            callSplashDefault();
        }
        // Any non-empty identifier starts the billing chain; the result arrives later through the
        // listeners.
        if(!productIdentifier.equalsIgnoreCase("")){
            setup();
            mkProductRepository = new TMkProductRepository(getApplicationContext());
        }
    }

    /**
     * Linear scan returning the first product whose fixed identifier matches ignoring case, or
     * null for an empty list or no match; for example ids "Genesis" and "Exodo" with "exodo"
     * return the second.
     */
    public TMKProduct getProductById( List<TMKProduct> tmKProductList, String productIdentifier){
        TMKProduct returnedProuctInfo = null;
        for(TMKProduct object: tmKProductList){
            if(object.getProductIdentifierFixed().equalsIgnoreCase(productIdentifier)){
                returnedProuctInfo = object;
                break;
            }
        }
        return  returnedProuctInfo;
    }

    /**
     * Reads the current title and body fields, so it must run after they are set for this message.
     */
    private void sendNotification(Intent intent, Context context) {
        // Create the TaskStackBuilder and add the intent, which inflates the back stack

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Puts the parent activities declared for VerseOfDayActivity under the target intent, so
        // Back from the opened screen walks through them.
        stackBuilder.addParentStack(VerseOfDayActivity.class);
        stackBuilder.addNextIntent(intent);
        // Get the PendingIntent containing the entire back stack
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification updates the extras of
        // the same pending intent rather than making a new one.
        new Notification(context, intent)
                .setChannelId(context.getString(R.string.notification_channel_id_1))
                .setChannelName(context.getString(R.string.notification_channel_name_1))
                .setChannelDescription(context.getString(R.string.notification_channel_desc_1))
                .setImportance(NotificationManager.IMPORTANCE_HIGH)
                .setSmallIcon(R.drawable.reina_valera_small_icon)
                .setLargeIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .sendNotification(pendingIntent);
    }

    /**
     * Runs when the inventory query ends; a null helper or null inventory ends the chain with no
     * notification.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper != null && inventory != null) {
                // The query was this helper's only job, so its service connection is released.
                mHelper.dispose();
                // A failed query ends the chain without any notification.
                if (result.isFailure()) {
                    result.getMessage();
                    return;
                }else{
                    // A fresh map on each run drops entries left from earlier messages.
                    googlePlayPurchaseMap = new HashMap();
                    // If the walk throws, the entries added so far are kept and the stored-product
                    // lookup still starts.
                    try {
                        for (String productId : queryArrayOfProducts) {
                            boolean hasPurchase = inventory.hasPurchase(productId);
                            SkuDetails skuDetails = inventory.getSkuDetails(productId);
                            // A product with no SKU details is skipped, so the rest still get in.
                            if (skuDetails == null) continue;
                            skuDetails.setHasPurchase(hasPurchase);
                            /**Map of Google Play**/
                            googlePlayPurchaseMap.put(productId, skuDetails);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The repository read runs off the main thread; its result comes back in
                    // onPostExecute.
                    new LoadTmkProducts().execute();
                }
            }
        }
    };

    /**
     * Without a network connection nothing more happens, so the message gives no notification at
     * all.
     */
    public void setup() {
        queryArrayOfProducts = Utils.createListOfProductsForPurchase(MyFirebaseMessagingService.this);
        if (Utils.isNetworkAvailable(MyFirebaseMessagingService.this)) {
            inAppBillingSetup();
        }
    }

    private void inAppBillingSetup() {
        String base64EncodedPublicKey = getString(R.string.public_key);
        mHelper = new IabHelper(getApplication(), base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                // IAB is set up; query the inventory of products.
                if (mHelper == null) {
                    return;
                }
                try {
                    // True asks for SKU details as well as purchases, which validaInfo needs; the
                    // list names the in-app items and null means no subscription items.
                    mHelper.queryInventoryAsync(true, queryArrayOfProducts, null, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the repository and the identifier fields at run time, so a newer message arriving
     * first changes what it looks up.
     */
    private class LoadTmkProducts extends AsyncTask<String, Void, TMKProduct> {

        @Override
        protected TMKProduct doInBackground(String... strings) {
            List<TMKProduct> tmkProductList = mkProductRepository.getAllTmkProducts();
            return getProductById(tmkProductList, productIdentifier);
        }
        @Override
        protected void onPostExecute(TMKProduct tmkProduct) {
            // No stored product with this identifier falls back to the Splash notification.
            if(tmkProduct!=null){
                validaInfo(tmkProduct);
            }else{
                callSplashDefault();
            }
        }
    }

    private void validaInfo( TMKProduct tmkProduct ){
        // An empty map, from a failed walk or products without SKU details, ends without any
        // notification.
        if(googlePlayPurchaseMap.isEmpty()){
            return;
        }
        Intent intent;
        // Looked up by exact key, unlike the ignore-case match in getProductById; an identifier
        // stored under another case gets no entry here and goes to Splash.
        SkuDetails skuDetails =  (SkuDetails) googlePlayPurchaseMap.get(productIdentifier);
        if(skuDetails == null){
            callSplashDefault();
        }else{
            PurchaseInfo purchaseInfo = new PurchaseInfo();
            purchaseInfo.setAllData( skuDetails, tmkProduct, 1);
            // An owned product opens Store; otherwise the purchase details travel to BookPurchase
            // as a parcelable under "purchase_info" inside a Bundle put under "product".
            if (skuDetails.isHasPurchase()) {
                intent = new Intent(this, Store.class);
            }else{
                Bundle bundle =  new Bundle();
                bundle.putParcelable("purchase_info", purchaseInfo);
                intent= new Intent(this, BookPurchase.class);
                intent.putExtra("product", bundle);
            }
            sendNotification(intent, getApplicationContext());
        }
    }

    /**
     * Fallback notification opening Splash, titled with whatever title and body are current.
     */
    private void callSplashDefault(){
        Intent intent = new Intent(this, Splash.class);
        sendNotification(intent, getApplicationContext());
    }
}
