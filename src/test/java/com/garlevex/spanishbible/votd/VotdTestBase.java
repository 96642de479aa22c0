/*
 * Base for the verse-of-the-day tests on top of AppHost. fromDrawer fires a drawer item on a
 * throwaway Store screen and returns the intent it started, which tests pass to
 * Robolectric.buildActivity. settle and started then drain the main looper so posted work runs
 * before a test looks at what a screen did.
 */
package com.garlevex.spanishbible.votd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garlevex.spanishbible.AppHost;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.manager.Store;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;

/** The app as a user starts it (AppHost), with the drawer and the screens it opens. */
public abstract class VotdTestBase extends AppHost {

    /** Picks a drawer item on a screen with the app's drawer (Store) and returns the intent it started. */
    protected Intent fromDrawer(int item) {
        Store store = Robolectric.buildActivity(Store.class).setup().get();
        ((NavigationView) store.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(store).getNextStartedActivity();
    }

    /** Gives background work about a second. */
    protected void settle() throws InterruptedException {
        // 40 rounds of a 25 ms sleep make the second; the sleep lets other threads post results,
        // and idle runs those posts on the main thread.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first activity of the given class that the screen started (others are skipped). */
    protected Intent started(Activity from, Class<?> target) {
        shadowOf(Looper.getMainLooper()).idle();
        // Each getNextStartedActivity call removes the intent it returns, so skipped intents and
        // the match are gone for later calls, while those after the match stay queued.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit VIEW intents, are skipped, never
            // matched.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) return i;
        }
        return null;
    }
}
