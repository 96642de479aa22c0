/*
 * Room queries over Verse, from whole chapters with their highlights to text search and verse
 * ranges. Ranges include both ends of sort, e.g. sort 3 and endSort 5 give verses 3, 4 and 5. The
 * verse-of-the-day queries find the chapter by its sort inside the book with the given title, so a
 * title matching no Book returns nothing.
 */
package com.garlevex.spanishbible.persistence.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.garlevex.spanishbible.persistence.model.ChapterAndVersesReferences;
import com.garlevex.spanishbible.persistence.model.SearchMetaData;
import com.garlevex.spanishbible.persistence.model.Verse;

import java.util.List;

/**
 * Implemented by the hand-shipped VerseDao_Impl (it wins over Room's output at build time).
 */
@Dao
public interface VerseDao {

    /**
     * Chapter is the root, so an unknown chapter id emits null rather than an empty result.
     */
    @Transaction
    @Query("SELECT * FROM Chapter WHERE id = :chapterId")
    LiveData<ChapterAndVersesReferences> getAllVerses(String chapterId);

    @Transaction
    @Query("SELECT * FROM Chapter WHERE id = :chapterId")
    ChapterAndVersesReferences getAllVersesSyn(String chapterId);

    /**
     * LIMIT 1 with no ORDER BY: which verse comes first follows SQLite's row order, not sort.
     */
    @Transaction
    @Query("SELECT * FROM Verse WHERE chapterId = :chapterId LIMIT 1")
    Verse getFirstVerse(String chapterId);

    /**
     * The text filter sits in the Book join's ON clause, which for inner joins filters like WHERE;
     * unqualified text can only be Verse's column, since Book and Chapter have none.
     */
    @Transaction
    @Query("SELECT Book.title AS bookTitle, Chapter.title AS chapterTitle, Chapter.id AS idChapter, Verse.text AS text FROM Verse"
            + " INNER JOIN Chapter ON Chapter.id = verse.chapterId"
            + " INNER JOIN Book ON book.id = chapter.bookId AND text LIKE '%' || :text || '%'")
    LiveData<List<SearchMetaData>> searchVersesByText(String text);

    @Transaction
    @Query("SELECT * FROM Verse WHERE chapterId = :idChapter AND sort >= :sort AND sort <= :endSort")
    LiveData<List<Verse>> getVerseByChapterAndSort(String idChapter, int sort, int endSort);

    /**
     * chapterSort is a String compared against an integer column; SQLite's affinity converts it,
     * e.g. "3" matches sort 3.
     */
    @Transaction
    @Query("SELECT * FROM Verse WHERE sort >= :sort AND sort <= :endSort AND chapterId IN"
            + " (SELECT id FROM Chapter WHERE sort = :chapterSort AND bookId IN (SELECT id FROM Book WHERE title = :bookTitle))")
    LiveData<List<Verse>> getVersesOfTheDay(String chapterSort, int sort, int endSort, String bookTitle);

    /**
     * Single-row form: when the range spans several verses, Room returns only the first row; no
     * match gives null.
     */
    @Transaction
    @Query("SELECT * FROM Verse WHERE sort >= :sort AND sort <= :endSort AND chapterId IN"
            + " (SELECT id FROM Chapter WHERE sort = :chapterSort AND bookId IN (SELECT id FROM Book WHERE title = :bookTitle))")
    Verse getVerseOfTheDaySimple(String chapterSort, int sort, int endSort, String bookTitle);

    @Transaction
    @Query("SELECT * FROM Verse WHERE sort >= :sort AND sort <= :endSort AND chapterId IN"
            + " (SELECT id FROM Chapter WHERE sort = :chapterSort AND bookId IN (SELECT id FROM Book WHERE title = :bookTitle))")
    List<Verse> getVersesOfTheDaySimple(String chapterSort, int sort, int endSort, String bookTitle);
}
