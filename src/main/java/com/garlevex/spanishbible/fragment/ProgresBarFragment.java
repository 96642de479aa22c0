/*
 * Shows a progress bar that a background thread fills from 0 to 100 in steps of 2, one step every
 * 300 ms, so a full run takes 50 steps, about 15 seconds. The thread never touches views itself;
 * it posts each update to progressHandler. onDestroyView stops the thread and drops any pending
 * posts. The host activity must implement OnFragmentInteractionListener.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.BookAdapterItem;
import com.garlevex.spanishbible.model.DigitalProductList;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ProgresBarFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ProgresBarFragment extends Fragment {

    ProgressBar androidProgressBar;
    TextView textView;
    /**
     * A field that onCreateView does not reset, so a thread started for a new view continues from
     * the old value; the worker thread writes it, and the posted runnables read it.
     */
    int progressStatusCounter = 0;
    /**
     * Created when the fragment is constructed and bound to that thread's Looper; the posted view
     * updates run there.
     */
    Handler progressHandler = new Handler();
    private DigitalProductList digitalProductList;
    private ArrayList<BookAdapterItem> nameList;

    private OnFragmentInteractionListener mListener;
    private Thread progressThread;

    public ProgresBarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress_bar_component, container, false);

        // initiate progress bar and text view
        androidProgressBar = view.findViewById(R.id.horizontal_progress_bar);
        textView = view.findViewById(R.id.textView_status);

        // Start long running operation in a background thread; onDestroyView interrupts it
        progressThread = new Thread(new Runnable() {
            public void run() {
                // Stops at 100 or on interrupt; starting from 0, it takes 50 increments to reach
                // 100.
                while (progressStatusCounter < 100 && !Thread.currentThread().isInterrupted()) {
                    progressStatusCounter += 2;
                    // Update the progress bar and display the
                    // current value in the text view
                    progressHandler.post(new Runnable() {
                        public void run() {
                            // Reads the counter when the post runs, not when it was made, so a
                            // late run can show a later value.
                            androidProgressBar.setProgress(progressStatusCounter);
                            textView.setText("Status: " + progressStatusCounter + "/" +
                                    androidProgressBar.getMax());
                        }
                    });
                    try {
                        // Sleep for 300 milliseconds.
                        // Just to display the progress slowly
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Thread.sleep clears the interrupt flag when it throws, so the flag is
                        // set again here for the loop test to see, which ends the loop.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        progressThread.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The interrupt wakes the sleeping thread, and removeCallbacksAndMessages(null) discards
        // queued updates so none reach the destroyed views.
        progressThread.interrupt();
        progressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void digitalProductSelected();
    }
}
