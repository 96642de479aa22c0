package com.dorrerex.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the maker's interstitial ad library (an outside ad service, not rebuilt here).
 * It never has an ad to show: displayInterstitial answers false, so callers go on by themselves.
 */
public class Interstitial {

    public interface InterstitialListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdOpened();

        void onAdClosed();

        void onAdLeftApplication();

        void onAdNotLoaded();
    }

    public Interstitial(Activity activity, String adUnitId) {
    }

    /** No ad ever loads, so the listener is never called. */
    public void setListener(InterstitialListener listener) {
    }

    /** No ad is ever loaded here. */
    public boolean displayInterstitial(Activity activity) {
        return false;
    }

    /** With no ad shown there is no display time to keep. */
    public static void setDisplayTime(Context context) {
    }
}
