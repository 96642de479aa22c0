/*
 * Favorite button that opens a dialog for saving the current passage as a favorite. It is enabled
 * only while FavoriteViewModel reports true. The dialog title comes from the host activity through
 * OnFavoriteComponentFragmentListener. When the dialog returns a Favorite, this fragment stamps it
 * with the current book and chapter ids from InfinityPagerViewModel and stores it through
 * VerseViewModel. All view models are activity-scoped, so their state is shared with the
 * activity's other fragments.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.Favorite;
import com.garlevex.spanishbible.persistence.viewmodel.FavoriteViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.FullScreenViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.InfinityPagerViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.VerseViewModel;

public class FavoriteComponentFragment extends Fragment
        implements FavoriteDailogFragment.onFavoriteDailog{

    private OnFavoriteComponentFragmentListener mListener;
    private FavoriteViewModel favoriteViewModel;
    private VerseViewModel verseViewModel;
    private InfinityPagerViewModel infinityPagerViewModel;
    private FullScreenViewModel fullScreenViewModel;
    private LinearLayout favoriteContainer;
    /**
     * The last value from checkVisibilityFavorite(); it is false until the view model first emits,
     * so earlier taps do nothing.
     */
    private boolean visible = false;

    public FavoriteComponentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        ImageButton buttonFavorite = view.findViewById(R.id.imagenButtonFavorite);
        buttonFavorite.setOnClickListener(v -> notifyFavorite());
        favoriteViewModel = ViewModelProviders.of(getActivity()).get(FavoriteViewModel.class);
        fullScreenViewModel = ViewModelProviders.of(getActivity()).get(FullScreenViewModel.class);
        infinityPagerViewModel = ViewModelProviders.of(getActivity()).get(InfinityPagerViewModel.class);
        verseViewModel = ViewModelProviders.of(getActivity()).get(VerseViewModel.class);
        favoriteContainer = view.findViewById(R.id.favorite_container);
        // Dimmed until the first visibility value arrives.
        favoriteContainer.setAlpha(0.5f);
        // Comes after favoriteContainer is set, because each observed value changes its alpha.
        observeMetadataChanges();

        return view;
    }

    private void observeFullScreenChanges() {
        Observer<Boolean> observer = fullScreen -> showContainer(!fullScreen);
        fullScreenViewModel.getFullScreen().observe(this, observer);
    }

    /**
     * INVISIBLE keeps the container's layout space while it is hidden.
     */
    private void showContainer(boolean visible) {
        if (visible) {
            favoriteContainer.setVisibility(View.VISIBLE);
        } else {
            favoriteContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void observeMetadataChanges() {
        Observer<Boolean> observer = visible -> checkVisibility(visible);
        favoriteViewModel.checkVisibilityFavorite().observe(this, observer);
    }

    /**
     * true gives full opacity and false gives 0.5, the same as the starting alpha.
     */
    private void checkVisibility(boolean visible) {
        this.visible = visible;
        if (visible) {
            favoriteContainer.setAlpha(1f);
        } else {
            favoriteContainer.setAlpha(0.5f);
        }
    }

    private void notifyFavorite() {
        // A dimmed button still receives taps; they just return here.
        if (!visible) {
            return;
        }
        String title = mListener.getFavoriteTitle();
        Bundle sendBundle = new Bundle();
        sendBundle.putString("title", title);
        // The constructor takes this fragment as the dialog listener directly. setTargetFragment
        // also records it, so FavoriteDailogFragment.onAttach can find it again if the dialog is
        // recreated through its no-arg constructor.
        FavoriteDailogFragment dialog = new FavoriteDailogFragment(this);
        dialog.setTargetFragment(this, 0);
        dialog.setArguments(sendBundle);
        // Uses the fragment manager this fragment belongs to, so the dialog is added beside this
        // fragment rather than as its child.
        dialog.show(getFragmentManager(), "NoticeDialogFragment");
    }

    @Override
    public void onAttach(Context context) {
        // The cast uses getActivity(), not the context parameter. If the cast fails, the
        // error is only logged and mListener stays null.
        try {
            mListener = (OnFavoriteComponentFragmentListener) this.getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called by the dialog after a successful save; this fragment has nothing to refresh.
     */
    @Override
    public void updateData() {

    }

    @Override
    public void addFavorite(Favorite favorite) {

        // Requires the pager view model to hold a current book and chapter; a null one would throw
        // here.
        favorite.setIdBook(this.infinityPagerViewModel.getCurrentBook().getId());
        favorite.setIdChapter(this.infinityPagerViewModel.getCurrentChapter().getId());
        // Book and chapter ids are added just before storing, so the dialog only supplies the
        // title, note and verse metadata.
        verseViewModel.storeFavorite(favorite);
    }

    public interface OnFavoriteComponentFragmentListener {
        String getFavoriteTitle();
    }
}
