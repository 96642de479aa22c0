/*
 * Shows a daily notification with the verse of the day when the broadcast arrives. onReceive
 * stores the context and creates both repositories, then createNotification starts
 * SearchBookAndChapter, which finds or stores today's VerseOfTheDay in the background. Its
 * onPostExecute sets the shared title field and starts WriteNotificationTask, which loads the
 * verse text, posts the notification through sendNotification and records the date with
 * writeDateNoti. The two tasks run one after the other, so title is set before the second task
 * reads it. getInitTime builds a calendar for today at a given hour and minute.
 */
package com.garlevex.spanishbible.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.core.app.TaskStackBuilder;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.VerseOfDayActivity;
import com.garlevex.spanishbible.persistence.model.Verse;
import com.garlevex.spanishbible.persistence.model.VerseOfTheDay;
import com.garlevex.spanishbible.persistence.repository.VerseOfTheDayRepository;
import com.garlevex.spanishbible.persistence.repository.VerseRepository;
import com.garlevex.spanishbible.util.Utils;
import com.dorrerex.notification.Notification;

import java.util.Calendar;
import java.util.List;

/**
 * Daily notification with the verse of the day.
 */
public class DailyAlarmBroadcastReceiver extends BroadcastReceiver {

    public static final int HOUR = 7;
    public static final int MINUTE = 0;
    /**
     * Preference key under which writeDateNoti stores the date of the last posted notification.
     */
    public static final String EXCUTE_TODAY = "RUN_TODAY";
    public static final String REGISTER = "REGISTER";
    private VerseRepository verseRepository;
    private VerseOfTheDayRepository verseOfTheDayRepository;
    /**
     * Set in onReceive and read by both background tasks; title is written by SearchBookAndChapter
     * and read by WriteNotificationTask.
     */
    private Context context;
    private String title;

    @Override
    public void onReceive(Context context, Intent intent) {
        // These fields must be set before createNotification, because the tasks it starts read
        // them from background threads.
        this.context = context;
        verseRepository = new VerseRepository(context);
        verseOfTheDayRepository = new VerseOfTheDayRepository(context);
        createNotification();
    }

    private void createNotification() {
        int indexVerseOfTheDay;
        // The random index is drawn on every broadcast but is only used when no verse is stored
        // for today.
        indexVerseOfTheDay = Utils.generateRandom(366, 0);
        SearchBookAndChapter searchBookAndChapter = new SearchBookAndChapter();
        searchBookAndChapter.execute(indexVerseOfTheDay);
    }

    private void sendNotification(String title, String text, Context context) {
        String key = context.getResources().getString(R.string.isNotificationEntry);
        Intent resultIntent = new Intent(context, VerseOfDayActivity.class);
        // Marks the launch intent with a true boolean extra under the key held in
        // R.string.isNotificationEntry.
        resultIntent.putExtra(key, true);

        // The task stack places VerseOfDayActivity's declared parent activities beneath it, so
        // Back from the notification leads through them instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(VerseOfDayActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse the same pending intent
        // and replace its extras, and FLAG_IMMUTABLE stops other apps from changing it.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification(context, resultIntent)
                .setChannelId(context.getString(R.string.notification_channel_id_1))
                .setChannelName(context.getString(R.string.notification_channel_name_1))
                .setChannelDescription(context.getString(R.string.notification_channel_desc_1))
                .setImportance(NotificationManager.IMPORTANCE_HIGH)
                .setSmallIcon(R.drawable.reina_valera_small_icon)
                .setLargeIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);

        notification.sendNotification(resultPendingIntent);
    }

    /**
     * Returns today's date set to hour and minute, keeping the current seconds and milliseconds.
     * If that time has already passed, the result is in the past: getInitTime(7, 0) called at 9:30
     * gives 7:00 this morning.
     */
    public static Calendar getInitTime(int hour, int minute) {
        Calendar initTime = Calendar.getInstance();
        initTime.setTimeInMillis(System.currentTimeMillis());
        initTime.set(Calendar.HOUR_OF_DAY, hour);
        initTime.set(Calendar.MINUTE, minute);
        return initTime;
    }

    private class SearchBookAndChapter extends AsyncTask<Integer, Void, VerseOfTheDay> {
        @Override
        protected VerseOfTheDay doInBackground(Integer... params) {
            // Month is zero-based, as Calendar.MONTH returns it. The same year, month and day are
            // used both for the lookup and for the saved record.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            VerseOfTheDay verseOfTheDay = verseOfTheDayRepository.getVerseOfTheDayByDate(year, month, day);
            // A record already saved for today is returned as is, so a second broadcast on the
            // same day shows the same verse. Otherwise the entry at the random index from
            // loadVerseOfDays is stamped with today's date and saved.
            if (verseOfTheDay == null) {
                VerseOfTheDay[] list = Utils.loadVerseOfDays(context);
                verseOfTheDay = list[params[0]];
                verseOfTheDay.setYear(year);
                verseOfTheDay.setMonth(month);
                verseOfTheDay.setDay(day);
                //Save the last verse of day
                verseOfTheDayRepository.saveVerseOfTheDay(verseOfTheDay);
            }
            return verseOfTheDay;
        }

        @Override
        protected void onPostExecute(VerseOfTheDay verseOfTheDay) {
            // An end verse of "nil" marks a single verse. Book Juan, chapter 3 and start 16 give
            // "Juan 3:16", while an end of 17 gives "Juan 3:16-17".
            if (verseOfTheDay.getEndVerse().equalsIgnoreCase("nil")) {
                title = verseOfTheDay.getBook() + " " + verseOfTheDay.getChapter() + ":" + verseOfTheDay.getStartVerse();
            } else {
                title = verseOfTheDay.getBook() + " " + verseOfTheDay.getChapter() + ":" + verseOfTheDay.getStartVerse() + "-" + verseOfTheDay.getEndVerse();
            }
            // This task is started only here, so the title field is ready when its onPostExecute
            // sends the notification.
            new WriteNotificationTask().execute(verseOfTheDay);
        }
    }

    private class WriteNotificationTask extends AsyncTask<VerseOfTheDay, Void, List<Verse>> {

        @Override
        protected List<Verse> doInBackground(VerseOfTheDay... params) {
            VerseOfTheDay verseOfDay = params[0];
            int startVerse = Integer.parseInt(verseOfDay.getStartVerse());
            int endVerse;
            // With "nil" the end equals the start, so the query covers one verse, for example 16
            // to 16. A start or end that is not numeric makes parseInt throw
            // NumberFormatException.
            if (!verseOfDay.getEndVerse().equalsIgnoreCase("nil")) {
                endVerse = Integer.parseInt(verseOfDay.getEndVerse());
            } else {
                endVerse = Integer.parseInt(verseOfDay.getStartVerse());
            }
            return verseRepository.getVersesOfTheDaySimple(verseOfDay.getChapter(), startVerse, endVerse, verseOfDay.getBook());
        }

        @Override
        protected void onPostExecute(List<Verse> verses) {
            // Only the first verse's text becomes the notification body. With a null or empty
            // result nothing is sent and no date is written.
            if (verses != null && !verses.isEmpty()) {
                Verse verse = verses.get(0);
                String text = verse.getText();
                sendNotification(title, text, context);
                DailyAlarmBroadcastReceiver.writeDateNoti(context);
            }
        }
    }


    /**
     * Stores today's date as year/month/day with the month counted from zero, so January gives
     * month 0. It writes only when the value differs from the stored one, and commit writes
     * synchronously with its boolean result ignored.
     */
    public static void writeDateNoti(Context context) {
        String runDay = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        runDay = prefs.getString(DailyAlarmBroadcastReceiver.EXCUTE_TODAY, "");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        StringBuilder dateNoti = new StringBuilder();
        dateNoti.append(year);
        dateNoti.append("/");
        dateNoti.append(month);
        dateNoti.append("/");
        dateNoti.append(day);
        if (!dateNoti.toString().equalsIgnoreCase(runDay)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(DailyAlarmBroadcastReceiver.EXCUTE_TODAY, dateNoti.toString());
            editor.commit();
        }
    }
}
