/*
 * Runs the audio book download screen, which hosts a bulk-download control fragment and a book
 * list fragment. A bulk download is a chain of requests. downloadingAllBooks sets the
 * DOWNLOAD_ALL_CHAPTERS preference and starts a VolleyInputStreamAudioRequest for the first
 * chapter of the first book. Each finished request calls back into audioRequestNotifyFinished,
 * which saves the book and chapter ids, updates the list and starts the next request. The chain
 * stops when no chapter comes back or a request reports an error. Because the flag and the ids are
 * kept in preferences, onCreate can pick the chain up again when the screen is rebuilt. A single
 * book is downloaded through DownloadAudioBookTask instead.
 */
package com.garlevex.spanishbible.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.crashlytics.android.Crashlytics;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.BookAdapterItem;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.fragment.AudioBookDailogFragment;
import com.garlevex.spanishbible.fragment.BookDownloadFragment;
import com.garlevex.spanishbible.fragment.BookListFragment;
import com.garlevex.spanishbible.fragment.ProgresBarFragment;
import com.garlevex.spanishbible.model.BookChapterMetadata;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.BookAndChaptersReference;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.Favorite;
import com.garlevex.spanishbible.persistence.viewmodel.VerseViewModel;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.util.GATracker;
import com.garlevex.spanishbible.util.Utils;
import com.garlevex.spanishbible.volley.VolleyInputStreamAudioRequest;
import com.garlevex.spanishbible.workmanagertask.DownloadAudioBookTask;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class AudioBookActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, BookListFragment.OnFragmentInteractionListener,BookDownloadFragment.OnFragmentInteractionListener, VolleyInputStreamAudioRequest.AudioRequestInterface, ProgresBarFragment.OnFragmentInteractionListener,AudioBookDailogFragment.OnFragmentAudioLibroDailogListener {


    /**
     * Assigned only when the layout has the download container; the callbacks below use it without
     * checking.
     */
    private BookDownloadFragment bookDownloadFragment;

    private Toolbar toolbar;

    private VerseViewModel verseViewModel;

    /**
     * Assigned only when the layout has the list container; audioRequestNotifyFinished uses it to
     * show progress.
     */
    private BookListFragment bookListFragment;

    /**
     * The view model has to exist before the resume check, because that check observes its
     * LiveData. When a bulk download was running, the saved book id is loaded, then the saved
     * chapter id, and the chain starts again from that pair.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.audio_libro_activity_layout);
        verseViewModel  = new ViewModelProvider(this).get(VerseViewModel.class);
        GATracker.sendView(this, "/AudioBookActivity");
        setupToolbar();
        addDownloadFragment();
        addBookListFragment();
        //Download book when comming back in the activity
        if (Preferences.getBoolean(this, "DOWNLOAD_ALL_CHAPTERS")) {
            String bookIdToDownload = Preferences.getString(this, "BOOK_ID_DOWNLOAD");
            String chapterIdToDowload = Preferences.getString(this, "CHAPTER_ID_DOWNLOAD");
            verseViewModel.getBookByIdL(bookIdToDownload).observe(this, book -> refreshProcess(book, chapterIdToDowload));
        }
    }

    /**
     * This is the second step of the resume: the book loaded in onCreate is captured here until
     * its chapter arrives.
     */
    private void refreshProcess(Book book, String chapterIdToDowload) {
        verseViewModel.getChapterByIdL(chapterIdToDowload).observe(AudioBookActivity.this, chapter -> reInitDownloadAndRefreshProcess(book, chapter));
    }

    /**
     * This is the last step of the resume. TYPE_CONTROL_NO_ACTION is the same request type that
     * the bulk chain uses for every chapter.
     */
    private void reInitDownloadAndRefreshProcess(Book book, Chapter chapter) {
        VolleyInputStreamAudioRequest request = new VolleyInputStreamAudioRequest(AudioBookActivity.this, book, chapter, VolleyInputStreamAudioRequest.TYPE_CONTROL_NO_ACTION);
        request.startDownloadBook();
    }

    /**
     * The fragment is added only if its container exists in the current layout.
     */
    private void addDownloadFragment() {
        if (findViewById(R.id.book_download_fragment_container) != null) {
            bookDownloadFragment = new BookDownloadFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.book_download_fragment_container, bookDownloadFragment).commit();
        }
    }

    private void addBookListFragment() {
        if (findViewById(R.id.book_list_fragment) != null) {
            bookListFragment = new BookListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.book_list_fragment, bookListFragment).commit();
        }
    }

    /**
     * The title goes on the toolbar itself, because setupToolbar turns off the action bar's own
     * title display.
     */
    private void setTitle() {
        if (toolbar != null) toolbar.setTitle(getString(R.string.audioBookDownload));
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        setTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every list item is cast to Favorite, so the adapter must hold Favorite objects. Its book and
     * chapter ids are passed on to EndLessTabHome.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Favorite favorite = (Favorite) parent.getAdapter().getItem(position);
        callVerseManager(favorite.getIdBook(), favorite.getIdChapter());
    }

    /**
     * EndLessTabHome receives the book id under "uuid" and the chapter id under "chapter_uuid".
     */
    private void callVerseManager(String idBook, String idChapter) {
        Intent intent = new Intent(this, EndLessTabHome.class);
        intent.putExtra("uuid", idBook);
        intent.putExtra("chapter_uuid", idChapter);
        startActivity(intent);
    }

    @Override
    public void digitalProductSelected() {
    }

    /**
     * This only shows the AudioBookDailogFragment; no download starts from this method.
     */
    @Override
    public void downloadAllBooks() {
        FragmentManager fm = getSupportFragmentManager();
        new AudioBookDailogFragment().show(fm, "NoticeDialogFragment");
    }

    @Override
    public void audioRequestNotifyFinished(VolleyInputStreamAudioRequest request, BookChapterMetadata metadata, int action) {
        // No chapter after the last one: the bulk download is over.
        if (request.getChapter() == null) {
            Preferences.saveBoolean(this, "DOWNLOAD_ALL_CHAPTERS", false);
            bookDownloadFragment.changeVisibility(true, getResources().getString(R.string.downloadAllAudio));
            return;
        }
        // A chapter that failed (no network, no space) ends the bulk download too, rather than
        // being asked for again at once, endlessly; the next one starts from the first chapter
        // again and passes over the files already there.
        if (action == VolleyInputStreamAudioRequest.TYPE_CONTROL_ERROR) {
            Preferences.saveBoolean(this, "DOWNLOAD_ALL_CHAPTERS", false);
            verseViewModel.getChapterMutableLiveData().setValue(null);
            bookDownloadFragment.changeVisibility(true, getResources().getString(R.string.downloadAllAudio));
            return;
        }
        // Saving the pair after every step lets onCreate resume from this exact point. For
        // example, after the chain reports book sort 2 and chapter sort 5, the list is updated
        // with (2, 5, title), and a new request starts from that same book and chapter.
        Preferences.saveString(this, "BOOK_ID_DOWNLOAD", request.getBook().getId());
        Preferences.saveString(this, "CHAPTER_ID_DOWNLOAD", request.getChapter().getId());
        bookListFragment.updateUI(request.getBook().getSort(), request.getChapter().getSort(), request.getBook().getTitle());
        VolleyInputStreamAudioRequest nextRequest = new VolleyInputStreamAudioRequest(this, request.getBook(), request.getChapter(), VolleyInputStreamAudioRequest.TYPE_CONTROL_NO_ACTION);
        nextRequest.startDownloadBook();
    }

    @Override
    public void bookSelected(BookAdapterItem item) {
        if (Utils.isNetworkAvailable(getApplicationContext())){
            // During a bulk download no single-book download starts and no message is shown.
            // Without network only the no-internet message is shown.
            if (!Preferences.getBoolean(this, "DOWNLOAD_ALL_CHAPTERS")){
                Preferences.saveBoolean(this, "DOWNLOAD_ONE_CHAPTER", true);
                Utils.showMessage(getApplicationContext(), getResources().getString(R.string.downloading_book) + item.getBook().getTitle());
                // DOWNLOAD_ONE_CHAPTER is stored before the task starts, so the task's state can
                // be told apart from a bulk run.
                new DownloadAudioBookTask(this).start(item.getBook());
            }
        } else Utils.showMessage(getApplicationContext(), getResources().getString(R.string.no_internet));
    }

    /**
     * Nothing happens unless the download fragment's internet check passes. The flag is set before
     * any request starts, so both the callback and a later onCreate treat the run as a bulk
     * download. The control is then switched to its downloading text.
     */
    @Override
    public void downloadingAllBooks() {
        if (bookDownloadFragment.internetValidation())
        {
            //Get book, chapter
            Preferences.saveBoolean(this, "DOWNLOAD_ALL_CHAPTERS", true);
            verseViewModel.getAllBooksAndChapters().observe(AudioBookActivity.this, this::startDownload);
            bookDownloadFragment.changeVisibility(false, getResources().getString(R.string.downloading_audio_book));
        }

    }

    /**
     * Only the first chapter of the first book is requested, and the callbacks carry the chain on
     * from there. With an empty list, or a first book without chapters, nothing starts.
     * getChapters must return an ArrayList, or the cast throws ClassCastException.
     */
    private void startDownload( List<BookAndChaptersReference> booksReference) {
        Book book = null;
        Chapter chapter = null;
        if (!booksReference.isEmpty() && booksReference.size() > 0) {
            BookAndChaptersReference bookAndChaptersReference = booksReference.get(0);
            book = bookAndChaptersReference.getBook();
            ArrayList<Chapter> chapters = (ArrayList<Chapter>) bookAndChaptersReference.getChapters();
            if (!chapters.isEmpty() && chapters.size() > 0) {
                chapter = chapters.get(0);
            }
        }
        if (book != null && chapter != null) {
            //Start download audio book
            VolleyInputStreamAudioRequest request = new VolleyInputStreamAudioRequest(this, book, chapter, VolleyInputStreamAudioRequest.TYPE_CONTROL_NO_ACTION);
            request.startDownloadBook();
        }
    }

    /**
     * Starts this screen from the given activity.
     */
    public static void callMe(Activity mActivity) {
        Intent intent = new Intent(mActivity, AudioBookActivity.class);
        mActivity.startActivity(intent);
    }
}
