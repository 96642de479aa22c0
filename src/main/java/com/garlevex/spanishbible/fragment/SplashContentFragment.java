/*
 * Reuses the splash activity's layout as a fragment view, so that same screen can appear inside
 * another activity's container.
 */
package com.garlevex.spanishbible.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.R;

/**
 * Splash-like placeholder shown while an interstitial runs.
 */
public class SplashContentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated detached; the fragment manager attaches it.
        return inflater.inflate(R.layout.activity_splash, container, false);
    }
}
