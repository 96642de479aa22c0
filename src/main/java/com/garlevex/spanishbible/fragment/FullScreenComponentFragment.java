/*
 * Toggles immersive full screen from a button. A tap flips three system UI flags on the window's
 * decor view. If the activity's toolbar is visible, it then hides the toolbar, swaps the icon and
 * publishes true to the activity-scoped FullScreenViewModel; otherwise it does the reverse. The
 * direction comes from the toolbar's visibility, not from the flags. A visibility listener, set on
 * each toggle, restores the normal state when the system clears the fullscreen flag.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.viewmodel.FullScreenViewModel;

public class FullScreenComponentFragment extends Fragment {

    private ImageButton fullScreenButton;
    private FullScreenViewModel fullScreenViewModel;
    private Toolbar toolbar;

    public FullScreenComponentFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fullscreen, container, false);
        renderUIProcess(view);
        loadingViewModels();
        return view;

    }

    private void renderUIProcess(View view) {

        fullScreenButton = view.findViewById(R.id.fullScreenButton);

        view.findViewById(R.id.fullScreenButton)
                .setOnClickListener(v -> toggleHideyBar());

    }

    private void loadingViewModels() {
        // Scoped to the activity, so every component of that activity shares this instance and its
        // full-screen value.
        fullScreenViewModel = ViewModelProviders.of(getActivity()).get(FullScreenViewModel.class);
    }

    public void toggleHideyBar() {

        // Each XOR flips one flag: with none set, one tap sets all three, and a second tap clears
        // them.
        int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        View decorView = getActivity().getWindow().getDecorView();

        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;

        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(newUiOptions);

        // Looked up on each tap; the activity layout must contain toolbarFavorite.
        toolbar = getActivity().findViewById(R.id.toolbarFavorite);

        // A visible toolbar means normal mode, so this tap enters full screen.
        if (toolbar.getVisibility() == View.VISIBLE) {
            fullScreen();
        } else {
            fullScreenExit();
        }

        // setOnSystemUiVisibilityChangeListener replaces any earlier listener, so repeated taps
        // leave only one.
        respondToUIVisibilityChanges(decorView);

    }

    private void respondToUIVisibilityChanges(View decorView) {
        decorView
                .setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiVisibilityChange(visibility));
    }

    private void onSystemUiVisibilityChange(int visibility) {
        // Fires when the system shows the status bar again, for example after the user swipes, and
        // resets the toolbar, the view model and the icon.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            fullScreenExit();
        }
    }

    private void fullScreen() {

        toolbar.setVisibility(View.GONE);
        fullScreenViewModel.getFullScreen().setValue(true);
        fullScreenButton.setImageResource(R.drawable.fullscreen_exit);

    }

    private void fullScreenExit() {

        toolbar.setVisibility(View.VISIBLE);
        fullScreenViewModel.getFullScreen().setValue(false);
        fullScreenButton.setImageResource(R.drawable.fullscreen);

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
