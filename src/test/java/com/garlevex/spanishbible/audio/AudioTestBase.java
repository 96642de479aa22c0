/*
 * Makes each subclass test run as a buyer of the audio book with MusicService reachable by
 * binding. Before each test, owner marks the product bought in the billing host, sets the media
 * duration all sources report, and creates MusicService and registers its binder. openReader,
 * fragment, controller and audio give subclasses the reader, its fragments, the connected player
 * controller and chapter files. SessionBridge is installed as a shadow for every subclass test.
 */
package com.garlevex.spanishbible.audio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaController;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.media.MediaBrowserServiceCompat;

import com.garlevex.spanishbible.AppHost;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.client.MediaBrowserHelper;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.music.player.MusicService;
import com.garlevex.spanishbible.persistence.viewmodel.InfinityPagerViewModel;
import com.garlevex.spanishbible.store.BillingHost;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * An owner of the audio book. The test plays the system's part: it binds the player's MediaBrowser
 * to MusicService and tells MediaPlayer each file lasts 90 s.
 */
@Config(shadows = SessionBridge.class)
public abstract class AudioTestBase extends AppHost {
    protected MusicService service;
    protected EndLessTabHome reader;

    @Before
    public void owner() {
        // The product id comes from resources, so it matches what the app asks billing about.
        BillingHost.connect().markBought(ctx.getString(R.string.digital_product_audio_book_iap));
        // MediaInfo(90000, 0): a 90000 ms duration with no preparation delay, for every source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        ComponentName music = new ComponentName(ctx, MusicService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(music);
        // The service is created, not started, and its binder is taken from onBind.
        service = Robolectric.buildService(MusicService.class, bind).create().get();
        // From here, binding with this intent connects the caller to this service's binder.
        // AppHost's @Before runs first, so ctx is already set.
        shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(bind, music, service.onBind(bind));
    }

    /** The reader Splash opens, at that chapter, once it knows the chapter and its neighbour books. */
    protected void openReader(String chapterId) throws Exception {
        // launch returns the intent Splash started, and the chapter extra makes the reader open at
        // that chapter.
        reader = Robolectric.buildActivity(EndLessTabHome.class, launch().putExtra(ctx.getString(R.string.chapter_id), chapterId)).setup().get();
        InfinityPagerViewModel pager = new ViewModelProvider(reader).get(InfinityPagerViewModel.class);
        // nextBook must also be loaded, since the player moves across book boundaries.
        waitFor(() -> pager.getCurrentChapter() != null && chapterId.equals(pager.getCurrentChapter().getId())
                && pager.nextBook != null);
    }

    /** Time for downloads on a busy machine. */
    @Override
    protected int waitSteps() {
        // 1500 steps of 20 ms is about 30 s of sleeping.
        return 1500;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(Class<T> type) {
        // Only the reader's top-level fragments are searched. The first match is returned, or null
        // if there is none.
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        return null;
    }

    /** The player's controller once connected; metadata reaches it as the system would send it. */
    protected MediaControllerCompat controller(Fragment player) throws InterruptedException {
        // mediaBrowser is a private field of the fragment, and its mMediaController is set once
        // the browser connects.
        waitFor(() -> ReflectionHelpers.getField(player, "mediaBrowser") != null
                && ((MediaBrowserHelper) ReflectionHelpers.getField(player, "mediaBrowser")).mMediaController != null);
        MediaControllerCompat controller = ((MediaBrowserHelper) ReflectionHelpers.getField(player, "mediaBrowser")).mMediaController;
        // SessionBridge gets the framework MediaController behind the compat one.
        SessionBridge.register((MediaController) controller.getMediaController());
        return controller;
    }

    protected File audio(String name) {
        // Chapters are stored in the app's files directory under names such as Génesis_1.mp3.
        return new File(ctx.getFilesDir(), name);
    }
}
