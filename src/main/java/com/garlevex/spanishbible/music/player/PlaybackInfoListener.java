/*
 * Receives player state changes; handling completion is optional and does nothing by default.
 */
package com.garlevex.spanishbible.music.player;

import android.support.v4.media.session.PlaybackStateCompat;

public abstract class PlaybackInfoListener {
    public abstract void onPlaybackStateChange(PlaybackStateCompat state);
    public void onPlaybackCompleted() {}
}
