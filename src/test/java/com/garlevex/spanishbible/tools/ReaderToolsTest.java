package com.garlevex.spanishbible.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.fragment.ColorComponentFragment;
import com.garlevex.spanishbible.fragment.ExpandableListFragment;
import com.garlevex.spanishbible.fragment.FavoriteComponentFragment;
import com.garlevex.spanishbible.fragment.FavoriteDailogFragment;
import com.garlevex.spanishbible.fragment.FloatingActionButtonFragment;
import com.garlevex.spanishbible.fragment.FullScreenComponentFragment;
import com.garlevex.spanishbible.fragment.HighLightFragment;
import com.garlevex.spanishbible.fragment.InfinityViewPagerFragment;
import com.garlevex.spanishbible.fragment.NightModeComponentFragment;
import com.garlevex.spanishbible.fragment.NoteFragment;
import com.garlevex.spanishbible.fragment.SearchListFragment;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Favorite;
import com.garlevex.spanishbible.persistence.model.HighlightReferences;
import com.garlevex.spanishbible.persistence.repository.FavoriteRepository;
import com.garlevex.spanishbible.persistence.repository.HighlightTextRepository;
import com.garlevex.spanishbible.persistence.viewmodel.FavoriteViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.SearchViewModel;
import com.garlevex.spanishbible.preference.Preferences;
import com.woalk.apps.lib.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Drives the reader's tools through their real views, with Robolectric, on the activity opened by
 * ReaderTestBase. Helpers click a tool fragment's button and then drain the main looper, wait for
 * a fragment's list and its adapter, and force rows into existence with row(). Each test then
 * checks both what the screen shows and what the repositories stored. The tests turn the pager to
 * another chapter before opening a saved item, so that the jump back to its chapter can be
 * observed. Click handlers run in the order the tests call them, and each looper drain lets posted
 * work finish before the next assertion.
 */
public class ReaderToolsTest extends ReaderTestBase {

    /**
     * Reads the toolbar title again on each call, because opening a chapter changes it.
     */
    private String title() {
        return ((Toolbar) reader.findViewById(R.id.toolbarFavorite)).getTitle().toString();
    }

    private void click(Class<? extends Fragment> tool, int id) throws InterruptedException {
        tool(tool).getView().findViewById(id).performClick();
        // Drains the main looper so that fragments and dialogs started by the click are attached
        // before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(Class<? extends Fragment> type, int id) throws InterruptedException {
        waitFor(() -> tool(type) != null && tool(type).getView() != null);
        RecyclerView list = tool(type).getView().findViewById(id);
        // The adapter is set after the fragment's view exists, so there are two waits: first the
        // fragment and its view, then the adapter.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Opens a list from the floating button's menu. */
    private RecyclerView fromFab(int button, Class<? extends Fragment> type, int id) throws InterruptedException {
        click(FloatingActionButtonFragment.class, button);
        return list(type, id);
    }

    /** Opens the list again and deletes its first row, which leaves it empty. */
    private void deleteFirst(int button, Class<? extends Fragment> type, int id) throws InterruptedException {
        // Expects exactly one stored item, so the list is empty after the delete.
        RecyclerView list = fromFab(button, type, id);
        View delete = row(list, 0).findViewById(R.id.ibtnDelete);
        delete.performClick();
        // A second click while the removal is still in progress must not remove another row or
        // fail; the count must still reach 0.
        delete.performClick(); // again, while the row is going
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Row n of the current page's verse list; row 0 is verse 1.
     */
    private View verse(int n) {
        return row(page().getView().findViewById(R.id.recycler_view_id), n);
    }

    /** Turns to another chapter, so that opening one from a list is seen. */
    private void turnTo(int position, String chapterId) throws InterruptedException {
        // Pager position n shows chapter n+1 of the first book, so position 4 is "1.5".
        tool(InfinityViewPagerFragment.class).setCurrentItem(position);
        waitForChapter(chapterId);
    }

    @Test
    public void booksMenuListsEachBooksChaptersAndOpensTheTappedOne() throws Exception {
        // Taken before the books list opens, so the check at the end can show the list removed
        // every observer it added.
        int observers = ((LifecycleRegistry) reader.getLifecycle()).getObserverCount();
        shadowOf(reader).clickMenuItem(R.id.action_books);
        waitFor(() -> tool(ExpandableListFragment.class) != null && tool(ExpandableListFragment.class).getView() != null);
        ExpandableListView books = tool(ExpandableListFragment.class).getView().findViewById(R.id.expandableListView);
        waitFor(() -> books.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = books.getExpandableListAdapter();
        // 66 books; group 1 is Exodus, whose 40 chapters are its children.
        assertEquals(66, adapter.getGroupCount());
        assertEquals("Éxodo", ((Book) adapter.getGroup(1)).getTitle());
        assertEquals(40, adapter.getChildrenCount(1));

        books.expandGroup(1);
        // Flat positions count group header rows as well as chapter rows, so the position of group
        // 1, child 2 (chapter 3) is looked up rather than counted.
        int flat = books.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
        books.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        books.layout(0, 0, 480, 4000);
        // getChildAt takes an index among the visible views, so the first visible position is
        // subtracted.
        View chapter = books.getChildAt(flat - books.getFirstVisiblePosition());
        assertEquals("3", ((TextView) chapter.findViewById(R.id.expandedListItem)).getText().toString());
        books.performItemClick(chapter, flat, books.getItemIdAtPosition(flat));
        waitForChapter("2.3");
        // Opening a chapter must also close the books list.
        waitFor(() -> tool(ExpandableListFragment.class) == null);
        assertEquals("Éxodo 3", title());
        assertEquals("the closed list leaves no observer on the reader", observers,
                ((LifecycleRegistry) reader.getLifecycle()).getObserverCount());
    }

    @Test
    public void searchListsMatchingVersesWithBookAndChapterAndATapOpensIt() throws Exception {
        // The search view model is taken from the activity, so the test can type into the same
        // SearchView the toolbar shows.
        SearchViewModel search = new ViewModelProvider(reader).get(SearchViewModel.class);
        search.getSearch().expandActionView();
        ((SearchView) search.getSearchView()).setQuery("emmanuel", true);
        RecyclerView results = list(SearchListFragment.class, R.id.recycler_view_id);
        // The lower-case query matches the capitalised word; the third result is in Mateo.
        waitFor(() -> results.getAdapter().getItemCount() == 3);
        View mateo = row(results, 2);
        assertEquals("Mateo", ((TextView) mateo.findViewById(R.id.book_name)).getText().toString());
        assertEquals("1", ((TextView) mateo.findViewById(R.id.chapter_title)).getText().toString());
        Spanned hit = (Spanned) ((TextView) mateo.findViewById(R.id.verse_text)).getText();
        assertEquals("He aquí la virgen concebirá y parirá un hijo, y llamarás su nombre Emmanuel, que declarado, es: Con nosotros Dios.", hit.toString());
        // The first bold span must cover the matched word exactly, in the text's own case.
        StyleSpan bold = hit.getSpans(0, hit.length(), StyleSpan.class)[0];
        assertEquals("Emmanuel", hit.subSequence(hit.getSpanStart(bold), hit.getSpanEnd(bold)).toString());

        mateo.findViewById(R.id.id_linear_touch).performClick();
        waitForChapter("40.1");
        waitFor(() -> tool(SearchListFragment.class) == null);
        assertEquals("Mateo 1", title());
    }

    /** Picks a swatch in the colour tool's dialog; white (no colour) removes the highlight. */
    private void pick(int colour) throws InterruptedException {
        // The picker is a platform fragment, so it is found through getFragmentManager() and not
        // the support manager; each swatch is tagged with its colour value.
        click(ColorComponentFragment.class, R.id.imageButtonColor);
        ((ColorPickerDialog) reader.getFragmentManager().findFragmentByTag(ctx.getString(R.string.choose_color_tag))).getDialog()
                .getWindow().getDecorView().findViewWithTag(colour).performClick();
    }

    @Test
    public void aChosenColourIsStoredShownRemovedByWhiteListedOpenedAndDeleted() throws Exception {
        // Reads the stored highlights directly, so what the screen shows can be checked against
        // what was saved.
        HighlightTextRepository highlights = new HighlightTextRepository(ctx);
        click(ColorComponentFragment.class, R.id.imageButtonColor);
        String tag = ctx.getString(R.string.choose_color_tag);
        // Without a selected verse the button does nothing, and no picker is shown.
        assertNull("no verse selected: the colour tool is off", reader.getFragmentManager().findFragmentByTag(tag));

        // Selects row 2, which is verse 3 of chapter 1.1, stored as id "1.1.3".
        verse(2).findViewById(R.id.card).performClick();
        int blue = Color.parseColor("#BADBFB");
        pick(blue);
        // The highlight shows as a ColorDrawable behind the verse text, with the picked colour.
        waitFor(() -> ((ColorDrawable) verse(2).findViewById(R.id.verse_text).getBackground()).getColor() == blue);
        List<HighlightReferences> stored = background(highlights::getAllHighLights);
        assertEquals(1, stored.size());
        assertEquals("1.1.3", stored.get(0).getHighlightText().getId());
        assertEquals("1.1", stored.get(0).getHighlightText().getIdChapter());
        assertEquals(blue, (int) stored.get(0).getHighlightText().getColor());
        // White deletes the stored row, so the count falls to 0; picking blue again gives the list
        // below one row.
        pick(Color.WHITE);
        waitFor(() -> background(highlights::countHighlights) == 0);
        pick(blue);
        waitFor(() -> background(highlights::countHighlights) == 1);

        // Leaves chapter 1.1, so that the tap on the list row has to bring it back.
        turnTo(4, "1.5");
        RecyclerView list = fromFab(R.id.highlights, HighLightFragment.class, R.id.recycler_view_highlight_tab);
        // The row shows the reference as book, chapter and verse.
        assertEquals("Génesis 1:3", ((TextView) row(list, 0).findViewById(R.id.tvBookName)).getText().toString());
        row(list, 0).performClick();
        waitForChapter("1.1");

        // Removes the one highlight through the list's delete button; the repository count
        // confirms it.
        deleteFirst(R.id.highlights, HighLightFragment.class, R.id.recycler_view_highlight_tab);
        waitFor(() -> background(highlights::countHighlights) == 0);
    }

    /**
     * Sets both fields and presses OK; the dialog's own checks decide whether it saves, warns or
     * stays open.
     */
    private FavoriteDailogFragment fill(FavoriteDailogFragment dialog, String title, String note) {
        ((EditText) dialog.getView().findViewById(R.id.title)).setText(title);
        ((EditText) dialog.getView().findViewById(R.id.note)).setText(note);
        dialog.getView().findViewById(R.id.button_ok).performClick();
        return dialog;
    }

    /**
     * A new repository on each call, so every read sees what is stored at that moment.
     */
    private List<Favorite> favorites() {
        return background(new FavoriteRepository(ctx)::getAllFavoritesList);
    }

    @Test
    public void aFavouriteNeedsTitleAndNoteAndIsListedEditedOpenedAndDeleted() throws Exception {
        click(FavoriteComponentFragment.class, R.id.imagenButtonFavorite);
        // Without a selected verse no dialog is added under the "NoticeDialogFragment" tag.
        assertNull("no verse selected: the favourite tool is off", reader.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment"));

        verse(0).findViewById(R.id.card).performClick();
        click(FavoriteComponentFragment.class, R.id.imagenButtonFavorite);
        FavoriteDailogFragment dialog = (FavoriteDailogFragment) reader.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
        assertEquals("Génesis 1:1", ((TextView) dialog.getView().findViewById(R.id.info)).getText().toString());
        // A title of only a space is refused with the favorite_title toast.
        fill(dialog, " ", "nota");
        assertEquals(ctx.getString(R.string.favorite_title), ShadowToast.getTextOfLatestToast());
        // An empty note is refused with the favorite_note toast, and the dialog stays added.
        fill(dialog, "Creación", "");
        assertEquals(ctx.getString(R.string.favorite_note), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        fill(dialog, "Creación", "En el principio");
        // Valid input saves the favourite and dismisses the dialog.
        waitFor(() -> !dialog.isAdded());
        waitFor(() -> favorites().size() == 1);
        assertEquals("1.1", favorites().get(0).getIdChapter());

        turnTo(2, "1.3");
        // Sets the refresh flag before the notes list opens; the list must still show the
        // favourite.
        new ViewModelProvider(reader).get(FavoriteViewModel.class).dataUpdate().setValue(true); // a refresh already posted
        RecyclerView notes = fromFab(R.id.notes, NoteFragment.class, R.id.recycler_view_note_tab);
        assertEquals("Creación", ((TextView) row(notes, 0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Génesis 1:1", ((TextView) row(notes, 0).findViewById(R.id.tvVerse)).getText().toString());
        row(notes, 0).findViewById(R.id.ibtnEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit dialog lives in NoteFragment's child fragment manager, under another tag than
        // the create dialog.
        FavoriteDailogFragment edit = (FavoriteDailogFragment) tool(NoteFragment.class).getChildFragmentManager()
                .findFragmentByTag(ctx.getString(R.string.favorite_dailog_fragment_tag));
        assertEquals("Creación", ((EditText) edit.getView().findViewById(R.id.title)).getText().toString());
        fill(edit, "Creación", "La luz");
        // The edit replaces the row instead of adding one, so the count stays at 1 and the note
        // shows the new text.
        waitFor(() -> notes.getAdapter().getItemCount() == 1
                && ((TextView) row(notes, 0).findViewById(R.id.tvNote)).getText().toString().equals("La luz"));
        assertEquals(1, favorites().size());
        assertEquals("La luz", favorites().get(0).getNote());

        // A tap on the note opens its chapter, 1.1, from chapter 1.3.
        row(notes, 0).performClick();
        waitForChapter("1.1");
        deleteFirst(R.id.notes, NoteFragment.class, R.id.recycler_view_note_tab);
        waitFor(() -> favorites().isEmpty());
    }

    @Test
    public void theFavouriteDialogStillSavesAfterARotation() throws Exception {
        verse(1).findViewById(R.id.card).performClick();
        click(FavoriteComponentFragment.class, R.id.imagenButtonFavorite);
        // Rotates between opening and filling the dialog; the restored dialog must still save.
        recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up again, in the recreated activity's manager.
        fill((FavoriteDailogFragment) reader.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment"), "Tierra", "Vacía");
        waitFor(() -> favorites().size() == 1);
        // Row 1 is verse 2, so the stored reference is "Génesis 1:2".
        assertEquals("Génesis 1:2", favorites().get(0).getVersesMetaData());

        // and a note's edit dialog too
        RecyclerView notes = fromFab(R.id.notes, NoteFragment.class, R.id.recycler_view_note_tab);
        // The rotation happens with the edit dialog open, inside the notes list.
        row(notes, 0).findViewById(R.id.ibtnEdit).performClick();
        recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // tool() reads the new reader, so the NoteFragment and its child dialog are those from
        // after the rotation.
        fill((FavoriteDailogFragment) tool(NoteFragment.class).getChildFragmentManager()
                .findFragmentByTag(ctx.getString(R.string.favorite_dailog_fragment_tag)), "Tierra", "Desordenada");
        // The edit reaches the same favourite: the note changes and the count stays 1.
        waitFor(() -> "Desordenada".equals(favorites().get(0).getNote()));
        assertEquals(1, favorites().size());
    }

    @Test
    public void zoomIsKeptFullScreenHidesTheToolbarAndNightModeIsSaved() throws Exception {
        String zoom = ctx.getString(R.string.zoom_value);
        // Converts sp to pixels, so a stored zoom of 15 means a text size of 15 times this factor.
        float sp = ctx.getResources().getDisplayMetrics().scaledDensity;
        click(FloatingActionButtonFragment.class, R.id.fab);
        View zoomIn = tool(FloatingActionButtonFragment.class).getView().findViewById(R.id.zoom_in);
        // The fab click shows the group of buttons that holds zoom in.
        assertEquals(View.VISIBLE, ((View) zoomIn.getParent()).getVisibility());
        zoomIn.performClick();
        // One step up gives 15, and two steps down give 13, so the start is 14 and each step is 1.
        assertEquals(15, Preferences.getInteger(ctx, zoom));
        assertEquals(15 * sp, ((TextView) verse(0).findViewById(R.id.verse_text)).getTextSize(), 0.01);
        click(FloatingActionButtonFragment.class, R.id.zoom_out);
        click(FloatingActionButtonFragment.class, R.id.zoom_out);
        assertEquals(13, Preferences.getInteger(ctx, zoom));
        // The neighbouring page was created before the zoom changed and must show 13 as well.
        turnTo(1, "1.2"); // the neighbour the pager kept alive
        assertEquals(13 * sp, ((TextView) verse(0).findViewById(R.id.verse_text)).getTextSize(), 0.01);
        // After these eight extra presses the stored zoom is ZOOM_MIN_VALUE.
        for (int i = 0; i < 8; i++) click(FloatingActionButtonFragment.class, R.id.zoom_out);
        assertEquals(FloatingActionButtonFragment.ZOOM_MIN_VALUE, Preferences.getInteger(ctx, zoom));

        View toolbar = reader.findViewById(R.id.toolbarFavorite);
        // Full screen hides the toolbar; the button of FullScreenComponentFragment shows it again.
        click(FloatingActionButtonFragment.class, R.id.fullScreen);
        assertEquals(View.GONE, toolbar.getVisibility());
        click(FullScreenComponentFragment.class, R.id.fullScreenButton);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        // Night mode is saved as "mode" = "night" and sets AppCompat's default, which recreates
        // live screens; closeReader exists for that.
        click(NightModeComponentFragment.class, R.id.nightModeButton);
        assertEquals("night", Preferences.getString(ctx, "mode"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
