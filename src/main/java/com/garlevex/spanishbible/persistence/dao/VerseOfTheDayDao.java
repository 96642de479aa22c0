/*
 * Room access to the verseOfTheDay table, including lookup of the entry for one calendar date.
 */
package com.garlevex.spanishbible.persistence.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.garlevex.spanishbible.persistence.model.VerseOfTheDay;

import java.util.List;

@Dao
public interface VerseOfTheDayDao {

    @Query("SELECT * FROM verseOfTheDay")
    LiveData<List<VerseOfTheDay>> getAllVerseOfTheDays();

    @Query("SELECT * FROM verseOfTheDay")
    List<VerseOfTheDay> getAllVerseOfTheDaysSimple();

    /**
     * LIMIT 1 keeps one row even when several share a date; no match gives null.
     */
    @Query("SELECT * FROM verseOfTheDay WHERE year = :year AND month = :month AND day = :day LIMIT 1")
    VerseOfTheDay getVerseOfTheDayByDate(int year, int month, int day);

    /**
     * Default ABORT strategy: inserting an existing primary key fails.
     */
    @Insert
    void insertVerseOfTheDay(VerseOfTheDay verseOfTheDay);

    @Query("SELECT COUNT(*) FROM verseOfTheDay")
    int countVerseOfTheDays();
}
