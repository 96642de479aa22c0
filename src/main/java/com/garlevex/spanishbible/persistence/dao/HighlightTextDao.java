/*
 * Room access to the Highlight table: upsert, delete by verse id, count, and two relation reads.
 */
package com.garlevex.spanishbible.persistence.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.garlevex.spanishbible.persistence.model.ChapterAndHighlightTextReferences;
import com.garlevex.spanishbible.persistence.model.HighlightReferences;
import com.garlevex.spanishbible.persistence.model.HighlightText;

import java.util.List;

@Dao
public interface HighlightTextDao {

    /** Replaces: the key is the verse id, so a new colour replaces the old one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHighlightText(HighlightText highlightText);

    @Query("DELETE FROM Highlight WHERE id = :id")
    void deleteHighlightById(String id);

    /**
     * Queries Chapter, not Highlight: Room loads the chapter row and then the highlights whose
     * idChapter matches, so an unknown chapter id emits null.
     */
    @Transaction
    @Query("SELECT * FROM Chapter WHERE id = :chapterId")
    LiveData<ChapterAndHighlightTextReferences> getAllHighlightTextByChapter(String chapterId);

    /**
     * Newest first by date; each row also loads its related data through HighlightReferences.
     */
    @Transaction
    @Query("SELECT * FROM Highlight ORDER BY date DESC")
    List<HighlightReferences> getAllHighLights();

    @Query("SELECT COUNT(*) FROM Highlight")
    int countHighlights();
}
