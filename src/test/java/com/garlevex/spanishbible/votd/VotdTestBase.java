package com.garlevex.spanishbible.votd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.Splash;
import com.garlevex.spanishbible.manager.Store;
import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The app as a user starts it: WorkManager and Firebase ready, Splash as the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class VotdTestBase {
    protected Application ctx;

    @Before
    public void startApp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        database.set(null, null);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(ctx, new Configuration.Builder().setDefaultProcessName(ctx.getPackageName()).build());
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(ctx, new FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0123456789abcdef")
                .setApiKey("x").setProjectId("p").setGcmSenderId("1").build());
    }

    protected Splash launch() {
        return Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** Picks a drawer item on a screen with the app's drawer (Store) and returns the intent it started. */
    protected Intent fromDrawer(int item) {
        Store store = Robolectric.buildActivity(Store.class).setup().get();
        ((NavigationView) store.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(store).getNextStartedActivity();
    }

    /** Lets background tasks finish and runs what they hand to the main thread. */
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Gives background work about a second. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first activity of the given class that the screen started (others are skipped). */
    protected Intent started(Activity from, Class<?> target) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) return i;
        }
        return null;
    }
}
