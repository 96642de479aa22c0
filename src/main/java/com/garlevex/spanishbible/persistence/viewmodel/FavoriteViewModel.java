/*
 * Shares favorite-related signals between screens: two Boolean LiveData channels, one channel
 * carrying a Favorite, and a plain Favorite field that is read and written directly.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.garlevex.spanishbible.persistence.model.Favorite;

public class FavoriteViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> isVisible;
    private MutableLiveData<Boolean> dataUpdate;
    private MutableLiveData<Favorite> addFavorite;
    /**
     * Set and read without notification, unlike addFavorite, so readers must fetch it when they
     * need it; it stays null until setFavorite is called.
     */
    private Favorite favorite;


    public FavoriteViewModel(Application application) {super(application);}

    public MutableLiveData<Boolean> checkVisibilityFavorite() {
        if (this.isVisible == null) {
            this.isVisible = new MutableLiveData<>();
        }
        return this.isVisible;
    }

    public MutableLiveData<Boolean> dataUpdate() {
        if (this.dataUpdate == null) {
            this.dataUpdate = new MutableLiveData<>();
        }
        return this.dataUpdate;
    }

    /**
     * Creates the Favorite LiveData once and returns the same instance afterwards, so the code
     * that posts and the code that observes share one channel.
     */
    public MutableLiveData<Favorite> addFavorite() {
        if (this.addFavorite == null) {
            this.addFavorite = new MutableLiveData<>();
        }
        return this.addFavorite;
    }

    public Favorite getFavorite() {
        return favorite;
    }

    public void setFavorite(Favorite favorite) {
        this.favorite = favorite;
    }
}
