package com.dorrerex.notification;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Logs notification actions under a label; tracking is a debug log only.
 */
public class NotificationTracker {

    private static final String TAG = "NOT_TRACKER";

    public static final String CREATED = "local_created";
    public static final String RECEIVED = "local_received";
    public static final String DISMISSED = "local_dismissed";
    public static final String OPENED = "local_opened";
    public static final String BLOCKED = "local_blocked";

    private Context mContext;

    /**
     * Main ctor with context
     *
     * @param context Activity Context
     */
    public NotificationTracker(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Generates the label which will be used in all track instances
     *
     * @param notificationId The notification id
     * @return The tracker label
     */
    public String getTrackerLabel(int notificationId) {
        // The label holds only the current date in the default locale, so every notification on
        // the same day shares one label regardless of notificationId.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return "Notification: " + simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Tracks an action
     *
     * @param action The action string
     * @param label  The label to track under
     */
    public void track(String action, String label) {
        // Written at debug level under the NOT_TRACKER tag.
        Log.d(TAG, "Action: " + action + " Label: " + label);
    }

}
