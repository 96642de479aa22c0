package com.dorrerex.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's BlueConic tracker (an outside analytics service): it writes each page
 * view to the log.
 */
public class BlueConicTracker {

    private static final String TAG = "BlueConicTracker";
    private static BlueConicTracker instance;

    public static synchronized BlueConicTracker getInstance(Context context) {
        if (instance == null) {
            instance = new BlueConicTracker();
        }
        return instance;
    }

    public void logPageView(String page) {
        Log.i(TAG, page);
    }
}
