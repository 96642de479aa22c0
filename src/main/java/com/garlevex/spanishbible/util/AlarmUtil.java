package com.garlevex.spanishbible.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garlevex.spanishbible.receiver.DailyAlarmBroadcastReceiver;

import java.util.Calendar;

public class AlarmUtil {

    // Receiver default state disabled
    public final static long DISABLE_RECEIVE = 0L;
    // Receiver default state enabled
    public final static long ENABLE_RECEIVE = 1L;
    // 24 hour daily time
    public final static long DAILY_TIME = 1000 * 60 * 60 * 24;
    // monthly time
    public final static long MONTHLY_TIME = DAILY_TIME * 30;



    /**
     * Any failure, including a missing alarm service, is swallowed and reported as false.
     */
    public static boolean createAlarm(Context context, Intent intent, Calendar initTime, long frequencyMillis) {
        boolean result = false;
        try {
            // add alarm
            AlarmManager amanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device. A start time already past
            // fires right away.
            amanager.setRepeating(AlarmManager.RTC_WAKEUP, initTime.getTimeInMillis(), frequencyMillis, getPendingIntent(context, intent));
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    public static PendingIntent getPendingIntent(Context context, Intent intent) {
        // Request code 0 and flags 0 let cancelAlarm match an alarm set with an equal intent,
        // since both overloads use the same code.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Same as the Calendar overload, with the start given as epoch milliseconds.
     */
    public static boolean createAlarm(Context context, Intent intent, long initTime, long frequencyMillis) {
        boolean result = false;
        try {
            // add alarm
            AlarmManager amanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            amanager.setRepeating(AlarmManager.RTC_WAKEUP, initTime, frequencyMillis, PendingIntent.getBroadcast(context, 0, intent, 0));
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Enables the given receiver component.
     *
     * @param context context of Application or Activity
     * @param receiver receiver component
     * @return true if the setting is saved correctly, false otherwise.
     */
    public static boolean addRebootAbility(Context context, ComponentName receiver) {
        boolean result = false;
        try {
            // DONT_KILL_APP keeps the running process alive when the component state changes.
            context.getPackageManager().setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Returns the enabled state of the given receiver component.
     *
     * @param context context of Application or Activity
     * @param receiver receiver component
     * @return the component enabled state, -1 if it could not be read.
     */
    public static int getComponentState(Context context, ComponentName receiver) {
        // -1 lies outside the PackageManager state constants, so callers can tell a failed read
        // apart.
        int result = -1;
        try {
            result = context.getPackageManager().getComponentEnabledSetting(receiver);
        } catch (Exception ex) {
        }
        return result;
    }

    public static Intent getDailyAlarmBroadcastReceiverIntent(Context context) {
        return new Intent(context, DailyAlarmBroadcastReceiver.class);
    }

    public static void cancelAlarm(Context context) {
        PendingIntent pi = getPendingIntent(context, getDailyAlarmBroadcastReceiverIntent(context));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
}
