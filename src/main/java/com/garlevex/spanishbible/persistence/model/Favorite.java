/*
 * Room entity for the Favorite table, holding a title, a note, a verse metadata string and the ids
 * of a first verse, chapter and book. idbook and idchapter are foreign keys to Book and Chapter,
 * and idfirstverse carries the index MIGRATION_1_2 creates under the same name. Four of the string
 * constants feed the @ColumnInfo annotations, so changing one renames a column and needs a
 * migration.
 */
package com.garlevex.spanishbible.persistence.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(foreignKeys = {@ForeignKey(entity = Book.class, parentColumns = "id", childColumns = "idbook"),
        @ForeignKey(entity = Chapter.class, parentColumns = "id", childColumns = "idchapter")},
        indices = @Index(value = "idfirstverse", name = "index_Favorite_idfirstverse"))
public class Favorite {

    public static final String LABEL = "label";

    public static final String ID = "id";

    public static final String TITLE = "title";

    public static final String NOTE = "note";

    public static final String VERSE_METADATA = "verse_metadata";

    public static final String ID_FIRST_VERSE = "idfirstverse";

    public static final String ID_CHAPTER = "idchapter";

    public static final String ID_BOOK = "idbook";

    // Boxed Integer so a new row can leave it null and Room assigns the next AUTOINCREMENT value
    // on insert.
    @PrimaryKey(autoGenerate = true)
    public Integer id;

    public String title;

    public String note;

    @ColumnInfo(name = VERSE_METADATA)
    public String versesMetaData;

    // The Java field is idVerse but the stored column is idfirstverse.
    @ColumnInfo(name = ID_FIRST_VERSE)
    public String idVerse;

    @ColumnInfo(name = ID_CHAPTER)
    public String idChapter;

    @ColumnInfo(name = ID_BOOK)
    public String idBook;

    public String getIdVerse() {
        return idVerse;
    }

    public void setIdVerse(String idVerse) {
        this.idVerse = idVerse;
    }

    public String getIdChapter() {
        return idChapter;
    }

    public void setIdChapter(String idChapter) {
        this.idChapter = idChapter;
    }

    public String getIdBook() {
        return idBook;
    }

    public void setIdBook(String idBook) {
        this.idBook = idBook;
    }

    // Unboxes id, so calling it while id is still null, as before the row is inserted, throws
    // NullPointerException.
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getVersesMetaData() {
        return versesMetaData;
    }

    public void setVersesMetaData(String versesMetaData) {
        this.versesMetaData = versesMetaData;
    }

    @Override
    public String toString() {
        return "Favorite{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", note='" + note + '\'' +
                ", versesMetaData='" + versesMetaData + '\'' +
                ", idVerse='" + idVerse + '\'' +
                ", idChapter='" + idChapter + '\'' +
                ", idBook='" + idBook + '\'' +
                '}';
    }
}
