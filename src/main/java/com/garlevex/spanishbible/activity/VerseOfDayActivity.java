/*
 * Shows the verse of the day and, on a fresh create, decides what fills versesContainer. Opened
 * from a notification with ads enabled, it shows an interstitial first. Otherwise it shows
 * VerseOfDayFragment directly, plus a banner unless the audio book IAP flag is set. It then logs
 * page views and checks Firebase Dynamic Links for a pending link. A link whose kjvaction query is
 * "newsletters" opens the newsletter screen at once, while no link or a failed lookup goes through
 * a counted prompt. callVerseOfTheDay forwards a view click to the same fragment instance that
 * addVersesFragment shows.
 */
package com.garlevex.spanishbible.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.fragment.AdFragment;
import com.garlevex.spanishbible.fragment.SplashContentFragment;
import com.garlevex.spanishbible.fragment.VerseOfDayFragment;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.util.Utils;
import com.dorrerex.ads.Interstitial;
import com.dorrerex.allpassnewsletter.NewsletterActivity;
import com.dorrerex.analytics.BlueConicTracker;
import com.dorrerex.analytics.FacebookAnalytics;

import io.fabric.sdk.android.Fabric;

public class VerseOfDayActivity extends AppCompatActivity {

    /**
     * Set true when the counted newsletter prompt is shown.
     */
    public static final String IS_NEWSLETTER_DISPLAYED = "dialy_bible.is_newsletter_displayed";
    /**
     * While this reads true, showNewsletters on the counted path does nothing at all, neither
     * prompting nor counting.
     */
    public static final String IS_NEWSLETTER_SUBSCRIBED = "dialy_bible.is_newsletter_subscribed";
    /**
     * Launch counter for the counted prompt: a value of 0 or a multiple of 3 triggers it.
     */
    public static final String APP_LAUNCHED_TIMES = "dialy_bible.app_launched_times";
    public static final String IS_NOT_LOG_NEWSLETTER_SUBSCRIBE = "is_not_log_newsleter_subscribe";

    private AppEventsLogger logger;
    /**
     * One instance is kept for the activity's life, so addVersesFragment and callVerseOfTheDay act
     * on the same object.
     */
    private VerseOfDayFragment verseOfDayFragment = new VerseOfDayFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        darkTheme();
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_verse_of_day);
        Utils.setupToolbar(this,R.string.verse_of_the_day);
        // A screen recreated (e.g. on rotation) gets its fragments back from the saved state and
        // is no new launch: no fragments, count, prompt or interstitial again.
        if (savedInstanceState != null) return;
        mainActions();
        // The default FirebaseApp is initialized before FirebaseDynamicLinks.getInstance, which
        // depends on it.
        FirebaseApp.initializeApp(this);
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // A link that is present but carries no kjvaction, or another value, does
                        // nothing: no prompt and no count change.
                        if(pendingDynamicLinkData!=null){
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            String action = deepLink.getQueryParameter("kjvaction");

                            if(action!=null && !action.isEmpty()){
                                if(action.equalsIgnoreCase("newsletters")){
                                    showNewsletters(true);
                                }
                            }
                        }else{
                            showNewsletters(false);
                        }


                    }
                })
                .addOnFailureListener(e -> showNewsletters(false));

    }

    /**
     * Counted path, traced from 0: prompt shown, counter goes to 1; at 1 and 2 no prompt; at 3
     * prompt again. So prompts come on counted launches 1, 4, 7 and so on.
     */
    private void showNewsletters(boolean byMarketing) {
        if(byMarketing){
            Intent newsletterIntent = new Intent(this, NewsletterActivity.class);
            startActivityForResult(newsletterIntent,1818);
            // Resetting the counter to 1 means the next two counted launches skip the prompt and
            // the third shows it.
            Preferences.saveInteger(this,APP_LAUNCHED_TIMES,1);

        }else{
            if(!Preferences.getBoolean(this, IS_NEWSLETTER_SUBSCRIBED)){

                int appLaunchedTimes = Preferences.getInteger(this, APP_LAUNCHED_TIMES);
                if(appLaunchedTimes == 0 || ((appLaunchedTimes % 3) == 0))
                {
                    Intent newsletterIntent = new Intent(this, NewsletterActivity.class);
                    startActivityForResult(newsletterIntent,1818);
                    Preferences.saveBoolean(this, IS_NEWSLETTER_DISPLAYED, true);
                }
                appLaunchedTimes++;
                Preferences.saveInteger(this,APP_LAUNCHED_TIMES,appLaunchedTimes);
                // After the event is logged, the stored flag stops it from running again; it also
                // needs a non-null logger.
                if(!Preferences.getBoolean(this,IS_NOT_LOG_NEWSLETTER_SUBSCRIBE) && logger!=null){
                    Bundle params = new Bundle();
                    params.putBoolean("no_suscription",false);
                    logger.logEvent("Newsletter_subscription", params);
                    Preferences.saveBoolean(this,IS_NOT_LOG_NEWSLETTER_SUBSCRIBE,true);
                }
            }
        }


    }

    private void mainActions() {
        notificationEntry();
        tracking();
    }

    /**
     * The notification flag's key comes from resources. The notification path with ads places
     * SplashContentFragment as a placeholder, and the interstitial flow later replaces it with the
     * verses. Without ads, only the verses appear, with no banner.
     */
    private void notificationEntry() {
        String keyForIap = getString(R.string.digital_product_audio_book_iap);
        String keyForNotification = getResources().getString(R.string.isNotificationEntry);
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(keyForNotification)) {
            if(Utils.willAdsProcessBeExecuted(getApplicationContext())){
                SplashContentFragment fragment = new SplashContentFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.versesContainer, fragment).commit();
            showInterstitial();
            }else{
                addVersesFragment();
            }

        } else {
            addVersesFragment();
            if(!Preferences.getBoolean(this, keyForIap)){
                addAds();
            }
        }
    }

    private void tracking() {
        FacebookAnalytics.getInstance(this).logEvent(getString(R.string.facebook_verse_of_day_activity));
        BlueConicTracker blueConicTracker = BlueConicTracker.getInstance(this);
        if (blueConicTracker != null) {
            blueConicTracker.logPageView(getString(R.string.blueconic_verse_of_day));
        }
    }

    public void callVerseOfTheDay(View view) {
        verseOfDayFragment.callVerses();
    }

    /**
     * IAP owners skip the ad and get the verses directly. For everyone else, the "was displayed"
     * preference is set true as soon as setup is attempted, before any ad actually shows.
     */
    private void showInterstitial() {
        String audioIapName = getString(R.string.digital_product_audio_book_iap);
        if (!Preferences.getBoolean(this, audioIapName)) {
            setupInterstitial();
            Preferences.saveBoolean(this, "GARLEVEX_BIBLE_KJV_Interstitial_was_displayed", true);
        } else {
            addVersesFragment();
        }
    }

    /**
     * Each outcome ends in addVersesFragment: load failure, close, display refused or ads
     * disabled. Only an opened ad waits, until it is closed.
     */
    private void setupInterstitial() {
        if(Utils.willAdsProcessBeExecuted(getApplicationContext())) {
            Interstitial interstitial = new Interstitial(this, getString(R.string.ad_unit_id_interstitial));
            interstitial.setListener(new Interstitial.InterstitialListener() {

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    addVersesFragment();
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    addVersesFragment();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdNotLoaded() {
                    //Nothing should happen here
                }
            });
            if (!interstitial.displayInterstitial(this)) {
                addVersesFragment();
            }
        }else {
            addVersesFragment();
        }
    }

    private void addAds(){
        if(Utils.willAdsProcessBeExecuted(getApplicationContext())){
            AdFragment adFragment = new AdFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_ad_container, adFragment).commit();
        }
    }
    /**
     * replace, rather than add, removes whatever sits in versesContainer, including the
     * SplashContentFragment placeholder; the arguments Bundle is empty.
     */
    private void addVersesFragment() {
        Bundle bundle = new Bundle();
        verseOfDayFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.versesContainer, verseOfDayFragment).commit();
    }

    /**
     * Static entry point that lets any Activity open this screen.
     */
    public static void callMe(Activity activity){
        activity.startActivity(new Intent(activity, VerseOfDayActivity.class));
    }

    @Override
    public void onResume(){
        super.onResume();

    }
    /**
     * Same rule as in Splash: only a stored "night" (any case) turns night mode on, and it runs
     * before super.onCreate.
     */
    private void darkTheme() {
        String userDarkTheme = Preferences.getString(this, "mode");
        if ("night".equalsIgnoreCase(userDarkTheme))
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
