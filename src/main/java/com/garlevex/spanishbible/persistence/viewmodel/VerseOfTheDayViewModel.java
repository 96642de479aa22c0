/*
 * Forwards verse-of-the-day lookups, saves and counts to a VerseOfTheDayRepository made from the
 * Application, and returns results directly rather than through LiveData.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.garlevex.spanishbible.persistence.model.VerseOfTheDay;
import com.garlevex.spanishbible.persistence.repository.VerseOfTheDayRepository;

public class VerseOfTheDayViewModel extends AndroidViewModel {
    private VerseOfTheDayRepository verseOfTheDayRepository;

    public VerseOfTheDayViewModel(Application application) {
        super(application);
        verseOfTheDayRepository = new VerseOfTheDayRepository(application);
    }

    /**
     * Arguments go to the repository in year, month, day order.
     */
    public VerseOfTheDay getVerseOfTheDayByDate(int year, int month, int day) {
       return verseOfTheDayRepository.getVerseOfTheDayByDate(year,month, day);
    }

    /**
     * Gives no result back; a later countVerseOfTheDays call or lookup shows whether the verse was
     * stored.
     */
    public void saveVerseOfTheDay(VerseOfTheDay verseOfTheDay) {
         verseOfTheDayRepository.saveVerseOfTheDay(verseOfTheDay);
    }
    public int countVerseOfTheDays() {
      return   verseOfTheDayRepository.countVerseOfTheDays();
    }
}
