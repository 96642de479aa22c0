/*
 * Downloads one chapter's MP3 audio with Volley into the app's files directory and reports the
 * outcome to the host activity through AudioRequestInterface. startDownloadBook first advances the
 * shared VerseViewModel. It then either reports a file already on disk, or queues a GET whose
 * bytes arrive in onResponse and whose failure arrives in onErrorResponse. Success paths go
 * through notifyFinishedAfterNext, which reloads book and chapter from the view model, so the
 * listener receives the advanced chapter; error paths report the fields as they stood. The
 * activity must be a FragmentActivity that also implements AudioRequestInterface.
 */
package com.garlevex.spanishbible.volley;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.model.BookChapterMetadata;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.viewmodel.VerseViewModel;
import com.garlevex.spanishbible.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VolleyInputStreamAudioRequest implements Response.Listener<byte[]>, Response.ErrorListener {
    protected Book book;
    protected Chapter chapter;

    protected Activity activity;
    protected Context context;
    /**
     * Static and rewritten by every constructor, so all instances share the files directory of the
     * last activity that built one.
     */
    protected static String PATH = "";

    public static final String FORMAT_FILE = ".mp3";

    /**
     * These constants are not final; typeControl holds one of them, and it reaches the listener
     * only after a successful download.
     */
    public static int TYPE_CONTROL_NO_ACTION = 0;
    public static int TYPE_CONTROL_PLAY = 1;
    public static int TYPE_CONTROL_NEXT = 2;
    public static int TYPE_CONTROL_PREVIUS = 3;
    public static int TYPE_CONTROL_ERROR = -1;
    private int typeControl = 0;

    protected AudioRequestInterface audioRequestInterface;
    private VerseViewModel verseViewModel;

    public interface AudioRequestInterface{
         void audioRequestNotifyFinished(VolleyInputStreamAudioRequest volleyInputStreamAudioRequest, BookChapterMetadata mBookChapterMetadata, int action);
    }

    /**
     * Both casts throw ClassCastException unless the activity is a FragmentActivity implementing
     * AudioRequestInterface. The view model is scoped to the activity, so it is the same instance
     * anything else in that activity gets for VerseViewModel.
     */
    public VolleyInputStreamAudioRequest(@NonNull final Activity activity, final Book book, final Chapter chapter, int typeControl) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.book = book;
        this.chapter = chapter;
        this.typeControl = typeControl;
        this.audioRequestInterface = (AudioRequestInterface) this.activity;

        PATH = this.activity.getFilesDir().getPath() + "/";

        verseViewModel = ViewModelProviders.of((FragmentActivity) activity).get(VerseViewModel.class);
    }



    public synchronized void startDownloadBook() {

        // The view model is seeded with this request's book and chapter only when it holds no
        // chapter yet; otherwise next() advances from whatever chapter it already has.
        if(verseViewModel.getChapterMutableLiveData().getValue() == null){
            verseViewModel.getChapterMutableLiveData().setValue(chapter);
            verseViewModel.setBook(book);
        }
        verseViewModel.next();


        String remoteBookName = Utils.cleanStringDiacriticalMarks(Utils.getBookNameForAudio(this.book, "%20"));
        // Remote and local names are built differently: the URL joins book words with %20 after
        // stripping diacritical marks and uses getChapterNameForAudio, while the local file joins
        // with underscores and uses the chapter title.
        String mUrl = this.context.getResources().getString(R.string.swncdn_audio_files) + remoteBookName + "/" + remoteBookName + "_" + Utils.getChapterNameForAudio(this.chapter) + ".mp3";

        String path = PATH + Utils.getBookNameForAudio(this.book, "_") + "_" + this.chapter.getTitle() + FORMAT_FILE;

        // Already downloaded: notify without a request, with the full path and TYPE_CONTROL_NO_ACTION
        if (new File(path).exists()) {
            notifyFinishedAfterNext(path, TYPE_CONTROL_NO_ACTION);
            return;
        }

        Log.e("test***************", "mUrl: " + mUrl);

        // This object is both success and error listener, and the request goes on the app-wide
        // queue, so exactly one of onResponse or onErrorResponse follows later.
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, mUrl, this, this, null);
        RequestQueue mRequestQueue = VolleySingleton.getInstance(this.context).getRequestQueue();
        mRequestQueue.add(request);
    }

    @Override
    public void onResponse(byte[] response) {
        // Rebuilt from the current fields, so it names the file checked in startDownloadBook only
        // if book and chapter were not changed in between; openFileOutput places it in the same
        // files directory as PATH.
        String name = Utils.getBookNameForAudio(this.book, "_") + "_" + this.chapter.getTitle() + FORMAT_FILE;
        FileOutputStream fos = null;
        try {
            fos = this.context.openFileOutput(name, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Errors report status -1 with the book and chapter as requested, not the advanced
            // ones.
            audioRequestInterface.audioRequestNotifyFinished(this, new BookChapterMetadata().create(book, chapter, name, -1), TYPE_CONTROL_ERROR);
            return;
        }

        // A failed write or close removes the partial file and reports the error, so the chapter is
        // not later taken for downloaded.
        boolean written = true;
        try {
            fos.write(response);
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        }
        if (!written) {
            this.context.deleteFile(name);
            audioRequestInterface.audioRequestNotifyFinished(this, new BookChapterMetadata().create(book, chapter, name, -1), TYPE_CONTROL_ERROR);
            return;
        }

        //Once it finishes
        notifyFinishedAfterNext(name, typeControl);
    }

    /**
     * Runs after the verseViewModel.next() of startDownloadBook (same serial AsyncTask executor) has
     * set chapterTemp. The fields then hold the view model's book and chapterTemp, not the ones
     * requested, so the next request gets the chapter after this one.
     */
    private void notifyFinishedAfterNext(String name, int action) {
        // The listener always runs on the UI thread, after every task already queued on the serial
        // executor.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> activity.runOnUiThread(() -> {
            this.book = this.verseViewModel.getBook();
            this.chapter = verseViewModel.chapterTemp;
            audioRequestInterface.audioRequestNotifyFinished(this, new BookChapterMetadata().create(this.book, this.chapter, name, 0), action);
        }));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // The file name is empty because nothing was written.
        audioRequestInterface.audioRequestNotifyFinished(this, new BookChapterMetadata().create(book, chapter, "", -1), TYPE_CONTROL_ERROR);
    }

    public static boolean existAudioFile(String pathFile){

        File file = new File(pathFile);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public static String getPathFile(Context context){
        return context.getFilesDir().getPath() + "/";
    }

    /**
     * Only spaces are replaced, so book "San Juan" with chapter "3" gives "San_Juan_3.mp3"; prefix
     * getPathFile for the full path.
     */
    public static String getFileName(Book book, Chapter chapter){
        return book.getTitle().replace(" ", "_") + "_" + chapter.getTitle() + FORMAT_FILE;

    }

    public Book getBook() {
        return book;
    }

    /**
     * onResponse reads book and chapter when it runs, so setting them while a download is pending
     * changes the file name written.
     */
    public void setBook(Book book) {
        this.book = book;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }
}
