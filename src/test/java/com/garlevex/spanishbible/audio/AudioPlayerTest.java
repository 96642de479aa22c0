/*
 * Exercises the chapter player fragment that the reader opens, with MusicService bound by
 * AudioTestBase. Most tests open the reader at a chapter, tap the audio button, and follow what
 * MusicService reports through a MediaControllerCompat. They cover downloading through the app's
 * Volley queue, play and pause, next and previous across chapters and books, seeking, the
 * notification, and failures: no network, an unreachable server, a corrupt file and a failed
 * write. One test holds AsyncTask work back so the player closes before its lookups end. Two more
 * drive MusicService directly through MediaBrowserHelper to check that an empty queue leaves
 * nothing to play.
 */
package com.garlevex.spanishbible.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.CacheDispatcher;

import com.garlevex.spanishbible.LocalServer;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.client.MediaBrowserHelper;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.fragment.InternetConnectionFragment;
import com.garlevex.spanishbible.fragment.MediaPlayerConstraintLayoutFragment;
import com.garlevex.spanishbible.fragment.ProgressFragment;
import com.garlevex.spanishbible.music.player.MusicService;
import com.garlevex.spanishbible.persistence.viewmodel.InfinityPagerViewModel;
import com.garlevex.spanishbible.volley.VolleyInputStreamAudioRequest2;
import com.garlevex.spanishbible.volley.VolleySingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The chapter player, from the reader's audio launcher. */
public class AudioPlayerTest extends AudioTestBase {
    private MediaPlayerConstraintLayoutFragment player;
    private MediaControllerCompat controller;

    private void launch(String chapterId) throws Exception {
        openReader(chapterId);
        reader.findViewById(R.id.imageButtonAudioBook).performClick();
        // The player field is set inside the lambda as it polls.
        waitFor(() -> (player = fragment(MediaPlayerConstraintLayoutFragment.class)) != null && player.getView() != null);
        controller = controller(player);
    }

    private void tap(int id) throws InterruptedException {
        // Advances the main looper 600 ms first, so results of the previous action and any delayed
        // messages are handled before the next click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        player.getView().findViewById(id).performClick();
    }

    private boolean playing(String book, String chapter) {
        PlaybackStateCompat state = controller.getPlaybackState();
        // The prepared media's title holds the book and its subtitle the chapter number. All of
        // these must match and the controller must report PLAYING.
        return service.mPreparedMedia != null && book.equals(service.mPreparedMedia.getDescription().getTitle().toString())
                && chapter.equals(service.mPreparedMedia.getDescription().getSubtitle().toString())
                && state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    private int icon() {
        // getCreatedFromResId gives the drawable resource the button shows, which is compared with
        // R.drawable ids.
        return shadowOf(((ImageButton) player.getView().findViewById(R.id.imageButton_play)).getDrawable()).getCreatedFromResId();
    }

    /** Threads of Volley queues: each queue has one cache dispatcher. */
    private static long queues() {
        // Counts the CacheDispatcher threads alive in the JVM. An unchanged count before and after
        // downloads shows no second queue was started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count();
    }

    @Test
    public void launcherDownloadsChapterThenPlaysPausesSkipsAndSeeks() throws Exception {
        // The singleton queue is created first, so its dispatcher is already part of the baseline.
        VolleySingleton.getInstance(ctx).getRequestQueue();
        long queues = queues();
        launch("1.1");
        waitFor(() -> playing("Génesis", "1"));
        assertEquals(1152, audio("Génesis_1.mp3").length());
        assertEquals(R.drawable.pause_btn, icon());
        TextView total = player.getView().findViewById(R.id.textView_total);
        // The 90000 ms duration from the media info provider shows as 01:30.
        waitFor(() -> "01:30".equals(total.getText().toString()));

        tap(R.id.imageButton_play);
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(R.drawable.play_icon, icon());
        // seeking while paused stays paused, at the new position
        SeekBar seekBar = player.getView().findViewById(R.id.seekBar_duration);
        // Progress is in milliseconds (20000 is 20 s). onStopTrackingTouch is called directly
        // because setProgress alone does not fire it.
        seekBar.setProgress(20000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor(() -> controller.getPlaybackState().getPosition() == 20000);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        tap(R.id.imageButton_play);
        waitFor(() -> playing("Génesis", "1"));

        tap(R.id.imageButton_next);
        waitFor(() -> audio("Génesis_2.mp3").exists() && playing("Génesis", "2"));
        assertEquals(queues, queues()); // both downloads went through the app's one queue
        tap(R.id.imageButton_previous);
        // Going back from chapter 2 prepares chapter 1, and the state checked is
        // SKIPPING_TO_PREVIOUS rather than PLAYING.
        waitFor(() -> "1".equals(service.mPreparedMedia.getDescription().getSubtitle().toString())
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS);

        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The MediaPlayer is read through private fields of the service's playback object.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mPlayback"), "mMediaPlayer");
        waitFor(() -> mediaPlayer.getCurrentPosition() >= 30000);
        // 30000 ms shows as 00:30.
        assertEquals("00:30", ((TextView) player.getView().findViewById(R.id.textView_current)).getText().toString());
    }

    @Test
    public void nextAtTheLastChapterOfABookPlaysTheNextBook() throws Exception {
        // 1.50 is the last chapter of Génesis, so next has to cross into the following book.
        launch("1.50");
        waitFor(() -> playing("Génesis", "50"));
        tap(R.id.imageButton_next);
        waitFor(() -> audio("Éxodo_1.mp3").exists() && playing("Éxodo", "1"));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Éxodo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf(notification.contentIntent).isImmutable()); // as Android 12+ requires
        // the user leaves the reader and taps the notification
        EndLessTabHome opened = Robolectric.buildActivity(EndLessTabHome.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        // Chapter 2.1 is Éxodo 1, the chapter the notification was showing.
        InfinityPagerViewModel pager = new ViewModelProvider(opened).get(InfinityPagerViewModel.class);
        waitFor(() -> pager.getCurrentChapter() != null && "2.1".equals(pager.getCurrentChapter().getId()));
    }

    @Test
    public void withoutNetworkAFailedDownloadShowsNoInternet() throws Exception {
        openReader("1.4");
        // With no active network info, connectivity checks report offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LocalServer.stop(); // without network no server answers
        reader.findViewById(R.id.imageButtonAudioBook).performClick();
        waitFor(() -> fragment(InternetConnectionFragment.class) != null && fragment(InternetConnectionFragment.class).isVisible());
        assertFalse(audio("Génesis_4.mp3").exists());
        View noInternet = fragment(InternetConnectionFragment.class).getView();
        // The fragment's view is the TextView itself.
        assertEquals(ctx.getString(R.string.no_internet), ((TextView) noInternet).getText().toString());
    }

    @Test
    public void anUnreachableServerStopsTheDownload() throws Exception {
        LocalServer.stop();
        launch("1.4");
        // Once the failed download ends, the progress fragment is still added but no longer
        // visible.
        waitFor(() -> fragment(ProgressFragment.class) != null && fragment(ProgressFragment.class).isAdded()
                && !fragment(ProgressFragment.class).isVisible());
        assertFalse(audio("Génesis_4.mp3").exists());
        assertEquals(R.drawable.play_icon, icon());
    }

    @Test
    public void aCorruptChapterFileIsReportedAsAnErrorAndRemoved() throws Exception {
        File corrupt = audio("Génesis_3.mp3");
        // 100 zero bytes. addException makes the shadow player throw when given this path as its
        // source, so preparing it fails.
        Files.write(corrupt.toPath(), new byte[100]);
        // The DataSource must match the one built when the app sets the source: a Uri made from
        // the file path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ctx, Uri.parse(corrupt.getPath())), new IOException("corrupt"));
        launch("1.3");
        waitFor(() -> controller.getPlaybackState() != null
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_ERROR);
        // The error path deletes the chapter file.
        assertFalse(corrupt.exists());
        assertEquals(R.drawable.play_icon, icon());
    }

    @Test
    public void aDownloadThatCannotBeWrittenLeavesNoFile() throws Exception {
        launch("1.1");
        waitFor(() -> playing("Génesis", "1"));
        File full = audio("Génesis_2.mp3");
        // Writes to /dev/full fail for lack of space, and the link at the chapter path sends the
        // write there.
        Files.createSymbolicLink(full.toPath(), Paths.get("/dev/full")); // a full disk
        // The response is handed straight to the request, skipping the network, to test only the
        // write.
        new VolleyInputStreamAudioRequest2(player, "Génesis", "2", 3).onResponse(new byte[1152]);
        // The failed write removes the link, so no entry is left at that path.
        assertFalse(full.exists());
    }

    @Test
    public void whatEndsAfterThePlayerClosesIsDropped() throws Exception {
        openReader("1.1");
        List<Runnable> held = new ArrayList<>();
        // With this executor, AsyncTasks are added to the list instead of running, so the chapter
        // lookups stay pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        reader.findViewById(R.id.imageButtonAudioBook).performClick();
        waitFor(() -> (player = fragment(MediaPlayerConstraintLayoutFragment.class)) != null && player.getView() != null);
        // presses before the chapter lookup ends, then a close
        tap(R.id.imageButton_next);
        tap(R.id.imageButton_previous);
        tap(R.id.imageButton_play);
        tap(R.id.imageButton_close);
        waitFor(() -> fragment(MediaPlayerConstraintLayoutFragment.class) == null);
        runHeld(held);
        // The held results arrive after the close, and mediaBrowser stays null, so no late result
        // connected the player again.
        assertNull(ReflectionHelpers.getField(player, "mediaBrowser"));

        // a player that plays chapter 1 while the reader shows chapter 3, closed while the lookup runs
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        reader.findViewById(R.id.imageButtonAudioBook).performClick();
        waitFor(() -> (player = fragment(MediaPlayerConstraintLayoutFragment.class)) != null && player.getView() != null);
        controller = controller(player);
        waitFor(() -> playing("Génesis", "1"));
        InfinityPagerViewModel pager = new ViewModelProvider(reader).get(InfinityPagerViewModel.class);
        // The reader moves to 1.3 while the player stays on chapter 1.
        reader.updateUI("1.3");
        waitFor(() -> "1.3".equals(pager.getCurrentChapter().getId()));
        // Held again, so a lookup started during the lifecycle steps below stays pending until
        // after the close.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // Moves the player to STARTED and back to RESUMED, as when its screen leaves and returns.
        reader.getSupportFragmentManager().beginTransaction().setMaxLifecycle(player, Lifecycle.State.STARTED).commitNow();
        reader.getSupportFragmentManager().beginTransaction().setMaxLifecycle(player, Lifecycle.State.RESUMED).commitNow();
        tap(R.id.imageButton_close);
        waitFor(() -> fragment(MediaPlayerConstraintLayoutFragment.class) == null);
        runHeld(held);
        // The late lookup result does not move the reader back to the player's chapter.
        assertEquals("1.3", pager.getCurrentChapter().getId());
    }

    /** Background work held back till now runs, and its results reach the main thread. */
    private static void runHeld(List<Runnable> held) throws InterruptedException {
        // The held tasks run on a separate thread, off the main looper. Their results are posted
        // to the main looper, which idleFor then delivers.
        Thread thread = new Thread(() -> held.forEach(Runnable::run));
        thread.start();
        thread.join();
        // Cleared so the same tasks are not run twice by a later call.
        held.clear();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void aQueueItemAddedThenRemovedLeavesNothingToPlay() throws Exception {
        MediaBrowserHelper browser = new MediaBrowserHelper(ctx, "", MusicService.class);
        browser.onStart();
        waitFor(() -> browser.mMediaController != null);
        // Added and then removed with the same media id, which leaves the queue as it was.
        browser.mMediaController.addQueueItem(new MediaDescriptionCompat.Builder().setMediaId("1_3").setTitle("Génesis").build());
        browser.mMediaController.removeQueueItem(new MediaDescriptionCompat.Builder().setMediaId("1_3").setTitle("Génesis").build());
        browser.getTransportControls().play();
        waitFor(() -> browser.mMediaController.getPlaybackState() != null
                && browser.mMediaController.getPlaybackState().getState() == 1000);
    }

    @Test
    public void aChapterIndexWithoutChaptersLeavesNothingToPlay() throws Exception {
        List<?>[] loaded = new List<?>[1];
        // Overriding onChildrenLoaded captures the list the service returns for this helper's root
        // id.
        MediaBrowserHelper browser = new MediaBrowserHelper(ctx, "Génesis_3#0@1.3", MusicService.class) {
            @Override
            protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                loaded[0] = children;
            }
        };
        browser.onStart();
        waitFor(() -> loaded[0] != null);
        // The service answered with no chapters.
        assertTrue(loaded[0].isEmpty());
        browser.getTransportControls().prepare();
        browser.getTransportControls().play();
        waitFor(() -> browser.mMediaController.getPlaybackState() != null
                && browser.mMediaController.getPlaybackState().getState() == 1000);
    }
}
