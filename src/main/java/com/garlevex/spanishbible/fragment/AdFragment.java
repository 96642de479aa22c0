/*
 * Inflates an ad layout and makes its SalemAdsView visible once the view is created. loadAd only
 * changes visibility; onAttach and onDetach just call through to the superclass.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.R;
import com.dorrerex.ads.SalemAdsView;

public class AdFragment extends Fragment {

    /****************************************************************************************************
     ******************************************** Data Member  **************************************
     ****************************************************************************************************/
    private SalemAdsView adView;

    /****************************************************************************************************
     ******************************************** Public Method  **************************************
     ****************************************************************************************************/
    public AdFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_layout, container, false);
        // Null when the layout has no view with this id, which loadAd checks for.
        adView = view.findViewById(R.id.adView);
        loadAd();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /****************************************************************************************************
     ******************************************** Private method ******************************************
     ****************************************************************************************************/
    private void loadAd() {
        // Without this check, a layout lacking the ad view would make view creation throw.
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

}
