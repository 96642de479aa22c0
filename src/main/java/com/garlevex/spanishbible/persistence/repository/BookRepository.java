/*
 * Passes each book query to the book DAO of the database from AppDatabase.getInstance, with
 * arguments unchanged. The methods that return LiveData give observers the query result and its
 * later updates. The plain List, Book and Integer variants return their result directly, and the
 * DAO call runs on the caller's thread because no thread is started here.
 */
package com.garlevex.spanishbible.persistence.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.BookAndChaptersReference;

import java.util.List;

public class BookRepository {

    private AppDatabase appDatabase;

    /**
     * Gets the database through AppDatabase.getInstance instead of building one, and every method
     * below uses it.
     */
    public BookRepository(Context context) {
        appDatabase = AppDatabase.getInstance(context);
    }

    public LiveData<List<Book>> getAllBooks() {
        return appDatabase.bookDao().getAllBooks();
    }

    public List<Book> getAllBooksSimple() {
        return appDatabase.bookDao().getAllBooksSimple();
    }

    public Book getBookBySort(int sort) {
        return appDatabase.bookDao().getBookBySort(sort);
    }


    /**
     * The repository name says find while the DAO method says get. Both take the id as a String.
     */
    public Book findBookById(String id) {
        return appDatabase.bookDao().getBookById(id);
    }


    public LiveData<Book> getBookByIdL(String id) {
        return appDatabase.bookDao().getBookByIdL(id);
    }

    public LiveData<List<BookAndChaptersReference>> getAllBooksAndChapters() {
        return appDatabase.bookDao().getBooksAndChapters();
    }

    public List<BookAndChaptersReference> getAllBooksAndChaptersList() {
        return appDatabase.bookDao().getBooksAndChaptersList();
    }

    public LiveData<Book> getBookByTitle(String title) {
        return appDatabase.bookDao().getBookByTitle(title);
    }

    public Book getBookByTitleSimple(String title) {
        return appDatabase.bookDao().getBookByTitleSimple(title);
    }

    /**
     * The DAO's boxed Integer is returned as is. Assigning it to an int unboxes it, which throws
     * if the value is null.
     */
    public Integer sumChapters(int bookSort) {
        return appDatabase.bookDao().sumChapters(bookSort);
    }
}
