/*
 * Handles a tapped notification by first recording an OPENED event under the intent's label. It
 * then rebuilds the target intent from the URI string in a second extra and starts it as an
 * activity.
 */
package com.dorrerex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URISyntaxException;

/**
 * Tracks an opened notification and starts the intent it carries.
 */
public class NotificationOpenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationTracker(context).track(NotificationTracker.OPENED, intent.getStringExtra("dorrerex.not.tracker_label"));
        try {
            Intent resultIntent = Intent.parseUri(intent.getStringExtra("dorrerex.not.intent"), Intent.URI_INTENT_SCHEME);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(resultIntent);
        } catch (URISyntaxException e) {
            // A malformed URI is only logged, and the open has already been tracked because
            // tracking runs first.
            Log.e("NotificationOpen", "Bad intent", e);
        }
    }
}
