package com.garlevex.spanishbible.persistence.model;

/**
 * Highlight colour for one verse. The table's primary key id is also its foreign key to Verse(id),
 * so a verse has at most one highlight.
 */
public class HighlightText {

    public static final String ID = "id";

    public static final String ID_CHAPTER = "idChapter";

    public static final String ID_BOOK = "idBook";

    public static final String ID_VERSE = "idVerse";

    public static final String COLOR = "color";

    private String id;

    private String idChapter;

    /**
     * May be null, since the column allows it.
     */
    private Integer color;

    /**
     * Rows carried over from schema version 2 have date 0.
     */
    private long date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdChapter() {
        return idChapter;
    }

    public void setIdChapter(String idChapter) {
        this.idChapter = idChapter;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "HighlightText{" +
                "id='" + id + '\'' +
                ", idChapter='" + idChapter + '\'' +
                ", color=" + color +
                ", date=" + date +
                '}';
    }
}
