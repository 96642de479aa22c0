/*
 * Hosts a ViewPager of VerseListFragment pages from InfinityViewPagerAdapter and keeps shared
 * state in step with the page on screen. When a page is selected, every held page clears its verse
 * selection, and selectPage runs for the new page. selectPage publishes the "book chapter" title,
 * the current book and chapter to the activity-scoped InfinityPagerViewModel, and saves the
 * chapter id, first verse text and book title to Preferences. The same update runs when
 * VerseViewModel reports that the current page finished loading. Next and previous events from
 * MusicPlayerViewModel move the pager by one page. Public accessors let the host read the current
 * page's selected verses, book, chapter and first verse, and push a colour or zoom to the pages.
 * onCreateView creates the view models before the observers that use them.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.endlesstab.InfinityViewPagerAdapter;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.Verse;
import com.garlevex.spanishbible.persistence.viewmodel.InfinityPagerViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.MusicPlayerViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.VerseViewModel;
import com.garlevex.spanishbible.preference.Preferences;

import java.util.ArrayList;

public class InfinityViewPagerFragment extends Fragment {

    public static final String ORIGIN = "origin";
    public static final String HOME_CHANGE = "homeOrigin";
    /**
     * Preference keys written by storeChapterPreference; public and static so other classes read
     * and write the same keys.
     */
    public static final String CHAPTER_TEXT_PREFERENCE = "chapterTextPreference";
    public static final String BOOK_PREFERENCE = "bookPreference";
    public static final String CHAPTER_PREFERENCE = "chapterPreference";
    public static final String NIGHT_MODE_CHANGE = "nightModeChange";

    private ViewPager viewPager;

    /**
     * Activity-scoped; holds the toolbar title, the current book and chapter, and currentPage.
     */
    private InfinityPagerViewModel infinityPagerViewModel;

    private MusicPlayerViewModel musicPlayerViewModel;

    private VerseViewModel verseViewModel;

    private OnInfinityViewPagerFragmentListener onInfinityViewPagerFragmentListener;

    public InfinityViewPagerFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.infinity_viewpager, container, false);
        createViewModels();
        processUI(view);
        observePagerNext();
        observePagerPrevious();
        // A page that finishes loading while shown (the first one too) updates the current state.
        verseViewModel.isVisible().observe(getViewLifecycleOwner(), loaded -> selectPage(getVerseListFragmentCurrent()));
        return view;

    }

    private void createViewModels() {
        infinityPagerViewModel = ViewModelProviders.of(getActivity()).get(InfinityPagerViewModel.class);
        musicPlayerViewModel = ViewModelProviders.of(getActivity()).get(MusicPlayerViewModel.class);
        verseViewModel = ViewModelProviders.of(getActivity()).get(VerseViewModel.class);
    }

    private void processUI(View view) {

        viewPager = view.findViewById(R.id.infinity_pagerId);
        // The child fragment manager makes the pages nested fragments owned by this fragment.
        viewPager.setAdapter(new InfinityViewPagerAdapter(getChildFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                InfinityViewPagerAdapter infinityViewPagerAdapter =
                        (InfinityViewPagerAdapter) viewPager.getAdapter();
                // selectPage accepts a null here, which is the case for a page that is not
                // registered.
                VerseListFragment verseListFragment = (VerseListFragment) infinityViewPagerAdapter.getRegisteredFragment(position);
                // Clears the selection on every page the adapter holds, neighbours included, so a
                // selection does not carry over to another page.
                deSelectVerses(infinityViewPagerAdapter.getAdapterItems());

                selectPage(verseListFragment);

                // Records the new index in the shared view model after the page's state has been
                // published.
                InfinityViewPagerFragment.this.infinityPagerViewModel.currentPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Sets the title, current book and chapter and the saved position from a loaded page.
     */
    private void selectPage(VerseListFragment verseListFragment) {
                // A page whose lookup has set its chapter but not yet its book is skipped; its own
                // load selects it again when done.
                if (verseListFragment != null && verseListFragment.getChapter() != null
                        && verseListFragment.getBook() != null) {

                    // For example, book title "Genesis" and chapter title "1" give the title
                    // "Genesis 1".
                    String titleToolbar = verseListFragment.getBook().getTitle()
                            + " " + verseListFragment.getChapter().getTitle();

                    infinityPagerViewModel.getTitle().setValue(titleToolbar);
                    infinityPagerViewModel.getChaptersCount(verseListFragment.getBook().getId());
                    infinityPagerViewModel.setCurrentChapter(verseListFragment.getChapter());
                    infinityPagerViewModel.setCurrentBook(verseListFragment.getBook());

                    storeCurrentChapter(verseListFragment);

                }
    }

    public void storeCurrentChapter(VerseListFragment verseListFragment) {

        // Reads the first verse of the pager's current item, not of the fragment passed in; from
        // onPageSelected and the load observer the two are the same page.
        Verse firstVerse = getFirstVerse();

        // Nothing is saved until the current page has an adapter.
        if (firstVerse != null) {
            storeChapterPreference(getContext(), verseListFragment.getChapter().getId(),
                    firstVerse, verseListFragment.getBook().getTitle());
        }

    }

    /**
     * Saves three separate strings: the chapter id, the first verse's text and the book title.
     */
    public static void storeChapterPreference(Context context, String chapterId, Verse firstVerse, String book) {

        String verseText = firstVerse.getText();
        Preferences.saveString(context, CHAPTER_PREFERENCE, chapterId);
        Preferences.saveString(context, CHAPTER_TEXT_PREFERENCE, verseText);
        Preferences.saveString(context, BOOK_PREFERENCE, book);

    }

    private void deSelectVerses(SparseArray<VerseListFragment> adapterItems) {

        for (int n = 0; n < adapterItems.size(); n++) {
            // Keys are page positions rather than 0..size-1, so each value is reached through
            // keyAt.
            VerseListFragment verseListFragment = adapterItems.get(adapterItems.keyAt(n));

            if (verseListFragment != null) {
                verseListFragment.deSelect(false);
            }

        }
    }

    private void nextPage(boolean next) {
        // A false event does nothing; true moves one page forward, for example from item 5 to item
        // 6.
        if (next) {
            setCurrentItem(getCurrentItem() + 1);
        }
    }

    private void previousPage(boolean previous) {
        if (previous) {
            // From item 0 this asks for -1, and ViewPager clamps out-of-range targets to its first
            // page.
            setCurrentItem(getCurrentItem() - 1);
        }
    }

    private void observePagerPrevious() {
        Observer<Boolean> previous = this::previousPage;
        // Observed with the view as lifecycle owner, so events arrive only while it is at least
        // started, and a recreated view does not leave the old observer behind.
        musicPlayerViewModel.previous().observe(getViewLifecycleOwner(), previous);
    }

    private void observePagerNext() {
        Observer<Boolean> next = this::nextPage;
        musicPlayerViewModel.next().observe(getViewLifecycleOwner(), next);
    }

    public ArrayList<Verse> getVersesSelectedInfinityPager() {

        InfinityViewPagerAdapter infinityViewPagerAdapter =
                (InfinityViewPagerAdapter) this.viewPager.getAdapter();

        VerseListFragment verseListFragment =
                (VerseListFragment) infinityViewPagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());

        if (verseListFragment != null) {
            return verseListFragment.getAdapter().getVersesSelected();
        }

        // An unregistered current page yields an empty list, so hasVersesSeleted returns false.
        return new ArrayList<>();

    }

    public boolean hasVersesSeleted() {
        return !getVersesSelectedInfinityPager().isEmpty();
    }

    /**
     * Unlike getVersesSelectedInfinityPager there is no null check, so the current page must be
     * registered.
     */
    public Book getBookSelected() {

        InfinityViewPagerAdapter infinityViewPagerAdapter =
                (InfinityViewPagerAdapter) this.viewPager.getAdapter();

        VerseListFragment verseListFragment =
                (VerseListFragment) infinityViewPagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());

        return verseListFragment.getBook();

    }

    /**
     * The current page must be registered, as in getBookSelected.
     */
    public Chapter getChapterSelected() {

        InfinityViewPagerAdapter infinityViewPagerAdapter =
                (InfinityViewPagerAdapter) this.viewPager.getAdapter();

        VerseListFragment verseListFragment =
                (VerseListFragment) infinityViewPagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());

        return verseListFragment.getChapter();

    }

    /**
     * May return null when the current page is not registered; selectPage handles that.
     */
    private VerseListFragment getVerseListFragmentCurrent() {

        InfinityViewPagerAdapter infinityViewPagerAdapter =
                (InfinityViewPagerAdapter) this.viewPager.getAdapter();

        return (VerseListFragment) infinityViewPagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());

    }

    /**
     * Returns null while the current page has no adapter, but the page itself must be registered.
     */
    public Verse getFirstVerse() {

        InfinityViewPagerAdapter infinityViewPagerAdapter =
                (InfinityViewPagerAdapter) this.viewPager.getAdapter();

        VerseListFragment verseListFragment =
                (VerseListFragment) infinityViewPagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());

        if (verseListFragment.getAdapter() != null) {
            return verseListFragment.getAdapter().getFirstVerse();
        } else {
            return null;
        }

    }

    /**
     * Passes the colour id to the current page's adapter; the page and its adapter must both
     * exist.
     */
    public void updateCurrentItemColor(Integer colorId) {

        InfinityViewPagerAdapter infinityViewPagerAdapter =
                (InfinityViewPagerAdapter) this.viewPager.getAdapter();

        VerseListFragment verseListFragment =
                (VerseListFragment) infinityViewPagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());

        verseListFragment.getAdapter().addNewColor(colorId);

    }

    public void applyZoomChanges(Integer zoomSize) {
        // Every page the adapter holds, not only the current one: the pager keeps its neighbours alive.
        SparseArray<VerseListFragment> adapterItems = ((InfinityViewPagerAdapter) this.viewPager.getAdapter()).getAdapterItems();
        for (int n = 0; n < adapterItems.size(); n++) {
            // valueAt walks the stored pages directly; each entry must be non-null here.
            adapterItems.valueAt(n).applyZoomChanges(zoomSize);
        }
    }

    public PagerAdapter getAdapter() {
        return this.viewPager.getAdapter();
    }

    public int getCurrentItem() {
        return this.viewPager.getCurrentItem();
    }

    public void setCurrentItem(int currentItem) {
        this.viewPager.setCurrentItem(currentItem);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Casts the activity rather than the context argument, so the hosting activity must
        // implement OnInfinityViewPagerFragmentListener.
        onInfinityViewPagerFragmentListener = (OnInfinityViewPagerFragmentListener) getActivity();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Interface the hosting activity must implement, as required by the cast in onAttach.
     */
    public interface OnInfinityViewPagerFragmentListener {
        public void notifyChanges(boolean hasChanged);
    }

}
