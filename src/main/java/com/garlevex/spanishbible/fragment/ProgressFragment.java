/*
 * Inflates the download-progress layout with no arguments or state; nothing here keeps or updates
 * the view after creation.
 */
package com.garlevex.spanishbible.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.R;

/**
 * Shown by the player while a chapter's audio downloads.
 */
public class ProgressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated detached (attachToRoot false); the fragment manager attaches the view to the
        // container.
        return inflater.inflate(R.layout.fragment_progress_download, container, false);
    }
}
