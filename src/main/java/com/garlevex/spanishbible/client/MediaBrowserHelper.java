/*
 * Manages the connection of a MediaBrowserCompat to one media browser service. onStart creates and
 * connects the browser once. On a successful connection, the controller is built from the session
 * token, the internal controller callback is registered, the onConnected hook runs and, if a media
 * id is set, its children are subscribed to. Metadata and playback-state changes reach the
 * registered callbacks through that single internal callback, and loaded children reach the
 * onChildrenLoaded hook. onStop drops the controller and disconnects, so the next onStart connects
 * anew.
 */
package com.garlevex.spanishbible.client;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to a MediaBrowserServiceCompat, builds the MediaControllerCompat of its session, hands
 * controller callbacks to the registered callbacks and, once connected, subscribes to the media id
 * given (none when it is empty).
 */
public class MediaBrowserHelper {

    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;
    /**
     * Callbacks from registerCallback; nothing here removes them, so they keep receiving events
     * after onStop and the next connection.
     */
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();
    private final MediaBrowserConnectionCallback mMediaBrowserConnectionCallback = new MediaBrowserConnectionCallback();
    private final MediaControllerCallback mMediaControllerCallback = new MediaControllerCallback();
    private final MediaBrowserSubscriptionCallback mMediaBrowserSubscriptionCallback = new MediaBrowserSubscriptionCallback();

    private MediaBrowserCompat mMediaBrowser;
    private String mMediaId;
    /**
     * Null until connected and again after onStop; getMediaController throws rather than return
     * null.
     */
    public MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context, String mediaId, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mMediaId = mediaId;
        mMediaBrowserServiceClass = serviceClass;
    }

    public void onStart() {
        // With a browser already present, a repeated onStart without an onStop does nothing.
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext, new ComponentName(mContext, mMediaBrowserServiceClass),
                    mMediaBrowserConnectionCallback, null);
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        // The callback is unregistered before disconnecting so that this controller stops
        // forwarding events to the registered callbacks.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mMediaControllerCallback);
            mMediaController = null;
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
            mMediaBrowser = null;
        }
    }

    /**
     * Needs an existing browser: before onStart or after onStop mMediaBrowser is null and this
     * call throws. The id is remembered for unsubscribe and for the subscription on the next
     * connection.
     */
    public void subscribe(String mediaId) {
        mMediaId = mediaId;
        mMediaBrowser.subscribe(mediaId, mMediaBrowserSubscriptionCallback);
    }

    public void unsubscribe() {
        // Unsubscribes the id last given to subscribe or to the constructor.
        mMediaBrowser.unsubscribe(mMediaId);
    }

    /**
     * Called once the controller exists, before the subscription.
     */
    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    @NonNull
    public MediaControllerCompat getMediaController() {
        if (mMediaController == null) {
            throw new IllegalStateException("MediaController is null!");
        }
        return mMediaController;
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        return getMediaController().getTransportControls();
    }

    /**
     * Null callbacks are ignored, while a callback added twice is kept twice and called once per
     * registration.
     */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback != null) {
            mCallbackList.add(callback);
        }
    }

    private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            // The session token exists only once the connection is made, which is why the
            // controller is built here and not in onStart.
            mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            mMediaController.registerCallback(mMediaControllerCallback);
            MediaBrowserHelper.this.onConnected(mMediaController);
            // A null or empty id means the helper connects without subscribing.
            if (mMediaId != null && !mMediaId.isEmpty()) {
                subscribe(mMediaId);
            }
        }
    }

    private class MediaBrowserSubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    }

    private class MediaControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onPlaybackStateChanged(state);
            }
        }
    }
}
