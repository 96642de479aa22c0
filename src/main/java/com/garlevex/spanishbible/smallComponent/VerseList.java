package com.garlevex.spanishbible.smallComponent;

import com.garlevex.spanishbible.fragment.VerseComponentFragment;

import java.util.ArrayList;

public class VerseList {

    private ArrayList<VerseComponentFragment> list;


    public VerseList() {
        list = new ArrayList<VerseComponentFragment>();
    }

    /**
     * Add the verse in the list
     */
    public void addVerse(VerseComponentFragment verseComponentFragment) {
        list.add(verseComponentFragment);
    }

    /**
     * Mark the verse as selected.
     */
    public void addVerseSelected(VerseComponentFragment verseComponentFragment) {
        // Selection state lives on the fragment, so this works whether or not the fragment is in
        // the list.
        verseComponentFragment.setSelected(true);
    }

    /**
     * removing the verse on list
     */
    public void removeVerse(VerseComponentFragment verseComponentFragment) {
        list.remove(verseComponentFragment);
    }

    /**
     * Remove the selection mark from the verse.
     */
    public void removeVerseSelected(VerseComponentFragment verseComponentFragment) {
        verseComponentFragment.setSelected(false);
    }

    /**
     * Remove all objects from the list.
     */
    public void clearList() {
        list.clear();
    }

    /**
     * true if the list is empty, false otherwise.
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * true if no verse is selected.
     */
    public boolean isSelectionEmpty() {
        // This checks selection only. A non-empty list with nothing selected returns true.
        return getVerseSelectedList().isEmpty();
    }

    /**
     * Returns all verse fragments in the list, selected or not.
     */
    public ArrayList<VerseComponentFragment> getList() {
        // Returns the backing list itself, so callers' changes alter this VerseList.
        return list;
    }

    /**
     * Returns the list of selected verses. See VerseComponentFragment#setSelected(boolean)
     */
    public ArrayList<VerseComponentFragment> getVerseSelectedList() {
        ArrayList<VerseComponentFragment> selectedVerses = new ArrayList<VerseComponentFragment>();
        for (VerseComponentFragment verseComponentFragment : getList()) {
            if (verseComponentFragment.isSelected()) {
                selectedVerses.add(verseComponentFragment);
            }
        }
        return selectedVerses;
    }

    /**
     * Replaces the list of verses.
     */
    public void setList(ArrayList<VerseComponentFragment> list) {
        // The given list is kept by reference, not copied.
        this.list = list;
    }

    /**
     * true if the list holds exactly one verse, false otherwise
     */
    public boolean onlyOne() {
        return getList().size() == 1;
    }

    /**
     * Size of the list
     */
    public int size() {
        return getList().size();
    }
}
