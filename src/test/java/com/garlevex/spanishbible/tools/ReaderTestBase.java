/*
 * Robolectric base for the reader tests: each test gets a fresh EndLessTabHome, built from the
 * inherited launch() intent and driven through setup(), and is torn down after it. openReader
 * blocks with the inherited waitFor until the pager's current page exists and has an adapter.
 * tool, page and waitForChapter all look things up again on each call, so they stay valid after
 * recreate() swaps the activity. row forces a layout pass so that list rows can be read in a test.
 */
package com.garlevex.spanishbible.tools;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.AppHost;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.endlesstab.InfinityViewPagerAdapter;
import com.garlevex.spanishbible.fragment.InfinityViewPagerFragment;
import com.garlevex.spanishbible.fragment.VerseListFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The reader as a user reaches it: Splash starts it, Genesis 1 is shown. */
public abstract class ReaderTestBase extends AppHost {
    /**
     * Replaced by recreate(), so tests read this field again after a rotation instead of keeping
     * the old activity.
     */
    protected EndLessTabHome reader;
    private ActivityController<EndLessTabHome> screen;

    @Before
    public void openReader() throws Exception {
        screen = Robolectric.buildActivity(EndLessTabHome.class, launch()).setup();
        reader = screen.get();
        // Tests start only once the current page and its adapter exist, so page() is usable from
        // their first step.
        waitFor(() -> page() != null && page().getAdapter() != null);
    }

    /** Day/night changes recreate every live AppCompat screen, so none may outlive its test. */
    @After
    public void closeReader() {
        // The null check covers a setup that failed before screen was assigned.
        if (screen != null) screen.pause().stop().destroy();
        screen = null;
    }

    /** As a rotation does. */
    protected void recreate() {
        reader = screen.recreate().get();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T tool(Class<T> type) {
        // Only the activity's top-level support fragments are searched, not child fragments, and
        // the first instance of the class wins; null means none is attached.
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        return null;
    }

    protected VerseListFragment page() {
        InfinityViewPagerFragment pager = tool(InfinityViewPagerFragment.class);
        // Null until the pager has a view, so page() can be polled inside waitFor.
        if (pager == null || pager.getView() == null) return null;
        // The adapter keeps a fragment per position, and the current item picks the one on screen.
        return (VerseListFragment) ((InfinityViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
    }

    /** Waits until the shown page is the chapter with that id, its verses loaded. */
    protected void waitForChapter(String chapterId) throws InterruptedException {
        // Chapter ids are compared as strings of book and chapter, for example "2.3" for the third
        // chapter of the second book.
        waitFor(() -> page() != null && page().getChapter() != null && page().getAdapter() != null
                && chapterId.equals(page().getChapter().getId()));
    }

    /** Lays a list out so that its rows exist, and returns row n. */
    protected static View row(RecyclerView list, int n) {
        // Exactly 480 by 4000 pixels, tall enough for the first rows the tests use; a row that
        // does not fit gives null and fails the assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View row = list.getLayoutManager().findViewByPosition(n);
        assertNotNull(row);
        return row;
    }
}
