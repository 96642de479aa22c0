/*
 * Lists and counts TMKProduct rows through the DAO of the database from AppDatabase.getInstance.
 * Both reads run on the caller's thread. storeTMkProduct inserts on a new Thread and returns
 * immediately.
 */
package com.garlevex.spanishbible.persistence.repository;

import android.content.Context;

import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.model.TMKProduct;

import java.util.List;

public class TMkProductRepository {

    private AppDatabase appDatabase;

    public TMkProductRepository(Context context) {
        appDatabase = AppDatabase.getInstance(context);
    }

    public List<TMKProduct> getAllTmkProducts() {
        return appDatabase.tmkProductDao().getAllTmkProducts();
    }

    public int countTmkProducts() {
        return appDatabase.tmkProductDao().countTmkProducts();
    }

    /**
     * A getAllTmkProducts call made right after this may run before the insert thread finishes.
     */
    public void storeTMkProduct(TMKProduct tmkProduct) {
        new Thread(() -> insertTMkProductByThread(tmkProduct)).start();
    }


    private void insertTMkProductByThread(TMKProduct tmkProduct) {
        appDatabase.tmkProductDao().insertTMKProduct(tmkProduct);
    }
}
