/*
 * Passes verse queries to the verse DAO of the database from AppDatabase.getInstance. Reads are
 * keyed by chapter id, by a sort range within a chapter, or by chapter sort plus book title, and
 * text searches return SearchMetaData. LiveData variants can be observed. The Syn and Simple
 * variants return directly on the caller's thread.
 */
package com.garlevex.spanishbible.persistence.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.model.ChapterAndVersesReferences;
import com.garlevex.spanishbible.persistence.model.SearchMetaData;
import com.garlevex.spanishbible.persistence.model.Verse;

import java.util.List;

public class VerseRepository {

    private AppDatabase appDatabase;

    public VerseRepository(Context context) {
        appDatabase = AppDatabase.getInstance(context);
    }

    /**
     * The observed value pairs the chapter with its verses in one ChapterAndVersesReferences.
     */
    public LiveData<ChapterAndVersesReferences> getVersesByChapter(String chapterId) {
        return appDatabase.verseDao().getAllVerses(chapterId);
    }

    /**
     * Same query as getVersesByChapter, but it returns the result directly instead of as LiveData.
     */
    public ChapterAndVersesReferences getVersesByChapterSyn(String chapterId) {
        return appDatabase.verseDao().getAllVersesSyn(chapterId);
    }

    public Verse getFirstVerse(String chapterId) {
        return appDatabase.verseDao().getFirstVerse(chapterId);
    }

    /**
     * The search text goes to the DAO unchanged, and the results are SearchMetaData rather than
     * Verse rows.
     */
    public LiveData<List<SearchMetaData>> searchVerseByInputText(String searchInput) {
        return appDatabase.verseDao().searchVersesByText(searchInput);
    }


    /**
     * sort and endSort are passed as given, and their order is not checked here.
     */
    public LiveData<List<Verse>> getVerseByChapterAndSort(String chapterId, int sort, int endSort) {
        return appDatabase.verseDao().getVerseByChapterAndSort(chapterId, sort, endSort);
    }

    /**
     * All four arguments go to the DAO unchanged. bookTitle is a String, so its format must match
     * the stored value exactly.
     */
    public LiveData<List<Verse>> getVersesOfTheDay(String chapterSort, int sort, int endSort, String bookTitle) {
        return appDatabase.verseDao().getVersesOfTheDay(chapterSort, sort, endSort, bookTitle);
    }

    /**
     * Takes the same four arguments as getVersesOfTheDaySimple but returns a single Verse instead
     * of a List.
     */
    public Verse getVerseOfTheDaySimple(String chapterSort, int sort, int endSort, String bookTitle) {
        return appDatabase.verseDao().getVerseOfTheDaySimple(chapterSort, sort, endSort, bookTitle);
    }

    /**
     * chapterSort is a String, as in the LiveData variant, and the list comes back directly.
     */
    public List<Verse> getVersesOfTheDaySimple(String chapterSort, int sort, int endSort, String bookTitle) {
        return appDatabase.verseDao().getVersesOfTheDaySimple(chapterSort, sort, endSort, bookTitle);
    }

}
