/*
 * Shows two ads already placed in the fragment layout, each loaded with a default request right
 * after inflation. The first reports its events through AutomaticTrackingAdListener; the second
 * goes through CustomAdListener, whose callback shows a short toast naming each ad event, so the
 * two listener styles can be compared side by side.
 */
package com.dorrerex.tools.ads.samples;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dorrerex.tools.R;
import com.dorrerex.tools.ads.AutomaticTrackingAdListener;
import com.dorrerex.tools.ads.CustomAdListener;
import com.dorrerex.tools.ads.CustomIAdListener;

/**
 * Sample fragment with two ad views placed in the layout
 */
public class StaticAdFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_static_ad, container, false);

        // The casts need these ids to be PublisherAdView elements in fragment_static_ad, or
        // inflation succeeds but this line throws.
        PublisherAdView ad_view_automatic = (PublisherAdView) view.findViewById(R.id.ad_view_automatic);
        PublisherAdView ad_view_custom = (PublisherAdView) view.findViewById(R.id.ad_view_custom);


        PublisherAdRequest request_automatic = new PublisherAdRequest.Builder().build();
        ad_view_automatic.loadAd(request_automatic);
        // The root view and "Screen Name" are passed along with the ad view for the listener to
        // use when tracking.
        ad_view_automatic.setAdListener(new AutomaticTrackingAdListener(getActivity(), ad_view_automatic, view, "Screen Name"));

        PublisherAdRequest request_custom = new PublisherAdRequest.Builder().build();
        ad_view_custom.loadAd(request_custom);
        // Every callback only shows a toast; none changes the ad view or the layout.
        ad_view_custom.setAdListener(new CustomAdListener(ad_view_custom, view, new CustomIAdListener() {
            @Override
            public void onAdRequested() {
                Toast.makeText(getActivity(), "Requested", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded() {
                Toast.makeText(getActivity(), "Loaded", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdImpression() {
                Toast.makeText(getActivity(), "Impression", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code is not shown; every failure produces the same "Failed" toast.
                Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdOpened() {
                Toast.makeText(getActivity(), "Opened", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdClosed() {
                Toast.makeText(getActivity(), "Closed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLeftApplication() {
                Toast.makeText(getActivity(), "Left Application", Toast.LENGTH_SHORT).show();
            }
        }));

        return view;
    }
}
