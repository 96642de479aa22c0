/*
 * Holds one lazily created Boolean LiveData for the ad state, which screens sharing this ViewModel
 * can post to and observe.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class AdViewModel extends AndroidViewModel {


    private MutableLiveData<Boolean> isShow;

    public AdViewModel(Application application) {super(application);}

    /**
     * Creates the LiveData on the first call only, so every later caller gets the same instance.
     */
    public MutableLiveData<Boolean> getAdState() {
        if (this.isShow == null) {
            isShow = new MutableLiveData<>();
        }
        return isShow;
    }

}
