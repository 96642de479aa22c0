/*
 * Room relation result pairing one chapter with the HighlightText rows whose idChapter equals its
 * id, as returned by HighlightTextDao's by-chapter query.
 */
package com.garlevex.spanishbible.persistence.model;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A chapter with the highlights of its verses.
 */
public class ChapterAndHighlightTextReferences {

    @Embedded
    private Chapter chapter;

    /**
     * An empty list, not null, when the chapter has no highlights.
     */
    @Relation(parentColumn = "id", entityColumn = "idChapter")
    private List<HighlightText> highlightTextList;

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public List<HighlightText> getHighlightTextList() {
        return highlightTextList;
    }

    public void setHighlightTextList(List<HighlightText> highlightTextList) {
        this.highlightTextList = highlightTextList;
    }
}
