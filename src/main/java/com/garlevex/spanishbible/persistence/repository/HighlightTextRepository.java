/*
 * Passes highlight queries to the highlight DAO of the database from AppDatabase.getInstance.
 * Deleting runs on a new Thread. Storing and the counting and list reads run on the caller's
 * thread.
 */
package com.garlevex.spanishbible.persistence.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.model.ChapterAndHighlightTextReferences;
import com.garlevex.spanishbible.persistence.model.HighlightReferences;
import com.garlevex.spanishbible.persistence.model.HighlightText;

import java.util.List;

public class HighlightTextRepository {

    private AppDatabase appDatabase;

    public HighlightTextRepository(Context context) {
        appDatabase = AppDatabase.getInstance(context);
    }


    /**
     * Unlike deteleById, this starts no thread, so the insert blocks the caller until the DAO
     * returns.
     */
    public void storeHighlightText(HighlightText highlightText) {
        appDatabase.highlightTextDao().insertHighlightText(highlightText);
    }

    /**
     * The delete runs on its own thread, so this call returns before the row is removed.
     */
    public void deteleById(String id) {
        new Thread(() -> deteleByIdThread(id)).start();
    }

    private void deteleByIdThread(String id) {
        appDatabase.highlightTextDao().deleteHighlightById(id);
    }

    /**
     * The chapter and its highlights come back together as one observed
     * ChapterAndHighlightTextReferences.
     */
    public LiveData<ChapterAndHighlightTextReferences> getAllHighlightTextByChapter(String chapterId) {
        return appDatabase.highlightTextDao().getAllHighlightTextByChapter(chapterId);
    }

    public List<HighlightReferences> getAllHighLights() {
        return appDatabase.highlightTextDao().getAllHighLights();
    }

    public int countHighlights() {
        return appDatabase.highlightTextDao().countHighlights();
    }

}
