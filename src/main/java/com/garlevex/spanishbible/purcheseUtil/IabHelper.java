/*
 * Wraps a bound billing service for setup, buying, inventory queries and consumption. startSetup
 * must end with a live service first, since every other call checks for it and throws
 * IllegalStateException otherwise. Only one operation runs at a time: flagStartAsync records its
 * name and throws IabAsyncInProgressException while another is open, and flagEndAsync clears it
 * just before the listener runs. A purchase spans two calls: launchPurchaseFlow opens the store
 * screen and saves the request code and listener, and handleActivityResult, fed from the
 * activity's onActivityResult, checks and parses the result.
 */
package com.garlevex.spanishbible.purcheseUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (bound like Play's own: action BIND, package com.android.vending).
 * Service calls run on a worker thread, except the buy intent, which launchPurchaseFlow starts for a result
 * from the given activity (as Play's flow does); every listener is called on the main thread. Purchases
 * whose signature does not verify against the app's public key are ignored.
 */
public class IabHelper {
    /**
     * Codes 0 and 1 are the service's own; the negative ones are produced here in the helper.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SERVICE_UNAVAILABLE = -1009;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_PACKAGE = "com.android.vending";

    /**
     * The constructor keeps only the application context, so the helper and its service binding
     * hold no activity.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Main-thread handler; the worker threads post through it, so flagEndAsync and the inventory
     * and consume listeners run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Null when no operation is open. It is read and written only in the synchronized flag
     * methods, so the check and the set in flagStartAsync can't interleave.
     */
    private String mAsyncOperation;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the billing service. The listener runs when the connection comes up, or at once
     * with SERVICE_UNAVAILABLE if bindService returns false. The connection is kept so dispose can
     * unbind it.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.asInterface(service);
                listener.onIabSetupFinished(mService == null
                        ? new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device.")
                        : new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent(BIND_ACTION).setPackage(BILLING_PACKAGE);
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Releases the billing service connection; the helper is not used afterwards.
     */
    public void dispose() {
        // Unbinds only when startSetup made a connection. Nulling both fields makes a second
        // dispose do nothing and makes later calls fail in checkSetupDone.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
    }

    /**
     * Gets a buy intent for sku, with extraData as the developer payload, and starts its screen
     * for a result from act. If anything fails before the screen opens, the flag is cleared and
     * the listener gets a null purchase straight away. If the screen opens, the flag stays set
     * until handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkSetupDone();
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(mContext.getPackageName(), sku, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // The purchase screen's result comes back to act's onActivityResult, which hands it to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            // Saved only after the screen has started, so a failed start leaves no listener behind
            // for handleActivityResult to pick up.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
        } catch (IntentSender.SendIntentException | RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Purchase screen not started."), null);
        }
    }

    /**
     * Finishes a purchase started by launchPurchaseFlow; false for any other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no purchase pending, returns false so the activity handles
        // that result itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Both the listener and the flag are released before any callback, so a repeated result
        // for the same code returns false.
        mPurchaseListener = null;
        flagEndAsync();
        // A missing RESPONSE_CODE extra counts as OK, leaving the activity result code to decide;
        // a null intent counts as a bad response.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // A screen closed without RESULT_OK while the code is still 0 is reported as
            // USER_CANCELED (1). Any other code passes through unchanged; for example, RESULT_OK
            // with null data reports -1002.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not completed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
        if (!verifyPurchase(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            return true;
        }
        // JSON that Purchase can't parse, such as data with no productId, is reported as
        // BAD_RESPONSE with a null purchase.
        try {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * On a new thread, loads the owned purchases and, only when querySkuDetails is true and
     * moreItemSkus is non-null, the details of those SKUs. It then posts the result and the
     * inventory to the main thread. On failure the inventory is still passed, holding whatever was
     * added before the error.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone();
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result;
            try {
                String packageName = mContext.getPackageName();
                Bundle owned = mService.getPurchases(packageName);
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The lists pair by index, the i-th signature signing the i-th data string.
                // Entries that fail verification are skipped without notice, so the inventory
                // holds only verified purchases.
                for (int i = 0; i < dataList.size(); i++) {
                    if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                        inventory.addPurchase(new Purchase(dataList.get(i)));
                    }
                }
                if (querySkuDetails && moreItemSkus != null) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreItemSkus));
                    Bundle details = mService.getSkuDetails(packageName, query);
                    for (String json : details.getStringArrayList("DETAILS_LIST")) {
                        inventory.addSkuDetails(new SkuDetails(json));
                    }
                }
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (Exception e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing the inventory.");
            }
            final IabResult finalResult = result;
            // The flag is cleared on the main thread right before the listener runs, so the
            // listener may start the next operation itself.
            mHandler.post(() -> {
                flagEndAsync();
                listener.onQueryInventoryFinished(finalResult, inventory);
            });
        }).start();
    }

    /**
     * Consumes the purchase by its token on a worker thread. The service's code becomes the
     * result, OK or not, and the listener gets the same purchase back.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone();
        flagStartAsync("consume");
        new Thread(() -> {
            IabResult result;
            try {
                int response = mService.consumePurchase(mContext.getPackageName(), purchase.getToken());
                result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
            }
            final IabResult finalResult = result;
            mHandler.post(() -> {
                flagEndAsync();
                listener.onConsumeFinished(purchase, finalResult);
            });
        }).start();
    }

    /**
     * Decodes the base64 X.509 key, then checks the base64 signature over the UTF-8 bytes of
     * signedData with SHA1withRSA. Any exception, including null data or an unreadable key, yields
     * false.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Purchase signature not verified: " + e);
            return false;
        }
    }

    private void checkSetupDone() {
        if (mService == null) throw new IllegalStateException("IAB helper is not set up.");
    }

    /**
     * Synchronized, so of two racing callers one takes the operation and the other gets the
     * exception.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
