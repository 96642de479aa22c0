/*
 * Shows an About screen whose list holds two rows, terms of use and privacy policy, with titles
 * taken from string resources. Tapping a row opens the matching URL string resource in whatever
 * app handles a view intent. The screen also adds an ad fragment when Utils allows ads and logs
 * the page view to Facebook and BlueConic.
 */
package com.garlevex.spanishbible.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.AboutAdapter;
import com.garlevex.spanishbible.fragment.AdFragment;
import com.garlevex.spanishbible.persistence.model.Favorite;
import com.garlevex.spanishbible.util.Utils;
import com.dorrerex.analytics.BlueConicTracker;
import com.dorrerex.analytics.FacebookAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

/**
 *<h6>About tab view</h6>*/
public class About extends AppCompatActivity implements AdapterView.OnItemClickListener {



    /**
     * Order matters: the layout must be set before processUI and addAds look up the list and the
     * ad container inside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.layout_about);
        processUI();
        addAds();
        tracking();
    }

    /**
     * Rows are added in a fixed order, terms at position 0 and privacy policy at position 1, and
     * onItemClick relies on that order to pick the URL.
     */
    private void processUI() {
        Utils.setupToolbar(this,R.string.about);
        ListView listView = findViewById(R.id.list);
        ArrayList<Favorite> items = new ArrayList<>();
        Favorite terms = new Favorite();
        terms.setTitle(getResources().getString(R.string.terminos_uso_text));
        Favorite privacyPolicy = new Favorite();
        privacyPolicy.setTitle(getResources().getString(R.string.politica_de_privacidad_text));
        items.add(terms);
        items.add(privacyPolicy);
        AboutAdapter aboutAdapter = new AboutAdapter(this, items);
        listView.setAdapter(aboutAdapter);
        listView.setAdapter(aboutAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Method to sending tracking data to Facebook and Blue conic traking tool.
     */
    private void tracking(){
        FacebookAnalytics facebookAnalytics =  FacebookAnalytics.getInstance(this);
        facebookAnalytics.logEvent("/About");
        BlueConicTracker blueConicTracker = BlueConicTracker.getInstance(this);
        // The null check means the BlueConic page view is skipped when no tracker is returned,
        // while the Facebook event is still logged.
        if (null!=blueConicTracker) {
            blueConicTracker.logPageView(getString(R.string.blueconic_about));
        }
    }

    /**
     * When ads are off, nothing is added and the ad container stays empty.
     */
    private void addAds() {
        boolean areAddEnabled = Utils.willAdsProcessBeExecuted(getApplicationContext());
        if(areAddEnabled) {
            AdFragment fragment = new AdFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_ad_container, fragment).commit();
        }
    }

    /**
     * The clicked position selects a URL string resource, which is parsed and opened with
     * ACTION_VIEW; a position with no matching case does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0: {
                Uri uri = Uri.parse(getResources().getString(R.string.terminos_de_uso));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            }
            case 1: {
                Uri uri = Uri.parse(getResources().getString(R.string.politica_de_privacidad));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            }
            case 2: {
                Uri uri = Uri.parse(getResources().getString(R.string.privacy_policy_ccpa_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Starts this screen from the given activity.
     */
    public static void callMe(Activity activity) {
        Intent about = new Intent(activity, About.class);
        activity.startActivity(about);
    }
}
