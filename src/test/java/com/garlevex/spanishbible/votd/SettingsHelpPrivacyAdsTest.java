/*
 * Robolectric tests that open the settings, help, privacy and about screens, mostly from the
 * drawer intent that VotdTestBase.fromDrawer returns, then drive their lists and check the result.
 * The settings test saves a night-mode choice and expects the next launch to apply it. The help
 * and about tests match row titles to string resources, and the privacy test expects each row to
 * start a VIEW intent for its URL. The banner test needs no ad-free product owned and an active
 * network. State passes between steps through Preferences and AppCompatDelegate's default night
 * mode.
 */
package com.garlevex.spanishbible.votd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.dorrerex.ads.SalemAdsView;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.About;
import com.garlevex.spanishbible.activity.HelpActivity;
import com.garlevex.spanishbible.activity.PrivacyPolicyActivity;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.preference.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Settings, help, privacy links, banner gate. */
public class SettingsHelpPrivacyAdsTest extends VotdTestBase {

    @Test
    public void nightModeChosenInSettingsIsAppliedAtNextLaunch() throws Exception {
        // The first assert fixes the starting state: with no choice saved, launch leaves the
        // default at MODE_NIGHT_NO.
        launch();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, fromDrawer(R.id.settings)).setup().get();
        // The settings screen is a framework PreferenceFragment placed in settings_container, so
        // it is found through getFragmentManager, not the support manager.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
        // Drain the main looper so the fragment's view and its preference list exist before
        // findViewById reads them.
        shadowOf(Looper.getMainLooper()).idle();
        ListView preferences = fragment.getView().findViewById(android.R.id.list);
        // Position 0 is the preference that opens the mode dialog; ShadowDialog keeps it as the
        // latest dialog.
        preferences.performItemClick(null, 0, 0);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the dialog's list is the entry that must store "night" under the key "mode",
        // as the assert below checks.
        choices.getListView().performItemClick(null, 1, 1);
        choices.dismiss(); // what the dialog's posted dismiss does
        // Drain again so work posted by the choice and the dismiss runs before the preference is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("night", Preferences.getString(ctx, "mode"));
        // The second launch must read the saved "night" and turn the default from MODE_NIGHT_NO
        // into MODE_NIGHT_YES.
        launch();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void helpListsItsRows() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, fromDrawer(R.id.help)).setup().get();
        ListView list = help.findViewById(R.id.list);
        String[] rows = ctx.getResources().getStringArray(R.array.help_rows);
        // One adapter row per help_rows entry; only the last row's text is then checked, built
        // with a null convertView so the adapter makes a fresh row.
        assertEquals(rows.length, list.getAdapter().getCount());
        View last = list.getAdapter().getView(rows.length - 1, null, list);
        // Help rows keep their title in the view with id titleFavorite, the same id the About rows
        // use.
        assertEquals(rows[rows.length - 1], ((TextView) last.findViewById(R.id.titleFavorite)).getText().toString());
    }

    @Test
    public void privacyRowsOpenTheirUrls() {
        // The privacy screen is built from the intent of the drawer's about item.
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, fromDrawer(R.id.about)).setup().get();
        ListView list = privacy.findViewById(R.id.list);
        // Row order is fixed: row i must open urls[i], so terms of use come first and the CCPA URL
        // last.
        int[] urls = {R.string.terminos_de_uso, R.string.politica_de_privacidad, R.string.privacy_policy_ccpa_url};
        assertEquals(urls.length, list.getAdapter().getCount());
        for (int i = 0; i < urls.length; i++) {
            // The view is null and the id 0 for every row, so only the position tells the rows
            // apart.
            list.performItemClick(null, i, 0);
            // Each click starts one intent and getNextStartedActivity pops it, so every pass of
            // the loop sees only its own row's intent.
            Intent view = shadowOf(privacy).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(ctx.getString(urls[i]), view.getDataString());
            assertTrue(served(view.getDataString()));
        }
    }

    @Test
    public void aboutNamesItsPrivacyRow() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        ListView list = about.findViewById(R.id.list);
        // Position 1 must be the privacy row, titled with politica_de_privacidad_text.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(ctx.getString(R.string.politica_de_privacidad_text), ((TextView) row.findViewById(R.id.titleFavorite)).getText().toString());
    }

    /**
     * A fresh privacy screen is built on each call so the current preferences and network are read
     * again; a missing view, another class, or INVISIBLE or GONE all count as no banner, since
     * instanceof is false for null.
     */
    private boolean bannerShown() {
        View ad = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get().findViewById(R.id.adView);
        return ad instanceof SalemAdsView && ad.getVisibility() == View.VISIBLE;
    }

    @Test
    public void bannerOnlyWhileUnpaidAndOnline() {
        // At the start no product is owned and Robolectric's shadow network is connected, so the
        // banner must show.
        assertTrue(bannerShown());
        // Each product's string resource is its preference key; owning either one alone must hide
        // the banner, and the key is reset to false so the next product, and the network check,
        // start unpaid.
        for (int product : new int[]{R.string.digital_product_remove_ads, R.string.digital_product_audio_book_iap}) {
            Preferences.saveBoolean(ctx, ctx.getString(product), true);
            assertFalse(bannerShown());
            Preferences.saveBoolean(ctx, ctx.getString(product), false);
        }
        // A null active network makes the device look offline while both products are unowned, so
        // this hides the banner for that reason alone.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(bannerShown());
    }
}
