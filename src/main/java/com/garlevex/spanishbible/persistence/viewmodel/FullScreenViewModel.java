/*
 * Holds one Boolean LiveData for the full-screen state, built on the first request and shared by
 * callers of this ViewModel.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class FullScreenViewModel extends AndroidViewModel {

    private MutableLiveData<Boolean> hasfullScreen;

    public FullScreenViewModel(Application application) {super(application);}

    /**
     * Later calls return the instance that is already built.
     */
    public MutableLiveData<Boolean> getFullScreen() {
        if (this.hasfullScreen == null) {
            this.hasfullScreen = new MutableLiveData<>();
        }
        return this.hasfullScreen;
    }
}
