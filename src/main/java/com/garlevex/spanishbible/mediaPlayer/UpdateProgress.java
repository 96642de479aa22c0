package com.garlevex.spanishbible.mediaPlayer;

import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.client.MediaBrowserHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Drives the duration seek bar and time labels from the last known playback state. It also tells
 * the listener at the halfway point and at the end of each item.
 */
public class UpdateProgress {
    private OnUpdateProgressListener onUpdateProgressListener;
    private final ScheduledExecutorService mExecutorService =
            Executors.newSingleThreadScheduledExecutor();

    private final Handler mHandler = new Handler();
    public MediaBrowserHelper mMediaBrowserHelper;

    // Static constant
    private static final long PROGRESS_UPDATE_INTERNAL = 1000;
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;

    private TextView textViewTotalDuration;
    private TextView textViewCurrentDuration;
    private SeekBar seekBarDuration;
    private SeekBar seekBarVolume;

    private ScheduledFuture<?> mScheduleFuture;
    private PlaybackStateCompat mLastPlaybackState;

    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * The fragment must implement OnUpdateProgressListener, otherwise this cast throws
     * ClassCastException.
     */
    public UpdateProgress(Fragment fragment) {
        onUpdateProgressListener = (OnUpdateProgressListener) fragment;
    }

    /**
     * Configures the volume seek bar listener.
     */
    public void configureSeekBarVolume() {
        // seekBarVolume and mMediaBrowserHelper must be set before this runs. Progress is divided
        // by 6 into a volume index: progress 90 gives 15.
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mMediaBrowserHelper.mMediaController.setVolumeTo(progress / 6, AudioManager.FLAG_SHOW_UI);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Configures the duration seek bar listener.
     */
    public void configureSeekBarDuration() {
        // Progress and max are in milliseconds. The label shows seconds, so 75000 is formatted as
        // 01:15.
        seekBarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textViewCurrentDuration.setText(DateUtils.formatElapsedTime(progress / 1000));
            }

            // Ticks are stopped while dragging so they do not overwrite the thumb position. The
            // seek is sent only on release.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopSeekbarUpdate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mMediaBrowserHelper.mMediaController.getTransportControls().seekTo(seekBar.getProgress());
                scheduleSeekbarUpdate();
            }
        });
    }

    /**
     * Call this whenever the meta data is changed.
     *
     * @param metadata the new {@link MediaMetadataCompat}
     */
    public void updateDuration(MediaMetadataCompat metadata) {

        // The seek bar max is set in milliseconds, which is the unit updateProgress compares
        // against.
        final int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);

        if (duration > 0) {
            seekBarDuration.setIndeterminate(false);
        } else {
            // Unknown duration
            seekBarDuration.setIndeterminate(true);
        }

        // Set the progress bar max value to player's duration
        seekBarDuration.setMax(duration);

        // Set the total duration text next to the seek bar
        // We just divide it by 1000 to get the duration in seconds
        textViewTotalDuration.setText(DateUtils.formatElapsedTime(duration / 1000));
    }

    /**
     * Call this to start the seek bar update.
     */
    public void scheduleSeekbarUpdate() {
        // Cancelling first keeps at most one repeating task alive across repeated calls.
        stopSeekbarUpdate();
        if (!mExecutorService.isShutdown()) {
            // The executor thread only posts to mHandler, so updateProgress and its view changes
            // run on the handler's thread. The first tick comes after 100 ms, then one every 1000
            // ms.
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(mUpdateProgressTask);
                        }
                    }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                    PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS
            );
        }
    }

    /**
     * Call this to stop the seek bar update.
     */
    public void stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            // false lets a tick already running finish; only future ticks are dropped.
            mScheduleFuture.cancel(false);
        }
    }

    /**
     * Call this when the views go: the scheduler's thread ends and no update is scheduled again.
     */
    public void shutdown() {
        mExecutorService.shutdown();
    }

    /**
     * Private method that fires the seek bar update
     */
    private void updateProgress() {
        // Nothing is drawn until setmLastPlaybackState has supplied a state.
        if (this.getmLastPlaybackState() == null) {
            return;
        }
        long currentPosition = this.getmLastPlaybackState().getPosition();
        if (this.getmLastPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING ||
                this.getmLastPlaybackState().getState() == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT ||
                this.getmLastPlaybackState().getState() == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS) {
            // Calculate the elapsed time between the last position update and now and unless
            // paused, we can assume (delta * speed) + current position is approximately the
            // latest position. This ensure that we do not repeatedly call the getPlaybackState()
            // on MediaControllerCompat.
            long timeDelta = SystemClock.elapsedRealtime() - this.getmLastPlaybackState().getLastPositionUpdateTime();
            // Only timeDelta is cast, then scaled by speed. For example, 2000 ms elapsed at speed
            // 1.0 adds 2000 ms.
            currentPosition += (int) timeDelta * this.getmLastPlaybackState().getPlaybackSpeed();
        }
        // duration is the item length in ms. duration / 1000 != 0 below excludes unknown durations
        // and items shorter than one second.
        int duration = seekBarDuration.getMax();

        long currentInSeconds = currentPosition / 1000;
        // Fires on each tick whose whole second equals half the total. For duration 120000 that is
        // second 60.
        if(currentInSeconds == duration / 1000 / 2
        && duration / 1000 != 0){
            onUpdateProgressListener.downloadNextMediaItem();
        }

        // At or past the last whole second, ticks stop, the position rewinds to 0 and the listener
        // advances. scheduleSeekbarUpdate must be called again to resume ticks.
        if(currentInSeconds >= duration / 1000
                && duration / 1000 != 0){
            stopSeekbarUpdate();
            mMediaBrowserHelper.mMediaController.getTransportControls().seekTo(0);
            onUpdateProgressListener.nextMediaItem();

        }

        seekBarDuration.setProgress((int) currentPosition);
    }

    private PlaybackStateCompat getmLastPlaybackState() {
        return mLastPlaybackState;
    }

    public void setmLastPlaybackState(PlaybackStateCompat mLastPlaybackState) {
        this.mLastPlaybackState = mLastPlaybackState;
    }

    public TextView getTextViewTotalDuration() {
        return textViewTotalDuration;
    }

    public void setTextViewTotalDuration(TextView textViewTotalDuration) {
        this.textViewTotalDuration = textViewTotalDuration;
    }

    public TextView getTextViewCurrentDuration() {
        return textViewCurrentDuration;
    }

    public void setTextViewCurrentDuration(TextView textViewCurrentDuration) {
        this.textViewCurrentDuration = textViewCurrentDuration;
    }

    public SeekBar getSeekBarDuration() {
        return seekBarDuration;
    }

    public void setSeekBarDuration(SeekBar seekBarDuration) {
        this.seekBarDuration = seekBarDuration;
    }

    public SeekBar getSeekBarVolume() {
        return seekBarVolume;
    }

    public void setSeekBarVolume(SeekBar seekBarVolume) {
        this.seekBarVolume = seekBarVolume;
    }

    public MediaBrowserHelper getmMediaBrowserHelper() {
        return mMediaBrowserHelper;
    }

    public void setmMediaBrowserHelper(MediaBrowserHelper mediaBrowserHelper) {
        this.mMediaBrowserHelper = mediaBrowserHelper;
    }

    public interface OnUpdateProgressListener {
        void downloadNextMediaItem();

        void nextMediaItem();
    }
}
