/*
 * Shows a layout with one image button that opens a colour picker of eight fixed colours, and
 * keeps a public counter that activateBox moves up or down. The host activity must implement
 * OnFragmentInteractionListener, or attaching fails with a ClassCastException.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.Verse;
import com.woalk.apps.lib.colorpicker.ColorPickerDialog;
import com.woalk.apps.lib.colorpicker.ColorPickerSwatch;

public class AudioBookComponentFragment extends Fragment {

    /****************************************************************************************************
     ******************************************** Data Member  **************************************
     ****************************************************************************************************/
    public int requestCount = 0;
    private ImageButton imageButtonColor;
    private LinearLayout linearContainer;
    private boolean underLineText = false;
    private TextView textViewVerse;
    private Verse verse;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private OnFragmentInteractionListener mListener;
    /****************************************************************************************************
     ******************************************** Public Method  **************************************
     ****************************************************************************************************/
    public AudioBookComponentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color, container, false);
        imageButtonColor = view.findViewById(R.id.imageButtonColor);
        imageButtonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openColorPiker();
            }
        });
        return view;
    }

    /**
     * Counts checks minus unchecks with no floor; check, uncheck, uncheck leaves requestCount at
     * -1.
     */
    public void activateBox(boolean check) {
        if (check) {
            requestCount++;

        } else {
            requestCount--;

        }
    }

    /****************************************************************************************************
     ******************************************** Private method ******************************************
     ****************************************************************************************************/
    private void openColorPiker() {
        // White is passed as the starting selection alongside the eight swatch colours.
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(
                "Seleccionar Color",
                new int[]{Color.WHITE, Color.BLUE, Color.RED, Color.GREEN, Color.CYAN, Color.GRAY, Color.MAGENTA, Color.YELLOW}, Color.WHITE, 4, 2);
        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
            }
        });
        // Uses the activity's framework FragmentManager, not the AndroidX one, because that is the
        // manager this picker's show() is given here; getActivity() is only valid while attached.
        colorPickerDialog.show(getActivity().getFragmentManager(), "some_tag");
    }
    /****************************************************************************************************
     ******************************** Fragment listener attach and dettach **********************************
     ****************************************************************************************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The rethrow keeps the exception type but uses the host's toString as its message, so a
        // host without the interface fails at attach rather than on first use.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding a detached activity.
        mListener = null;
    }

    /****************************************************************************************************
     ******************************************** Fragment interaction interface *************************
     ****************************************************************************************************/
    public interface OnFragmentInteractionListener {
        void openAudioBookMediaTool();
        void purchaseFlow();
    }

}
