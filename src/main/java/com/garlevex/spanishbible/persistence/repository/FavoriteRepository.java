/*
 * Reads favorites through the favorite DAO of the database from AppDatabase.getInstance. Deletes
 * and inserts each start a new Thread, so they return before the write is done. Two such calls run
 * in no guaranteed order.
 */
package com.garlevex.spanishbible.persistence.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.model.Favorite;

import java.util.List;

public class FavoriteRepository {

    private AppDatabase appDatabase;

    public FavoriteRepository(Context context) {
        appDatabase = AppDatabase.getInstance(context);
    }

    public LiveData<List<Favorite>> getAllFavorites() {
        return appDatabase.favoriteDao().getAllFavorites();
    }


    public List<Favorite> getAllFavoritesList() {
        return appDatabase.favoriteDao().getAllFavoritesList();
    }

    public int countFavorites() {
        return appDatabase.favoriteDao().countFavorites();
    }

    /**
     * A read made right after this call may not yet see the deletion.
     */
    public void deteleById(int id) {
        new Thread(() -> deteleByIdThread(id)).start();
    }

    private void deteleByIdThread(int id) {
        appDatabase.favoriteDao().deleteNoteById(id);
    }

    public LiveData<List<Favorite>> searchFavoriteByInputText(String input) {
        return appDatabase.favoriteDao().searchFavoriteByInputText(input);
    }

    /**
     * Returns at once. The insert happens later on the new thread, and its outcome is not reported
     * back.
     */
    public void storeFavorite(Favorite favorite) {
        new Thread(() -> storeFavoriteByThread(favorite)).start();
    }

    private void storeFavoriteByThread(Favorite favorite) {
        appDatabase.favoriteDao().insertFavorite(favorite);
    }
}
