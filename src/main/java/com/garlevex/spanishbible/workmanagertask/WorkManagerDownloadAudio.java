/*
 * Downloads the MP3 for one chapter and saves it in app internal storage. doWork reads the book
 * and chapter titles from its input data, builds a URL from them, and runs a Volley GET on an
 * AsyncTask, waiting at most 10 seconds for the bytes. When bytes arrive they are written to a
 * file named from the book name and the chapter, and any failure is only printed. doWork returns
 * success even when nothing was saved, and it passes both titles on as output data.
 */
package com.garlevex.spanishbible.workmanagertask;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.util.Utils;
import com.garlevex.spanishbible.volley.CustomVolleyRequestQueue;
import com.garlevex.spanishbible.volley.InputStreamVolleyRequest;
import com.garlevex.spanishbible.volley.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class WorkManagerDownloadAudio extends WorkManagerBase {

    // RequestQueue para las peticiones de bajar audio
    private RequestQueue mQueue;

    private static final String FORMAT_FILE = ".mp3";
    /**
     * This field is static and is reset at the start of each doWork, so every instance of this
     * worker in the process shares it. It holds the files directory path with a trailing slash.
     */
    private static String PATH = "";

    public WorkManagerDownloadAudio(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        //Storing audio on Internal Storage
        PATH = getAC().getFilesDir().getPath() + "/";

        //Obteniendo Titulo y Posicion del Chapter
        String chapter_title = getInputData().getString(getACR().getString(R.string.chapter_title_data));
        String nombreLibro = getInputData().getString(getACR().getString(R.string.title_data));
        mQueue = VolleySingleton.getInstance(getAC()).getRequestQueue();

        startParsingTask(nombreLibro, chapter_title);
        // Success is returned whether or not the audio was stored.
        return Result.success(setParameters(nombreLibro, chapter_title));
    }

    private Data setParameters(String title_status, String chapter_title) {
        return new Data.Builder()
                .putString("title_status_verse", title_status)
                .putString("chapter_title_verse", chapter_title)
                .build();
    }

    public void startParsingTask(String title, String position) {
        DownloadTask downloadTask = new DownloadTask();

        try {
            // Blocks the worker thread until the task finishes or 10 seconds pass. The request
            // inside the task also waits up to 10 seconds, so a slow download can time out here
            // first, and its late result is then never written.
            byte[] audio = downloadTask.execute(title, position).get(10, TimeUnit.SECONDS);
            // A null result means the request failed or timed out inside the task, so no file is
            // written.
            if (audio != null) storeBookInternalStorage(audio, title, position);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    //Para crear el enlace de sub libro
    private String constructURL(String... chapter) {
        // chapter[0] is the book title and chapter[1] the chapter title, in the order execute
        // passes them. The URL is the base resource, the cleaned title, "/", the cleaned title
        // again, "_", Utils.addConfig of the chapter, and ".mp3". Spaces are turned into %20
        // before diacritical marks are cleaned.
        String cleanTitle = Utils.cleanStringDiacriticalMarks(chapter[0].replace(" ", "%20"));
        return getACR().getString(R.string.swncdn_audio_files) + cleanTitle + "/" + cleanTitle + "_" + Utils.addConfig(chapter[1]) + FORMAT_FILE;
    }

    /**
     * guardar audio en el dispositivo
     */
    private void storeBookInternalStorage(byte[] audio, String nameBook, String position) {
        // The result of mkdir is not checked, and a directory that already exists is left as it
        // is.
        File chapterDirectory = new File(PATH);
        chapterDirectory.mkdir();
        // The same name the player looks for: spaces become "_".
        String chapterPath = PATH + Utils.getBookNameForAudio(nameBook, "_") + "_" + position + FORMAT_FILE;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(chapterPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the file could not be opened, the write throws and the exception is only printed. A
        // failed write still closes the stream and removes the partial file, so it is not taken
        // for a downloaded chapter.
        try {
            fos.write(audio);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
                new File(chapterPath).delete();
            }
        }
    }

    /**
     * Runs the HTTP request off the worker thread. Its two string arguments are passed straight to
     * constructURL.
     */
    private class DownloadTask extends AsyncTask<String, String, byte[]> {

        @Override
        protected byte[] doInBackground(String... titlePosition) {
            // The future is both the success and the error listener, so get returns the response
            // bytes or throws with the Volley error.
            RequestFuture<byte[]> future = RequestFuture.newFuture();
            // This reassigns the shared mQueue field to the CustomVolleyRequestQueue queue, so the
            // request goes there and not to the queue set in doWork.
            mQueue = CustomVolleyRequestQueue.getInstance(getAC()).getRequestQueue();
            String buildURL = constructURL(titlePosition);
            InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, buildURL, future, future, null);
            mQueue.add(request);

            try {
                return future.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
