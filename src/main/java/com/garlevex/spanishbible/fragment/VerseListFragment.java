/*
 * Loads and lists the verses of one chapter, chosen by an absolute chapter number counted across
 * all books. onCreateView sets up the repositories, the RecyclerView and the activity-scoped
 * VerseViewModel, then starts NavigationActionTask, which maps that number to a chapter id. When
 * it finishes, InitSearchActionTask runs: it fetches the chapter, its book and its verses with
 * highlights off the main thread, and its onPostExecute calls load to build the VerseAdapter.
 * Until then adapter is null, which is why the adapter helpers check it. Selection events from the
 * adapter are relayed to the host activity.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.VerseAdapter;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.ChapterAndVersesReferences;
import com.garlevex.spanishbible.persistence.model.HighlightText;
import com.garlevex.spanishbible.persistence.model.Verse;
import com.garlevex.spanishbible.persistence.repository.BookRepository;
import com.garlevex.spanishbible.persistence.repository.ChapterRepository;
import com.garlevex.spanishbible.persistence.repository.VerseRepository;
import com.garlevex.spanishbible.persistence.viewmodel.VerseViewModel;

import java.util.ArrayList;

/**
 * A fragment representing the list of verses of a chapter.
 * <p>
 * Activities containing this fragment MUST implement the
 * {@link OnVerseListFragmentListener} interface.
 */

public class VerseListFragment extends Fragment implements VerseAdapter.OnVerseAdapterListener {

    private OnVerseListFragmentListener onVerseListFragmentListener;
    private RecyclerView recyclerView;

    private ChapterRepository chapterRepository;
    private BookRepository bookRepository;
    private VerseRepository verseRepository;

    private VerseViewModel verseViewModel;

    private VerseAdapter adapter;

    private Chapter chapter;
    private Book book;

    public VerseListFragment() {
    }

    /**
     * position is zero-based; it is stored as a 1-based absolute chapter number in string form, so
     * position 0 becomes "1".
     */
    public static VerseListFragment newInstance(final int position) {
        VerseListFragment fragment = new VerseListFragment();
        Bundle args = new Bundle();
        args.putString("idChapter", "" + (position + 1));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verse_list_recyclerview, container, false);

        repositories();

        renderUIProcess(view);

        viewModels();

        // Only the first parameter, the absolute chapter number, is read by NavigationActionTask.
        new NavigationActionTask().execute(getChapterNumber(), "previousPage");

        return view;
    }

    private void repositories() {
        // The repositories are built from the application context, not from the activity itself.
        chapterRepository = new ChapterRepository(getActivity().getApplicationContext());
        bookRepository = new BookRepository(getActivity().getApplicationContext());
        verseRepository = new VerseRepository(getActivity().getApplicationContext());
    }

    private String getChapterNumber() {
        Bundle bundle = getArguments();
        // With no arguments the method returns this empty string.
        String idChapter = "";

        if (bundle != null) {
            idChapter = bundle.getString("idChapter");
        }

        return idChapter;
    }

    private void renderUIProcess(View view) {
        recyclerView = view.findViewById(R.id.recycler_view_id);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void viewModels() {
        // Scoped to the activity, so this is the same VerseViewModel instance that other fragments
        // of the activity get.
        verseViewModel = new ViewModelProvider(getActivity()).get(VerseViewModel.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public Chapter getChapterById(String idChapter) {
        return chapterRepository.findChapterById(idChapter);
    }

    public Book getBookById(String idBook) {
        return bookRepository.findBookById(idBook);
    }

    public ChapterAndVersesReferences getChapterAndVersesReferencesSearchSyn(String chapterKey) {
        return verseRepository.getVersesByChapterSyn(chapterKey);
    }

    private void load(ChapterAndVersesReferences chapterAndVersesReferences) {
        // A null result means no chapter was found; the list is then left without an adapter.
        if (chapterAndVersesReferences == null)
            return;

        addColor(chapterAndVersesReferences);

        // The cast requires getVerseList to return an ArrayList at runtime.
        adapter = new VerseAdapter(this, (ArrayList<Verse>) chapterAndVersesReferences.getVerseList());

        setAdapter(adapter);

        // Signals through the shared view model that the verses are now on screen.
        verseViewModel.isVisible().setValue(true);
    }

    public void addColor(final ChapterAndVersesReferences chapterAndVersesReferences) {
        // Every highlight is compared with every verse, with ids matched case-insensitively; if
        // two highlights share an id, the later one's color wins.
        for (HighlightText highlightText : chapterAndVersesReferences.getHighlightTextList()) {
            for (Verse verse : chapterAndVersesReferences.getVerseList()) {
                if (verse.getId().equalsIgnoreCase(highlightText.getId())) {
                    verse.setColor(highlightText.getColor());
                }
            }
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host activity; an activity that does not implement OnVerseListFragmentListener
        // fails here with ClassCastException.
        onVerseListFragmentListener = (OnVerseListFragmentListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public VerseAdapter getAdapter() {
        return adapter;
    }

    public void deSelect(final boolean isSelected) {
        if (adapter != null)
            adapter.deselectVerses(isSelected);
    }

    public void applyZoomChanges(Integer newLevel) {
        if (adapter != null)
            adapter.applyZoomChanges(newLevel);
    }

    public Verse getFirstVerse() {
        // Null is returned while the two async tasks have not yet built the adapter.
        if (adapter != null)
            return adapter.getFirstVerse();

        return null;
    }

    @Override
    public void verseSelected(final boolean hasSelection) {
        // Relays the adapter's selection state to the host activity.
        onVerseListFragmentListener.verseSelected(hasSelection);
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnVerseListFragmentListener {
        void verseSelected(final boolean hasSelection);
    }

    private class InitSearchActionTask extends AsyncTask<String, Void, ChapterAndVersesReferences> {
        @Override
        protected ChapterAndVersesReferences doInBackground(String... parameters) {
            String chapterKey = parameters[0];
            // Runs on a background thread; the chapter and book fields are assigned here before
            // onPostExecute calls load.
            Chapter chapter = getChapterById(chapterKey);

            setChapter(chapter);

            ChapterAndVersesReferences chapterAndVersesReferences = null;

            if (chapter != null) {
                setBook(getBookById(chapter.getBookId()));

                // The verses and highlights are fetched by the chapter's own id, not by the
                // absolute number that started the chain.
                chapterAndVersesReferences = getChapterAndVersesReferencesSearchSyn(chapter.getId());
            }

            return chapterAndVersesReferences;
        }

        @Override
        protected void onPostExecute(ChapterAndVersesReferences chapterAndVersesReferences) {
            load(chapterAndVersesReferences);
        }
    }

    private class NavigationActionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... parameters) {
            int count = 0;
            // Fallback value that is returned unchanged when no book contains the requested
            // number, and then passed on to InitSearchActionTask.
            String idChapter = "uno";

            // Walk the books until the absolute chapter number falls inside one of them
            for (Book book : bookRepository.getAllBooksSimple()) {
                // With chapter counts 50 and 40 and input 52: 50+0 < 52, so count becomes 50; then
                // 40+50 is not below 52, so sort 52-50=2 of the second book is looked up. Because
                // the comparison is strict, input 50 stops in the first book at sort 50.
                if ((book.getChapterCount() + count) < Integer.valueOf(parameters[0])) {
                    count += book.getChapterCount();
                } else {
                    Chapter chapter = chapterRepository.getChapterByBookIdAndSort(book.getId(), (Integer.valueOf(parameters[0]) - count));
                    idChapter = chapter.getId();
                    break;
                }
            }

            return idChapter;
        }

        @Override
        protected void onPostExecute(String newChapterId) {
            // The second task starts only once the id is known, so the two lookups run strictly
            // one after the other.
            new InitSearchActionTask().execute(newChapterId);
        }
    }

}
