/*
 * Stores the product catalogue: read in sortOrder, count and upsert.
 */
package com.garlevex.spanishbible.persistence.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.garlevex.spanishbible.persistence.model.TMKProduct;

import java.util.List;

@Dao
public interface TMKProductDao {

    @Query("SELECT * FROM tmkproduct ORDER BY sortOrder")
    List<TMKProduct> getAllTmkProducts();

    @Query("SELECT COUNT(*) FROM tmkproduct")
    int countTmkProducts();

    /**
     * REPLACE lets a refreshed product overwrite the stored row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTMKProduct(TMKProduct tmkProduct);
}
