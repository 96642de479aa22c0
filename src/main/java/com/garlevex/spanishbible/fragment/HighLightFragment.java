/*
 * Lists the user's highlighted passages. onCreateView creates the repositories, sets up the
 * RecyclerView and starts an AsyncTask. The task loads every highlight, looks up its chapter and
 * then that chapter's book, and attaches both. On the main thread it then hands the list to a new
 * HighLightAdapter. The fragment is the adapter's listener: tapping a row sends the chapter id to
 * the host activity through HighlightActionsListener, and a delete goes straight to the highlight
 * repository. The repositories must exist before the task starts, and the RecyclerView before
 * onPostExecute attaches the adapter, which sets the order in onCreateView.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.HighLightAdapter;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.HighlightReferences;
import com.garlevex.spanishbible.persistence.model.HighlightText;
import com.garlevex.spanishbible.persistence.repository.BookRepository;
import com.garlevex.spanishbible.persistence.repository.ChapterRepository;
import com.garlevex.spanishbible.persistence.repository.HighlightTextRepository;

import java.util.ArrayList;

public class HighLightFragment extends Fragment implements HighLightAdapter.HighlightListener {

    private RecyclerView recyclerView;
    private HighLightAdapter highLightAdapter;

    private BookRepository bookRepository;
    private ChapterRepository chapterRepository;
    /**
     * Shared by the background load and by deletes from the adapter.
     */
    private HighlightTextRepository highLightRepository;

    private HighlightActionsListener highlightActionsListener;

    public HighLightFragment () {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_hightlight, container, false);
        repositories();
        prepareUITask(view);
        executeAsyncTask();
        return view;

    }

    private void prepareUITask(View view) {

        recyclerView = view.findViewById(R.id.recycler_view_highlight_tab);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    private void repositories() {
        bookRepository = new BookRepository(getContext());
        chapterRepository = new ChapterRepository(getContext());
        highLightRepository = new HighlightTextRepository(getContext());
    }

    /**
     * Each call runs a new task that builds and attaches a fresh adapter, replacing the previous
     * one.
     */
    public void executeAsyncTask() {
        new HighlightTextSearchTask().execute();
    }

    @Override
    public void onCallHighlight(int position, HighlightReferences highlightReferences) {

        Chapter selected = highlightReferences.getChapter();
        // Only the chapter id reaches the host; the position is not used.
        callBibleTab(selected.getId());

    }

    private void callBibleTab(String chapterId) {
        highlightActionsListener.onCallHighlight(chapterId);
    }

    @Override
    public void onDeleteHighlight(HighlightText highlightText) {
        // Only deletes the stored row; this method does not change the adapter's list.
        highLightRepository.deteleById(highlightText.getId());
    }

    // Loads all highlights and resolves their chapter and book off the main thread
    private class HighlightTextSearchTask extends AsyncTask<String, Void, ArrayList<HighlightReferences>> {

        @Override
        protected ArrayList<HighlightReferences> doInBackground(String... strings) {

            // The cast requires the repository to return an ArrayList.
            ArrayList<HighlightReferences> highlightReferencesArrayList = (ArrayList<HighlightReferences>) highLightRepository.getAllHighLights();

            for (HighlightReferences highlightReferences : highlightReferencesArrayList) {

                String idChapter = highlightReferences.getHighlightText().getIdChapter();
                // The chapter is fetched first because the book id is read from it, so n
                // highlights cost 2n lookups on the worker thread.
                Chapter chapter = chapterRepository.findChapterById(idChapter);
                highlightReferences.setChapter(chapter);

                Book book = bookRepository.findBookById(chapter.getBookId());
                highlightReferences.setBook(book);

            }

            return highlightReferencesArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<HighlightReferences> bookmarksArrayList) {
            // onPostExecute runs on the main thread, so it may touch the RecyclerView.
            highLightAdapter = new HighLightAdapter();
            highLightAdapter.setBookmarks(bookmarksArrayList);
            highLightAdapter.setListener(HighLightFragment.this);
            recyclerView.setAdapter(highLightAdapter);
        }
    }

    public HighLightAdapter getHighLightAdapter() {
        return highLightAdapter;
    }

    /**
     * Replaces the field only; the RecyclerView keeps whatever adapter the task attached.
     */
    public void setHighLightAdapter(HighLightAdapter highLightAdapter) {
        this.highLightAdapter = highLightAdapter;
    }

    /**
     * Host callback that receives the chapter id of a tapped highlight.
     */
    public interface HighlightActionsListener {
        public void onCallHighlight(String chapterId);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        highlightActionsListener = (HighlightActionsListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the detached activity.
        highlightActionsListener = null;
    }
}
