/*
 * Shows search results in a RecyclerView whose VerseSearchAdapter is passed in from outside rather
 * than made here. The owner must call setAdapter(VerseSearchAdapter) before the view is created,
 * or the list shows nothing. The call is needed again after each detach, since onDetach clears the
 * adapter; the data methods all delegate to it.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.VerseSearchAdapter;
import com.garlevex.spanishbible.persistence.model.SearchMetaData;

import java.util.List;

public class SearchListFragment extends Fragment {

    private VerseSearchAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verse_list_recyclerview, container, false);
        renderUIProcess(view);
        return view;
    }

    private void renderUIProcess(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_id);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Without an adapter the list stays empty; setting one later does not attach it to this
        // view.
        if (adapter != null ) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setAdapter(VerseSearchAdapter verseSearchAdapter) {
        this.adapter = verseSearchAdapter;
    }

    /**
     * Passes the results to the adapter's addData; an adapter must already be set.
     */
    public void setAdapter(List<SearchMetaData> list) {
        adapter.addData(list);
    }

    public void updateGlobalKey(String searchKeys) {
        adapter.setGlobalKey(searchKeys);
    }

    public void cleanData(){
        adapter.cleanData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, the data methods need a new setAdapter call before use.
        adapter = null;
    }
}
