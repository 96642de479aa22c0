/*
 * Holds one verse reference as four strings (book, chapter, first verse and last verse), with
 * plain getters and setters and a readable toString.
 */
package com.garlevex.spanishbible.model;

public class VerseOfDay {

    public final static String NIL = "nil";

    private String Book;
    private String Chapter;
    private String StartVerse;
    private String EndVerse;

    /**
     * The accessor names differ from the fields: BookName reads and writes Book, and ChapterSort
     * reads and writes Chapter.
     */
    public String getBookName() {
        return Book;
    }

    public void setBookName(String book) {
        this.Book = book;
    }

    public String getChapterSort() {
        return Chapter;
    }

    public void setChapterSort(String chapterSort) {
        Chapter = chapterSort;
    }

    public String getStartVerse() {
        return StartVerse;
    }

    public void setStartVerse(String startVerse) {
        StartVerse = startVerse;
    }

    public String getEndVerse() {
        return EndVerse;
    }

    public void setEndVerse(String endVerse) {
        EndVerse = endVerse;
    }

    @Override
    public String toString() {
        return "VerseOfDayActivity{" +
                "Book='" + Book + '\'' +
                ", Chapter='" + Chapter + '\'' +
                ", StartVerse='" + StartVerse + '\'' +
                ", EndVerse='" + EndVerse + '\'' +
                '}';
    }
}
