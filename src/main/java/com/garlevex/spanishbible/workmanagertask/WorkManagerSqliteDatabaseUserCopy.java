/*
 * Copies user data, namely favorites, highlights and purchased books, from the store read through
 * DatabaseHelper into the Room-side repositories built in the constructor. All three lists are
 * read first and are then stored in the order favorites, highlights, purchases, with a null list
 * skipped. Any exception ends the copy and reports failure but leaves items already stored in
 * place, so a rerun passes them to the repositories again.
 */
package com.garlevex.spanishbible.workmanagertask;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.garlevex.spanishbible.persistence.DatabaseHelper;
import com.garlevex.spanishbible.persistence.model.Favorite;
import com.garlevex.spanishbible.persistence.model.HighlightText;
import com.garlevex.spanishbible.persistence.model.Purchase;
import com.garlevex.spanishbible.persistence.repository.FavoriteRepository;
import com.garlevex.spanishbible.persistence.repository.HighlightTextRepository;
import com.garlevex.spanishbible.persistence.repository.PurchaseRepository;

import java.util.ArrayList;

public class WorkManagerSqliteDatabaseUserCopy extends WorkManagerBase {

    private FavoriteRepository favoriteRepository;
    private HighlightTextRepository highlightTextRepository;
    private PurchaseRepository purchaseRepository;

    public WorkManagerSqliteDatabaseUserCopy(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // The repositories are built once per worker instance, from the constructor's context
        // rather than the application context.
        createRepositories(context);
    }

    private void createRepositories(@NonNull Context context) {
        favoriteRepository = new FavoriteRepository(context);
        highlightTextRepository = new HighlightTextRepository(context);
        purchaseRepository = new PurchaseRepository(context);
    }

    @Override
    public Result doWork() {

        if(copyDataBaseUserData()){
            return Result.success();
        }

        return Result.failure();
    }

    private boolean copyDataBaseUserData() {

        // try-with-resources closes the helper on every exit, including after an exception.
        try (DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext())) {
            databaseHelper.open();

            // All three reads finish before any item is stored, so a failed read stores nothing.
            ArrayList<Favorite> storedFavorites = databaseHelper.getAllFavorites();
            ArrayList<HighlightText> storedHighlights = databaseHelper.getAllHighlights();
            ArrayList<Purchase> storedMyBooks = databaseHelper.getAllMyBooks();

            if (storedFavorites != null) {
                for (Favorite favorite : storedFavorites) {
                    favoriteRepository.storeFavorite(favorite);
                }
            }

            if (storedHighlights != null) {
                for (HighlightText highlightText : storedHighlights) {
                    highlightTextRepository.storeHighlightText(highlightText);
                }
            }

            if (storedMyBooks != null) {
                for (Purchase purchase : storedMyBooks) {
                    purchaseRepository.storePurchase(purchase);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception has cut the copy short, so doWork reports failure.
            return false;
        }

        return true;
    }

}
