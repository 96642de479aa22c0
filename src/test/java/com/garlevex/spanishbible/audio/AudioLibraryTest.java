/*
 * Drives AudioBookActivity as a buyer who opens it from the reader's navigation drawer. Tests
 * cover downloading every chapter after confirming the dialog, the download-all run ending when
 * the server stops or after the last chapter of a resumed run, and one book downloaded through
 * WorkManager on a validated network. Chapter files land in the app's files directory and are
 * checked through audio(). stopDownloads runs after each test: it cancels the work and drains the
 * Volley queue and the AsyncTask serial executor, so nothing writes files during the next test.
 */
package com.garlevex.spanishbible.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.volley.RequestQueue;
import com.garlevex.spanishbible.LocalServer;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.AudioBookActivity;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.volley.VolleySingleton;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** The audio library an owner opens from the reader's drawer. */
public class AudioLibraryTest extends AudioTestBase {
    private AudioBookActivity library;

    private void openLibrary() throws Exception {
        openReader("1.1");
        NavigationView drawer = reader.findViewById(R.id.navigationView);
        // The audio library item becomes visible only later, so it is waited for before being
        // triggered.
        waitFor(() -> drawer.getMenu().findItem(R.id.audioLibro).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.audioLibro, 0);
        // The shadow records the started intent instead of launching it, so the test builds the
        // library activity from that intent.
        Intent intent = shadowOf(reader).getNextStartedActivity();
        library = Robolectric.buildActivity(AudioBookActivity.class, intent).setup().get();
    }

    private ListView list() {
        return library.findViewById(R.id.list);
    }

    @Test
    public void downloadAllAsksThenFetchesChaptersInOrderIntoTheNextBookWithProgress() throws Exception {
        // Génesis 2 is written first, to check that a chapter already on disk is not fetched
        // again.
        File first = audio("Génesis_1.mp3"), onDisk = audio("Génesis_2.mp3"), exodus = audio("Éxodo_1.mp3");
        Files.write(onDisk.toPath(), "kept".getBytes());
        int[] fetched = {0};
        // Counts every finished request on the singleton queue that all the app's downloads share.
        VolleySingleton.getInstance(ctx).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) fetched[0]++;
        });
        openLibrary();
        downloadAll();

        boolean[] inOrder = {true};
        waitFor(() -> {
            // Checked on every poll: once Éxodo 1 exists, Génesis 1 must exist too. A single poll
            // that sees Éxodo without Génesis 1 clears the flag for good through &=.
            inOrder[0] &= first.exists() || !exodus.exists();
            // Row 1 is Éxodo; a progress of at least 1 means its first chapter was counted.
            return exodus.exists() && ((ProgressBar) list().getChildAt(1).findViewById(R.id.horizontal_progress_bar)).getProgress() >= 1;
        });
        assertTrue(inOrder[0]);
        // 1152 bytes is the length of the file the server returns for every chapter path.
        assertEquals(1152, first.length());
        assertEquals("kept", new String(Files.readAllBytes(onDisk.toPath())));
        assertTrue(fetched[0] >= 50); // Génesis 1 and 3-50, Éxodo 1: all through the app's one queue
        ProgressBar genesis = list().getChildAt(0).findViewById(R.id.horizontal_progress_bar);
        // Génesis has 50 chapters. Max and progress of 50 include chapter 2, which was already on
        // disk.
        assertEquals(50, genesis.getMax());
        assertEquals(50, genesis.getProgress());
        Button all = library.findViewById(R.id.buttonDownloadBook);
        // The button stays disabled while download-all keeps going into later books.
        assertFalse(all.isEnabled());
        assertEquals(library.getString(R.string.downloading_audio_book), all.getText().toString());
    }

    private void downloadAll() throws Exception {
        // Waits until the book rows have loaded before pressing the button.
        waitFor(() -> list().getChildCount() > 0);
        library.findViewById(R.id.buttonDownloadBook).performClick();
        DialogFragment[] dialog = new DialogFragment[1];
        // The dialog arrives through a fragment transaction, and its view is needed to reach the
        // OK button, so the wait is for both.
        waitFor(() -> (dialog[0] = (DialogFragment) library.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment")) != null
                && dialog[0].getView() != null);
        dialog[0].getView().findViewById(R.id.button_ok).performClick();
    }

    @Test
    public void downloadAllEndsWhenTheServerIsGoneAndFreesTheButton() throws Exception {
        openLibrary();
        // The server is stopped only after the library has loaded, so each chapter request fails.
        LocalServer.stop();
        downloadAll();
        Button all = library.findViewById(R.id.buttonDownloadBook);
        // The DOWNLOAD_ALL_CHAPTERS flag stays true while a run is active. The test waits for the
        // app to clear it and to enable the button again.
        waitFor(() -> !Preferences.getBoolean(ctx, "DOWNLOAD_ALL_CHAPTERS") && all.isEnabled());
        assertEquals(library.getString(R.string.downloadAllAudio), all.getText().toString());
        assertFalse(audio("Génesis_1.mp3").exists());
    }

    @Test
    public void aResumedDownloadEndsAfterTheLastChapterAndFreesTheButton() throws Exception {
        // Chapters 21 and 22 of book 66 are already on disk. The preferences describe a run
        // interrupted at 66.21, so opening the library resumes it with nothing left to fetch.
        Files.write(audio("Apocalipsis_21.mp3").toPath(), "kept".getBytes());
        Files.write(audio("Apocalipsis_22.mp3").toPath(), "kept".getBytes());
        Preferences.saveBoolean(ctx, "DOWNLOAD_ALL_CHAPTERS", true);
        Preferences.saveString(ctx, "BOOK_ID_DOWNLOAD", "66");
        Preferences.saveString(ctx, "CHAPTER_ID_DOWNLOAD", "66.21");
        openLibrary();
        Button all = library.findViewById(R.id.buttonDownloadBook);
        waitFor(() -> !Preferences.getBoolean(ctx, "DOWNLOAD_ALL_CHAPTERS") && all.isEnabled());
        assertEquals(library.getString(R.string.downloadAllAudio), all.getText().toString());
        // Apocalipsis' row, off screen while its count came, shows it once scrolled to
        list().setSelection(65);
        waitFor(() -> list().getLastVisiblePosition() == 65);
        // ListView holds only the visible children, so the child index is the position minus the
        // first visible position.
        TextView count = list().getChildAt(65 - list().getFirstVisiblePosition()).findViewById(R.id.textView_status_info);
        assertEquals("22", count.getText().toString());
    }

    @Test
    public void tappingABookDownloadsItsChapters() throws Exception {
        // the system's part: the network is validated (WorkManager waits for that)
        ConnectivityManager network = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        // A new capabilities object gets VALIDATED and is set on the active network.
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
        openLibrary();
        waitFor(() -> list().getChildCount() > 0);
        // Tapping row 0 (Génesis) enqueues its chapters as work.
        list().performItemClick(list().getChildAt(0), 0, 0);
        waitFor(() -> audio("Génesis_1.mp3").length() == 1152 && audio("Génesis_3.mp3").length() == 1152); // written whole
    }

    /** No chapter download left to feed the next test: the work, then the app's one queue stop once what is under way ran out. */
    @After
    public void stopDownloads() throws Exception {
        // Cancelling marks the work cancelled, but a worker already running goes on until it sees
        // that it was stopped.
        WorkManager.getInstance(ctx).cancelAllWork();
        // getWorkInfosByTag reads Room, which refuses the main thread, so it runs in background.
        // get's checked exceptions are wrapped so the lambda can throw them.
        waitFor(() -> background(() -> {
            try {
                return WorkManager.getInstance(ctx).getWorkInfosByTag("chapter").get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).stream().noneMatch(work -> work.getState() == WorkInfo.State.RUNNING));
        waitFor(stepsDone()); // a stopped worker's chapter request still ends: it holds the AsyncTask queue
        // The always-true filter cancels every queued request, and stop ends the queue's
        // dispatcher threads.
        VolleySingleton.getInstance(ctx).getRequestQueue().cancelAll(request -> true);
        VolleySingleton.getInstance(ctx).getRequestQueue().stop();
        waitFor(stepsDone()); // download all's next step meets the stopped queue here
        // Delivers the main-thread callbacks of the finished work now rather than in the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BooleanSupplier stepsDone() {
        // An empty task on the serial executor completes only after every task queued before it,
        // so isDone means that earlier AsyncTask work has ended. Each call makes a new marker, so
        // each wait measures the queue as it stands at that moment.
        FutureTask<Void> steps = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(steps);
        return steps::isDone;
    }
}
