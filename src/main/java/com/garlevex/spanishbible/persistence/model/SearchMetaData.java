/*
 * Plain holder for one verse-search hit: the verse text together with its book and chapter titles
 * and the chapter's id. All are strings with getters and setters, and the class has no Room
 * annotations of its own.
 */
package com.garlevex.spanishbible.persistence.model;

/**
 * One row of the verse text search: the verse text with its book and chapter.
 */
public class SearchMetaData {

    private String bookTitle;

    private String chapterTitle;

    /**
     * The chapter id is kept as a String, the same type Verse uses for its chapterId column.
     */
    private String idChapter;

    private String text;

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getIdChapter() {
        return idChapter;
    }

    public void setIdChapter(String idChapter) {
        this.idChapter = idChapter;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
