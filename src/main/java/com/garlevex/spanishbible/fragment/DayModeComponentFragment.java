/*
 * Holds a single button that asks the host activity, through OnNightModeListener, to switch to
 * reading mode DAY_MODE (2). The host is cast from the attach context, so any host must implement
 * the interface. The string constants are public for use elsewhere; nothing in this class reads
 * them.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.R;

public class DayModeComponentFragment extends Fragment {
    public static final String READ_MODE = "mode";
    public static final String READ_MODE_DAY = "day";
    public static final String READ_MODE_NIGHT = "night";
    /**
     * The value passed to changeReadMode each time the day button is tapped.
     */
    public static final int DAY_MODE = 2;

    private OnNightModeListener onNightModeListener;

    public DayModeComponentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_day_mode, container, false);
        renderUIProcess(view);
        return view;
    }

    private void renderUIProcess(View view) {
        view.findViewById(R.id.dayModeButton).setOnClickListener(v -> changeReadMode());
    }

    private void changeReadMode() {
        onNightModeListener.changeReadMode(DAY_MODE);
    }


    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: a host that does not implement OnNightModeListener makes attach throw
        // ClassCastException.
        onNightModeListener = (OnNightModeListener) context;
    }

    @Override public void onDetach() {
        super.onDetach();
        // Cleared on detach to drop the reference to the activity.
        onNightModeListener = null;
    }

    public interface OnNightModeListener {
        void changeReadMode(int mode);
    }
}
