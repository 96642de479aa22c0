/*
 * Reads and writes verse-of-the-day rows through the DAO of the database from
 * AppDatabase.getInstance. Every method, including the save, runs on the caller's thread, since
 * none starts a thread.
 */
package com.garlevex.spanishbible.persistence.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.model.VerseOfTheDay;

import java.util.List;

public class VerseOfTheDayRepository {

    private AppDatabase appDatabase;

    public VerseOfTheDayRepository(Context context) {
        appDatabase = AppDatabase.getInstance(context);
    }

    public LiveData<List<VerseOfTheDay>> getAllVerseOfTheDays() {
        return appDatabase.verseOfTheDayDao().getAllVerseOfTheDays();
    }

    public List<VerseOfTheDay> getAllVerseOfTheDaysSimple() {
        return appDatabase.verseOfTheDayDao().getAllVerseOfTheDaysSimple();
    }


    /**
     * Year, month and day go to the DAO as separate ints. Callers must use the same numbering the
     * saved rows were written with.
     */
    public VerseOfTheDay getVerseOfTheDayByDate(int year, int month, int day) {
        return appDatabase.verseOfTheDayDao().getVerseOfTheDayByDate(year, month, day);
    }

    /**
     * The insert is synchronous here and blocks the caller until the DAO returns.
     */
    public void saveVerseOfTheDay(VerseOfTheDay verseOfTheDay) {
        appDatabase.verseOfTheDayDao().insertVerseOfTheDay(verseOfTheDay);
    }

    public int countVerseOfTheDays() {
        return appDatabase.verseOfTheDayDao().countVerseOfTheDays();
    }

}
