/*
 * Shares one Boolean LiveData, created on the first request and reused, that signals whether a
 * verse is selected.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class VerseAdapterViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> isVerseSelected;

    public VerseAdapterViewModel(Application application) {super(application);}

    /**
     * Callers post values themselves; the class only builds and returns the channel.
     */
    public MutableLiveData<Boolean> getVerseSelected() {
        if (this.isVerseSelected == null) {
            isVerseSelected = new MutableLiveData<>();
        }
        return isVerseSelected;
    }

}
