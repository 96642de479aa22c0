/*
 * Carries two String LiveData channels, one for highlight requests and one for note requests, each
 * created on first access and then reused.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class MainPagerViewModel extends AndroidViewModel {
    private MutableLiveData<String> highlight;
    private MutableLiveData<String> note;

    public MainPagerViewModel(Application application) {
        super(application);
    }

    /**
     * Callers post a String here and observers react to it; the class itself never sets a value.
     */
    public MutableLiveData<String> highlightCall() {
        if (highlight == null) {
            highlight = new MutableLiveData<>();
        }
        return highlight;
    }

    public MutableLiveData<String> noteCall() {
        if (note == null) {
            note = new MutableLiveData<>();
        }
        return note;
    }
}
