/*
 * Shares one zoom level as LiveData between the screens that use this view model.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class ZoomViewModel extends AndroidViewModel {

    private MutableLiveData<Integer> zoomValue;

    public ZoomViewModel(Application application) {
        super(application);

    }

    public MutableLiveData<Integer> getZoomValue() {
        // Created on first use with no value, so observers get nothing until some caller sets a
        // zoom level.
        if (zoomValue == null) {
            zoomValue = new MutableLiveData<>();
        }
        return zoomValue;
    }


}
