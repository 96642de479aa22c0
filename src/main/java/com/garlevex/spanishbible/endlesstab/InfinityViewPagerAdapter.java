/*
 * Supplies the pager with one VerseListFragment per position, built by
 * VerseListFragment.newInstance(position), and keeps a position-to-fragment map of the pages that
 * currently exist so callers can reach a live page. instantiateItem records each page and
 * destroyItem removes it before the superclass discards it, so the map holds only pages the pager
 * still keeps.
 */
package com.garlevex.spanishbible.endlesstab;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garlevex.spanishbible.fragment.VerseListFragment;

public class InfinityViewPagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<VerseListFragment> registeredFragments = new SparseArray<VerseListFragment>();

    public InfinityViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return VerseListFragment.newInstance(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VerseListFragment fragment = (VerseListFragment) super.instantiateItem(container, position);
        // The superclass may hand back a restored fragment instead of calling getItem; either way
        // the fragment it returns is the one recorded.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Total number of chapters in the Bible
        return 1189;
    }

    public Fragment getRegisteredFragment(int position) {
        // Returns null for any position the pager has not instantiated or has already destroyed.
        return registeredFragments.get(position);
    }
    /**
     * Returns the adapter's own map, so later puts and removes by the adapter show through to
     * whoever holds it.
     */
    public SparseArray<VerseListFragment> getRegisteredFragment() {
        return registeredFragments;
    }

    public SparseArray<VerseListFragment> getAdapterItems() {
        return registeredFragments;
    }
}
