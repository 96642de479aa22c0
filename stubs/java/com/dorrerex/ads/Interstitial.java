package com.dorrerex.ads;

import android.app.Activity;
import android.content.Context;

import com.garlevex.spanishbible.preference.Preferences;

/**
 * Stand-in for the maker's interstitial ad library (an outside ad service, not rebuilt here).
 * It never has an ad to show: displayInterstitial answers false, so callers go on by themselves.
 */
public class Interstitial {

    private static final String DISPLAY_TIME = "interstitial_display_time";

    public interface InterstitialListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdOpened();

        void onAdClosed();

        void onAdLeftApplication();

        void onAdNotLoaded();
    }

    private InterstitialListener listener;

    public Interstitial(Activity activity, String adUnitId) {
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /** No ad is ever loaded here. */
    public boolean displayInterstitial(Activity activity) {
        return false;
    }

    /** Records when the app last moved on from an ad slot. */
    public static void setDisplayTime(Context context) {
        Preferences.saveString(context, DISPLAY_TIME, String.valueOf(System.currentTimeMillis()));
    }
}
