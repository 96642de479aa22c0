/*
 * Holds an Integer LiveData that is created on demand and can be dropped, so the next request
 * starts with a fresh instance.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class AudioBookRequestViewModel extends AndroidViewModel {

    public MutableLiveData<Integer> audioBookMutableLiveData;

    public AudioBookRequestViewModel(Application application) {super(application);}

    public MutableLiveData<Integer> getAudioBookRequestLiveData() {
        if (audioBookMutableLiveData == null) {
            this.audioBookMutableLiveData = new MutableLiveData<>();
        }
        return this.audioBookMutableLiveData;
    }

    /**
     * Clearing the field makes the next getter call build a new LiveData, and observers still on
     * the old instance get nothing posted to the new one.
     */
    public void setAudioBookRequestLiveData() {
        this.audioBookMutableLiveData = null;
    }

}
