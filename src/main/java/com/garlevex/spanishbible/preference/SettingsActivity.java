/*
 * Settings screen: it sets up the toolbar, then places a PreferenceFragment in the settings
 * container. That fragment inflates the preference list from XML, and the framework saves each
 * change to the default SharedPreferences.
 */
package com.garlevex.spanishbible.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.util.Utils;

/**
 * Settings kept in the default SharedPreferences (see Preferences): the reading mode "mode",
 * applied by Splash and VerseOfDayActivity at their next start.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Utils.setupToolbar(this, R.string.settings_title);
        // replace, not add, so when the activity is recreated the container still holds a single
        // settings fragment.
        getFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_preferences);
        }
    }

    /**
     * Static entry point, so callers start the screen without building the intent themselves.
     */
    public static void callMe(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
