/*
 * Gives each Robolectric test the state a freshly launched app process would have. startHost runs
 * before every test. It empties the static caches that the sandbox keeps between tests:
 * AppCompat's delegates, the Room database, WorkManager, both Volley singletons and Firebase. It
 * then starts again those the app expects to be ready and makes sure the local HTTP server is up.
 * Subclasses call launch to go through Splash, waitFor to poll a condition while the main looper
 * moves on in 20 ms steps, and background to run reads off the main thread.
 */
package com.garlevex.spanishbible;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.garlevex.spanishbible.activity.Splash;
import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.volley.CustomVolleyRequestQueue;
import com.garlevex.spanishbible.volley.VolleySingleton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The host's part, as Android would play it for the installed app: a fresh process (no Room
 * singleton), WorkManager and Firebase started, the local servers up, and the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected Application ctx;

    @Before
    public void startHost() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The set is a private static field, so it is read by reflection with a null receiver.
        Field screens = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        screens.setAccessible(true);
        ((Collection<?>) screens.get(null)).clear(); // earlier tests' screens died with their process: no day/night recreate
        resetRoom();
        // WorkManager and its constraint trackers outlive a test (their work would run in the last test's app)
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        // The constraint trackers and any delegate are static as well and are cleared for the same
        // reason, before initialize runs.
        Trackers.setInstance(null);
        WorkManagerImpl.setDelegate(null);
        // WorkManager refuses a second initialization, which is why the default instance is nulled
        // first. The package name as the default process name marks this process as the app's main
        // one.
        WorkManager.initialize(ctx, new Configuration.Builder().setDefaultProcessName(ctx.getPackageName()).build());
        ReflectionHelpers.setStaticField(CustomVolleyRequestQueue.class, "mInstance", null); // so does the app's one Volley queue
        ReflectionHelpers.setStaticField(VolleySingleton.class, "mInstance", null);
        // Every FirebaseApp is dropped, so initializeApp can register the default app again
        // without a duplicate-name failure.
        FirebaseApp.clearInstancesForTest();
        // Firebase needs an application id, API key, project id and sender id set before any app
        // code asks for the default FirebaseApp.
        FirebaseApp.initializeApp(ctx, new FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0123456789abcdef")
                .setApiKey("x").setProjectId("p").setGcmSenderId("1").build());
        // start returns at once if this JVM already serves or the port is taken, so calling it in
        // every test costs little.
        LocalServer.start();
    }

    /** The Room singleton outlives a test in Robolectric's sandbox: as a new process, drop it. */
    protected static void resetRoom() throws Exception {
        Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        // A still-open database is closed before its reference is dropped, so its connections do
        // not carry into the next test.
        if (database.get(null) != null) ((AppDatabase) database.get(null)).close();
        // With the static null, the app's next request for the database builds a new one.
        database.set(null, null);
    }

    /** Starts the launcher activity (Splash) and returns the intent of the screen it opens; Splash is then closed. */
    protected Intent launch() throws Exception {
        // The same MAIN/LAUNCHER intent the home screen would use for this package.
        Intent main = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // setup drives create, start and resume, so Splash runs its start logic.
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, main).setup();
        Intent[] next = new Intent[1];
        // Splash may start its next screen later. getNextStartedActivity consumes the intent, so
        // the call that returns it also stores it in the array for the caller.
        waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        // Ends Splash's lifecycle so it is not left resumed beside the screen the caller builds
        // next.
        splash.pause().stop().destroy();
        return next[0];
    }

    /** Lets other threads work, then runs the main looper 20 ms on, until the condition holds. */
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once.
        for (int i = 0; !done.getAsBoolean(); i++) {
            // With the default 600 steps, the assertion fails after about 12 s of sleeping, plus
            // the time the condition and looper take.
            assertTrue("timed out", i < waitSteps());
            // The real sleep lets other threads (executors, the HTTP server) progress. idleFor
            // then advances the paused main looper's clock 20 ms and runs the messages that have
            // come due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** How many 20 ms steps waitFor takes before it gives up. */
    protected int waitSteps() {
        // Subclasses override this to wait longer.
        return 600;
    }

    /** A value read on another thread (Room refuses the main thread). */
    /** Whether this machine's stand-in server answers the address with a page (200). */
    protected static boolean served(String url) {
        try {
            // Any other status, such as 404, gives false. A refused connection throws IOException
            // and also gives false.
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    protected static <T> T background(Supplier<T> read) {
        // Runs on the common fork-join pool. join blocks the caller and rethrows a failure wrapped
        // in CompletionException.
        return CompletableFuture.supplyAsync(read).join();
    }
}
