/*
 * Pairs a Book with its maximum chapter count and its current chapter count, which BookAdapter
 * renders as counters, a progress bar and a status icon.
 */
package com.garlevex.spanishbible.adapter;

import com.garlevex.spanishbible.persistence.model.Book;

/**
 * Data Holder
 */
public class BookAdapterItem {

    private int chapterCountMax = 0;
    /**
     * A boxed Integer, so the constructor can store null, while setChapterCount only accepts a
     * primitive int.
     */
    private Integer chapterCount = 0;
    private Book book;

    public BookAdapterItem(Book book, int chapterCountMax, Integer chapterCount) {
        this.book = book;
        this.chapterCountMax = chapterCountMax;
        this.chapterCount = chapterCount;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public int getChapterCountMax() {
        return chapterCountMax;
    }

    public void setChapterCountMax(int chapterCountMax) {
        this.chapterCountMax = chapterCountMax;
    }

    public Integer getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

}
