/*
 * Builds and posts one local Android notification from values gathered through chained setters,
 * and logs its lifecycle through NotificationTracker. Callers configure an instance and then call
 * sendNotification, which fills a missing title, text and channel from string resources, creates
 * the channel on Android O and later, and posts under an id from NotificationUtil. Taps and
 * dismissals are wrapped as broadcasts to NotificationOpenReceiver and
 * NotificationDismissedReceiver, carrying the id and tracker label. A small icon and a result
 * intent must be set before sending, or sendNotification throws.
 */
package com.dorrerex.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Holds mutable state: each setter writes a field, and sendNotification writes its fallback values
 * back into those same fields, so a reused instance keeps defaults it received on an earlier send.
 */
public class Notification {

    /**
     * Same numeric values as the platform NotificationManager importance constants, so mImportance
     * can be handed straight to NotificationChannel.
     */
    public static final int NOT_IMPORTANCE_NONE = 0;
    public static final int NOT_IMPORTANCE_MIN = 1;
    public static final int NOT_IMPORTANCE_LOW = 2;
    public static final int NOT_IMPORTANCE_DEFAULT = 3;
    public static final int NOT_IMPORTANCE_HIGH = 4;
    public static final int NOT_IMPORTANCE_MAX = 5;

    private Context mContext;
    private Intent mResultIntent;

    private CharSequence mContentTitle;
    private CharSequence mContentText;
    private String mChannelId;
    private String mChannelName;
    private String mChannelDescription;
    private boolean mAutoCancel = false;
    private int mImportance = NOT_IMPORTANCE_DEFAULT;
    /**
     * 0 means unset: sendNotification throws if this is still 0, and a 0 large icon falls back to
     * this one.
     */
    private int mSmallIcon = 0;
    private int mLargeIcon = 0;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Style mStyle;
    private CharSequence mTicker;
    /**
     * Inits the Notification and sets the context
     *
     * @param context Any type of context at all
     */
    public Notification(Context context) {
        // Keeping the application context means an Activity passed in is not held by this object.
        mContext = context.getApplicationContext();
        init();
    }

    /**
     * Inits the Notification and sets the context and default intent which is required
     *
     * @param context      Activity Context
     * @param resultIntent The intent to send data in when the user opens the notification
     * @throws NullPointerException If the resultIntent is null
     */
    public Notification(Context context, Intent resultIntent)
            throws NullPointerException {
        mContext = context.getApplicationContext();
        init();
        // Same non-null rule as setResultIntent; the one-argument constructor leaves the intent
        // unset, so setResultIntent must be called before sending.
        if (resultIntent == null)
            throw new NullPointerException("Result intent can not be null");
        else
            mResultIntent = resultIntent;
    }

    /**
     * Sets the result intent, which can not be null
     *
     * @param resultIntent The intent
     * @return The current instance of the object
     * @throws NullPointerException Intent can not be null
     */
    public Notification setResultIntent(Intent resultIntent)
            throws NullPointerException {
        if (resultIntent == null)
            throw new NullPointerException("Result intent can not be null");
        else
            mResultIntent = resultIntent;
        return this;
    }

    /**
     * Inits the Notification
     */
    private void init() {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates the intent that launches when notification is dismissed
     *
     * @param ctx            Any type of app context
     * @param notificationId Notification id
     * @param tracker_label  Analytics tracker label
     * @return A pending intent
     */
    private PendingIntent createOnDismissedIntent(Context ctx, int notificationId, String tracker_label) {
        Intent intent = new Intent(ctx, NotificationDismissedReceiver.class);
        intent.putExtra("dorrerex.not.notificationId", notificationId);
        intent.putExtra("dorrerex.not.tracker_label", tracker_label);
        // The notification id doubles as the request code because extras are not part of intent
        // matching; with one shared code, two notifications would get the same PendingIntent
        // carrying the first one's extras. FLAG_IMMUTABLE keeps the extras from being changed by
        // whoever fires it.
        return PendingIntent.getBroadcast(ctx.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates the intent that launches when notification is opened
     *
     * @param ctx            Activity Context
     * @param notificationId Notification id
     * @param tracker_label  Analytics tracker label
     * @param resultIntent   The intent to launch when the notification is opened
     * @return A pending intent
     */
    private PendingIntent createOnPendingIntent(Context ctx, int notificationId, String tracker_label, Intent resultIntent) {
        Intent intent = new Intent(ctx, NotificationOpenReceiver.class);
        intent.putExtra("dorrerex.not.notificationId", notificationId);
        // The result intent is flattened to an intent: scheme URI string so it can travel as a
        // plain string extra.
        intent.putExtra("dorrerex.not.intent", resultIntent.toUri(Intent.URI_INTENT_SCHEME));
        intent.putExtra("dorrerex.not.tracker_label", tracker_label);
        return PendingIntent.getBroadcast(ctx.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Null or empty titles are ignored and keep the previous value, so passing "" cannot clear a
     * title set earlier.
     */
    public Notification setContentTitle(CharSequence contentTitle) {
        if (contentTitle != null && contentTitle.length() > 0)
            mContentTitle = contentTitle;
        return this;
    }

    public Notification setContentText(CharSequence contentText) {
        if (contentText != null && contentText.length() > 0)
            mContentText = contentText;
        return this;
    }

    public Notification setChannelId(String channelId) {
        if (channelId != null && !channelId.isEmpty())
            mChannelId = channelId;
        return this;
    }

    public Notification setChannelName(String channelName) {
        if (channelName != null && !channelName.isEmpty())
            mChannelName = channelName;
        return this;
    }

    /**
     * Unlike the other text setters, this stores null or empty as given; sendNotification then
     * skips the ticker.
     */
    public Notification setTicker(CharSequence ticker) {
        mTicker = ticker;
        return this;
    }

    public Notification setChannelDescription(String channelDescription) {
        if (channelDescription != null && !channelDescription.isEmpty())
            mChannelDescription = channelDescription;
        return this;
    }

    public Notification setImportance(int importance) {
        mImportance = importance;
        return this;
    }

    public Notification setSmallIcon(int drawableId) {
        mSmallIcon = drawableId;
        return this;
    }

    public Notification setLargeIcon(int drawableId) {
        mLargeIcon = drawableId;
        return this;
    }

    public Notification setAutoCancel(boolean autoCancel) {
        mAutoCancel = autoCancel;
        return this;
    }

    public Notification setStyle(NotificationCompat.Style style) {
        mStyle = style;
        return this;
    }

    /**
     * The main method that creates and sends the notification to the device
     */
    public void sendNotification(@Nullable PendingIntent pendingIntent) {

        // CREATED is logged before the enabled check, so a blocked send logs CREATED then BLOCKED
        // and posts nothing.
        NotificationTracker tracker = new NotificationTracker(mContext);
        int notificationId = NotificationUtil.getNotificatiopnId();
        // One label is computed per send and passed to every track call and into both broadcast
        // intents.
        String tracker_label = tracker.getTrackerLabel(notificationId);
        tracker.track(NotificationTracker.CREATED, tracker_label);
        NotificationManagerCompat compat = NotificationManagerCompat.from(mContext);
        NotificationCompat.Builder builder;

        // With notifications turned off for the app, nothing is built and no exception is thrown,
        // even if required fields are missing.
        if (!compat.areNotificationsEnabled()) {
            tracker.track(NotificationTracker.BLOCKED, tracker_label);
        } else {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                if (mChannelId == null || mChannelId.isEmpty())
                    mChannelId = mContext.getString(R.string.notification_channel_default_id);

                if (mChannelName == null || mChannelName.isEmpty())
                    mChannelName = mContext.getString(R.string.notification_channel_default_name);

                if (mChannelDescription == null || mChannelDescription.isEmpty())
                    mChannelDescription = mContext.getString(R.string.notification_channel_default_desc);

                // Recreating a channel whose id already exists only updates its name and
                // description; importance, lights and vibration keep the values from its first
                // creation.
                NotificationChannel channel = new NotificationChannel(mChannelId, mChannelName, mImportance);
                channel.setDescription(mChannelDescription);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(channel);
            }

            if (mContentTitle == null || mContentTitle.length() <= 0)
                mContentTitle = mContext.getString(R.string.notification_default_title);

            if (mContentText == null || mContentTitle.length() <= 0)
                mContentText = mContext.getString(R.string.notification_default_text);

            long when = System.currentTimeMillis();

            // Checked only after the channel was created and CREATED logged, so a missing icon
            // ends the send here.
            if (mSmallIcon == 0)
                throw new NullPointerException("Small icon can not be null");

            if (mLargeIcon == 0)
                mLargeIcon = mSmallIcon;

            // decodeResource returns null for resources it cannot decode as a bitmap, such as
            // vector drawables, and the notification then shows no large icon.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mLargeIcon);

            // Required even when the caller passes its own PendingIntent, though it is only used
            // when pendingIntent is null.
            if (mResultIntent == null)
                throw new NullPointerException("Result intent can not be null");


            // The delete intent is always the tracking broadcast, whichever content intent is
            // chosen below.
            builder = new NotificationCompat.Builder(mContext, mChannelId)
                    .setSmallIcon(mSmallIcon)
                    .setLargeIcon(bitmap)
                    .setContentTitle(mContentTitle)
                    .setContentText(mContentText)
                    .setWhen(when)
                    .setDeleteIntent(createOnDismissedIntent(mContext, notificationId, tracker_label))
                    .setAutoCancel(mAutoCancel);
            // A caller-supplied PendingIntent replaces the tracking broadcast for taps, so opening
            // then bypasses NotificationOpenReceiver.
            if (pendingIntent == null)
                builder.setContentIntent(createOnPendingIntent(mContext, notificationId, tracker_label, mResultIntent));
            else
                builder.setContentIntent(pendingIntent);

            if (mTicker != null && mTicker.length() > 0)
                builder.setTicker(mTicker);

            if (mStyle != null)
                builder.setStyle(mStyle);


            // Posting under an id that is already showing replaces that notification rather than
            // adding another.
            mNotificationManager.notify(notificationId, builder.build());

            tracker.track(NotificationTracker.RECEIVED, tracker_label);
        }
    }


}
