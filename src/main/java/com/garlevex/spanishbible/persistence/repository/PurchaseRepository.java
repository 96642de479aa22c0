/*
 * Reads purchases from the purchase DAO of the database from AppDatabase.getInstance.
 * storePurchase inserts on a new Thread and returns immediately.
 */
package com.garlevex.spanishbible.persistence.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.model.Purchase;

import java.util.List;

public class PurchaseRepository {

    private AppDatabase appDatabase;

    public PurchaseRepository(Context context) {
        appDatabase = AppDatabase.getInstance(context);
    }

    public LiveData<List<Purchase>> getAllPurchases() {
        return appDatabase.purchaseDao().getAllPurchases();
    }

    public int countPurchases() {
        return appDatabase.purchaseDao().countPurchases();
    }

    /**
     * Each call starts a separate thread, so a countPurchases right afterwards may not include
     * this purchase.
     */
    public void storePurchase(Purchase purchase) {
        new Thread(() -> storePurchaseByThread(purchase)).start();
    }

    private void storePurchaseByThread(Purchase purchase) {
        appDatabase.purchaseDao().insertPurchase(purchase);
    }
}
