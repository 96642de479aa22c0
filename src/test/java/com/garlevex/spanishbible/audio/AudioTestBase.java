package com.garlevex.spanishbible.audio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaController;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.media.MediaBrowserServiceCompat;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.garlevex.spanishbible.LocalServer;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.Splash;
import com.garlevex.spanishbible.client.MediaBrowserHelper;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.music.player.MusicService;
import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.viewmodel.InfinityPagerViewModel;
import com.garlevex.spanishbible.store.BillingHost;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * An owner of the audio book; the audio server on LocalServer. The test plays the system's part:
 * it binds the player's MediaBrowser to MusicService and tells MediaPlayer each file lasts 90 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SessionBridge.class)
public abstract class AudioTestBase {
    protected Application ctx;
    protected MusicService service;
    protected EndLessTabHome reader;

    @Before
    public void owner() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        database.set(null, null);
        WorkManagerImpl.setDelegate(null);
        Trackers.setInstance(null);
        WorkManager.initialize(ctx, new Configuration.Builder().setDefaultProcessName(ctx.getPackageName()).build());
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(ctx, new FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0123456789abcdef")
                .setApiKey("x").setProjectId("p").setGcmSenderId("1").build());
        LocalServer.start();
        BillingHost.connect().markBought(ctx.getString(R.string.digital_product_audio_book_iap));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        ComponentName music = new ComponentName(ctx, MusicService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(music);
        service = Robolectric.buildService(MusicService.class, bind).create().get();
        shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(bind, music, service.onBind(bind));
    }

    /** The reader Splash opens, at that chapter, once it knows the chapter and its neighbour books. */
    protected void openReader(String chapterId) throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent[] start = new Intent[1];
        waitFor(() -> (start[0] = shadowOf(splash).getNextStartedActivity()) != null
                && start[0].getComponent().getClassName().equals(EndLessTabHome.class.getName()));
        reader = Robolectric.buildActivity(EndLessTabHome.class, start[0].putExtra(ctx.getString(R.string.chapter_id), chapterId)).setup().get();
        InfinityPagerViewModel pager = new ViewModelProvider(reader).get(InfinityPagerViewModel.class);
        waitFor(() -> pager.getCurrentChapter() != null && chapterId.equals(pager.getCurrentChapter().getId())
                && pager.nextBook != null);
    }

    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        fail("timed out");
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        return null;
    }

    /** The player's controller once connected; metadata reaches it as the system would send it. */
    protected MediaControllerCompat controller(Fragment player) throws InterruptedException {
        waitFor(() -> ReflectionHelpers.getField(player, "mediaBrowser") != null
                && ((MediaBrowserHelper) ReflectionHelpers.getField(player, "mediaBrowser")).mMediaController != null);
        MediaControllerCompat controller = ((MediaBrowserHelper) ReflectionHelpers.getField(player, "mediaBrowser")).mMediaController;
        SessionBridge.register((MediaController) controller.getMediaController());
        return controller;
    }

    protected File audio(String name) {
        return new File(ctx.getFilesDir(), name);
    }
}
