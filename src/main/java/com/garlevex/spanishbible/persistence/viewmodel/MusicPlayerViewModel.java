/*
 * Holds player state shared between screens: an int state that uses the three constants, a
 * rotation flag, and lazily created LiveData channels for the audiobook product, player open,
 * launcher close, button touch, next and previous. The button-touch, close-launcher and
 * media-player-open channels have reset methods. Each reset drops the instance, so the next getter
 * call builds a fresh one.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class MusicPlayerViewModel extends AndroidViewModel {
    /**
     * Values for state; the field starts at noState (0), and setState accepts any int without
     * checking it against these.
     */
    public static final int noState = 0;
    public static final int playing = 1;
    public static final int pause = 2;
    public int state = noState;
    /**
     * A plain flag, false at the start, with no notification when it changes.
     */
    public boolean rotateScreen = false;
    private MutableLiveData<Integer> hasAudioBookProduct;
    private MutableLiveData<Boolean> mediaPlayerOpen;
    private MutableLiveData<Boolean> closeLauncher;
    private MutableLiveData<Boolean> buttonTouched;

    private MutableLiveData<Boolean> next;
    private MutableLiveData<Boolean> previous;
    public MusicPlayerViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<Integer> getAudioBookProduct() {
        if (hasAudioBookProduct == null) {
            hasAudioBookProduct = new MutableLiveData<>();
        }
        return hasAudioBookProduct;
    }

    public MutableLiveData<Boolean> getAudioBookButtonTouched() {
        if (buttonTouched == null) {
            buttonTouched = new MutableLiveData<>();
        }
        return buttonTouched;
    }

    /**
     * Clears the LiveData rather than setting a value, so observers registered on the old instance
     * stay on it and miss anything posted to the one that getAudioBookButtonTouched creates next.
     */
    public void setAudioBookButtonTouched() {
        this.buttonTouched = null;
    }

    public MutableLiveData<Boolean> getCloseLauncher() {
        if (closeLauncher == null) {
            closeLauncher = new MutableLiveData<>();
        }
        return closeLauncher;
    }

    public void setCloseLauncher() {
        this.closeLauncher = null;
    }

    public MutableLiveData<Boolean> getMediaPlayerOpen() {
        if (mediaPlayerOpen == null) {
            mediaPlayerOpen = new MutableLiveData<>();
        }
        return mediaPlayerOpen;
    }

    public void setMediaPlayerOpen() {
        this.mediaPlayerOpen = null;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public MutableLiveData<Boolean> next() {
        if (this.next == null) {
            this.next = new MutableLiveData<>();
        }
        return next;
    }
    public MutableLiveData<Boolean> previous() {
        if (this.previous == null) {
            this.previous = new MutableLiveData<>();
        }
        return previous;
    }
}
