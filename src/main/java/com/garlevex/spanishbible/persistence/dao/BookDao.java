/*
 * Room read queries over Book, most in a LiveData form for observers and a plain form for
 * synchronous callers. The plain forms block the calling thread, and Room rejects them on the main
 * thread unless allowed. The relation queries are transactional, so each book and its chapters
 * come from one consistent read.
 */
package com.garlevex.spanishbible.persistence.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.BookAndChaptersReference;

import java.util.List;

@Dao
public interface BookDao {

    @Query("SELECT * FROM Book ORDER BY sort")
    LiveData<List<Book>> getAllBooks();

    @Query("SELECT * FROM Book ORDER BY sort")
    List<Book> getAllBooksSimple();

    /**
     * Returns null when no book has that sort.
     */
    @Query("SELECT * FROM Book WHERE sort = :sort")
    Book getBookBySort(int sort);

    @Query("SELECT * FROM Book WHERE id = :id")
    Book getBookById(String id);

    @Query("SELECT * FROM Book WHERE id = :id")
    LiveData<Book> getBookByIdL(String id);

    @Transaction
    @Query("SELECT * FROM Book ORDER BY sort")
    LiveData<List<BookAndChaptersReference>> getBooksAndChapters();

    @Transaction
    @Query("SELECT * FROM Book ORDER BY sort")
    List<BookAndChaptersReference> getBooksAndChaptersList();

    @Query("SELECT * FROM Book WHERE title = :title")
    LiveData<Book> getBookByTitle(String title);

    @Query("SELECT * FROM Book WHERE title = :title")
    Book getBookByTitleSimple(String title);

    /**
     * Adds chapter counts of every book before the given one, e.g. bookSort 3 adds books 1 and 2;
     * bookSort 1 sums no rows and SQL SUM gives NULL, hence Integer.
     */
    @Query("SELECT SUM(chapterCount) FROM Book WHERE sort < :bookSort")
    Integer sumChapters(int bookSort);
}
