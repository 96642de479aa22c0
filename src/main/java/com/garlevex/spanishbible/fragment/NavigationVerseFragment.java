/*
 * Shows two arrow buttons and, on either press, sets values in three view models so other screens
 * react to a verse change: share visibility and color changes are set to true, and favorite
 * visibility is set to false. The view models come from the host activity in onCreateView, so
 * every fragment in the same activity works with the same instances.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.viewmodel.ColorViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.FavoriteViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.ShareViewModel;

/**
 * A simple {@link Fragment} subclass.
 */
public class NavigationVerseFragment extends Fragment {

    public static final Integer NEXT = 0;
    public static final Integer PREVIOUS = 1;
    /**
     * SORT has the same value as PREVIOUS, 1, so the two cannot be told apart by value.
     */
    public static final Integer SORT = PREVIOUS;
    private FavoriteViewModel favoriteViewModel;
    private ColorViewModel colorViewModel;
    private ShareViewModel shareViewModel;

    public NavigationVerseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_verse, container, false);
        // Both arrows end in the same notifyViewModels call, so no direction is passed on from
        // here.
        view.findViewById(R.id.imageButtonRight).setOnClickListener(v -> {
            nextVerse();
        });
        view.findViewById(R.id.imageButtonLeft).setOnClickListener(v -> {
            previousVerse();
        });

        // Scoped to getActivity(), not to this fragment, so the values set in notifyViewModels
        // reach observers elsewhere in the same activity.
        favoriteViewModel = ViewModelProviders.of(getActivity()).get(FavoriteViewModel.class);
        colorViewModel = ViewModelProviders.of(getActivity()).get(ColorViewModel.class);
        shareViewModel = ViewModelProviders.of(getActivity()).get(ShareViewModel.class);

        return view;
    }

    private void nextVerse() {
        notifyViewModels();
    }

    private void previousVerse() {
        notifyViewModels();
    }

    /**
     * setValue must run on the main thread, and the click handlers that call this run there; each
     * call notifies active observers even when the value is unchanged, so repeated presses still
     * reach them.
     */
    private void notifyViewModels() {
        shareViewModel.checkShareVisibility().setValue(true);
        colorViewModel.colorChanges().setValue(true);
        favoriteViewModel.checkVisibilityFavorite().setValue(false);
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
