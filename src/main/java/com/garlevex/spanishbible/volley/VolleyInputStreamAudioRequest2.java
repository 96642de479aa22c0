package com.garlevex.spanishbible.volley;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads one chapter's audio for a fragment, which must implement HandlerOnDownloadResponse.
 * The action given here is echoed back when the download ends.
 */
public class VolleyInputStreamAudioRequest2 implements Response.Listener<byte[]>, Response.ErrorListener {

    private String bookTitle;
    private String chapterTitle;

    private int action;
    protected Fragment fragment;
    /**
     * Static and overwritten by each constructor.
     */
    protected static String PATH = "";

    public static final String FORMAT_FILE = ".mp3";

    private HandlerOnDownloadResponse handlerOnDownloadResponse;
    private RequestQueue mRequestQueue;

    public interface HandlerOnDownloadResponse{
        void onVolleyDownloadResponse(int action);
    }

    public VolleyInputStreamAudioRequest2(@NonNull final Fragment fragment, String bookTitle, String chapterTitle, int action) {
        this.fragment = fragment;
        this.bookTitle = bookTitle;
        this.chapterTitle = chapterTitle;
        this.action = action;
        PATH = this.fragment.getActivity().getFilesDir().getPath() + "/";
        this.handlerOnDownloadResponse = (HandlerOnDownloadResponse) fragment;
    }



    public synchronized void startDownloadBook() {
        // The remote name drops diacritics, joins words with "-" and is lower-cased. The local
        // file uses "_" and keeps the original case.
        String book = Utils.cleanStringDiacriticalMarks(Utils.getBookNameForAudio(this.bookTitle, "-")).toLowerCase();
        String mUrl = this.fragment.getActivity().getResources().getString(R.string.swncdn_audio_files) + book + "/" + book + "-" + Utils.getChapterNameForAudio(this.chapterTitle) + ".mp3";
        String path = PATH + Utils.getBookNameForAudio(this.bookTitle, "_") + "_" + this.chapterTitle + ".mp3";

        // Already downloaded: nothing to do
        if (new File(path).exists()) {
            // The handler is not called here, so a cached file produces no completion callback.
            return;
        }


        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, mUrl, this, this, null);
        // The tag is what cancenl uses to find this request, and only this object's requests.
        request.setTag(this);
        // The app's one queue, kept in a field for cancenl.
        mRequestQueue = VolleySingleton.getInstance(fragment.getContext()).getRequestQueue();
        mRequestQueue.add(request);

    }

    /**
     * Does nothing before a download starts. Otherwise it cancels this object's requests; the
     * shared queue keeps running.
     */
    public void cancenl(){
        if(mRequestQueue != null){
            mRequestQueue.cancelAll(this);
        }
    }

    @Override
    public void onResponse(byte[] response) {
        String name = Utils.getBookNameForAudio(this.bookTitle, "_") + "_" + this.chapterTitle + FORMAT_FILE;
        FileOutputStream fos = null;
        try {
            fos = fragment.getActivity().openFileOutput(name, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // An open failure reports 0, as a failed download does, so the player stops.
            handlerOnDownloadResponse.onVolleyDownloadResponse(0);
            return;
        }

        // A write or close error removes the partial file and reports 0, as a failed download.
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
            fragment.getActivity().deleteFile(name);
            handlerOnDownloadResponse.onVolleyDownloadResponse(0);
            return;
        }

        //Once it finishes

        handlerOnDownloadResponse.onVolleyDownloadResponse(action);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // -1 is reported only when the network is unavailable. Any other error (e.g. no such
        // chapter on the server) reports 0, so the player stops instead of asking again.
        if(Utils.isNetworkAvailable(fragment.getContext()))
            handlerOnDownloadResponse.onVolleyDownloadResponse(0);
        else
            handlerOnDownloadResponse.onVolleyDownloadResponse(-1);
    }

    /**
     * Looks for the name getFileName builds, which replaces spaces in the book title with "_".
     */
    public static boolean existAudioFile(@NonNull Context context, @NonNull Book book, @NonNull Chapter chapter){
        String fileName = getFileName(book, chapter);
        String pathFile = getPathFile(context) + fileName;

        File file = new File(pathFile);
        if (file.exists()) {
            return true;
        }
        return false;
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

    public static String getFileName(Book book, Chapter chapter){
        return book.getTitle().replace(" ", "_") + "_" + chapter.getTitle() + FORMAT_FILE;

    }
}
