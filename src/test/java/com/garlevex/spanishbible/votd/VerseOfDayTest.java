/*
 * Robolectric tests of the verse-of-the-day screen and of when it starts the newsletter screen.
 * open builds the screen from an intent and waits for the verse text, and reference reads the book
 * and chapter line. The newsletter cases rest on the preferences APP_LAUNCHED_TIMES and
 * IS_NEWSLETTER_SUBSCRIBED, which the tests set and read back. started consumes the intents it
 * scans, so each check sees only intents started since the previous one.
 */
package com.garlevex.spanishbible.votd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dorrerex.allpassnewsletter.NewsletterActivity;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.VerseOfDayActivity;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.fragment.AdFragment;
import com.garlevex.spanishbible.preference.Preferences;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Verse of the day, deep link / newsletter. */
public class VerseOfDayTest extends VotdTestBase {

    private VerseOfDayActivity open(Intent intent) throws InterruptedException {
        VerseOfDayActivity activity = Robolectric.buildActivity(VerseOfDayActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.textViewVerses);
        // The verse text may be filled in after setup, so wait until it is non-empty; the null
        // check keeps a missing view from throwing inside the condition.
        waitFor(() -> text != null && text.getText().length() > 0);
        return activity;
    }

    private String reference(VerseOfDayActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewBookChapter)).getText().toString();
    }

    @Test
    public void showsTodaysVerseAndOpensItsChapter() throws Exception {
        launch();
        VerseOfDayActivity activity = open(fromDrawer(R.id.verseOfTheDay));
        String reference = reference(activity);
        // A book name, a space, chapter:verse and an optional -verse end, e.g. "Juan 3:16" or "1
        // Juan 4:7-8"; the reference itself is the failure message.
        assertTrue(reference, reference.matches("\\S.* \\d+:\\d+(-\\d+)?"));
        // the verse is kept for the day
        assertEquals(reference, reference(open(new Intent(ctx, VerseOfDayActivity.class))));

        activity.findViewById(R.id.verseOfDayButton).performClick();
        Intent reader = started(activity, EndLessTabHome.class);
        // The greedy .* runs to the last space, so "1 Juan 4:7-8" gives "4", and replaceAll swaps
        // the whole string for it.
        String chapter = reference.replaceAll(".* (\\d+):.*", "$1");
        // The reader's chapter id must end in "." plus that number, e.g. ".4".
        assertTrue(reader.getStringExtra(ctx.getString(R.string.chapter_id)).endsWith("." + chapter));
    }

    @Test
    public void rotationIsNoNewLaunch() throws Exception {
        launch();
        ActivityController<VerseOfDayActivity> screen = Robolectric.buildActivity(VerseOfDayActivity.class, new Intent(ctx, VerseOfDayActivity.class)).setup();
        settle();
        // The first opening starts the newsletter screen; started consumes that intent, so a later
        // check sees only new ones.
        assertNotNull(started(screen.get(), NewsletterActivity.class));
        screen.recreate();
        settle();
        // recreate must count as no launch: the counter stays 1, no new newsletter intent appears,
        // and only one AdFragment is attached, not one per create.
        assertEquals(1, Preferences.getInteger(ctx, VerseOfDayActivity.APP_LAUNCHED_TIMES));
        assertNull(started(screen.get(), NewsletterActivity.class));
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AdFragment).count());
    }

    @Test
    public void dynamicLinkOpensNewsletter() throws Exception {
        launch();
        // With the count at 1 this opening falls off the no-link schedule (first and fourth
        // openings, per the last test), so a newsletter start here must come from the link.
        Preferences.saveInteger(ctx, VerseOfDayActivity.APP_LAUNCHED_TIMES, 1);
        Intent link = new Intent(ctx, VerseOfDayActivity.class);
        // The link data is put in the intent extra that Firebase Dynamic Links reads, so the
        // screen finds a pending dynamic link asking for newsletters.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null,
                "https://biblia.page.link/?kjvaction=newsletters", 0, 0L, null, null), link,
                "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        assertNotNull(started(open(link), NewsletterActivity.class));
        // A link opening must leave the launch count at 1.
        assertEquals(1, Preferences.getInteger(ctx, VerseOfDayActivity.APP_LAUNCHED_TIMES));
        assertEquals(NewsletterActivity.class.getName(), fromDrawer(R.id.newsletters).getComponent().getClassName());
    }

    @Test
    public void withoutLinkNewsletterOnFirstAndEveryThirdOpening() throws Exception {
        launch();
        // prompted[i] records whether opening i+1 started the newsletter; true, false, false, true
        // means the first and the fourth prompt.
        boolean[] prompted = new boolean[4];
        for (int i = 0; i < 4; i++) {
            prompted[i] = started(open(new Intent(ctx, VerseOfDayActivity.class)), NewsletterActivity.class) != null;
        }
        assertTrue(prompted[0] && !prompted[1] && !prompted[2] && prompted[3]);
        // Once subscribed, even a count reset to 0, which would otherwise prompt as a first
        // opening, must start no newsletter.
        Preferences.saveBoolean(ctx, VerseOfDayActivity.IS_NEWSLETTER_SUBSCRIBED, true);
        Preferences.saveInteger(ctx, VerseOfDayActivity.APP_LAUNCHED_TIMES, 0);
        assertNull(started(open(new Intent(ctx, VerseOfDayActivity.class)), NewsletterActivity.class));
    }
}
