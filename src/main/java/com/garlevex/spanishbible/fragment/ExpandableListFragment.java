/*
 * Lists books as groups and their chapters as children in an ExpandableListView, fed by the
 * activity-shared VerseViewModel. Each time data arrives, it rebuilds the book order and the
 * book-to-chapters map, sets a new adapter and tells the host the list is ready. Tapping a chapter
 * passes its id to the host and asks the shared ExpandableListViewModel to close the list. Further
 * taps are ignored for about three seconds, and the host activity must implement
 * OnExpandableListListener.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.CustomExpandableListAdapter;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.BookAndChaptersReference;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.viewmodel.ExpandableListViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.VerseViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExpandableListFragment extends Fragment {

    private OnExpandableListListener onExpandableListListener;
    private ExpandableListView expandableListView;
    private VerseViewModel verseViewModel;
    /**
     * Maps each book to its chapters. It is rebuilt as a LinkedHashMap, so iteration follows the
     * order the books arrived in.
     */
    private HashMap<Book, List<Chapter>> details;
    /**
     * Group order for the adapter, taken from the keys of details, so titles.get(i) and details
     * line up.
     */
    private List<Book> titles;
    private ExpandableListViewModel expandableListViewModel;

    /**
     * Click guard set by selected and cleared by a timer three seconds later.
     */
    private boolean isTaskRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_expandable_list, container, false);

        // View models come first, because renderUIProcess observes verseViewModel.
        this.viewModels();
        this.renderUIProcess(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void viewModels() {
        verseViewModel = ViewModelProviders.of(getActivity()).get(VerseViewModel.class);
        expandableListViewModel = ViewModelProviders.of(getActivity()).get(ExpandableListViewModel.class);
    }

    private void renderUIProcess(View view) {
        expandableListView = view.findViewById(R.id.expandableListView);
        // The owner is this fragment's view, so the observer goes with the view.
        verseViewModel.getAllBooksAndChapters().observe(
                getViewLifecycleOwner(),
                chapters -> setBooksAndChapters(chapters)
        );
        bookSelected();
    }

    private void setBooksAndChapters(List<BookAndChaptersReference> chapters) {
        if (chapters == null) {
            return;
        }

        // A fresh map is made on each emission, so books dropped from the data do not linger; if
        // two entries share an equal Book key, the later chapter list wins.
        details = new LinkedHashMap<>();
        for (BookAndChaptersReference book : chapters) {
            details.put(book.getBook(), book.getChapters());
        }

        // For example, data arriving as book A then book B gives titles [A, B], and group 1 maps
        // to B's chapters.
        titles = new ArrayList<>(details.keySet());
        expandableListView.setAdapter(new CustomExpandableListAdapter(getActivity(), titles, details));
        // Called on every emission, not only the first one.
        onExpandableListListener.expandableListReady();
    }

    private void bookSelected() {
        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) ->
                selected(groupPosition, childPosition)
        );
    }

    public boolean selected(int groupPosition, int childPosition) {
        // While an earlier tap's timer is pending, the tap is dropped; the method returns false
        // either way.
        if (isTaskRunning == false) {
            isTaskRunning = true;
            this.delayTask();
            // The group index picks the book from titles and the child index picks the chapter
            // from that book's list; for example, group 1 and child 4 give the fifth chapter of
            // the second book.
            String chapterId = details.get(titles.get(groupPosition)).get(childPosition).getId();
            onExpandableListListener.expandableListItemSelected(chapterId);
            // Sets the shared LiveData so other observers of closeExpandable can react.
            expandableListViewModel.closeExpandable().setValue(true);
        }
        // Returning false tells the ExpandableListView the click was not consumed.
        return false;
    }

    private void delayTask() {
        // The task runs on the timer's own thread after 3000 ms, clears the flag and cancels
        // itself, so the 2000 ms repeat period never fires.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                isTaskRunning = false;
                cancel();
            }
        }, 3000, 2000);
    }


    public interface OnExpandableListListener {
        void expandableListItemSelected(String chapterId);
        void expandableListReady();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: a host without the interface fails on attach with ClassCastException.
        onExpandableListListener = (OnExpandableListListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
