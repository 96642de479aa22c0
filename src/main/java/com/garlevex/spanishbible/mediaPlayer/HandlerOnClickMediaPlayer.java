/*
 * Routes clicks from four media buttons, by view id, to a listener the caller supplies. Play and
 * close pass straight through. Previous and next are throttled so that at most one of them reaches
 * the listener per 500 ms, using a shared busy flag that a delayed Handler callback clears.
 */
package com.garlevex.spanishbible.mediaPlayer;

import android.os.Handler;
import android.view.View;

import com.garlevex.spanishbible.R;

public class HandlerOnClickMediaPlayer implements View.OnClickListener {
    /**
     * Lockout after a previous or next tap, in milliseconds.
     */
    private static final int TRANSITION_TIME = 500;
    private HandlerOnClickListener handlerOnClickListener;

    private Handler handler = new Handler();
    /**
     * Shared by previous and next, so a next tap also blocks a previous tap inside the same
     * window.
     */
    private boolean isWorking = false;

    public HandlerOnClickMediaPlayer(HandlerOnClickListener handlerOnClickListener) {
        this.handlerOnClickListener = handlerOnClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_previous:
                previous();
                break;
            case R.id.imageButton_play:
                handlerOnClickListener.onClickPlay();
                break;
            case R.id.imageButton_next:
                next();
                break;
            case R.id.imageButton_close:
                handlerOnClickListener.onClickClose();
                break;
        }
    }

    private synchronized void previous() {
        if (!isWorking) {
            isWorking = true;
            startTimer();
            handlerOnClickListener.onClickPrevious(true);
        }
    }

    private synchronized void next() {
        if (!isWorking) {
            isWorking = true;
            startTimer();
            handlerOnClickListener.onClickNext(true);
        }
    }

    private void startTimer() {
        handler.postDelayed(() -> isWorking = false, TRANSITION_TIME);
    }

    public interface HandlerOnClickListener {
        void onClickPlay();
        void onClickClose();
        /**
         * This class always passes true here and in onClickPrevious.
         */
        void onClickNext(boolean next);
        void onClickPrevious(boolean previous);
    }
}
