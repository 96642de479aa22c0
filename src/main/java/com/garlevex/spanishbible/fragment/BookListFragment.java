/*
 * Lists books from BookViewModel in a ListView; each LiveData emission rebuilds the adapter from
 * the whole list. A row tap hands the chosen BookAdapterItem to the host through bookSelected. The
 * host can push one book's chapter progress through updateUI, which changes the stored item and,
 * if that row is on screen, its text, progress bar and icon. The host must implement
 * OnFragmentInteractionListener or attaching throws.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.BookAdapter;
import com.garlevex.spanishbible.adapter.BookAdapterItem;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.viewmodel.BookViewModel;

import java.util.ArrayList;
import java.util.List;

public class BookListFragment extends Fragment implements AdapterView.OnItemClickListener {

    public ListView myList;
    public BookAdapter defaultAdapter;
    private OnFragmentInteractionListener mListener;
    private BookViewModel bookViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_list_layout, container, false);
        // ViewModelProviders.of(this) scopes the model to this fragment, so it lives as long as
        // the fragment.
        bookViewModel = ViewModelProviders.of(this).get(BookViewModel.class);
        // Registered before myList is assigned; LiveData delivers only once the owner is started,
        // which is after onCreateView returns, so myList is set by the time setAdapter runs.
        observeMetadataChanges();
        myList = view.findViewById(R.id.list);
        return view;
    }

    private void observeMetadataChanges() {
        final Observer<List<Book>> bookListObserver = books -> {
            // Each emission replaces the adapter, so defaultAdapter always matches the latest book
            // list.
            setAdapter(books);
        };
        bookViewModel.getAllBooks().observe(this, bookListObserver);
    }

    public void setAdapter(List<Book> books) {
        ArrayList<BookAdapterItem> bookAdapterItems = new ArrayList<BookAdapterItem>();
        for (Book book : books) {
            bookAdapterItems.add(new BookAdapterItem(book, book.getChapterCount(), 0 ));
        }
        defaultAdapter = new BookAdapter(getActivity(), bookAdapterItems);
        myList.setAdapter(defaultAdapter);
        myList.setOnItemClickListener(this);
    }

    public void updateUI(final int position, int chapterCount, String titleItem) {
        BookAdapterItem bookItem = defaultAdapter.getItemByTitle(titleItem);
        // position is one above the adapter index and getChildAt counts only visible rows:
        // position 5 with first visible 2 gives child 2, the row of adapter index 4.
        View viewRow = myList.getChildAt(position - 1 - myList.getFirstVisiblePosition());
        // The item keeps the count, so an off-screen row shows it once scrolled into view; only a
        // visible row (one with a child view) is updated here.
        bookItem.setChapterCount(chapterCount);
        if (viewRow != null) {
            // Relies on each row view carrying a BookAdapter.ViewHolder as its tag.
            BookAdapter.ViewHolder viewHolder = (BookAdapter.ViewHolder) viewRow.getTag();
            viewHolder.status.setText(String.valueOf(chapterCount));
            viewHolder.androidProgressBar.setProgress(chapterCount);
            // The ready icon shows only when the count equals the maximum; with maximum 50, a
            // count of 50 shows it and 49 shows the arrow.
            if(bookItem.getChapterCountMax() == bookItem.getChapterCount()){
                viewHolder.statusIcon.setImageResource(R.drawable.ready_icon);
            }else{
                viewHolder.statusIcon.setImageResource(R.mipmap.arrow);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface makes attaching throw a ClassCastException whose message is
        // the host's toString.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from whichever adapter the list holds at tap time, so it reflects the
        // latest rebuild.
        BookAdapterItem bookAdapterItem = (BookAdapterItem) parent.getAdapter().getItem(position);
        mListener.bookSelected(bookAdapterItem);

    }

    public interface OnFragmentInteractionListener {
        /**
         * Called once per row tap with the tapped row's item.
         */
        void bookSelected(BookAdapterItem bookAdapterItem);
    }
}
