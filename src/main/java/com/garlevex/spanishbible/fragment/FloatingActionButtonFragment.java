/*
 * Shows a floating action button menu. The main button expands or collapses it, and the notes,
 * highlights, zoom-in, zoom-out and full-screen buttons each pass their tap to the host activity,
 * which onAttach casts to OnFloatingActionButtonListener. The fragment also keeps a text zoom
 * level. onCreateView reads it from Preferences and stores 14 when nothing was saved, and every
 * zoom tap writes the new value back before the host is notified. Zooming out never goes below 8,
 * and zooming in has no upper limit.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.preference.Preferences;

public class FloatingActionButtonFragment extends Fragment {

    /**
     * Default zoom, used when Preferences hold no value (a stored 0).
     */
    public static final int INITIAL_ZOOM_VALUE = 14;
    public static final int ZOOM_MIN_VALUE = 8;
    public static final int PROGRESSION_VALUE = 1;

    /**
     * Public so the host can read it; zoomIn and zoomOut update it before calling the listener, so
     * a callback already sees the new value.
     */
    public int zoomFactor = INITIAL_ZOOM_VALUE;

    /**
     * Set by the cast in onAttach; a host that does not implement the interface fails there with a
     * ClassCastException.
     */
    private OnFloatingActionButtonListener floatingActionButtonListener;

    private FloatingActionButton fab;

    private FloatingActionButton fullScreenButton;

    public FloatingActionButtonFragment () {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.floating_action_button_main_layout, container, false);
        setInitialZoomValue();
        addingFloatingActionButton(view);
        return view;
    }

    private void setInitialZoomValue() {

        String zoomKey = getString(R.string.zoom_value);
        // When getContext() is null the lookup is skipped, zoomSaved stays 0 and the default
        // branch runs.
        int zoomSaved = 0;

        if (getContext() != null) {
            zoomSaved = Preferences.getInteger(getContext(), zoomKey);
        }

        // A stored value of 0 means no zoom has been saved yet
        if (zoomSaved == 0) {
            this.zoomFactor = INITIAL_ZOOM_VALUE;
            Preferences.saveInteger(getContext(), zoomKey, INITIAL_ZOOM_VALUE);
        } else {
            this.zoomFactor = zoomSaved;
        }

    }

    private void addingFloatingActionButton(final View view) {

        fab = view.findViewById(R.id.fab);
        FloatingActionButton notes = view.findViewById(R.id.notes);
        FloatingActionButton highlights = view.findViewById(R.id.highlights);
        FloatingActionButton zoomOut = view.findViewById(R.id.zoom_out);
        FloatingActionButton zoomIn = view.findViewById(R.id.zoom_in);
        fullScreenButton = view.findViewById(R.id.fullScreen);

        // Only the main button changes the menu's expansion; the other buttons only forward to the
        // host.
        fab.setOnClickListener(clicked -> executeAnimation());
        notes.setOnClickListener(clicked -> notes());
        highlights.setOnClickListener(clicked -> highlight());
        zoomIn.setOnClickListener(clicked -> zoomIn());
        zoomOut.setOnClickListener(clicked -> zoomOut());
        fullScreenButton.setOnClickListener(clicked -> fullScreen(clicked));

    }

    private void executeAnimation() {

        ((Animatable) fab.getDrawable()).start();

        if (fab.isExpanded()) {
            fab.setExpanded(false);
        } else {
            fab.setExpanded(true);
        }

    }

    /**
     * For a back action a collapsed FAB is left alone. Only an expanded one toggles, which
     * collapses it.
     */
    public void animation(boolean onBackAction) {

        if (onBackAction) {
            if (!fab.isExpanded()) {
                return;
            }
        }
        executeAnimation();
    }

    private void notes() {
        floatingActionButtonListener.floatingActionButtonNotes();
    }

    private void highlight() {
        floatingActionButtonListener.floatingActionButtonHighlight();
    }
    
    private void zoomIn() {
        // For example, 14 becomes 15; there is no cap on the upper side.
        saveZoom(zoomFactor + PROGRESSION_VALUE);
        floatingActionButtonListener.floatingActionButtonZoomIn();
    }

    private void zoomOut() {
      // At 8, 8 - 1 = 7 and Math.max returns 8, so the value stays 8, but the host is still told
      // to zoom out.
      saveZoom(Math.max(ZOOM_MIN_VALUE, zoomFactor - PROGRESSION_VALUE));
      floatingActionButtonListener.floatingActionButtonZoomOut();
    }

    private void saveZoom(int zoom) {
        zoomFactor = zoom;
        Preferences.saveInteger(getContext(), getString(R.string.zoom_value), zoom);
    }

    private void fullScreen(View view) {
        floatingActionButtonListener.floatingActionButtonFullScreen(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Lets the host reach the full-screen button after the view exists; returns null before
     * onCreateView.
     */
    public FloatingActionButton getFullScreenButton() {
        return fullScreenButton;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        floatingActionButtonListener = (OnFloatingActionButtonListener) context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Host callbacks; each tap on a secondary button calls exactly one of them.
     */
    public interface OnFloatingActionButtonListener {
        public void floatingActionButtonNotes();
        public void floatingActionButtonHighlight();
        public void floatingActionButtonZoomIn();
        public void floatingActionButtonZoomOut();
        public void floatingActionButtonFullScreen(View view);
    }

}
