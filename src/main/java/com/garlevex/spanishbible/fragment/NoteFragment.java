/*
 * Lists saved notes (Favorite rows) and lets the user open a note's chapter, edit the note in a
 * FavoriteDailogFragment, or delete it. The list loads in a background AsyncTask, which builds a
 * new NoteAdapter when it finishes. Later refreshes come from the activity-scoped
 * FavoriteViewModel's dataUpdate LiveData or from the dialog's updateData callback.
 * favoriteCurrent holds the note being edited from onEditNote until the dialog calls addFavorite,
 * and its id, book and chapter survive recreation through the saved-state bundle.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.NoteAdapter;
import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.model.Favorite;
import com.garlevex.spanishbible.persistence.repository.FavoriteRepository;
import com.garlevex.spanishbible.persistence.viewmodel.FavoriteViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.VerseViewModel;

import java.util.ArrayList;

public class NoteFragment extends Fragment implements NoteAdapter.NoteListener, FavoriteDailogFragment.onFavoriteDailog {

    private FavoriteRepository favoriteRepository;
    private RecyclerView recyclerView;
    private NoteAdapter noteAdapter;
    private NoteActionsListener noteActionsListener;
    private FavoriteViewModel favoriteViewModel;
    private VerseViewModel verseViewModel;
    /**
     * Set by onEditNote and read by addFavorite; it stays null until a note is edited, unless
     * onCreate restores it.
     */
    private Favorite favoriteCurrent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An edit dialog restored after a rotation still saves into the note it was opened for.
        if (savedInstanceState != null && savedInstanceState.containsKey(Favorite.ID)) {
            // Only id, book and chapter are restored, because those are the fields addFavorite
            // copies; title, note and metadata come from the dialog.
            favoriteCurrent = new Favorite();
            favoriteCurrent.setId(savedInstanceState.getInt(Favorite.ID));
            favoriteCurrent.setIdBook(savedInstanceState.getString(Favorite.ID_BOOK));
            favoriteCurrent.setIdChapter(savedInstanceState.getString(Favorite.ID_CHAPTER));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no edit was started, which is why onCreate checks containsKey
        // before rebuilding the note.
        if (favoriteCurrent != null) {
            outState.putInt(Favorite.ID, favoriteCurrent.getId());
            outState.putString(Favorite.ID_BOOK, favoriteCurrent.getIdBook());
            outState.putString(Favorite.ID_CHAPTER, favoriteCurrent.getIdChapter());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.note_layout, container, false);
        // Order matters: the repository and view models must exist before observeDataUpdate
        // registers its observer and before the task reads through favoriteRepository.
        repositories();
        loadViewModels();
        prepareUITask(v);
        observeDataUpdate();
        // noteAdapter is created only when this load finishes, so a refresh that arrives earlier
        // has no adapter to notify and is skipped.
        executeAsyncTask();
        return v;
    }

    private void prepareUITask(View v) {
        recyclerView = v.findViewById(R.id.recycler_view_note_tab);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void repositories() {
        favoriteRepository = new FavoriteRepository(getContext());
    }

    private void loadViewModels() {
        // Activity scope lets other fragments post to dataUpdate and so refresh this list.
        favoriteViewModel = new ViewModelProvider(getActivity()).get(FavoriteViewModel.class);
        verseViewModel = new ViewModelProvider(getActivity()).get(VerseViewModel.class);
    }

    /**
     * Each call starts a new task, and its result replaces the current adapter with a new one
     * holding the list just read.
     */
    public void executeAsyncTask() {
        new NoteSearchTask().execute();
    }

    @Override
    public void onCallNote(int position, Favorite favorite) {
        // Passes only the note's chapter id on to the host.
        callBibleTab(favorite.getIdChapter());
    }

    private void callBibleTab(String idChapter) {
        noteActionsListener.onCallNote(idChapter);
    }

    @Override
    public void onEditNote(int position, Favorite note) {
        // Remembered so that addFavorite can give the edited content this note's id, book and
        // chapter.
        favoriteCurrent = note;
        Bundle bundle = new Bundle();
        // Passed to the dialog under the keys title, note and metaData.
        bundle.putString("title", favoriteCurrent.getTitle());
        bundle.putString("note", favoriteCurrent.getNote());
        bundle.putString("metaData", favoriteCurrent.getVersesMetaData());
        FavoriteDailogFragment dlgFrag = new FavoriteDailogFragment(this);
        dlgFrag.setArguments(bundle);
        // Uses the child fragment manager, so the dialog belongs to this fragment.
        dlgFrag.show(getChildFragmentManager(), getResources().getString(R.string.favorite_dailog_fragment_tag));
    }

    @Override
    public void onDeleteNote(int position, Favorite favorite) {
        // Only the repository is called here; the adapter is not told, so the shown list changes
        // on a later refresh.
        favoriteRepository.deteleById(favorite.getId());
    }

    @Override
    public void addFavorite(Favorite favorite) {
        // Keep the identity of the edited note, take the new content from the dialog
        favorite.setId(favoriteCurrent.getId());
        favorite.setIdBook(favoriteCurrent.getIdBook());
        favorite.setIdChapter(favoriteCurrent.getIdChapter());
        // On the AsyncTask queue, so the reload that updateData starts reads the stored edit
        AppDatabase appDatabase = AppDatabase.getInstance(getContext());
        AsyncTask.SERIAL_EXECUTOR.execute(() -> appDatabase.favoriteDao().insertFavorite(favorite));
    }

    @Override
    public void updateData() {
        // Notifies the current adapter first, then starts a reload that swaps in a new adapter
        // with the stored data.
        dataUpdate();
        executeAsyncTask();
    }

    private class NoteSearchTask extends AsyncTask<String, Void, ArrayList<Favorite>> {

        @Override
        protected ArrayList<Favorite> doInBackground(String... strings) {
            // Runs off the main thread; the result is cast to ArrayList to match the task's result
            // type.
            return (ArrayList<Favorite>) favoriteRepository.getAllFavoritesList();
        }

        @Override
        protected void onPostExecute(ArrayList<Favorite> list) {
            // Runs on the main thread, so recyclerView can be touched here; each load builds a new
            // adapter instead of updating the old one.
            noteAdapter = new NoteAdapter();
            noteAdapter.setNotes(list);
            noteAdapter.setListener(NoteFragment.this);
            recyclerView.setAdapter(noteAdapter);
        }
    }

    private void observeDataUpdate() {
        Observer<Boolean> dataUpdateObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean dataUpdate) {
                dataUpdate();
            }
        };

        // The owner is this fragment, so delivery stops when the fragment is destroyed; the
        // Boolean value is ignored, and any emission triggers a refresh.
        favoriteViewModel.dataUpdate().observe(this, dataUpdateObserver);
    }

    private void dataUpdate() {
        // Before the first load finishes there is no adapter; that load shows the current data.
        if (noteAdapter != null) {
            noteAdapter.notifyDataSet();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement NoteActionsListener.
        noteActionsListener = (NoteActionsListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        noteActionsListener = null;
    }

    /**
     * Implemented by the host activity to open the chapter with the given id.
     */
    public interface NoteActionsListener {
        void onCallNote(String idChapter);
    }
}
