/*
 * Hosts one night-mode button whose press tells the host activity to switch read mode, always
 * passing the value 1. The host is reached through OnNightModeListener, which is cast from the
 * context in onAttach and cleared in onDetach, so presses are forwarded only while the fragment is
 * attached.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NightModeComponentFragment.OnNightModeListener} interface
 * to handle interaction events.
 */
public class NightModeComponentFragment extends Fragment {

    /**
     * The only read mode this fragment ever sends.
     */
    private static final int NIGHT_MODE = 1;
    private OnNightModeListener onNightModeListener;

    public NightModeComponentFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_night_mode, container, false);
        renderUIProcess(view);
        return view;
    }

    private void renderUIProcess(View view) {
        view.findViewById(R.id.nightModeButton).setOnClickListener(v -> {
            changeReadMode();
        });
    }

    private void changeReadMode() {
        onNightModeListener.changeReadMode(NIGHT_MODE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnNightModeListener, so a wrong
        // host fails at attach rather than at the first press.
        onNightModeListener = (OnNightModeListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onNightModeListener = null;
    }

    /**
     * Implemented by the host activity; readMode is the code of the mode to switch to.
     */
    public interface OnNightModeListener {
        void changeReadMode(int readMode);
    }
}
