/*
 * Turns the current metadata and playback state into a media-style notification for MusicService
 * and cancels it on destroy. getNotification creates the low-importance channel on Android O and
 * later when it is missing, then builds a notification with three media-button actions: previous,
 * play or pause, and next. The middle action depends only on whether the state equals
 * STATE_PLAYING; any other state, buffering included, shows play. Swiping the notification away
 * sends ACTION_STOP through the same media-button route.
 */
package com.garlevex.spanishbible.music.player.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.music.player.MusicService;

/**
 * Builds the media-style notification of MusicService: previous, play or pause, next.
 */
public class MediaNotificationManager {

    /**
     * Used both to create the channel and for every notification; on O and later, notifications
     * posted under an id whose channel doesn't exist are not shown.
     */
    private static final String CHANNEL_ID = "com.garlevex.spanishbible.music.channel";
    // The id MusicService posts the player notification under.
    private static final int NOTIFICATION_ID = 412;

    /**
     * Serves as the context for strings, the channel and every pending intent.
     */
    private final MusicService mService;
    private final NotificationManager mNotificationManager;

    public MediaNotificationManager(MusicService service) {
        mService = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void onDestroy() {
        // Removes only the player notification, by its id.
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public Notification getNotification(MediaMetadataCompat metadata, long actions, int state, MediaSessionCompat.Token token) {
        // Equality, not a range: paused, stopped, buffering and error all count as not playing.
        boolean isPlaying = state == PlaybackStateCompat.STATE_PLAYING;
        MediaDescriptionCompat description = metadata.getDescription();
        // The lookup avoids recreating the channel on every rebuild; below O channels don't exist
        // and NotificationCompat ignores the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mService.getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // setShowActionsInCompactView(0, 1, 2) refers to the order of the addAction calls below: 0
        // previous, 1 play or pause, 2 next.
        return new NotificationCompat.Builder(mService, CHANNEL_ID)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(token)
                        .setShowActionsInCompactView(0, 1, 2))
                .setSmallIcon(R.drawable.play_icon)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(description.getIconBitmap())
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_STOP))
                .addAction(action(android.R.drawable.ic_media_previous, R.string.audio_previous, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
                .addAction(isPlaying ? action(android.R.drawable.ic_media_pause, R.string.audio_pause, PlaybackStateCompat.ACTION_PAUSE)
                        : action(android.R.drawable.ic_media_play, R.string.audio_play, PlaybackStateCompat.ACTION_PLAY))
                .addAction(action(android.R.drawable.ic_media_next, R.string.audio_next, PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
                .build();
    }

    /**
     * Builds a button whose pending intent, from MediaButtonReceiver, carries the media key for
     * the given PlaybackStateCompat action to the session.
     */
    private NotificationCompat.Action action(int icon, int title, long action) {
        return new NotificationCompat.Action(icon, mService.getString(title),
                MediaButtonReceiver.buildMediaButtonPendingIntent(mService, action));
    }
}
