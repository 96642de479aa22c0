/*
 * Room lookups of Chapter by id, by book and position, and by book, with LiveData and plain
 * variants.
 */
package com.garlevex.spanishbible.persistence.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.garlevex.spanishbible.persistence.model.Chapter;

import java.util.List;

@Dao
public interface ChapterDao {

    @Query("SELECT * FROM Chapter WHERE id = :id")
    Chapter findChapterById(String id);

    @Query("SELECT * FROM Chapter WHERE id = :id")
    LiveData<Chapter> getChapterByIdL(String id);

    /**
     * sort is the chapter's position within the book, so the pair bookId and sort picks at most
     * one chapter.
     */
    @Query("SELECT * FROM Chapter WHERE bookId = :bookId AND sort = :sort")
    Chapter getChapterByIdAndSort(String bookId, int sort);

    @Query("SELECT * FROM Chapter WHERE bookId = :bookId AND sort = :sort")
    LiveData<Chapter> getChapterByIdAndSortL(String bookId, int sort);

    /**
     * Descending sort with LIMIT 1 gives the book's last chapter; null when the book has none.
     */
    @Query("SELECT * FROM Chapter WHERE bookId = :bookId ORDER BY sort DESC LIMIT 1")
    Chapter getLargestSortByChapter(String bookId);

    /**
     * With a single Chapter as its type, Room delivers the first row of this ordering, the chapter
     * with the lowest sort.
     */
    @Query("SELECT * FROM Chapter WHERE bookId = :bookId ORDER BY sort")
    LiveData<Chapter> getAllChaptersByBookId(String bookId);

    @Query("SELECT * FROM Chapter WHERE bookId = :bookId ORDER BY sort")
    List<Chapter> getAllChaptersByBookIdSimple(String bookId);
}
