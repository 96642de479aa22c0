/*
 * Plays chapter audio as a media browser service. onLoadChildren parses a chapter number out of
 * the requested parent id, sets the queue position and returns the chapter's media items to the
 * browser client. MediaSessionCallback turns transport commands into calls on a
 * MediaPlayerAdapter; audio plays only when the file is already on the device, and otherwise the
 * callback pauses and reports the custom STATE_DOWNLOAD with book and chapter extras.
 * MediaPlayerListener, given to the adapter, pushes reported states to the session and, through
 * ServiceManager, moves the service into or out of the foreground and refreshes its notification.
 */
package com.garlevex.spanishbible.music.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.music.player.contentcatalogs.MusicLibrary;
import com.garlevex.spanishbible.music.player.notifications.MediaNotificationManager;
import com.garlevex.spanishbible.music.player.players.MediaPlayerAdapter;
import com.garlevex.spanishbible.volley.VolleyInputStreamAudioRequest2;

import java.util.ArrayList;
import java.util.List;

public class MusicService extends MediaBrowserServiceCompat {

    private MediaSessionCompat mSession;
    private MediaNotificationManager mMediaNotificationManager;
    private PlayerAdapter mPlayback;
    /**
     * Metadata of the queue entry chosen by onPrepare. registerPendingIntent reads it to build the
     * notification's open-app intent, so it must be set before any notification is built.
     */
    public MediaMetadataCompat mPreparedMedia;
    private MediaSessionCallback mCallback;
    private boolean mServiceInStartedState;
    /**
     * Custom state number outside PlaybackStateCompat's own constants, used when the chapter's
     * audio file is not on the device yet.
     */
    public static final int STATE_DOWNLOAD = 100;
    // Custom playback states used when the queue has no next / previous item or is empty
    public static final int STATE_NEXT_ERROR = 1986;
    public static final int STATE_PREVIOUS_ERROR = 1988;
    public static final int STATE_NOTHING_TO_PLAY = 1000;
    /**
     * start, pause and skip updates all use this one id, so each update replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 412;
    /**
     * Set by onPlay; the skip notification updates check it to choose between a playing and a
     * paused look.
     */
    private String fileName;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "MusicService");

        mCallback = new MediaSessionCallback();
        mSession.setCallback(mCallback);
        // Declares that the session handles media buttons, transport controls and queue commands,
        // so controllers may send onAddQueueItem and onRemoveQueueItem.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // MediaBrowserServiceCompat needs the session token set in onCreate, before clients
        // connect.
        setSessionToken(mSession.getSessionToken());

        mMediaNotificationManager = new MediaNotificationManager(this);
        mPlayback = new MediaPlayerAdapter(this, new MediaPlayerListener());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Closing the app's task also stops this service, which then runs onDestroy.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        mMediaNotificationManager.onDestroy();
        mPlayback.stop();
        mSession.release();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid,
                                 Bundle rootHints) {
        return new BrowserRoot(MusicLibrary.getRoot(), null);
    }

    @Override
    public void onLoadChildren(final String parentMediaId,
                               final Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {

            // The parent id must hold "_" followed by a 1-based chapter number that ends at "#".
            // For example, in "abc_3#rest" the "_" is at 3 and the "#" at 5, so substring(4, 5)
            // gives "3" and the queue index becomes 2.
            int initIndex = parentMediaId.indexOf("_") + 1;
            int endIndex = parentMediaId.indexOf("#");
           String indexCh = parentMediaId.substring(initIndex, endIndex);
            mCallback.setmQueueIndex(Integer.valueOf(indexCh) - 1);
            // Empties the session playlist and the library's item cache, so items loaded for an
            // earlier parent id do not remain.
            mCallback.mPlaylist.clear();
            MusicLibrary.removeMediaItems();
            result.sendResult(MusicLibrary.getMediaItems(getApplicationContext(),parentMediaId));
        }catch(StringIndexOutOfBoundsException e){
            e.printStackTrace();
            result.sendResult(new ArrayList<>());
        }catch (Exception e){
            e.printStackTrace();
            result.sendResult(new ArrayList<>());
        }
    }

    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * Built by onAddQueueItem; each item's queue id is its description's hash code.
         */
        private final List<MediaSessionCompat.QueueItem> mPlaylist = new ArrayList<>();
        /**
         * -1 means no current item. onLoadChildren sets this through setmQueueIndex, apart from
         * what the playlist holds.
         */
        private int mQueueIndex = -1;
        /**
         * One-shot hint telling onPlay why it runs. The skip methods set it, onPlay sets
         * STATE_DOWNLOAD itself when the file is missing, and onPlay resets it to STATE_PLAYING at
         * the end.
         */
        private int action = PlaybackStateCompat.STATE_PLAYING;

        public void setmQueueIndex(int mQueueIndex){
            this.mQueueIndex = mQueueIndex;
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            mPlaylist.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            // The first item added makes index 0 current; later additions keep the existing index,
            // including one set by onLoadChildren.
            mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            // A queue item has no value equality: the item added for the same media id is removed.
            for (MediaSessionCompat.QueueItem item : mPlaylist) {
                if (TextUtils.equals(item.getDescription().getMediaId(), description.getMediaId())) {
                    mPlaylist.remove(item);
                    break;
                }
            }
            // Emptying the queue resets the index to -1; otherwise the index is kept as it was.
            mQueueIndex = (mPlaylist.isEmpty()) ? -1 : mQueueIndex;
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onPrepare() {
            // A negative index or an empty queue leaves nothing to prepare.
            if ((mQueueIndex < 0 || mPlaylist.isEmpty())) {
                // Nothing to play.
                return;
            }

            // Metadata comes from MusicLibrary by index, not from the queue item's description.
            mPreparedMedia = MusicLibrary.getMetadata(MusicService.this,mQueueIndex);

            mSession.setMetadata(mPreparedMedia);
            // The session is activated on the first prepare, so controllers start to see it.
            if (!mSession.isActive()) {
                mSession.setActive(true);
            }
        }

        @Override
        public void onPlay() {
            // Only an empty playlist blocks playing here; it is reported as STATE_NOTHING_TO_PLAY
            // with no extras.
            if (!isReadyToPlay()) {
                // Nothing to play.
                mPlayback.setNewState(STATE_NOTHING_TO_PLAY, true, null);
                return;
            }

            // After a skip mPreparedMedia is null, so this prepares the entry at the new index.
            if (mPreparedMedia == null) {
                onPrepare();
            }
            fileName = MusicLibrary.getMusicFilename(mPreparedMedia.getDescription().getMediaId());

            // The book title, chapter media id, chapter subtitle and action travel with the
            // reported state for the UI to read.
            final Bundle extras = new Bundle();
            extras.putString("bookTitle", mPreparedMedia.getDescription().getTitle().toString());
            extras.putString("chapterId", mPreparedMedia.getDescription().getMediaId().toString());
            extras.putString("chapterTitle", mPreparedMedia.getDescription().getSubtitle().toString());
            extras.putInt("action", action);
            boolean existOffline = VolleyInputStreamAudioRequest2.existAudioFile(fileName);
            if (existOffline) {
                mPlayback.playFromMedia(mPreparedMedia, fileName);
                // The metadata is rebuilt after playFromMedia so it includes the duration the
                // player now reports.
                MediaMetadataCompat metadataWithDuration =MusicLibrary.changeTime(MusicService.this, mQueueIndex,mPlayback.getDuration());
                mSession.setMetadata(metadataWithDuration);
            } else {
                // With no local file, the media is recorded as current but paused, and action
                // becomes STATE_DOWNLOAD, overriding any skip or error action.
                mPlayback.setCurrentMedia(mPreparedMedia);
                mPlayback.pause();
                action = STATE_DOWNLOAD;
            }

            // One state is reported according to action. For example, a skip past the last chapter
            // with its file on the device replays that chapter and reports STATE_NEXT_ERROR; with
            // the file missing it reports STATE_DOWNLOAD instead.
            if (action == STATE_DOWNLOAD) {
                mPlayback.setNewState(STATE_DOWNLOAD, true, extras);
            }
            if (action == STATE_NEXT_ERROR) {
                mPlayback.setNewState(STATE_NEXT_ERROR, true, extras);
            }
            if (action == STATE_PREVIOUS_ERROR) {
                mPlayback.setNewState(STATE_PREVIOUS_ERROR, true, extras);
            }
            if (action == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT) {
                mPlayback.setNewState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, true, extras);
            }
            if (action == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS) {
                mPlayback.setNewState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, true, extras);
            }
            // A file the player could not play keeps the error it reported.
            if (action == PlaybackStateCompat.STATE_PLAYING && mPlayback.isPlaying()) {
                mPlayback.setNewState(PlaybackStateCompat.STATE_PLAYING, true, extras);
            }

            // Reset so that a plain play command afterwards reports STATE_PLAYING.
            action = PlaybackStateCompat.STATE_PLAYING;
        }

        @Override
        public void onPause() {
            mPlayback.pause();
            mPlayback.setNewState(PlaybackStateCompat.STATE_PAUSED, true, null);
        }

        @Override
        public void onStop() {
            mPlayback.stop();
            mSession.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            action = PlaybackStateCompat.STATE_SKIPPING_TO_NEXT;
            // At the last index the index stays put, the action becomes STATE_NEXT_ERROR and the
            // same chapter is prepared again. Otherwise, for example, index 2 of 5 moves to 3, and
            // an index of -1 moves to 0.
            if(mQueueIndex == mPlaylist.size() - 1){
                action = STATE_NEXT_ERROR;
            }else
                mQueueIndex = ++mQueueIndex % mPlaylist.size();
            // Clearing this makes onPlay call onPrepare for the new index.
            mPreparedMedia = null;
            onPlay();
        }

        @Override
        public void onSkipToPrevious() {
            action = PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS;
            // At index 0 only the error action is set. An index of -1 takes the else branch and
            // moves to the last item, size - 1.
            if(mQueueIndex == 0){
                action = STATE_PREVIOUS_ERROR;
            }else
                mQueueIndex = mQueueIndex > 0 ? mQueueIndex - 1 : mPlaylist.size() - 1;
            mPreparedMedia = null;
            onPlay();
        }

        @Override
        public void onSeekTo(long position) {
            mPlayback.seekTo(position);
        }

        private boolean isReadyToPlay() {
            return (!mPlaylist.isEmpty());
        }

    }

    public class MediaPlayerListener extends PlaybackInfoListener {

        /**
         * Holds the foreground and notification steps run for each reported state.
         */
        private final ServiceManager mServiceManager = new ServiceManager();

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            // Report the state to the MediaSession.
            mSession.setPlaybackState(state);

            // Manage the started state of this service.
            switch (state.getState()) {
                // Playing moves the service to the foreground, paused keeps the notification but
                // leaves the foreground, and stopped leaves the started state. Download and skip
                // states only redraw the notification; any other state reaches just the session.
                case PlaybackStateCompat.STATE_PLAYING:
                    mServiceManager.moveServiceToStartedState(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    mServiceManager.updateNotificationForPause(state);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    mServiceManager.moveServiceOutOfStartedState(state);
                    break;
                case STATE_DOWNLOAD:
                    mServiceManager.updateNotificationForNext(state);
                    break;
                case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
                    mServiceManager.updateNotificationForPrevious(state);
                    break;
                case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                    mServiceManager.updateNotificationForNext(state);
                    break;
            }
        }

        class ServiceManager {

            private void moveServiceToStartedState(PlaybackStateCompat state) {
                Notification notification =
                        mMediaNotificationManager.getNotification(
                                mPlayback.getCurrentMedia(), state.getActions(), state.getState(), getSessionToken());

                // startForegroundService runs once per started period, guarded by
                // mServiceInStartedState. startForeground follows right away, as Android requires
                // after that call.
                if (!mServiceInStartedState) {
                    ContextCompat.startForegroundService(MusicService.this,
                            new Intent(MusicService.this, MusicService.class));
                    mServiceInStartedState = true;
                }
                registerPendingIntent(notification);
                startForeground(NOTIFICATION_ID, notification);
            }

            private void updateNotificationForPause(PlaybackStateCompat state) {
                // stopForeground(false) leaves the foreground but keeps the notification, which
                // notify then redraws in the paused state.
                stopForeground(false);
                Notification notification =
                        mMediaNotificationManager.getNotification(
                                mPlayback.getCurrentMedia(), state.getActions(), state.getState(), getSessionToken());
                registerPendingIntent(notification);
                mMediaNotificationManager.getNotificationManager().notify(NOTIFICATION_ID, notification);
            }

            /**
             * The icon state comes from whether the last fileName exists on the device, not from
             * the reported state; STATE_DOWNLOAD also takes this path.
             */
            private void updateNotificationForNext(PlaybackStateCompat state) {
                int newStateDownload;
                if (!VolleyInputStreamAudioRequest2.existAudioFile(fileName)) {
                    newStateDownload = PlaybackStateCompat.STATE_PAUSED;
                } else {
                    newStateDownload = PlaybackStateCompat.STATE_PLAYING;
                }

                Notification notification =
                        mMediaNotificationManager.getNotification(
                                mPlayback.getCurrentMedia(), state.getActions(), newStateDownload, getSessionToken());
                registerPendingIntent(notification);
                mMediaNotificationManager.getNotificationManager().notify(NOTIFICATION_ID, notification);
            }

            /**
             * Makes the same file-based choice as updateNotificationForNext, with the branches in
             * reverse order.
             */
            private void updateNotificationForPrevious(PlaybackStateCompat state) {
                int newStateDownload;
                boolean existAudio = VolleyInputStreamAudioRequest2.existAudioFile(fileName);
                if (existAudio) {
                    newStateDownload = PlaybackStateCompat.STATE_PLAYING;
                } else {
                    newStateDownload = PlaybackStateCompat.STATE_PAUSED;
                }

                Notification notification =
                        mMediaNotificationManager.getNotification(
                                mPlayback.getCurrentMedia(), state.getActions(), newStateDownload, getSessionToken());
                registerPendingIntent(notification);
                mMediaNotificationManager.getNotificationManager().notify(NOTIFICATION_ID, notification);
            }

            private void moveServiceOutOfStartedState(PlaybackStateCompat state) {
                // Removes the notification and ends the started state. Clearing the flag makes the
                // next play call startForegroundService again.
                stopForeground(true);
                stopSelf();
                mServiceInStartedState = false;
            }

            private void registerPendingIntent(Notification notification){
                // The chapter extra is filled from the description's subtitle, which onPlay uses
                // as the chapter title.
                String bookName = mPreparedMedia.getDescription().getTitle().toString();
                String chId = mPreparedMedia.getDescription().getSubtitle().toString();
                Intent intentstartapp = new Intent(getApplicationContext() ,EndLessTabHome.class);
                // SINGLE_TOP delivers the intent to an EndLessTabHome already on top through
                // onNewIntent instead of creating another one.
                intentstartapp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
                intentstartapp.putExtra(getResources().getString(R.string.book_name),bookName);
                intentstartapp.putExtra(getResources().getString(R.string.chapter_id), chId);
                intentstartapp.putExtra(getResources().getString(R.string.music_player_working), true);
                intentstartapp.setAction("com.garlevex.spanishbible.action.main");
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the new extras are
                // used. FLAG_IMMUTABLE states the mutability that recent Android versions require.
                notification.contentIntent = PendingIntent.getActivity(getApplicationContext() , 0,intentstartapp , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        }
    }
}
