/*
 * Room relation result: the Book columns are embedded and chapters are filled by a second query
 * matching Chapter.bookId to Book.id.
 */
package com.garlevex.spanishbible.persistence.model;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A book with all its chapters.
 */
public class BookAndChaptersReference {

    @Embedded
    private Book book;

    /**
     * The relation has no ordering of its own; sort by Chapter.sort when order matters.
     */
    @Relation(parentColumn = "id", entityColumn = "bookId")
    private List<Chapter> chapters;

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }
}
