/*
 * Room result type that pairs one stored highlight with the verse whose id equals the highlight's
 * id. Room fills the embedded highlight columns and the verse list, while chapter and book are
 * ignored by Room and stay null until a caller sets them.
 */
package com.garlevex.spanishbible.persistence.model;

import androidx.room.Embedded;
import androidx.room.Ignore;
import androidx.room.Relation;

import java.util.List;

/**
 * A highlight with its verse; chapter and book are looked up and set by the caller.
 */
public class HighlightReferences {

    @Embedded
    private HighlightText highlightText;

    /**
     * The relation matches the highlight's "id" against Verse's primary key, so the list holds at
     * most one verse, and it is empty when no verse has that id.
     */
    @Relation(parentColumn = "id", entityColumn = "id")
    private List<Verse> verse;

    @Ignore
    private Chapter chapter;

    @Ignore
    private Book book;

    public HighlightText getHighlightText() {
        return highlightText;
    }

    public void setHighlightText(HighlightText highlightText) {
        this.highlightText = highlightText;
    }

    public List<Verse> getVerse() {
        return verse;
    }

    public void setVerse(List<Verse> verse) {
        this.verse = verse;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }
}
