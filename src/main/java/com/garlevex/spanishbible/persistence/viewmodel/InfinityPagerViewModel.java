/*
 * Holds paging state for chapters: lazily created LiveData for the title, chapter id, page change
 * and player status, and plain fields for the current page, chapter and book. Chapter counts and
 * neighbouring books are worked out away from the caller's thread. getChaptersCount hands a book
 * id to a shared single-thread executor, which loads the book's chapters and its neighbours by
 * sort order through the two repositories. The results go into volatile fields, and readers see
 * the new values only once that task has run.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.repository.BookRepository;
import com.garlevex.spanishbible.persistence.repository.ChapterRepository;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class InfinityPagerViewModel extends AndroidViewModel {
    /**
     * Plain fields with no notification; the page starts at 0 and update starts true.
     */
    public int currentPage = 0;
    public boolean update = true;
    private MutableLiveData<String> title;
    /**
     * The field is public as well as lazily created, so code that reads it directly may find null
     * before getChapterId has run.
     */
    public MutableLiveData<String> chapterId;
    private MutableLiveData<Integer> pageChanged;
    private MutableLiveData<Boolean> musicPlayerWorking;
    private Chapter currentChapter;
    private Book currentBook;
    /**
     * Written on the queue getChaptersCount uses, not on the caller's thread.
     */
    public volatile int chapterCount;
    private BookRepository bookRepository;
    private ChapterRepository chapterRepository;
    public volatile Book nextBook;
    public volatile Book previousBook;
    /**
     * One thread for the counts, so they run in call order and the last book asked for wins.
     */
    private static final Executor COUNTS = Executors.newSingleThreadExecutor();

    public InfinityPagerViewModel(Application application) {
        super(application);
        bookRepository = new BookRepository(application);
        chapterRepository = new ChapterRepository(application);

    }

    public MutableLiveData<String> getChapterId() {
        if (chapterId == null) {
            chapterId = new MutableLiveData<>();
        }
        return chapterId;
    }

    public MutableLiveData<Boolean> getMusicPlayerWorking() {
        if (musicPlayerWorking == null) {
            musicPlayerWorking = new MutableLiveData<>();
        }
        return musicPlayerWorking;
    }


    public MutableLiveData<Integer> pageChanged() {
        if (pageChanged == null) {
            pageChanged = new MutableLiveData<>();
        }
        return pageChanged;
    }

    public MutableLiveData<String> getTitle() {
        if (title == null) {
            title = new MutableLiveData<>();
        }
        return title;
    }

    public Chapter getCurrentChapter() {
        return currentChapter;
    }

    public void setCurrentChapter(Chapter currentChapter) {
        this.currentChapter = currentChapter;
    }

    public Book getCurrentBook() {
        return currentBook;
    }

    public void setCurrentBook(Book currentBook) {
        this.currentBook = currentBook;
    }

    /**
     * Queues the count on its own thread and returns at once, so counts finish in call order.
     * chapterCount, nextBook and previousBook keep their old values until it has run.
     */
    public void getChaptersCount(String bookId) {
        COUNTS.execute(() -> getChaptersCountThread(bookId));
    }

    private void getChaptersCountThread(String bookId) {
        // Counts by loading every chapter of the book and taking the size of the list.
        this.chapterCount = chapterRepository.getAllChaptersByBookIdSimple(bookId).size();
        Book currentBook = bookRepository.findBookById(bookId);
        // The neighbours are the books whose sort value is one above and one below; for example, a
        // book with sort 5 gives nextBook at sort 6 and previousBook at sort 4.
        nextBook = bookRepository.getBookBySort(currentBook.getSort() + 1);
        // Logs the previous book left from the last run before it is replaced.
        if (previousBook != null) {
            Log.i("music-player", "this.previousBook " + previousBook.toString());
        }
        previousBook = bookRepository.getBookBySort(currentBook.getSort() - 1);

    }
}
