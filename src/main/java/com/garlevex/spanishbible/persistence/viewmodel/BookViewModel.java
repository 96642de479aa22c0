/*
 * ViewModel that exposes the book list through a BookRepository built on the Application. As an
 * AndroidViewModel it survives configuration changes, so an activity keeps the same view model and
 * repository after a rotation.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.repository.BookRepository;

import java.util.List;

public class BookViewModel extends AndroidViewModel {
    private BookRepository bookRepository;

    public BookViewModel(Application application) {
        super(application);
        bookRepository = new BookRepository(application);
    }

    public LiveData<List<Book>> getAllBooks() {
        return bookRepository.getAllBooks();
    }
}
