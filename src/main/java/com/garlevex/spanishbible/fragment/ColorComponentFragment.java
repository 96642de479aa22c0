/*
 * Shows a color button whose container is dimmed or fully opaque depending on a Boolean from the
 * activity-scoped ColorViewModel. The color picker opens only while that flag is true. The chosen
 * color is written back to the same view model, so whatever observes addColorToSelectedVerses
 * receives it; this fragment never applies colors itself. Both view models come from the activity,
 * so their state is shared with any other fragment of that activity.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.viewmodel.ColorViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.FullScreenViewModel;
import com.woalk.apps.lib.colorpicker.ColorPickerDialog;

public class ColorComponentFragment extends Fragment {

    private LinearLayout colorContainer;
    private ColorViewModel colorViewModel;
    private FullScreenViewModel fullScreenViewModel;
    /**
     * Mirrors the last value from colorChanges(). It starts false, so the picker stays closed
     * until the view model first emits true.
     */
    private boolean visible = false;

    public ColorComponentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_color, container, false);
        view.findViewById(R.id.imageButtonColor).setOnClickListener(v -> openColorPiker());
        colorContainer = view.findViewById(R.id.color_container);
        // Half transparent until the first colorChanges() value arrives and checkVisibility sets
        // the alpha.
        colorContainer.setAlpha(0.5f);
        // Scoped to the activity rather than this fragment, so the same instance is shared with
        // any other fragment of that activity that asks for ColorViewModel.
        colorViewModel = ViewModelProviders.of(getActivity()).get(ColorViewModel.class);
        fullScreenViewModel = ViewModelProviders.of(getActivity()).get(FullScreenViewModel.class);
        // Must come after colorContainer is assigned, since every delivered value goes through
        // checkVisibility, which changes the container's alpha.
        observeMetadataChanges();

        return view;
    }

    private void observeMetadataChanges() {
        // The lambda parameter shadows the field named visible; checkVisibility copies it into the
        // field.
        Observer<Boolean> observer = visible -> checkVisibility(visible);
        colorViewModel.colorChanges().observe(this, observer);
    }

    private void observeFullScreenChanges() {
        Observer<Boolean> observer = fullScreen -> showContainer(!fullScreen);
        fullScreenViewModel.getFullScreen().observe(this, observer);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the container keeps its layout space while hidden.
     */
    private void showContainer(boolean visible) {
        if (visible) {
            colorContainer.setVisibility(View.VISIBLE);
        } else {
            colorContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the flag that gates openColorPiker and shows it as alpha: true gives 1, false gives
     * 0.4.
     */
    public void checkVisibility(boolean visible) {
        this.visible = visible;
        if (visible) {
            colorContainer.setAlpha(1f);
        } else {
            colorContainer.setAlpha(0.4f);
        }
    }

    private void openColorPiker() {
        // While visible is false the button still receives taps, but they end here.
        if (!visible) {
            return;
        }
        String title = this.getActivity().getResources().getString(R.string.choose_color);
        String tag = this.getActivity().getResources().getString(R.string.choose_color_tag);

        // Eight preset colors with white preselected; the last two integers are passed to the
        // picker as given.
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(title,
                new int[]{
                        Color.WHITE,
                        Color.parseColor("#BADBFB"),
                        Color.parseColor("#F8D1DC"),
                        Color.parseColor("#D5F4CB"),
                        Color.parseColor("#E0FFFF"),
                        Color.parseColor("#DCDCDC"),
                        Color.parseColor("#bcaade"),
                        Color.parseColor("#FFEDC9")
                },
                Color.WHITE,
                4,
                2);

        // The selection travels back through colorSelected into the shared view model rather than
        // being handled here.
        colorPickerDialog.setOnColorSelectedListener(value -> colorSelected(value));
        // Shown through the activity's platform FragmentManager rather than this fragment's
        // support manager.
        colorPickerDialog.show(this.getActivity().getFragmentManager(), tag);
    }

    private void colorSelected(int value) {
        // Pushes the color into the shared LiveData, so each active observer of
        // addColorToSelectedVerses() receives it.
        colorViewModel.addColorToSelectedVerses().setValue(value);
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
