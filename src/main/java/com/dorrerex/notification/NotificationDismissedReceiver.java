/*
 * Receives the broadcast sent when a notification is dismissed and records a DISMISSED event under
 * the label carried in the intent's tracker-label extra.
 */
package com.dorrerex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tracks a dismissed notification.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationTracker(context).track(NotificationTracker.DISMISSED, intent.getStringExtra("dorrerex.not.tracker_label"));
    }
}
