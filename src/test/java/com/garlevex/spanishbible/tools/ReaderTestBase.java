package com.garlevex.spanishbible.tools;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.garlevex.spanishbible.activity.Splash;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.endlesstab.InfinityViewPagerAdapter;
import com.garlevex.spanishbible.fragment.InfinityViewPagerFragment;
import com.garlevex.spanishbible.fragment.VerseListFragment;
import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The reader as a user reaches it: Splash starts it, Genesis 1 is shown. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {
    protected Application ctx;
    protected EndLessTabHome reader;
    private ActivityController<EndLessTabHome> screen;

    @Before
    public void openReader() throws Exception {
        closeReader();
        ctx = RuntimeEnvironment.getApplication();
        Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        database.set(null, null);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(ctx, new Configuration.Builder().setDefaultProcessName(ctx.getPackageName()).build());
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(ctx, new FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0123456789abcdef")
                .setApiKey("x").setProjectId("p").setGcmSenderId("1").build());
        ActivityController<Splash> launcher = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup();
        Splash splash = launcher.get();
        Intent[] start = new Intent[1];
        waitFor(() -> {
            for (Intent next; start[0] == null && (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(EndLessTabHome.class.getName())) start[0] = next;
            }
            return start[0] != null;
        });
        launcher.pause().stop().destroy();
        screen = Robolectric.buildActivity(EndLessTabHome.class, start[0]).setup();
        reader = screen.get();
        waitFor(() -> page() != null && page().getAdapter() != null);
    }

    /** Day/night changes recreate every live AppCompat screen, so none may outlive its test. */
    @After
    public void closeReader() {
        if (screen != null) screen.pause().stop().destroy();
        screen = null;
    }

    /** As a rotation does. */
    protected void recreate() {
        reader = screen.recreate().get();
    }

    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for a value made on another thread (database reads must not run on the main thread). */
    protected <T> T background(Supplier<T> read) throws Exception {
        Object[] out = new Object[1];
        Thread thread = new Thread(() -> out[0] = read.get());
        thread.start();
        thread.join();
        @SuppressWarnings("unchecked") T value = (T) out[0];
        return value;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T tool(Class<T> type) {
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        return null;
    }

    protected VerseListFragment page() {
        InfinityViewPagerFragment pager = tool(InfinityViewPagerFragment.class);
        if (pager == null || pager.getView() == null) return null;
        return (VerseListFragment) ((InfinityViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
    }

    /** Waits until the shown page is the chapter with that id, its verses loaded. */
    protected void waitForChapter(String chapterId) throws InterruptedException {
        waitFor(() -> page() != null && page().getChapter() != null && page().getAdapter() != null
                && chapterId.equals(page().getChapter().getId()));
    }

    /** Lays a list out so that its rows exist, and returns row n. */
    protected static View row(RecyclerView list, int n) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View row = list.getLayoutManager().findViewByPosition(n);
        assertNotNull(row);
        return row;
    }
}
