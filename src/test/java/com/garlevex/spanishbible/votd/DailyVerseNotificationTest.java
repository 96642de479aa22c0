/*
 * Checks the verse of the day from start to end. Launching the app must schedule one repeating
 * alarm at 07:00 local time. Firing that alarm posts one notification with immutable pending
 * intents. The same firing saves today's date under EXCUTE_TODAY. The last intent of the
 * notification's content stack then opens VerseOfDayActivity, whose reference must match the
 * notification's title.
 */
package com.garlevex.spanishbible.votd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.VerseOfDayActivity;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.receiver.DailyAlarmBroadcastReceiver;
import com.garlevex.spanishbible.util.AlarmUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

/** The app sets the 07:00 alarm; the alarm posts the day's verse; its tap opens the verse of the day. */
public class DailyVerseNotificationTest extends VotdTestBase {

    @Test
    public void dailyAlarmPostsVerseThatOpensVerseOfDay() throws Exception {
        // Launching the app schedules the alarm; no other alarm may be scheduled.
        launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats every AlarmUtil.DAILY_TIME.
        assertEquals(AlarmUtil.DAILY_TIME, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        // The trigger time is read back in local time, to check the hour and minute.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        // The receiver posts the notification after the alarm fires, so the count is polled.
        alarms.fireAlarm(alarm);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        // Android 12+ refuses a pending intent without a mutability flag
        assertTrue(shadowOf(posted.contentIntent).isImmutable() && shadowOf(posted.deleteIntent).isImmutable());
        Intent[] stack = shadowOf(posted.contentIntent).getSavedIntents();
        // The content intent holds a stack of intents; the last one is the screen shown on top.
        Intent tap = stack[stack.length - 1];
        assertEquals(VerseOfDayActivity.class.getName(), tap.getComponent().getClassName());
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so on the fifteenth day of the third month the stored
        // text ends in "/2/15".
        assertEquals(now.get(Calendar.YEAR) + "/" + now.get(Calendar.MONTH) + "/" + now.get(Calendar.DAY_OF_MONTH),
                Preferences.getString(ctx, DailyAlarmBroadcastReceiver.EXCUTE_TODAY));

        // Starts the screen with the exact intent the tap would send.
        VerseOfDayActivity verseOfDay = Robolectric.buildActivity(VerseOfDayActivity.class, tap).setup().get();
        TextView reference = verseOfDay.findViewById(R.id.textViewBookChapter);
        waitFor(() -> reference != null && reference.getText().length() > 0);
        // The reference shown must match the notification's title.
        assertEquals(posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), reference.getText().toString());
    }
}
