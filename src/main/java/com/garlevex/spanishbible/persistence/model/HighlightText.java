/*
 * Room entity for the Highlight table: id is the primary key and also a foreign key to Verse.id,
 * and idChapter references Chapter. The two @Index names repeat those the migrations create, and
 * date corresponds to the NOT NULL column added when the table was rebuilt at version 3.
 */
package com.garlevex.spanishbible.persistence.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "Highlight",
        foreignKeys = {@ForeignKey(entity = Verse.class, parentColumns = "id", childColumns = "id"),
                @ForeignKey(entity = Chapter.class, parentColumns = "id", childColumns = "idChapter")},
        indices = {@Index(value = "idChapter", name = "index_Chapter_HighlightId"),
                @Index(value = "id", name = "index_Verse_HighlightId")})
public class HighlightText {

    public static final String ID = "id";

    public static final String ID_CHAPTER = "idChapter";

    public static final String ID_BOOK = "idBook";

    public static final String ID_VERSE = "idVerse";

    public static final String COLOR = "color";

    // Room requires a non-null primary key; the same value must exist as a Verse id.
    @PrimaryKey
    @NonNull
    private String id;

    private String idChapter;

    // Boxed so a null color column reads back as null.
    private Integer color;

    // Primitive long maps to INTEGER NOT NULL, matching the migrated column; rows carried over
    // from version 2 read back with date 0.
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
