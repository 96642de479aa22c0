/*
 * Shows one audio book image button and forwards each tap to the host activity's
 * musicPlayerLauncher. The host is cast to OnAudioBookLauncherFragmentListener in onAttach, so a
 * host without that interface throws ClassCastException at attach time.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.R;

/**
 * Fragment showing the AudioBook launcher option.
 */
public class AudioBookLauncherFragment extends Fragment {

    /******************************************
     **************** Data Member *************
     ******************************************
     */

    private OnAudioBookLauncherFragmentListener onAudioBookLauncherFragmentListener;

    /******************************************
     ********** Overriden method **************
     ******************************************
     */

    public AudioBookLauncherFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audio_book, container, false);
        ImageButton imageButtonAudioBook = view.findViewById(R.id.imageButtonAudioBook);
        imageButtonAudioBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaPlayer();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The plain cast throws ClassCastException here when the host does not implement the
        // interface.
        onAudioBookLauncherFragmentListener = (OnAudioBookLauncherFragmentListener) context;
    }

    @Override
    public void onDetach() {
        // The listener is not cleared here, so it keeps pointing at the last host.
        super.onDetach();

    }

    /******************************************
     ########## private method ###############
     ******************************************
     */

    private void openMediaPlayer() {
        // Relies on onAttach having stored the host; taps arrive only through the view, which
        // exists while attached.
        onAudioBookLauncherFragmentListener.musicPlayerLauncher();

    }

    /******************************************
     ***** Interface Callback of fragment *****
     ******************************************
     */

    public interface OnAudioBookLauncherFragmentListener {
        /**
         * Called once per tap on the audio book button.
         */
        void musicPlayerLauncher();
    }
}
