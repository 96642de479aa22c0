/*
 * Provides zoom-in and zoom-out buttons that step a text size up or down by one per touch. Each
 * new value is published to the activity-scoped ZoomViewModel for other parts of the activity to
 * observe. The size is held in zoomFactor and starts at
 * FloatingActionButtonFragment.INITIAL_ZOOM_VALUE each time this fragment is created. Both touch
 * handlers also enlarge their icon while it is pressed.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.viewmodel.ZoomViewModel;

public class ZoomTextToolFragment extends Fragment {

    private static final int PROGRESSION_VALUE = 1;

    private ZoomViewModel zoomViewModel;
    /**
     * Held only in this fragment, so a new instance starts again from the initial value rather
     * than from the last published one.
     */
    private int zoomFactor = FloatingActionButtonFragment.INITIAL_ZOOM_VALUE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zoom_text_tool, container, false);

        settingUI(view);

        return view;
    }

    private void settingUI(View view) {
        ImageView zoomOut = view.findViewById(R.id.imagen_view_zoom_out_tool);
        ImageView zoomIn = view.findViewById(R.id.imagen_view_zoom_in_tool);

        zoomIn.setOnTouchListener((v, event) -> {
            return zoomIn(v, event);
        });

        zoomOut.setOnTouchListener((v, event) -> {
            return zoomOut(v, event);
        });

        // Obtained after the listeners are attached; they only use it once a touch arrives.
        zoomViewModel = ViewModelProviders.of(getActivity()).get(ZoomViewModel.class);
    }

    private boolean zoomIn(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Scales the icon to 150% while pressed and restores it on release, as touch feedback.
            view.setScaleX(1.5f);
            view.setScaleY(1.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }

        // One step per touch, on ACTION_DOWN. The check comes before the increment, so the size
        // can reach 61.
        if (event.getAction() == MotionEvent.ACTION_DOWN && zoomFactor <= 60) {
            zoomFactor = zoomFactor + PROGRESSION_VALUE;
            zoomViewModel.getZoomValue().setValue(zoomFactor);
        }

        // Returning true consumes ACTION_DOWN, which keeps the later ACTION_UP of the same touch
        // coming so the icon scale is reset.
        return true;
    }

    private boolean zoomOut(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Same press feedback as zoomIn: 150% while held, back to normal size on release.
            view.setScaleX(1.5f);
            view.setScaleY(1.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }


        // One step per touch, on ACTION_DOWN. Checked before decrementing, so the lowest size
        // reached is 13.
        if (event.getAction() == MotionEvent.ACTION_DOWN && zoomFactor >= 14) {
            zoomFactor = zoomFactor - PROGRESSION_VALUE;
            zoomViewModel.getZoomValue().setValue(zoomFactor);
        }

        // As in zoomIn, consuming the event keeps ACTION_UP coming so the icon is reset.
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
