/*
 * Keeps the books menu item's visibility in step with a Boolean held by the activity-scoped
 * BooksViewModel, observed for the activity's lifecycle.
 */
package com.garlevex.spanishbible.menu.item;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.persistence.viewmodel.BooksViewModel;

public class BooksMenuItem {
    private BooksViewModel booksViewModel;
    private AppCompatActivity activity;

    public BooksMenuItem(AppCompatActivity activity) {
        this.activity = activity;
        booksViewModel = ViewModelProviders.of(this.activity).get(BooksViewModel.class);
        observeBooksChanges();
    }

    private void observeBooksChanges() {
        final Observer<Boolean> booksObserver = this::booksChangeState;
        // With the activity as owner, changes arrive only while it is started, and the observer is
        // removed when it is destroyed.
        booksViewModel.getBooksActionValue().observe(activity, booksObserver);
    }

    private void booksChangeState(Boolean isOpened) {
        booksViewModel.getBooks().setVisible(isOpened);
    }
}
