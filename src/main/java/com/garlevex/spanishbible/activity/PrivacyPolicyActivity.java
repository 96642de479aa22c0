/*
 * Shows a three-row list of legal links and opens the tapped row's URL, read from string
 * resources, in an external viewer through ACTION_VIEW. onCreate builds title-only Favorite items,
 * hands them to AboutAdapter and registers the activity itself as the click listener. The order in
 * which rows are added fixes the positions that onItemClick maps to URLs. It also adds a banner ad
 * fragment when Utils allows ads, and logs a page view to the analytics trackers.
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

public class PrivacyPolicyActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.layout_about);
        Utils.setupToolbar(this,R.string.privacy_policy);
        ListView listView = findViewById(R.id.list);
        ArrayList<Favorite> lista = new ArrayList<>();
        // Favorite objects serve here only as title holders for the adapter; the order of the add
        // calls below must match onItemClick: position 0 is terms, 1 is privacy policy, 2 is
        // privacy controls.
        Favorite terms = new Favorite();
        terms.setTitle(getResources().getString(R.string.terminos_uso_text));
        Favorite privacyPolicy = new Favorite();
        privacyPolicy.setTitle(getResources().getString(R.string.politica_de_privacidad_text));
        Favorite privacyControls = new Favorite();
        privacyControls.setTitle(getResources().getString(R.string.privacy_controls_text));
        //Adding items to list
        lista.add(terms);
        lista.add(privacyPolicy);
        lista.add(privacyControls);
        AboutAdapter adapter = new AboutAdapter(this,lista);
        listView.setAdapter(adapter);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        addAds();
        tracking();
    }

    /**
     * The BlueConic tracker instance can be null, so the page view is logged only when it exists;
     * the Facebook event is always sent.
     */
    private void tracking() {
        FacebookAnalytics.getInstance(this).logEvent("/PrivacyPolicy");
        BlueConicTracker blueConicTracker = BlueConicTracker.getInstance(this);
        if (blueConicTracker != null) {
            blueConicTracker.logPageView(getString(R.string.blueconic_privacy_policy));
        }
    }

    /**
     * The ad fragment goes into fragment_ad_container only when Utils.willAdsProcessBeExecuted
     * returns true; otherwise the container stays empty.
     */
    private void addAds() {
        if(Utils.willAdsProcessBeExecuted(getApplicationContext())){
            AdFragment fragment = new AdFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_ad_container, fragment).commit();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position is the list index built in onCreate; positions outside 0 to 2 fall through and
        // do nothing.
        switch (position){

            case 0:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.terminos_de_uso))));
                break;
            case 1:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.politica_de_privacidad))));
                break;
            case 2:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_ccpa_url))));
                break;
        }
    }

    /**
     * Static entry point that lets any Activity open this screen.
     */
    public static void callMe(Activity activity){
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }
}
