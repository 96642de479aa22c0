/*
 * Room entity for the verseOfTheDay table, one row per date, giving the book, chapter and verse
 * range to show. Gson builds rows from JSON whose keys match the field names, so renaming a field
 * breaks both that mapping and the column. The text field is ignored by Room and never stored.
 */
package com.garlevex.spanishbible.persistence.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * The verse shown for one date (month 0-based). Filled by Gson from raw/verses, whose keys equal
 * the field names; endVerse is "nil" for a single verse.
 */
@Entity(tableName = "verseOfTheDay")
public class VerseOfTheDay {

    /**
     * An Integer key, so a new object starts with a null id and Room's autoGenerate assigns one on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    private Integer id;

    private int year;

    /**
     * Counts from 0, so January is 0 and December is 11, the same base java.util.Calendar uses.
     */
    private int month;

    private int day;

    private String book;

    private String chapter;

    private String startVerse;

    private String endVerse;

    @Ignore
    private String text;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getStartVerse() {
        return startVerse;
    }

    public void setStartVerse(String startVerse) {
        this.startVerse = startVerse;
    }

    public String getEndVerse() {
        return endVerse;
    }

    public void setEndVerse(String endVerse) {
        this.endVerse = endVerse;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
