/*
 * Java view of the billing service's binder. Every call passes the app's package name and answers
 * with a Bundle or an int response code, and a failed binder call throws RemoteException.
 */
package com.garlevex.spanishbible.purcheseUtil;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the Play billing service as IabHelper uses it. Bundles carry "RESPONSE_CODE"
 * and the JSON lists; purchase data is signed with the app's license key.
 */
public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /** skus: "ITEM_ID_LIST"; answer: "DETAILS_LIST" (JSON per SKU). */
    Bundle getSkuDetails(String packageName, Bundle skus) throws RemoteException;

    /** answer: "INAPP_PURCHASE_DATA_LIST" and "INAPP_DATA_SIGNATURE_LIST". */
    Bundle getPurchases(String packageName) throws RemoteException;

    /** answer: "BUY_INTENT", the PendingIntent of the store's purchase screen, whose result carries "INAPP_PURCHASE_DATA" and "INAPP_DATA_SIGNATURE" when bought. */
    Bundle getBuyIntent(String packageName, String sku, String developerPayload) throws RemoteException;

    /**
     * The response code comes back directly; 0 means the purchase with that token was consumed.
     */
    int consumePurchase(String packageName, String purchaseToken) throws RemoteException;

    /**
     * Casts the interface the binder returns for DESCRIPTOR; a null binder gives null.
     */
    static IInAppBillingService asInterface(IBinder binder) {
        return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
    }
}
