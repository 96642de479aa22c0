/*
 * Robolectric tests of the reader screen, built on ReaderTestBase, which supplies reader, page,
 * row, waitForChapter, tool and the open/close helpers. The private helpers fetch the pager
 * fragment, the toolbar title and the verse list of the current page. Tests move the pager by
 * index, one page per chapter counted from Genesis 1 at 0. They then wait for the chapter id
 * ("book.chapter") and the title, both of which update asynchronously.
 */
package com.garlevex.spanishbible.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.fragment.InfinityViewPagerFragment;
import com.garlevex.spanishbible.manager.UserBook;
import com.garlevex.spanishbible.persistence.viewmodel.ColorViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.FavoriteViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.MusicPlayerViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.ShareViewModel;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.tools.ReaderTestBase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ReaderHostTest extends ReaderTestBase {

    private InfinityViewPagerFragment pager() {
        return tool(InfinityViewPagerFragment.class);
    }

    private String title() {
        // String.valueOf turns a missing title into "null" instead of throwing, so waitFor can
        // keep polling.
        return String.valueOf(((Toolbar) reader.findViewById(R.id.toolbarFavorite)).getTitle());
    }

    private RecyclerView verses() {
        // The current page's fragment view is the verse RecyclerView.
        return (RecyclerView) page().getView();
    }

    /** 1189 chapter pages, numbered verses, swiping crosses from Genesis 50 into Exodus 1. */
    @Test
    public void readsChaptersAcrossBooks() throws Exception {
        waitForChapter("1.1");
        assertEquals(1189, pager().getAdapter().getCount());
        waitFor(() -> "Génesis 1".equals(title()));
        assertEquals(31, verses().getAdapter().getItemCount());
        // Verse text starts with its number: the row at index 2 begins "3 ".
        assertTrue(((TextView) row(verses(), 2).findViewById(R.id.verse_text)).getText().toString().startsWith("3 "));

        // Index 49 is Genesis 50 and index 50 is Exodus 1, since Genesis has 50 chapters; the last
        // index, 1188, is Revelation 22.
        pager().setCurrentItem(49);
        waitForChapter("1.50");
        pager().setCurrentItem(50);
        waitForChapter("2.1");
        waitFor(() -> "Éxodo 1".equals(title()));
        pager().setCurrentItem(1188);
        waitFor(() -> "Apocalipsis 22".equals(title()));
    }

    /** The chapter shown is saved, the reopened app and the drawer's current book return to it. */
    @Test
    public void reopensLastChapterRead() throws Exception {
        waitForChapter("1.1");
        // Index 52 minus Genesis's 50 chapters gives Exodus chapter 3, id "2.3".
        pager().setCurrentItem(52);
        waitForChapter("2.3");
        // The reopen below depends on the pager having saved the chapter id in preferences.
        waitFor(() -> "2.3".equals(Preferences.getString(ctx, InfinityViewPagerFragment.CHAPTER_PREFERENCE)));

        // Closing the reader and starting host and reader again makes the app open anew, which
        // must restore "2.3".
        closeReader();
        startHost();
        openReader();
        waitForChapter("2.3");
        waitFor(() -> "Éxodo 3".equals(title()));

        ActivityController<UserBook> myBooksScreen = Robolectric.buildActivity(UserBook.class).setup();
        UserBook myBooks = myBooksScreen.get();
        ((NavigationView) myBooks.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.currect_book, 0);
        Intent current = shadowOf(myBooks).getNextStartedActivity();
        assertEquals(EndLessTabHome.class.getName(), current.getComponent().getClassName());
        assertEquals("2.3", current.getStringExtra(ctx.getString(R.string.chapter_id)));
        myBooksScreen.pause().stop().destroy();

        // Cleared so the next check sees only what the reader's own drawer item starts.
        shadowOf(ctx).clearNextStartedActivities();
        ((NavigationView) reader.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.currect_book, 0);
        // Inside the reader the same item starts no activity.
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    /** The player's next turns one page, also after the pager's view was made again (as on return from the back stack). */
    @Test
    public void playerNextTurnsOnePageAfterThePagerViewIsMadeAgain() throws Exception {
        waitForChapter("1.1");
        InfinityViewPagerFragment pager = pager();
        // Detaching and reattaching destroys and rebuilds the fragment's view while keeping the
        // fragment.
        reader.getSupportFragmentManager().beginTransaction().detach(pager).commitNow();
        reader.getSupportFragmentManager().beginTransaction().attach(pager).commitNow();
        waitForChapter("1.1");
        // Setting next once must advance exactly one page, to index 1 (Genesis 2), even with the
        // rebuilt view.
        new ViewModelProvider(reader).get(MusicPlayerViewModel.class).next().setValue(true);
        assertEquals(1, pager().getCurrentItem());
        waitForChapter("1.2");
    }

    /** Tapped verses enable the tools; share copies "Book Chapter" + verses + app link and offers a chooser. */
    @Test
    public void sharesSelectedVerses() throws Exception {
        waitForChapter("1.1");
        ShareViewModel share = new ViewModelProvider(reader).get(ShareViewModel.class);
        ColorViewModel color = new ViewModelProvider(reader).get(ColorViewModel.class);
        FavoriteViewModel favorite = new ViewModelProvider(reader).get(FavoriteViewModel.class);
        // Rows 0 and 2 select verses 1 and 3.
        row(verses(), 0).performClick();
        row(verses(), 2).performClick();
        // Once a verse is selected the share tool shows and the colour and favourite states turn
        // true.
        waitFor(() -> share.share != null && share.share.isVisible());
        assertTrue(color.colorChanges().getValue());
        assertTrue(favorite.checkVisibilityFavorite().getValue());

        shadowOf(reader).clickMenuItem(R.id.action_share);
        String copied = ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is the title line, then one line per selected verse in selection order,
        // ending with the app's store link.
        String[] lines = copied.split("\n");
        assertEquals("Génesis 1", lines[0]);
        assertEquals(page().getAdapter().getVersesSelected().get(0).getText(), lines[1]);
        assertEquals(page().getAdapter().getVersesSelected().get(1).getText(), lines[2]);
        assertTrue(copied.endsWith("https://play.google.com/store/apps/details?id=com.garlevex.spanishbible"));
        // The chooser wraps an ACTION_SEND carrying the same text as the clipboard.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(copied, send.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the same rows again clears the selection, which hides the share tool and turns
        // the colour state false.
        row(verses(), 0).performClick();
        row(verses(), 2).performClick();
        waitFor(() -> !share.share.isVisible());
        assertFalse(color.colorChanges().getValue());
    }
}
