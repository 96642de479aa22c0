/*
 * Wraps audio-focus and headphone-unplug handling around the playback hooks that subclasses
 * implement. play() requests focus and only when granted registers the noisy receiver and calls
 * onPlay; pause() drops the receiver, and stop() also abandons focus. Focus loss and the
 * becoming-noisy broadcast both go through pauseFromSystem, which pauses and then reports
 * STATE_PAUSED through setNewState. The registered flag keeps receiver registration paired, so
 * repeated play or pause calls never register twice or unregister a receiver that isn't
 * registered.
 */
package com.garlevex.spanishbible.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Base of the players: holds audio focus and listens for "becoming noisy" (headphones unplugged)
 * while playing; losing either pauses the player.
 */
public abstract class PlayerAdapter {

    /**
     * Static because the filter is identical for every instance.
     */
    private static final IntentFilter AUDIO_NOISY_INTENT_FILTER =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    private final Context mApplicationContext;
    private final AudioManager mAudioManager;
    private boolean mAudioNoisyReceiverRegistered = false;

    private final BroadcastReceiver mAudioNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pauseFromSystem();
        }
    };

    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = focusChange -> {
        // Only permanent and transient loss pause; a request to duck is ignored, so playback goes
        // on.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pauseFromSystem();
        }
    };

    public PlayerAdapter(Context context) {
        // The application context is kept so the receiver registration and the system service are
        // not tied to an activity's lifetime.
        mApplicationContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public abstract void playFromMedia(MediaMetadataCompat metadata, String filepath);

    public abstract void setCurrentMedia(MediaMetadataCompat metadata);

    public abstract MediaMetadataCompat getCurrentMedia();

    public abstract boolean isPlaying();

    public abstract void setNewState(int newPlayerState, boolean update, Bundle bundle);

    public abstract void seekTo(long position);

    public abstract void setVolume(float volume);

    protected abstract Long getDuration();

    protected abstract void onPlay(boolean isPaused);

    protected abstract void onNext();

    protected abstract void onPrevious();

    protected abstract void onPause();

    protected abstract void onStop();

    public void play() {
        // When focus is denied nothing happens at all: no receiver, no onPlay, no state change.
        if (mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            registerAudioNoisyReceiver();
            // The flag is the inverse of isPlaying before the hook runs, e.g. false when playback
            // is already running.
            onPlay(!isPlaying());
        }
    }

    public void pause() {
        // Focus is kept on pause, so the focus listener can still fire later; pauseFromSystem's
        // isPlaying check then makes it do nothing.
        unregisterAudioNoisyReceiver();
        onPause();
    }

    public void stop() {
        mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        unregisterAudioNoisyReceiver();
        onStop();
    }

    private void pauseFromSystem() {
        // This check keeps a focus loss or unplug while already paused from pausing again and
        // sending a duplicate state.
        if (isPlaying()) {
            pause();
            // The true flag and null bundle are passed straight to the subclass's setNewState.
            setNewState(PlaybackStateCompat.STATE_PAUSED, true, null);
        }
    }

    private void registerAudioNoisyReceiver() {
        if (!mAudioNoisyReceiverRegistered) {
            mApplicationContext.registerReceiver(mAudioNoisyReceiver, AUDIO_NOISY_INTENT_FILTER);
            mAudioNoisyReceiverRegistered = true;
        }
    }

    private void unregisterAudioNoisyReceiver() {
        if (mAudioNoisyReceiverRegistered) {
            mApplicationContext.unregisterReceiver(mAudioNoisyReceiver);
            mAudioNoisyReceiverRegistered = false;
        }
    }
}
