/*
 * Read-only query layer over the preloaded Bible database. Each method runs a SELECT through the
 * inherited database field and maps cursor columns by position into Book, BookMigrationTest,
 * Chapter or Verse objects. That field must hold an open database before any query runs, which is
 * what openDateBase asks the parent to prepare. List readers collect every row. Single-object
 * readers return null when no row matches. getBook, getVerseByText and getChapter loop over all
 * matches, so the last row wins; the other single readers read only the first row. Verse rows are
 * read as column 0 id, 1 sort, 4 chapter id and 5 text.
 */
package com.garlevex.spanishbible.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.BookMigrationTest;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.Verse;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 *
 * Clase que se encarga del manejo de la base de datos interna de la aplicacion
 *
 * NOTA:
 * Todos los metodos que retorne una coleccion si en caso esta viene vacia
 * retornar una coleccion vacia no null.
 *
 */

public class DataBaseManager extends DatabaseHelperPreLoaded {

    public DataBaseManager(Context contexto) {
        super(contexto);
    }


    /**
     * Wraps the parent's creation step so that any exception is printed and swallowed, and the
     * caller gets no signal that creation failed.
     */
    @Override
    public void createDataBase() {

        try {
            super.createDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens through the parent and prints both java.sql.SQLException and any other exception
     * without rethrowing, so a failed open surfaces only later, when a query touches the database
     * field.
     */
    public void openDateBase(){

        try {
            super.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Books come back ordered by the sort column ascending. Columns 1 (sort) and 4 (chapter count)
     * are read as strings and parsed, so a NULL or non-numeric value throws NumberFormatException;
     * column 3 is not read.
     */
    public ArrayList<BookMigrationTest> getListBooks() {
        String selectQuery = "SELECT * FROM " + TMKBook + " ORDER BY sort ASC";
        SQLiteDatabase db = this.database;
        Cursor cursor = db.rawQuery(selectQuery, null);
        BookMigrationTest book = null;
        ArrayList<BookMigrationTest> listBooks = new ArrayList<BookMigrationTest>();
        if (cursor.moveToFirst()) {
            do {
                book = new BookMigrationTest();
                book.setId(cursor.getString(0));
                book.setSort(Integer.parseInt(cursor.getString(1)));
                book.setTitle(cursor.getString(2));
                book.setChapterCount(Integer.parseInt(cursor.getString(4)));
                listBooks.add(book);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listBooks;
    }

    /**
     * There is no ORDER BY, so chapters come back in whatever order SQLite returns them.
     * String.valueOf turns a null bookId into the text "null", which then matches nothing, rather
     * than binding SQL NULL.
     */
    public ArrayList<Chapter> getListChapterByBook(String bookId) {
        String selectQuery = "SELECT * FROM " + TMKChapter + " WHERE bookUuid =  ? ";
        SQLiteDatabase db = this.database;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bookId)});
        Chapter capitulo = null;
        ArrayList<Chapter> listChapters = new ArrayList<Chapter>();
        if (cursor.moveToFirst()) {
            do {
                capitulo = new Chapter();
                capitulo.setId(cursor.getString(0));
                capitulo.setSort((Integer.parseInt(cursor.getString(1))));
                capitulo.setBookId(cursor.getString(2));
                capitulo.setTitle(cursor.getString(3));
                listChapters.add(capitulo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listChapters;
    }

    /**
     * Matches the book's uuid and fills only id, sort and title. Each pass of the loop replaces
     * bookBr, so with duplicate uuids the last row is returned.
     */
    public Book getBook(String uuidBook) {

        Book bookBr = null;
        String selectQuery = "SELECT * FROM " + TMKBook + " WHERE uuid =  ? ";
        SQLiteDatabase db = this.database;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuidBook)});

        if (cursor.moveToFirst()) {
            do {
                bookBr = new Book();
                bookBr.setId(cursor.getString(0));
                bookBr.setSort(Integer.parseInt(cursor.getString(1)));
                bookBr.setTitle(cursor.getString(2));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return bookBr;

    }

    /**
     * The comparison is an exact equality, not LIKE or full-text, so textVerse must equal the
     * stored text character for character. The result is null when nothing matches, otherwise the
     * last matching row.
     */
    public Verse getVerseByText(String textVerse) {

        SQLiteDatabase db = this.database;
        Verse verse = null;

        String selectQuery = "SELECT * FROM " + TMKVerse + " WHERE text = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(textVerse)});

        if (cursor.moveToFirst()) {
            do {
                verse = new Verse();
                verse.setId(cursor.getString(0));
                verse.setSort(Integer.parseInt(cursor.getString(1)));
                verse.setIdChapter(cursor.getString(4));
                verse.setText(cursor.getString(5));

            } while (cursor.moveToNext());
        }

        cursor.close();
        return verse;
    }

    /**
     * Finds verses from a human reference: a book title, a chapter sort and one or two verse
     * sorts. A verseSort2 of -1 selects a single verse; any other value adds an OR. For example
     * ("Juan", 3, 16, 17) returns verses 16 and 17 of chapter 3 of the book titled Juan, while
     * ("Juan", 3, 16, -1) returns only 16. The numbers are written into the SQL text and only the
     * title is bound. Any exception is printed, and the list built so far is returned, possibly
     * partial or empty.
     */
    public ArrayList<Verse> getVersesByChapterBook(String bookTitle, int chapterSort, int verseSort, int verseSort2) {

        ArrayList<Verse> verses = new ArrayList<Verse>();
        Cursor cursor;
        try {

            if (verseSort2 != -1) {
                cursor = database.rawQuery("SELECT * FROM Verse WHERE  " +
                        "( sort = " + verseSort + " OR sort = " + verseSort2 + " ) " +
                        "AND chapterUuid IN ( SELECT uuid FROM Chapter WHERE sort = " + chapterSort +
                        " AND  bookUuid IN ( " +
                        " SELECT uuid FROM Book " +
                        "WHERE title = ? ))", new String[]{String.valueOf(bookTitle)});

            } else {
                cursor = database.rawQuery("SELECT * FROM Verse WHERE " +
                        "sort = " + verseSort + " " +
                        "AND chapterUuid IN ( " +
                        "SELECT uuid FROM Chapter " +
                        "WHERE sort = " + chapterSort +
                        " AND  bookUuid IN( " +
                        " SELECT uuid FROM Book " +
                        "WHERE title = ? ))", new String[]{String.valueOf(bookTitle)});

            }

            if (cursor.moveToFirst()) {
                do {
                    Verse verse = new Verse();
                    verse.setId(cursor.getString(0));
                    verse.setSort(Integer.parseInt(cursor.getString(1)));
                    verse.setIdChapter(cursor.getString(4));
                    verse.setText(cursor.getString(5));
                    verses.add(verse);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return verses;
    }


    /**
     * Looks up one chapter by uuid and fills its sort, book id and title from columns 1 to 3. The
     * result is null when no row matches; with several matches, the last row wins.
     */
    public Chapter getChapter(String idChapter) {

        SQLiteDatabase db = this.database;
        Chapter capitulo = null;

        String selectQuery = "SELECT * FROM " + TMKChapter + " WHERE uuid =  ? ";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idChapter)});

        if (cursor.moveToFirst()) {
            do {
                capitulo = new Chapter();
                capitulo.setSort((Integer.parseInt(cursor.getString(1))));
                capitulo.setBookId(cursor.getString(2));
                capitulo.setTitle(cursor.getString(3));

            } while (cursor.moveToNext());
        }

        cursor.close();
        return capitulo;
    }

    /**
     * Loads every row of the verse table into memory in one pass, using the same column positions
     * as the other verse readers.
     */
    public ArrayList<Verse> getListVerses() {

        String selectQuery = "SELECT * FROM " + TMKVerse;
        SQLiteDatabase db = this.database;
        Cursor cursor = db.rawQuery(selectQuery, null);

        Verse verse = null;

        ArrayList<Verse> listVerses = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                verse = new Verse();
                verse.setId(cursor.getString(0));
                verse.setSort(Integer.parseInt(cursor.getString(1)));
                verse.setIdChapter(cursor.getString(4));
                verse.setText(cursor.getString(5));
                listVerses.add(verse);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return listVerses;
    }

    /**
     * Filters on both bookUuid and chapterUuid, so the chapter must belong to the given book. The
     * result is an empty list when the pair does not match.
     */
    public ArrayList<Verse> getListVersesByBookAndChapter(String uuidBook, String uuidChapter) {

        String selectQuery = "SELECT * FROM " + TMKVerse + " WHERE bookUuid = ? AND chapterUuid = ?";

        SQLiteDatabase db = this.database;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuidBook), String.valueOf(uuidChapter)});
        Verse verse = null;

        ArrayList<Verse> listVerses = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                verse = new Verse();
                verse.setId(cursor.getString(0));
                verse.setSort(Integer.parseInt(cursor.getString(1)));
                verse.setIdChapter(cursor.getString(4));
                verse.setText(cursor.getString(5));
                listVerses.add(verse);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listVerses;
    }

    /**
     * Unlike the looping readers, only the first matching row is read. The result is null when
     * that chapter uuid is not in the given book.
     */
    public Chapter getchapterByBook(String uuidBook, String uuidChapter) {

        SQLiteDatabase db = this.database;
        Chapter chapter = null;

        String selectQuery = "SELECT * FROM " + TMKChapter + " WHERE bookUuid = ? AND uuid = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuidBook), String.valueOf(uuidChapter)});

        if (cursor.moveToFirst()) {

            chapter = new Chapter();
            chapter.setId(cursor.getString(0));
            chapter.setSort(Integer.parseInt(cursor.getString(1)));
            chapter.setBookId(cursor.getString(2));
            chapter.setTitle(cursor.getString(3));
        }

        cursor.close();
        return chapter;
    }

    /**
     * The sort number is spliced into the SQL as a quoted literal, so sort 3 becomes sort = '3',
     * while the book uuid is bound. Only the first match is returned, or null.
     */
    public Chapter getchapterBySort(String uuidBook, int sort) {

        SQLiteDatabase db = this.database;
        Chapter chapter = null;

        String selectQuery = "SELECT * FROM " + TMKChapter + " WHERE bookUuid = ? AND sort = '" + sort + "'";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuidBook)});

        if (cursor.moveToFirst()) {

            chapter = new Chapter();
            chapter.setId(cursor.getString(0));
            chapter.setSort(Integer.parseInt(cursor.getString(1)));
            chapter.setBookId(cursor.getString(2));
            chapter.setTitle(cursor.getString(3));
        }

        cursor.close();
        return chapter;
    }

    /**
     * Orders the book's chapters by sort descending and keeps one row, which gives the chapter
     * with the highest sort. The result is null for a book with no chapters.
     */
    public Chapter getLargestSortByChapter(String uuidBook) {

        SQLiteDatabase db = this.database;
        Chapter chapter = null;

        String selectQuery = "SELECT * FROM " + TMKChapter + " WHERE bookUuid = ? order by " +
            "sort desc limit 1";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuidBook)});

        if (cursor.moveToFirst()) {

            chapter = new Chapter();
            chapter.setId(cursor.getString(0));
            chapter.setSort(Integer.parseInt(cursor.getString(1)));
            chapter.setBookId(cursor.getString(2));
            chapter.setTitle(cursor.getString(3));
        }

        cursor.close();
        return chapter;
    }



    /**
     * Returns the book at a given sort position, written into the SQL as a quoted literal. Only
     * the first match is read, and the result is null when none exists.
     */
    public Book getBookBySort(int sort) {

        SQLiteDatabase db = this.database;
        Book book = null;

        String selectQuery = "SELECT * FROM " + TMKBook + " WHERE sort = '" + sort + "'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            book = new Book();
            book.setId(cursor.getString(0));
            book.setSort(Integer.parseInt(cursor.getString(1)));
            book.setTitle(cursor.getString(2));
        }

        cursor.close();
        return book;
    }

}
