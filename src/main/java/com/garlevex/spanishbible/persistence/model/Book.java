/*
 * Room entity for the Book table; its String id is the key that Chapter.bookId points to.
 */
package com.garlevex.spanishbible.persistence.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A book of the Bible. sort runs 1..66 and drives previous/next navigation.
 */
@Entity
public class Book {

    @PrimaryKey
    @NonNull
    private String id;

    private String title;

    /**
     * Boxed so a NULL column reads as null; BookDao orders, filters and compares by this value.
     */
    private Integer sort;

    /**
     * Read by BookDao.sumChapters, which adds it across all earlier books.
     */
    private Integer chapterCount;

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

    public Integer getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(Integer chapterCount) {
        this.chapterCount = chapterCount;
    }
}
