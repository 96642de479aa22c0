/*
 * Hosts the reading screen. It sets up the toolbar and drawer and obtains the view models. On a
 * fresh start it adds the pager and tool fragments, after recreation it finds them again by
 * container, and then it observes the view models. Fragments report through the listener
 * interfaces, and the activity routes their events to the view models, the pager fragment or the
 * list container over the pager. Every chapter opening goes through ChapterPositionTask, which
 * turns a chapter id into a pager index off the main thread. Books, search results, notes and
 * highlights share one list container, and back closes that list before leaving.
 */
package com.garlevex.spanishbible.endlesstab;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.VerseSearchAdapter;
import com.garlevex.spanishbible.fragment.AudioBookLauncherFragment;
import com.garlevex.spanishbible.fragment.ColorComponentFragment;
import com.garlevex.spanishbible.fragment.DayModeComponentFragment;
import com.garlevex.spanishbible.fragment.EmptySpaceComponentFragment;
import com.garlevex.spanishbible.fragment.ExpandableListFragment;
import com.garlevex.spanishbible.fragment.FavoriteComponentFragment;
import com.garlevex.spanishbible.fragment.FloatingActionButtonFragment;
import com.garlevex.spanishbible.fragment.FullScreenComponentFragment;
import com.garlevex.spanishbible.fragment.HighLightFragment;
import com.garlevex.spanishbible.fragment.InfinityViewPagerFragment;
import com.garlevex.spanishbible.fragment.MediaPlayerConstraintLayoutFragment;
import com.garlevex.spanishbible.fragment.NightModeComponentFragment;
import com.garlevex.spanishbible.fragment.NoteFragment;
import com.garlevex.spanishbible.fragment.SearchListFragment;
import com.garlevex.spanishbible.fragment.VerseListFragment;
import com.garlevex.spanishbible.manager.InAppBaseActivity;
import com.garlevex.spanishbible.menu.item.BooksMenuItem;
import com.garlevex.spanishbible.menu.item.SearchMenuItem;
import com.garlevex.spanishbible.menu.item.ShareMenuItem;
import com.garlevex.spanishbible.navigationDrawer.NavigationDrawer;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.HighlightText;
import com.garlevex.spanishbible.persistence.model.SearchMetaData;
import com.garlevex.spanishbible.persistence.model.Verse;
import com.garlevex.spanishbible.persistence.repository.BookRepository;
import com.garlevex.spanishbible.persistence.repository.HighlightTextRepository;
import com.garlevex.spanishbible.persistence.viewmodel.BooksViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.ColorViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.ExpandableListViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.FavoriteViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.InfinityPagerViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.MusicPlayerViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.SearchViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.ShareViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.VerseViewModel;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader: the endless chapter pager with its toolbar menu, drawer and reading tools. Opens at
 * the chapter id of the extra R.string.chapter_id, else at the last chapter read, else Genesis 1.
 */
public class EndLessTabHome extends InAppBaseActivity implements
        InfinityViewPagerFragment.OnInfinityViewPagerFragmentListener,
        VerseListFragment.OnVerseListFragmentListener,
        FloatingActionButtonFragment.OnFloatingActionButtonListener,
        FavoriteComponentFragment.OnFavoriteComponentFragmentListener,
        NoteFragment.NoteActionsListener,
        HighLightFragment.HighlightActionsListener,
        ExpandableListFragment.OnExpandableListListener,
        DayModeComponentFragment.OnNightModeListener,
        NightModeComponentFragment.OnNightModeListener,
        AudioBookLauncherFragment.OnAudioBookLauncherFragmentListener,
        MediaPlayerConstraintLayoutFragment.OnMusicPlayerUIListener,
        EmptySpaceComponentFragment.OnFragmentEmptySpace {

    private InfinityViewPagerFragment infinityViewPagerFragment;
    private FloatingActionButtonFragment floatingActionButtonFragment;
    private FullScreenComponentFragment fullScreenComponentFragment;
    private EmptySpaceComponentFragment emptySpaceComponentFragment;
    private AudioBookLauncherFragment audioBookLauncherFragment;

    private InfinityPagerViewModel infinityPagerViewModel;
    private VerseViewModel verseViewModel;
    private ColorViewModel colorViewModel;
    private FavoriteViewModel favoriteViewModel;
    private ShareViewModel shareViewModel;
    private SearchViewModel searchViewModel;
    private BooksViewModel booksViewModel;

    private ShareMenuItem shareMenuItem;
    private SearchMenuItem searchMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.end_less_tab_home);
        Utils.setupToolbarFavorite(this, R.string.app_name);
        // navigationDrawer is a field of the base activity and is rebuilt on every creation of
        // this screen.
        navigationDrawer = new NavigationDrawer(this);
        navigationDrawer.fillDrawer();
        navigationDrawer.showDownloadBooks();
        navigationDrawer.removeAdsItem();
        navigationDrawer.removeNewsLetter();

        // View models are obtained first because openChapter's background task reads
        // verseViewModel, and observeViewModels needs all of them.
        viewModels();
        // Only a fresh start adds fragments and opens a chapter. After recreation the fragment
        // manager restores them, and adding them again would duplicate them, so the fields are
        // bound by container id instead.
        if (savedInstanceState == null) {
            addFragments();
            openChapter(getIntent().getStringExtra(getString(R.string.chapter_id)));
        } else {
            infinityViewPagerFragment = (InfinityViewPagerFragment) getSupportFragmentManager().findFragmentById(R.id.infinity_pager_container);
            floatingActionButtonFragment = (FloatingActionButtonFragment) getSupportFragmentManager().findFragmentById(R.id.fab_container);
            fullScreenComponentFragment = (FullScreenComponentFragment) getSupportFragmentManager().findFragmentById(R.id.tool_full_screen_container);
            emptySpaceComponentFragment = (EmptySpaceComponentFragment) getSupportFragmentManager().findFragmentById(R.id.empty_space_container);
            audioBookLauncherFragment = (AudioBookLauncherFragment) getSupportFragmentManager().findFragmentById(R.id.tool_audio_book_container);
        }
        // searchMenuItem later receives the search view's query events, and shareMenuItem carries
        // out the share action.
        shareMenuItem = new ShareMenuItem(this);
        searchMenuItem = new SearchMenuItem(this);
        new BooksMenuItem(this);
        // Observation starts last, after the fragment fields are set, because the observers use
        // those fields.
        observeViewModels();
    }

    private void viewModels() {
        ViewModelProvider provider = new ViewModelProvider(this);
        infinityPagerViewModel = provider.get(InfinityPagerViewModel.class);
        verseViewModel = provider.get(VerseViewModel.class);
        colorViewModel = provider.get(ColorViewModel.class);
        favoriteViewModel = provider.get(FavoriteViewModel.class);
        shareViewModel = provider.get(ShareViewModel.class);
        searchViewModel = provider.get(SearchViewModel.class);
        booksViewModel = provider.get(BooksViewModel.class);
    }

    private void addFragments() {
        infinityViewPagerFragment = new InfinityViewPagerFragment();
        floatingActionButtonFragment = new FloatingActionButtonFragment();
        fullScreenComponentFragment = new FullScreenComponentFragment();
        emptySpaceComponentFragment = new EmptySpaceComponentFragment();
        audioBookLauncherFragment = new AudioBookLauncherFragment();
        // The empty-space fragment shows a loading text over the pager until verseViewModel
        // reports visibility.
        Bundle emptySpaceText = new Bundle();
        emptySpaceText.putString(EmptySpaceComponentFragment.TEXT_VALUE_BOOKS, getString(R.string.reader_loading));
        emptySpaceComponentFragment.setArguments(emptySpaceText);

        // getSFM from the base activity yields a fragment transaction, and all components go in
        // this one commit.
        getSFM().add(R.id.infinity_pager_container, infinityViewPagerFragment, "InfinityViewPagerFragment")
                .add(R.id.empty_space_container, emptySpaceComponentFragment, "EmptySpaceComponentFragment")
                .add(R.id.fab_container, floatingActionButtonFragment, "FloatingActionButtonFragment")
                .add(R.id.tool_color_container, new ColorComponentFragment(), "ColorComponentFragment")
                .add(R.id.tool_favorite_container, new FavoriteComponentFragment(), "FavoriteComponentFragment")
                .add(R.id.tool_day_mode_container, new DayModeComponentFragment(), "DayModeComponentFragment")
                .add(R.id.tool_night_mode_container, new NightModeComponentFragment(), "NightModeComponentFragment")
                .add(R.id.tool_full_screen_container, fullScreenComponentFragment, "FullScreenComponentFragment")
                .add(R.id.tool_audio_book_container, audioBookLauncherFragment, "AudioBookLauncherFragment")
                .commit();
        // Runs after the fragments are added so that it shows or hides the launcher just added; 1
        // shows it, and 0 hides it.
        showAudioBookLauncher(Utils.hasAudioBookProduct(this) ? 1 : 0);
        if (getIntent().getBooleanExtra(getString(R.string.music_player_working), false)) {
            // The player's service already runs: connect to it without a chapter.
            getSFM().add(R.id.music_player_container, new MediaPlayerConstraintLayoutFragment(), "MediaPlayerConstraintLayoutFragment").commit();
        }
    }

    private void observeViewModels() {
        Toolbar toolbar = findViewById(R.id.toolbarFavorite);
        // The pager's title becomes the toolbar title.
        infinityPagerViewModel.getTitle().observe(this, toolbar::setTitle);
        // The first visibility event of the verses removes the loading overlay, whatever its
        // value.
        verseViewModel.isVisible().observe(this, loaded -> hideEmptySpace());
        // A recreated screen gets the last colour and tapped result again at start: only the user's act counts.
        colorViewModel.addColorToSelectedVerses().observe(this, color -> { if (isForeground()) colorSelected(color); });
        // Each query text drives the search list, and an empty query closes it.
        searchViewModel.searchAction().observe(this, this::search);
        // Uses the same guard as colours: a chapter picked from the search results opens only
        // while the screen is in the foreground.
        searchViewModel.searchActionNewChapter().observe(this, chapterId -> { if (isForeground()) openChapterFromList(chapterId); });
        // Any close event removes the shown list, whatever its value.
        new ViewModelProvider(this).get(ExpandableListViewModel.class).closeExpandable().observe(this, close -> closeList());
        // A change in the audio-book product value shows or hides the launcher right away.
        new ViewModelProvider(this).get(MusicPlayerViewModel.class).getAudioBookProduct().observe(this, this::showAudioBookLauncher);
    }

    /**
     * A null or empty id opens the last chapter read, or Genesis 1 on the first start.
     */
    private void openChapter(String chapterId) {
        if (chapterId == null || chapterId.isEmpty()) {
            chapterId = Preferences.getString(this, InfinityViewPagerFragment.CHAPTER_PREFERENCE);
        }
        if (chapterId == null || chapterId.isEmpty()) {
            chapterId = getString(R.string.genesis_chapter_one);
        }
        // The lookup reads the database, so it runs on an AsyncTask, and the pager moves in
        // onPostExecute.
        new ChapterPositionTask().execute(chapterId);
    }

    private void openChapterFromList(String chapterId) {
        // The list is closed and the search view collapsed first, so the chapter opens with the
        // pager in view.
        closeList();
        // The search menu item is null until onCreateOptionsMenu has run.
        if (searchViewModel.getSearch() != null) {
            searchViewModel.getSearch().collapseActionView();
        }
        openChapter(chapterId);
    }

    /**
     * Pager position of a chapter: the chapters of the books before it, then its sort.
     */
    private class ChapterPositionTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... chapterIds) {
            // Runs on a background thread, where the view-model lookups return their values
            // directly.
            Chapter chapter = verseViewModel.getChapterById(chapterIds[0]);
            // The book name is read from the launching intent, not derived from the id.
            String bookName = getIntent().getStringExtra(getString(R.string.book_name));
            // When the id matches no chapter and a book name is present, the id is taken as the
            // chapter's number, so it must parse as an integer.
            if (chapter == null && bookName != null) {
                // From the player's notification: the book title and the chapter's number, looked up as the player does.
                chapter = verseViewModel.getChapterByBookIdAndSort(verseViewModel.getBookByNameSimple(bookName).getId(), Integer.valueOf(chapterIds[0]));
            }
            // -1 marks an unknown chapter, and onPostExecute then leaves the pager where it is.
            if (chapter == null) {
                return -1;
            }
            Book book = verseViewModel.getBookById(chapter.getBookId());
            // Sums the chapters of the books sorted before this one, and null counts as 0.
            // Example: 50 earlier chapters and a chapter sort of 3 give 50 + 3 - 1 = 52, because
            // the -1 turns the sort into a zero-based pager index.
            Integer chaptersBefore = new BookRepository(getApplicationContext()).sumChapters(book.getSort());
            return (chaptersBefore == null ? 0 : chaptersBefore) + chapter.getSort() - 1;
        }

        @Override
        protected void onPostExecute(Integer position) {
            // A null view means the pager fragment has no view yet or no longer has one, and the
            // move is then dropped.
            if (position >= 0 && infinityViewPagerFragment.getView() != null) {
                infinityViewPagerFragment.setCurrentItem(position);
            }
        }
    }

    private void hideEmptySpace() {
        // The overlay is hidden only once, because later visibility events see isHidden and commit
        // nothing.
        if (emptySpaceComponentFragment != null && !emptySpaceComponentFragment.isHidden()) {
            getSFM().hide(emptySpaceComponentFragment).commit();
        }
    }

    private void showAudioBookLauncher(Integer audioBookProduct) {
        // A null value or any value other than 1 hides the launcher.
        if (audioBookProduct != null && audioBookProduct == 1) {
            getSFM().show(audioBookLauncherFragment).commit();
        } else {
            getSFM().hide(audioBookLauncherFragment).commit();
        }
    }

    /**
     * Shows a list (books, search results, notes, highlights) over the pager, one at a time.
     */
    private void showList(Fragment list) {
        // replace removes any list already in the container, so at most one list is shown; its tag
        // is the class's simple name.
        getSFM().replace(R.id.reader_list_container, list, list.getClass().getSimpleName()).commit();
    }

    private void closeList() {
        // Looked up by container, so it closes whichever list is shown.
        Fragment list = getSupportFragmentManager().findFragmentById(R.id.reader_list_container);
        if (list != null) {
            getSFM().remove(list).commit();
        }
    }

    private void search(String query) {
        // A cleared query closes the search results instead of searching.
        if (query == null || query.isEmpty()) {
            closeList();
            return;
        }
        // The list is shown at once with an empty adapter and filled when the results arrive.
        SearchListFragment searchListFragment = new SearchListFragment();
        searchListFragment.setAdapter(new VerseSearchAdapter(this, new ArrayList<>(), query));
        showList(searchListFragment);
        LiveData<List<SearchMetaData>> results = verseViewModel.searchVerseByInputText(query);
        results.observe(this, list -> {
            // Only the first delivery is used, so this query's LiveData cannot refill the list
            // later, for example over a newer search.
            results.removeObservers(this);
            searchListFragment.updateGlobalKey(query);
            searchListFragment.cleanData();
            searchListFragment.setAdapter(list);
        });
    }

    /**
     * Paints the selected verses of the shown chapter and stores their highlight; white (-1, no
     * colour) removes it.
     */
    private void colorSelected(Integer color) {
        // Read once, because all selected verses belong to the chapter currently shown.
        Chapter chapter = infinityViewPagerFragment.getChapterSelected();
        HighlightTextRepository highlightTextRepository = new HighlightTextRepository(this);
        for (Verse verse : infinityViewPagerFragment.getVersesSelectedInfinityPager()) {
            if (color == ColorViewModel.NO_COLOR) {
                highlightTextRepository.deteleById(verse.getId());
                continue;
            }
            HighlightText highlightText = new HighlightText();
            highlightText.setId(verse.getId());
            highlightText.setIdChapter(chapter.getId());
            highlightText.setColor(color);
            highlightText.setDate(System.currentTimeMillis());
            // SERIAL_EXECUTOR runs the stores one after another off the main thread, in the order
            // the verses were selected.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> verseViewModel.storeHighlightText(highlightText));
        }
        // The pager repaints the selection with the new colour at once, without waiting for the
        // stores.
        infinityViewPagerFragment.updateCurrentItemColor(color);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // The view models keep these menu items, which are replaced each time the menu is rebuilt,
        // for example after invalidateOptionsMenu in notifyChanges.
        booksViewModel.setBooks(menu.findItem(R.id.action_books));
        shareViewModel.setShare(menu.findItem(R.id.action_share));
        MenuItem search = menu.findItem(R.id.action_search);
        searchViewModel.setSearch(search);
        SearchView searchView = (SearchView) search.getActionView();
        searchViewModel.setSearchView(searchView);
        // searchMenuItem receives every query change and submission.
        searchView.setOnQueryTextListener(searchMenuItem);
        booksViewModel.getBooksActionValue().setValue(true);
        // Share stays hidden until a verse selection sets its visibility to true, and a null value
        // counts as false.
        shareViewModel.share.setVisible(Boolean.TRUE.equals(shareViewModel.checkShareVisibility().getValue()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button opens the drawer.
            case android.R.id.home:
                navigationDrawer.openDrawer();
                return true;
            case R.id.action_books:
                showList(new ExpandableListFragment());
                return true;
            case R.id.action_share:
                shareMenuItem.share(infinityViewPagerFragment.getVersesSelectedInfinityPager(),
                        infinityViewPagerFragment.getBookSelected(), infinityViewPagerFragment.getChapterSelected());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a shown list, and only with no list does it behave as usual.
        if (getSupportFragmentManager().findFragmentById(R.id.reader_list_container) != null) {
            closeList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void notifyChanges(boolean hasChanged) {
        // Rebuilding the menu reruns onCreateOptionsMenu, which applies the share visibility
        // again.
        invalidateOptionsMenu();
    }

    @Override
    public void verseSelected(boolean hasSelection) {
        // A change in selection toggles the colour, favourite and share tools together.
        colorViewModel.colorChanges().setValue(hasSelection);
        favoriteViewModel.checkVisibilityFavorite().setValue(hasSelection);
        shareViewModel.checkShareVisibility().setValue(hasSelection);
    }

    @Override
    public void floatingActionButtonNotes() {
        showList(new NoteFragment());
    }

    @Override
    public void floatingActionButtonHighlight() {
        showList(new HighLightFragment());
    }

    @Override
    public void floatingActionButtonZoomIn() {
        // Zoom in and zoom out differ only in the zoomFactor of the FAB fragment, which this
        // method reads but does not change.
        infinityViewPagerFragment.applyZoomChanges(floatingActionButtonFragment.zoomFactor);
    }

    @Override
    public void floatingActionButtonZoomOut() {
        infinityViewPagerFragment.applyZoomChanges(floatingActionButtonFragment.zoomFactor);
    }

    @Override
    public void floatingActionButtonFullScreen(View view) {
        fullScreenComponentFragment.toggleHideyBar();
    }

    /**
     * The reference of the selected verses, e.g. "Génesis 1:3,5".
     */
    @Override
    public String getFavoriteTitle() {
        // Verse numbers follow the order of getVersesSelectedInfinityPager, and with no selection
        // the title ends in ":".
        StringBuilder title = new StringBuilder(infinityViewPagerFragment.getBookSelected().getTitle())
                .append(" ").append(infinityViewPagerFragment.getChapterSelected().getTitle()).append(":");
        String separator = "";
        for (Verse verse : infinityViewPagerFragment.getVersesSelectedInfinityPager()) {
            title.append(separator).append(verse.getSort());
            separator = ",";
        }
        return title.toString();
    }

    @Override
    public void onCallNote(String idChapter) {
        // Notes and highlights both open through openChapterFromList, so the list closes before
        // the pager moves.
        openChapterFromList(idChapter);
    }

    @Override
    public void onCallHighlight(String chapterId) {
        openChapterFromList(chapterId);
    }

    @Override
    public void expandableListItemSelected(String chapterId) {
        // A chapter from the book list opens without closing the list or collapsing the search;
        // the list goes away only on a close event or on back.
        openChapter(chapterId);
    }

    @Override
    public void expandableListReady() {
    }

    @Override
    public void changeReadMode(int mode) {
        // Any mode other than DAY_MODE counts as night.
        boolean day = mode == DayModeComponentFragment.DAY_MODE;
        Preferences.saveString(this, DayModeComponentFragment.READ_MODE,
                day ? DayModeComponentFragment.READ_MODE_DAY : DayModeComponentFragment.READ_MODE_NIGHT);
        // The preference is saved first, and setDefaultNightMode then applies the mode to running
        // AppCompat activities, which can recreate this one.
        AppCompatDelegate.setDefaultNightMode(day ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
    }

    @Override
    public void musicPlayerLauncher() {
        Chapter chapter = infinityPagerViewModel.getCurrentChapter();
        // No player opens without a current chapter, and a second player is never added over the
        // first.
        if (chapter == null || getSupportFragmentManager().findFragmentById(R.id.music_player_container) != null) {
            return;
        }
        MediaPlayerConstraintLayoutFragment mediaPlayer = new MediaPlayerConstraintLayoutFragment();
        Bundle arguments = new Bundle();
        // The player receives the chapter id under "idChapter", whereas the player added in
        // addFragments gets no arguments.
        arguments.putString("idChapter", chapter.getId());
        mediaPlayer.setArguments(arguments);
        getSFM().add(R.id.music_player_container, mediaPlayer, "MediaPlayerConstraintLayoutFragment").commit();
    }

    @Override
    public void closeMediaPlayer() {
        Fragment mediaPlayer = getSupportFragmentManager().findFragmentById(R.id.music_player_container);
        if (mediaPlayer != null) {
            getSFM().remove(mediaPlayer).commit();
        }
    }

    @Override
    public void updateUI(String chapterId) {
        // A chapter reported by the player goes through the same lookup as any other chapter id,
        // including the book-name path.
        openChapter(chapterId);
    }

    @Override
    public void actionEmptySpace(int action) {
        // Any action from the empty space just hides it, and the value is ignored.
        hideEmptySpace();
    }
}
