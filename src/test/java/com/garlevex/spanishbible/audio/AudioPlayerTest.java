package com.garlevex.spanishbible.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.garlevex.spanishbible.LocalServer;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.client.MediaBrowserHelper;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.fragment.InternetConnectionFragment;
import com.garlevex.spanishbible.fragment.MediaPlayerConstraintLayoutFragment;
import com.garlevex.spanishbible.fragment.ProgressFragment;
import com.garlevex.spanishbible.music.player.MusicService;
import com.garlevex.spanishbible.persistence.viewmodel.InfinityPagerViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** J10: the chapter player, from the reader's audio launcher. */
public class AudioPlayerTest extends AudioTestBase {
    private MediaPlayerConstraintLayoutFragment player;
    private MediaControllerCompat controller;

    private void launch(String chapterId) throws Exception {
        openReader(chapterId);
        reader.findViewById(R.id.imageButtonAudioBook).performClick();
        waitFor(() -> (player = fragment(MediaPlayerConstraintLayoutFragment.class)) != null && player.getView() != null);
        controller = controller(player);
    }

    private void tap(int id) throws InterruptedException {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        player.getView().findViewById(id).performClick();
    }

    private boolean playing(String book, String chapter) {
        PlaybackStateCompat state = controller.getPlaybackState();
        return service.mPreparedMedia != null && book.equals(service.mPreparedMedia.getDescription().getTitle().toString())
                && chapter.equals(service.mPreparedMedia.getDescription().getSubtitle().toString())
                && state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    private int icon() {
        return shadowOf(((ImageButton) player.getView().findViewById(R.id.imageButton_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherDownloadsChapterThenPlaysPausesSkipsAndSeeks() throws Exception {
        launch("1.1");
        waitFor(() -> playing("Génesis", "1"));
        assertEquals(1152, audio("Génesis_1.mp3").length());
        assertEquals(R.drawable.pause_btn, icon());
        TextView total = player.getView().findViewById(R.id.textView_total);
        waitFor(() -> "01:30".equals(total.getText().toString()));

        tap(R.id.imageButton_play);
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(R.drawable.play_icon, icon());
        tap(R.id.imageButton_play);
        waitFor(() -> playing("Génesis", "1"));

        tap(R.id.imageButton_next);
        waitFor(() -> audio("Génesis_2.mp3").exists() && playing("Génesis", "2"));
        tap(R.id.imageButton_previous);
        waitFor(() -> "1".equals(service.mPreparedMedia.getDescription().getSubtitle().toString())
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS);

        SeekBar seekBar = player.getView().findViewById(R.id.seekBar_duration);
        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mPlayback"), "mMediaPlayer");
        waitFor(() -> mediaPlayer.getCurrentPosition() >= 30000);
        assertEquals("00:30", ((TextView) player.getView().findViewById(R.id.textView_current)).getText().toString());
    }

    @Test
    public void nextAtTheLastChapterOfABookPlaysTheNextBook() throws Exception {
        launch("1.50");
        waitFor(() -> playing("Génesis", "50"));
        tap(R.id.imageButton_next);
        waitFor(() -> audio("Éxodo_1.mp3").exists() && playing("Éxodo", "1"));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Éxodo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // the user leaves the reader and taps the notification
        EndLessTabHome opened = Robolectric.buildActivity(EndLessTabHome.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        InfinityPagerViewModel pager = new ViewModelProvider(opened).get(InfinityPagerViewModel.class);
        waitFor(() -> pager.getCurrentChapter() != null && "2.1".equals(pager.getCurrentChapter().getId()));
    }

    @Test
    public void withoutNetworkAFailedDownloadShowsNoInternet() throws Exception {
        openReader("1.4");
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LocalServer.stop(); // without network no server answers
        reader.findViewById(R.id.imageButtonAudioBook).performClick();
        waitFor(() -> fragment(InternetConnectionFragment.class) != null && fragment(InternetConnectionFragment.class).isVisible());
        assertFalse(audio("Génesis_4.mp3").exists());
        View noInternet = fragment(InternetConnectionFragment.class).getView();
        assertEquals(ctx.getString(R.string.no_internet), ((TextView) noInternet).getText().toString());
    }

    @Test
    public void anUnreachableServerStopsTheDownload() throws Exception {
        LocalServer.stop();
        launch("1.4");
        waitFor(() -> fragment(ProgressFragment.class) != null && fragment(ProgressFragment.class).isAdded()
                && !fragment(ProgressFragment.class).isVisible());
        assertFalse(audio("Génesis_4.mp3").exists());
        assertEquals(R.drawable.play_icon, icon());
    }

    @Test
    public void aChapterIndexWithoutChaptersLeavesNothingToPlay() throws Exception {
        List<?>[] loaded = new List<?>[1];
        MediaBrowserHelper browser = new MediaBrowserHelper(ctx, "Génesis_3#0@1.3", MusicService.class) {
            @Override
            protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                loaded[0] = children;
            }
        };
        browser.onStart();
        waitFor(() -> loaded[0] != null);
        assertTrue(loaded[0].isEmpty());
        browser.getTransportControls().prepare();
        browser.getTransportControls().play();
        waitFor(() -> browser.mMediaController.getPlaybackState() != null
                && browser.mMediaController.getPlaybackState().getState() == 1000);
    }
}
