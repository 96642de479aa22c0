/*
 * Shares a lazily created Boolean LiveData and a MenuItem reference between the screens that use
 * this ViewModel.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;
import android.view.MenuItem;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class BooksViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> booksAction;
    private MenuItem books;

    public BooksViewModel(Application application) {super(application);}

    public MutableLiveData<Boolean> getBooksActionValue() {
        if (this.booksAction == null) {
            booksAction = new MutableLiveData<>();
        }
        return booksAction;
    }

    /**
     * Reports only whether getBooksActionValue has created the LiveData, not whether anything
     * observes it.
     */
    public boolean hasObserver() {
        return booksAction != null;
    }

    public MenuItem getBooks() {
        return books;
    }

    public void setBooks(MenuItem books) {
        this.books = books;
    }
}
