/*
 * Static helpers over the default SharedPreferences of the given context. Each read returns a
 * fixed default when the key is missing, and each write is applied asynchronously.
 */
package com.garlevex.spanishbible.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences (the store SettingsActivity and
 * DailyAlarmBroadcastReceiver use too).
 */
public class Preferences {

    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Missing keys read as false, "" and 0, so a caller can't tell an unset value from one saved
     * as that default.
     */
    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static int getInteger(Context context, String key) {
        return get(context).getInt(key, 0);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * straight after a save already sees the new value.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void saveInteger(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }
}
