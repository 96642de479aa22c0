/*
 * Exposes two lazily created LiveData channels, a Boolean change signal and an Integer color
 * value, each reused once built.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class ColorViewModel extends AndroidViewModel {

    public static final int NO_COLOR = -1;
    private MutableLiveData<Boolean> colorLiveData;
    private MutableLiveData<Integer> color;

    public ColorViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> colorChanges() {
        if (colorLiveData == null) {
            colorLiveData = new MutableLiveData<>();
        }
        return colorLiveData;
    }

    /**
     * Only returns the shared Integer LiveData, creating it on the first call; posting a color and
     * reacting to it happen in callers.
     */
    public MutableLiveData<Integer> addColorToSelectedVerses() {
        if (color == null) {
            color = new MutableLiveData<>();
        }
        return color;
    }

}
