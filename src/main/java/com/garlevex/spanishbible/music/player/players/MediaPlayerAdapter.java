package com.garlevex.spanishbible.music.player.players;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.garlevex.spanishbible.music.player.PlaybackInfoListener;
import com.garlevex.spanishbible.music.player.PlayerAdapter;

import java.io.File;

/**
 * MediaPlayer based implementation of the playback logic.
 */
public final class MediaPlayerAdapter extends PlayerAdapter {

    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    private String mFilename;
    private PlaybackInfoListener mPlaybackInfoListener;
    private MediaMetadataCompat mCurrentMedia;
    private int mState;
    private boolean mCurrentMediaPlayedToCompletion;

    // Work-around for a MediaPlayer bug related to the behavior of MediaPlayer.seekTo()
    // while not playing.
    private int mSeekWhileNotPlaying = -1;

    public MediaPlayerAdapter(Context context, PlaybackInfoListener listener) {
        super(context);
        // The application context is kept so the adapter does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mPlaybackInfoListener = listener;
    }

    /**
     * Creates a player only when none exists. After release() sets it to null, the next call
     * builds a fresh one with the completion listener attached.
     */
    private void initializeMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setVolume(100, 100);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The listener hears about completion before the PAUSED state is published.
                    mPlaybackInfoListener.onPlaybackCompleted();
                    // Set the state to "paused" because it most closely matches the state
                    // in MediaPlayer with regards to available state transitions compared
                    // to "stop".
                    // Paused allows: seekTo(), start(), pause(), stop()
                    // Stop allows: stop()
                    setNewState(PlaybackStateCompat.STATE_PAUSED, true, null);
                }
            });
        }
    }

    @Override
    public void playFromMedia(MediaMetadataCompat metadata, String filepath) {
        mCurrentMedia = metadata;
        playFile(filepath);
    }

    @Override
    public void setCurrentMedia(MediaMetadataCompat memadata) {
        mCurrentMedia = memadata;
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return mCurrentMedia;
    }

    /**
     * Resumes the current player when the same file is requested again, otherwise releases it
     * and prepares a new {@link MediaPlayer} for the given file.
     */
    private void playFile(String filePath) {
        // A null mFilename forces a load. filePath itself must not be null, or equals() throws.
        boolean mediaChanged = (mFilename == null || !filePath.equals(mFilename));
        // Any STOPPED state sets this flag. onStop released the player, so even the same path has
        // to be loaded again.
        if (mCurrentMediaPlayedToCompletion) {
            // Last audio file was played to completion, the resourceId hasn't changed, but the
            // player was released, so force a reload of the media file for playback.
            mediaChanged = true;
            mCurrentMediaPlayedToCompletion = false;
        }
        if (!mediaChanged) {
            if (!isPlaying()) {
                play();
            }
            return;
        } else {
            // The old player is released before a new one takes the data source. A MediaPlayer
            // that already has a source cannot take another one without a reset.
            release();
        }

        mFilename = filePath;

        initializeMediaPlayer();
        // A failure releases the player, reports STATE_ERROR and starts nothing. removeCorruptedFile
        // may delete the file, and the cleared name makes the next request load it again.
        try {
            mMediaPlayer.setDataSource(mContext, Uri.parse(mFilename));
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            removeCorruptedFile();
            release();
            mFilename = null;
            setNewState(PlaybackStateCompat.STATE_ERROR, true, null);
            return;
        }
        play();
    }

    /**
     * Deletes the file only when it is smaller than 1024 bytes. For example, 1023 bytes gives 0 KB
     * and the file is deleted, while 1024 bytes gives 1 KB and it is kept. A missing file has
     * length 0.
     */
    private void removeCorruptedFile() {
        File file = new File(mFilename);
        long bytes = file.length();
        long kilobytes = (bytes / 1024);
        if (kilobytes == 0) {
            file.delete();
        }

    }

    /**
     * The state is published before release(), so the reported position still comes from the live
     * player instead of 0.
     */
    @Override
    public void onStop() {
        // Regardless of whether or not the MediaPlayer has been created / started, the state must
        // be updated.
        setNewState(PlaybackStateCompat.STATE_STOPPED, true, null);
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    protected void onPlay(boolean isPaused) {
        // Does nothing without a player, and avoids calling start() again while already playing.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onNext() {
        setNewState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, true, null);
    }

    @Override
    protected void onPrevious() {
        setNewState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, true, null);
    }

    @Override
    protected void onPause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void setNewState(int newPlayerState, boolean update, Bundle bundle) {
        mState = newPlayerState;

        // Whether playback goes to completion, or whether it is stopped, the
        // mCurrentMediaPlayedToCompletion is set to true.
        if (mState == PlaybackStateCompat.STATE_STOPPED) {
            mCurrentMediaPlayedToCompletion = true;
        }

        // Work around for MediaPlayer.getCurrentPosition() when it changes while not playing.
        final int reportPosition;
        // A position saved by seekTo while paused is reported instead of the player's own
        // position. It is cleared by the first PLAYING state.
        if (mSeekWhileNotPlaying >= 0) {
            reportPosition = mSeekWhileNotPlaying;

            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                mSeekWhileNotPlaying = -1;
            }
        } else {
            reportPosition = mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
        }

        final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getAvailableActions());
        if (bundle != null)
            stateBuilder.setExtras(bundle);

        // The normal speed and elapsedRealtime timestamp let clients extrapolate the position from
        // this report.
        stateBuilder.setState(mState,
                reportPosition,
                1.0f,
                SystemClock.elapsedRealtime());
        mPlaybackInfoListener.onPlaybackStateChange(stateBuilder.build());
    }

    /**
     * Set the current capabilities available on this session. Note: If a capability is not
     * listed in the bitmask of capabilities then the MediaSession will not handle it. For
     * example, if you don't want ACTION_STOP to be handled by the MediaSession, then don't
     * included it in the bitmask that's returned.
     */
    private long getAvailableActions() {
        long actions =
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        // The action set depends on mState, so it must be set before getAvailableActions runs.
        switch (mState) {
            case PlaybackStateCompat.STATE_STOPPED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                actions |= PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP;
                break;
            default:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE;
                break;
        }
        return actions;
    }

    @Override
    public void seekTo(long position) {
        // Does nothing without a player. Otherwise it reports PLAYING or, while the player stays
        // paused, PAUSED with the saved position.
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mSeekWhileNotPlaying = (int) position;
            }
            mMediaPlayer.seekTo((int) position);
            // Report the changed position to clients.
            setNewState(mMediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING
                    : PlaybackStateCompat.STATE_PAUSED, true, null);
        }
    }

    @Override
    public void setVolume(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    protected Long getDuration() {
        // Returns 0 when no player exists. The position and duration are in milliseconds.
        if (mMediaPlayer != null)
            return (long) mMediaPlayer.getDuration();
        return 0L;
    }

}
