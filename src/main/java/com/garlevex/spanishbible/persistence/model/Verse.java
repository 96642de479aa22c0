/*
 * Room entity for one verse row, tied to its chapter through a foreign key on chapterId with a
 * named index. Besides the stored id, number, text and chapter id, it carries two fields Room
 * ignores, a selection flag and a highlight color, which exist only in memory.
 */
package com.garlevex.spanishbible.persistence.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One verse; sort is the verse number. selected and color are screen state only (color -1 = none).
 */
@Entity(foreignKeys = @ForeignKey(entity = Chapter.class, parentColumns = "id", childColumns = "chapterId"),
        indices = @Index(value = "chapterId", name = "index_Verse_chapterId"))
public class Verse {

    @PrimaryKey
    @NonNull
    private String id;

    private Integer sort;

    private String text;

    @ColumnInfo(name = "chapterId")
    @NonNull
    private String idChapter;

    @Ignore
    private boolean selected;

    /**
     * Being ignored by Room, this field comes back as -1, and selected as false, on every verse
     * loaded from the database, whatever was set before.
     */
    @Ignore
    private Integer color = -1;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @NonNull
    public String getIdChapter() {
        return idChapter;
    }

    public void setIdChapter(@NonNull String idChapter) {
        this.idChapter = idChapter;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }
}
