/*
 * Room access to Favorite: list, count, delete by id, substring search and upsert.
 */
package com.garlevex.spanishbible.persistence.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.garlevex.spanishbible.persistence.model.Favorite;

import java.util.List;

@Dao
public interface FavoriteDao {

    @Query("SELECT * FROM Favorite")
    LiveData<List<Favorite>> getAllFavorites();

    @Query("SELECT * FROM Favorite")
    List<Favorite> getAllFavoritesList();

    @Query("SELECT COUNT(*) FROM Favorite")
    int countFavorites();

    /**
     * Deleting an id that isn't stored changes nothing and raises no error.
     */
    @Query("DELETE FROM Favorite WHERE id = :id")
    void deleteNoteById(int id);

    /**
     * Matches input anywhere in title or note; SQLite LIKE ignores ASCII case, and % or _ in the
     * input act as wildcards.
     */
    @Query("SELECT * FROM Favorite WHERE title LIKE '%' || :input || '%' OR note LIKE '%' || :input || '%'")
    LiveData<List<Favorite>> searchFavoriteByInputText(String input);

    /** Replaces: an edited note is stored again under its id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFavorite(Favorite favorite);
}
