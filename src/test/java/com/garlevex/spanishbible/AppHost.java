package com.garlevex.spanishbible;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.garlevex.spanishbible.activity.Splash;
import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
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
        Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        database.set(null, null);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(ctx, new Configuration.Builder().setDefaultProcessName(ctx.getPackageName()).build());
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(ctx, new FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0123456789abcdef")
                .setApiKey("x").setProjectId("p").setGcmSenderId("1").build());
        LocalServer.start();
    }

    /** Starts the launcher activity (Splash) and returns the intent of the screen it opens. */
    protected Intent launch() throws Exception {
        Intent main = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity splash = Robolectric.buildActivity(Splash.class, main).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds (work of other threads lands there). */
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** A value read on another thread (Room refuses the main thread). */
    protected <T> T background(Supplier<T> read) throws Exception {
        Object[] out = new Object[1];
        Thread thread = new Thread(() -> out[0] = read.get());
        thread.start();
        thread.join();
        @SuppressWarnings("unchecked") T value = (T) out[0];
        return value;
    }
}
