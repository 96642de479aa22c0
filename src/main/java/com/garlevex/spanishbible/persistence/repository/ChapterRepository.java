/*
 * Passes chapter lookups by chapter id, or by book id and sort, to the chapter DAO of the database
 * from AppDatabase.getInstance. Methods ending in L, and getAllChaptersByBookId, return LiveData
 * to observe. The others return their result directly on the caller's thread.
 */
package com.garlevex.spanishbible.persistence.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.model.Chapter;

import java.util.List;

public class ChapterRepository {

    private AppDatabase appDatabase;

    public ChapterRepository(Context context) {
        appDatabase = AppDatabase.getInstance(context);
    }

    public Chapter findChapterById(String id) {
        return appDatabase.chapterDao().findChapterById(id);
    }

    public LiveData<Chapter> getChapterByIdL(String id) {
        return appDatabase.chapterDao().getChapterByIdL(id);
    }

    /**
     * The book id and sort go to the DAO method getChapterByIdAndSort, whose name differs from
     * this one.
     */
    public Chapter getChapterByBookIdAndSort(String bookId, int sort) {
        return appDatabase.chapterDao().getChapterByIdAndSort(bookId, sort);
    }


    public LiveData<Chapter> getChapterByBookIdAndSortL(String bookId, int sort) {
        return appDatabase.chapterDao().getChapterByIdAndSortL(bookId, sort);
    }

    public Chapter getLargestSortByChapter(String bookId) {
        return appDatabase.chapterDao().getLargestSortByChapter(bookId);
    }

    /**
     * The observed value is typed as a single Chapter, whereas the Simple variant returns a List.
     */
    public LiveData<Chapter> getAllChaptersByBookId(String bookId) {
        return appDatabase.chapterDao().getAllChaptersByBookId(bookId);

    }
    public List<Chapter> getAllChaptersByBookIdSimple(String bookId) {
        return appDatabase.chapterDao().getAllChaptersByBookIdSimple(bookId);

    }
}
