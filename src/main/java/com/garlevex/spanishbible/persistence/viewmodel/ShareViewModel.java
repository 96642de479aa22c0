/*
 * Holds a lazily created Boolean LiveData and a MenuItem that callers share through this
 * ViewModel.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;
import android.view.MenuItem;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class ShareViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> shareAction;
    /**
     * The field is public, so it can be read or replaced directly as well as through getShare and
     * setShare; it is null until set.
     */
    public MenuItem share;

    public ShareViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> checkShareVisibility() {
        if (this.shareAction == null) {
            shareAction = new MutableLiveData<>();
        }
        return shareAction;
    }

    public MenuItem getShare() {
        return share;
    }

    public void setShare(MenuItem share) {
        this.share = share;
    }
}
