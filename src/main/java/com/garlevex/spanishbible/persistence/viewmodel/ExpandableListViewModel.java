/*
 * Keeps two lazily created Boolean LiveData signals, one for the list's shown state and one for a
 * close request, plus a plain state flag.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class ExpandableListViewModel extends AndroidViewModel {

    private MutableLiveData<Boolean> isShow;
    /**
     * A plain field with no LiveData behind it, so changing it notifies no one; it starts false.
     */
    public boolean state = false;
    private MutableLiveData<Boolean> closeExpandable;

    public ExpandableListViewModel(Application application) {super(application);}

    public MutableLiveData<Boolean> getExpandableListState() {
        if (this.isShow == null) {
            isShow = new MutableLiveData<>();
        }
        return isShow;
    }


    public MutableLiveData<Boolean> closeExpandable() {
        if (this.closeExpandable == null) {
            closeExpandable = new MutableLiveData<>();
        }
        return closeExpandable;
    }
}
