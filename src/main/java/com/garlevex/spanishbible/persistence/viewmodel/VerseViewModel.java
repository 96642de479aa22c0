/*
 * Holds the Bible reader's shared screen state and passes queries and writes through to the book,
 * chapter, verse, favorite and highlight repositories. The current chapter lives in a lazily
 * created LiveData, and the current book is a plain field. Chapter changes run as AsyncTasks:
 * doInBackground looks up the chapter and book and calls setBook, then onPostExecute posts the
 * chapter on the main thread. As a result, observers of the chapter already find the matching book
 * in getBook(). Methods that read the current chapter need a chapter to have been posted first,
 * and navigation also needs getBook() to be set.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garlevex.spanishbible.fragment.NavigationVerseFragment;
import com.garlevex.spanishbible.fragment.VerseComponentFragment;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.BookAndChaptersReference;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.ChapterAndHighlightTextReferences;
import com.garlevex.spanishbible.persistence.model.ChapterAndVersesReferences;
import com.garlevex.spanishbible.persistence.model.Favorite;
import com.garlevex.spanishbible.persistence.model.HighlightText;
import com.garlevex.spanishbible.persistence.model.SearchMetaData;
import com.garlevex.spanishbible.persistence.model.Verse;
import com.garlevex.spanishbible.persistence.model.VerseOfTheDay;
import com.garlevex.spanishbible.persistence.repository.BookRepository;
import com.garlevex.spanishbible.persistence.repository.ChapterRepository;
import com.garlevex.spanishbible.persistence.repository.FavoriteRepository;
import com.garlevex.spanishbible.persistence.repository.HighlightTextRepository;
import com.garlevex.spanishbible.persistence.repository.VerseRepository;
import com.garlevex.spanishbible.smallComponent.VerseList;

import java.util.List;

public class VerseViewModel extends AndroidViewModel {

    private Book book;
    private BookRepository bookRepository;
    private VerseRepository verseRepository;
    private ChapterRepository chapterRepository;
    private MutableLiveData<Chapter> chapterMutableLiveData;
    private FavoriteRepository favoriteRepository;
    private MutableLiveData<VerseList> verseListMutableLiveData;
    private MutableLiveData<Integer> colorPaletteMutableLiveData;
    private HighlightTextRepository highlightTextRepository;
    private Book bookTemp;
    /**
     * Written only by the navigation task, with the chapter it found, which is null when no
     * neighbouring chapter exists.
     */
    public Chapter chapterTemp;

    private MutableLiveData<Boolean> isShow;

    private MutableLiveData<Boolean> previousMutableLiveData;
    private MutableLiveData<Boolean> nextMutableLiveData;

    private MutableLiveData<VerseList> favorite;

    public VerseViewModel(Application application) {
        super(application);
        verseRepository = new VerseRepository(application);
        favoriteRepository = new FavoriteRepository(application);
        highlightTextRepository = new HighlightTextRepository(application);
        bookRepository = new BookRepository(application);
        chapterRepository = new ChapterRepository(application);
    }

    public LiveData<List<Book>> getAllBooks() {
        return bookRepository.getAllBooks();
    }

    public LiveData<List<BookAndChaptersReference>> getAllBooksAndChapters() {
        return bookRepository.getAllBooksAndChapters();
    }

    public List<BookAndChaptersReference> getAllBooksAndChaptersList() {
        return bookRepository.getAllBooksAndChaptersList();
    }

    public LiveData<Book> getBookByName(String title) {
        return bookRepository.getBookByTitle(title);
    }

    public Book getBookByNameSimple(String title) {
        return bookRepository.getBookByTitleSimple(title);
    }

    public Book getBookBySort(int sort) {
        return bookRepository.getBookBySort(sort);
    }

    public LiveData<Book> getBookByIdL(String id) {
        return bookRepository.getBookByIdL(id);
    }

    /**
     * Synchronous lookups like this one return plain values, and the background tasks below call
     * them from doInBackground.
     */
    public Book getBookById(String id) {
        return bookRepository.findBookById(id);
    }

    public Chapter getChapterById(String id) {
        return chapterRepository.findChapterById(id);
    }

    public LiveData<Chapter> getChapterByIdL(String id) {
        return chapterRepository.getChapterByIdL(id);
    }

    public Chapter getLargestSortByChapter(String id) {
        return chapterRepository.getLargestSortByChapter(id);
    }

    public Chapter getChapterByBookIdAndSort(String bookId, int sort) {
        return chapterRepository.getChapterByBookIdAndSort(bookId, sort);
    }

    public LiveData<Chapter> getChapterByBookIdAndSortL(String bookId, int sort) {
        return chapterRepository.getChapterByBookIdAndSortL(bookId, sort);
    }

    public LiveData<List<Verse>> getVerseByChapterAndSort(String chapterId, int start, int end) {
        return verseRepository.getVerseByChapterAndSort(chapterId, start, end);
    }

    /**
     * Splits the verse of the day into its chapter and book and passes them along with the verse
     * range.
     */
    public LiveData<List<Verse>> getVersesOfTheDay(VerseOfTheDay verseOfTheDay, int start, int end) {
        return verseRepository.getVersesOfTheDay(verseOfTheDay.getChapter(), start, end, verseOfTheDay.getBook());
    }

    public Verse getVerseOfTheDaySimple(VerseOfTheDay verseOfTheDay, int start, int end) {
        return verseRepository.getVerseOfTheDaySimple(verseOfTheDay.getChapter(), start, end, verseOfTheDay.getBook());
    }

    public void storeHighlightText(HighlightText highlightText) {
        highlightTextRepository.storeHighlightText(highlightText);
    }

    public LiveData<ChapterAndVersesReferences> getAllVersesByChapter() {
        // Reads the chapter currently posted; until one has been posted the value is null, and the
        // getId call fails.
        return verseRepository.getVersesByChapter(getChapterMutableLiveData().getValue().getId());
    }

    public LiveData<ChapterAndVersesReferences> getAllVersesByChapter(String chapterId) {
        return verseRepository.getVersesByChapter(chapterId);
    }

    public LiveData<List<Favorite>> getAllFavorites() {
        return favoriteRepository.getAllFavorites();
    }

    public LiveData<List<Favorite>> searchFavoriteByInputText(String inputText) {
        return favoriteRepository.searchFavoriteByInputText(inputText);
    }

    public LiveData<List<SearchMetaData>> searchVerseByInputText(String inputText) {
        return verseRepository.searchVerseByInputText(inputText);
    }

    public LiveData<ChapterAndHighlightTextReferences> getAllHighlightTextByChapter() {
        // Same precondition as getAllVersesByChapter(): a chapter must already be posted.
        return highlightTextRepository.getAllHighlightTextByChapter(getChapterMutableLiveData().getValue().getId());
    }

    public void setMetadataBook(String book, String chapterId) {
        // The argument order matters: MetadataBookAsyncTask reads strings[0] as the chapter id and
        // strings[1] as the book id for getBookById.
        new MetadataBookAsyncTask().execute(chapterId, book);
    }

    public MutableLiveData<Chapter> getChapterMutableLiveData() {
        // Created on first use, so every caller shares one instance until
        // setChapterMutableLiveData replaces it.
        if (chapterMutableLiveData == null) {
            chapterMutableLiveData = new MutableLiveData<>();
        }
        return chapterMutableLiveData;
    }

    public void changeChapter(String chapterId) {
        // With only the chapter id, the task takes the book from the chapter's own book id.
        new MetadataBookAsyncTask().execute(chapterId);
    }

    public void setChapterMutableLiveData(MutableLiveData<Chapter> chapterMutableLiveData) {
        // Observers attached to the previous instance get no later chapter updates.
        this.chapterMutableLiveData = chapterMutableLiveData;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public VerseRepository getVerseRepository() {
        return verseRepository;
    }

    public void setVerseRepository(VerseRepository verseRepository) {
        this.verseRepository = verseRepository;
    }

    public void addVerseToSelecteTool(VerseComponentFragment verseComponentFragment) {
        // Changes the selection VerseList in place without calling setValue, so observers of the
        // LiveData are not notified by this call.
        getVerseListMutableLiveData().getValue().addVerse(verseComponentFragment);
    }

    public void removeVerseToSelecteTool(VerseComponentFragment verseComponentFragment) {
        getVerseListMutableLiveData().getValue().removeVerse(verseComponentFragment);
    }

    public void storeFavorite(Favorite favorite) {
        favoriteRepository.storeFavorite(favorite);
    }

    public MutableLiveData<VerseList> getVerseListMutableLiveData() {
        // Unlike the other lazy LiveData here, this one is seeded with an empty VerseList, so the
        // add and remove calls above can use getValue() directly.
        if (verseListMutableLiveData == null) {
            verseListMutableLiveData = new MutableLiveData<>();
            verseListMutableLiveData.setValue(new VerseList());
        }
        return verseListMutableLiveData;
    }

    public MutableLiveData<Integer> getColorPaletteMutableLiveData() {
        if (colorPaletteMutableLiveData == null) {
            colorPaletteMutableLiveData = new MutableLiveData<>();
        }
        return colorPaletteMutableLiveData;
    }

    public MutableLiveData<Boolean> isVisible() {
        if (isShow == null) {
            isShow = new MutableLiveData<>();
        }
        return isShow;
    }

    public void setIsVisible() {
        // Drops the current instance; the next isVisible() call creates a new one with no value
        // and no observers.
        isShow = null;
    }

    public MutableLiveData<Boolean> getPreviousMutableLiveData() {
        // This class never sets the value; callers post to it and observe it.
        if (previousMutableLiveData == null) {
            previousMutableLiveData = new MutableLiveData<>();

        }
        return previousMutableLiveData;
    }

    public MutableLiveData<Boolean> getNextMutableLiveData() {
        if (nextMutableLiveData == null) {
            nextMutableLiveData = new MutableLiveData<>();
        }
        return nextMutableLiveData;
    }

    public MutableLiveData<VerseList> getFavoriteMutableLiveData() {
        // Created without an initial value, so getValue() is null until a caller sets one.
        if (favorite == null) {
            favorite = new MutableLiveData<>();
        }
        return favorite;
    }

    public void next() {
        // Direction is decided in the task by comparing against PREVIOUS, so NEXT can be any
        // other value.
        new NavigationActionTask().execute(NavigationVerseFragment.NEXT);
    }

    public void previous() {
        new NavigationActionTask().execute(NavigationVerseFragment.PREVIOUS);
    }

    /**
     * Finds the chapter next to the current one and moves across book boundaries when needed. For
     * example, take chapter sort 3 and NEXT: the task looks for sort 4 in the same book. Take
     * chapter sort 1 and PREVIOUS: sort 0 is not found, so the task takes the book whose sort is
     * one lower and returns its highest-sort chapter. Going forward past a book's last chapter
     * gives the next book's chapter with sort 1. When there is no neighbouring book, it returns
     * null.
     */
    private class NavigationActionTask extends AsyncTask<Integer, Void, Chapter> {
        @Override
        protected Chapter doInBackground(Integer... integers) {

            // PREVIOUS navigates backwards, any other value forwards
            int action = integers[0];

            // The sort is read from the stored chapter row, found through the id of the chapter
            // currently posted.
            Chapter chapter = getChapterById(getChapterMutableLiveData().getValue().getId());
            int sort;
            if (action == NavigationVerseFragment.PREVIOUS) {
                sort = chapter.getSort() - 1;
            } else {
                sort = chapter.getSort() + 1;
            }

            // This lookup relies on getBook() holding the current chapter's book; otherwise it
            // searches the wrong book.
            Chapter newChapter = getChapterByBookIdAndSort(getBook().getId(), sort);

            if (newChapter != null) {
                return newChapter;
            }

            // The book is reloaded by id to read its sort, which is used to find the neighbouring
            // book.
            Book currentBook = getBookById(getBook().getId());

            Book book;

            if (action == NavigationVerseFragment.PREVIOUS) {
                book = getBookBySort(currentBook.getSort() - 1);
            } else {
                book = getBookBySort(currentBook.getSort() + 1);
            }


            if (book != null) {
                // The book is switched on the background thread before the chapter is posted, so
                // observers reacting to the new chapter see the new book.
                setBook(book);
                if (action == NavigationVerseFragment.PREVIOUS) {
                    // Going backwards lands on the last chapter of the previous book.
                    return getLargestSortByChapter(book.getId());
                } else {
                    return getChapterByBookIdAndSort(book.getId(), 1);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Chapter chapter) {
            chapterTemp = chapter;
            // A null chapter is posted too, so observers must handle a null value when navigation
            // runs past the first or last book.
            getChapterMutableLiveData().setValue(chapter);
        }
    }

    /**
     * Takes the book id first and the chapter id second, the reverse of MetadataBookAsyncTask, and
     * sets the book before returning the chapter.
     */
    private class ChangeAsyncTask extends AsyncTask<String, Void, Chapter> {
        @Override
        protected Chapter doInBackground(String... strings) {

            String bookId = strings[0];
            String chapterId = strings[1];
            Book book = getBookById(bookId);
            setBook(book);
            return getChapterById(chapterId);
        }

        @Override
        protected void onPostExecute(Chapter chapter) {
            getChapterMutableLiveData().setValue(chapter);
        }
    }

    /**
     * Loads a chapter by id and sets the book. The book comes from an explicit book id when one is
     * given, or else from the chapter's book id. In the one-argument form, the chapter must exist,
     * or ch.getBookId() fails.
     */
    private class MetadataBookAsyncTask extends AsyncTask<String, Void, Chapter> {
        @Override
        protected Chapter doInBackground(String... strings) {
            String chapterId = strings[0];
            Chapter ch = getChapterById(chapterId);

            if (strings.length > 1) {
                Book book = getBookById(strings[1]);
                setBook(book);
            } else {
                Book book = getBookById(ch.getBookId());
                setBook(book);
            }
            return ch;
        }

        @Override
        protected void onPostExecute(Chapter chapter) {
            // onPostExecute runs on the main thread, which is where LiveData.setValue has to be
            // called.
            getChapterMutableLiveData().setValue(chapter);
        }
    }
}
