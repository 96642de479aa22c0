/*
 * Inflates a fixed layout with no arguments, state or view references, so the screen it shows
 * never changes after creation.
 */
package com.garlevex.spanishbible.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.R;

/**
 * Shown by the player when a chapter's audio can't be downloaded for lack of a connection.
 */
public class InternetConnectionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_internet_connection, container, false);
    }
}
