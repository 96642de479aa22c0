/*
 * Room access to the purchase table: observe all rows, count, insert.
 */
package com.garlevex.spanishbible.persistence.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.garlevex.spanishbible.persistence.model.Purchase;

import java.util.List;

@Dao
public interface PurchaseDao {

    @Query("SELECT * FROM purchase")
    LiveData<List<Purchase>> getAllPurchases();

    @Query("SELECT COUNT(*) FROM purchase")
    int countPurchases();

    /**
     * Default conflict strategy is ABORT, so a row whose primary key already exists fails rather
     * than replacing.
     */
    @Insert
    void insertPurchase(Purchase purchase);
}
