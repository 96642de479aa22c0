/*
 * Inflates a loading layout and, when the arguments carry a string under TEXT_VALUE, writes it
 * into the loading_text view and sets state to 1. Callers read or reset that flag through the
 * accessors, which expose the field directly and check nothing.
 */
package com.garlevex.spanishbible.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.R;

/**
 * Progress placeholder with an optional text (argument "text_value"). State 1 means it shows a text.
 */
public class LoadingFragment extends Fragment {
    public static final String TEXT_VALUE = "text_value";
    private int state = 0;

    public LoadingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        // No arguments and a missing key both give null, so the layout's own text stays and state
        // is left as it was.
        String text = getArguments() == null ? null : getArguments().getString(TEXT_VALUE);
        if (text != null) {
            ((TextView) view.findViewById(R.id.loading_text)).setText(text);
            // Set only after the text is applied, so 1 always means a caller-supplied text is on
            // screen.
            state = 1;
        }
        return view;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
