package com.dorrerex.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's Facebook analytics wrapper (an outside analytics service): it writes
 * each event to the log.
 */
public class FacebookAnalytics {

    private static final String TAG = "FacebookAnalytics";
    private static FacebookAnalytics instance;

    public static synchronized FacebookAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookAnalytics();
        }
        return instance;
    }

    public void logEvent(String event) {
        Log.i(TAG, event);
    }
}
