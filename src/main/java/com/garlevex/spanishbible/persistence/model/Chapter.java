/*
 * Room entity for chapters, tied to Book by a foreign key on bookId and indexed on that column for
 * by-book lookups.
 */
package com.garlevex.spanishbible.persistence.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One chapter of a book; title is the chapter number as text and sort runs 1..n per book.
 */
@Entity(foreignKeys = @ForeignKey(entity = Book.class, parentColumns = "id", childColumns = "bookId"),
        indices = @Index(value = "bookId", name = "index_Chapter_bookId"))
public class Chapter {

    @PrimaryKey
    @NonNull
    private String id;

    /**
     * Holds the chapter number as text, so order by sort: as text "10" sorts before "2".
     */
    private String title;

    private Integer sort;

    /**
     * Must name an existing Book id under the foreign key; the index serves ChapterDao's by-book
     * queries and the relation loads.
     */
    @NonNull
    private String bookId;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    @NonNull
    public String getBookId() {
        return bookId;
    }

    public void setBookId(@NonNull String bookId) {
        this.bookId = bookId;
    }
}
