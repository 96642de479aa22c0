/*
 * Shows or hides the share menu item held by the activity-scoped ShareViewModel as its visibility
 * value changes. It also shares the selected verses of a chapter through Utils.shareVerse.
 */
package com.garlevex.spanishbible.menu.item;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.Verse;
import com.garlevex.spanishbible.persistence.viewmodel.ShareViewModel;
import com.garlevex.spanishbible.util.Utils;

import java.util.ArrayList;

public class ShareMenuItem {
    private ShareViewModel shareViewModel;
    private AppCompatActivity activity;

    public ShareMenuItem(AppCompatActivity activity) {
        this.activity = activity;
        shareViewModel = ViewModelProviders.of(this.activity).get(ShareViewModel.class);
        observeShareChanges();
    }

    private void observeShareChanges() {
        final Observer<Boolean> shareObserver = (Boolean visible) -> {
            checkVisibility(visible);
        };
        shareViewModel.checkShareVisibility().observe(activity, shareObserver);
    }

    private void checkVisibility(boolean visible) {
        // Changes that arrive before the menu item is set are ignored.
        if(shareViewModel.share == null) {
            return;
        }
        if(visible) {
            shareViewModel.share.setVisible(true);
        }else{
            shareViewModel.share.setVisible(false);
        }
    }

    /**
     * Keeps only verses whose selected flag is set, in list order; with none selected, an empty
     * list is still passed on. The input list is not modified.
     */
    public void share(ArrayList<Verse> versesList, Book book, Chapter chapter) {
        ArrayList<Verse> verses = new ArrayList<>();
        for(Verse verse : versesList) {
            if(verse.getSelected()) {
                verses.add(verse);
            }
        }
        Utils.shareVerse(verses, activity, book, chapter);
    }
}
