/*
 * Room relation result for VerseDao's chapter queries: the embedded chapter plus two lists, each
 * fetched by its own query on the chapter id.
 */
package com.garlevex.spanishbible.persistence.model;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A chapter with its verses and the highlights of those verses.
 */
public class ChapterAndVersesReferences {

    @Embedded
    private Chapter chapter;

    @Relation(parentColumn = "id", entityColumn = "chapterId")
    private List<Verse> verseList;

    /**
     * Highlights link through idChapter while verses use chapterId; both must hold the chapter's
     * id.
     */
    @Relation(parentColumn = "id", entityColumn = "idChapter")
    private List<HighlightText> highlightTextList;

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public List<Verse> getVerseList() {
        return verseList;
    }

    public void setVerseList(List<Verse> verseList) {
        this.verseList = verseList;
    }

    public List<HighlightText> getHighlightTextList() {
        return highlightTextList;
    }

    public void setHighlightTextList(List<HighlightText> highlightTextList) {
        this.highlightTextList = highlightTextList;
    }
}
