/*
 * Lists search hits in a RecyclerView. Each row shows the book title, the chapter title and the
 * verse text, with the search word passed through Utils.boldText and rendered as HTML. Tapping a
 * row publishes that hit's chapter id on the activity-scoped SearchViewModel, so any component
 * observing searchActionNewChapter can react. The result list is the one passed to the
 * constructor, and cleanData and addData clear or extend it in place.
 */
package com.garlevex.spanishbible.adapter;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.SearchMetaData;
import com.garlevex.spanishbible.persistence.viewmodel.SearchViewModel;
import com.garlevex.spanishbible.util.Utils;

import java.util.List;

public class VerseSearchAdapter extends RecyclerView.Adapter<VerseSearchAdapter.ViewHolder> {

    /**
     * Word passed to Utils.boldText for every bound row.
     */
    private String globalKey;
    private SearchViewModel searchViewModel;
    private List<SearchMetaData> searchVersesList;

    public VerseSearchAdapter(AppCompatActivity activityContext, List<SearchMetaData> searchMetaDataList, String word){
        this.searchVersesList = searchMetaDataList;
        // Scoped to the activity, so this is the same SearchViewModel instance that other
        // components of that activity obtain.
        searchViewModel = new ViewModelProvider(activityContext).get(SearchViewModel.class);
        globalKey = word;


    }

    /**
     * Clears the list object received in the constructor, so the caller's list is emptied too.
     */
    public void cleanData() {
        searchVersesList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the new hits in order after the existing ones, then rebinds every row.
     */
    public void addData(List<SearchMetaData> searchMetaDataList){
        for (SearchMetaData searchMetaData : searchMetaDataList){
            searchVersesList.add(searchMetaData);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row without changing the list, for example after setGlobalKey or after outside
     * changes to the shared list.
     */
    public void updateData(){
        this.notifyDataSetChanged();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        //==========================================================================================
        // Section: Class members
        //==========================================================================================

        private TextView bookTitle;         // Title of book.
        private TextView chapterTitle;      // Title of chapter.
        private TextView verseText;         // Text of Verse.


        private ViewHolder(View view) {
            super(view);
            bookTitle = view.findViewById(R.id.book_name);
            chapterTitle = view.findViewById(R.id.chapter_title);
            verseText = view.findViewById(R.id.verse_text);
            ConstraintLayout container = view.findViewById(R.id.id_linear_touch);

            container.setOnClickListener(v -> searchItemClick(getAdapterPosition()));
        }
    }

    /**
     * Sends only the chapter id of the tapped hit; the verse itself is not passed on.
     */
    private void searchItemClick(int position) {
        SearchMetaData searchMetaData = searchVersesList.get(position);

        searchViewModel.searchActionNewChapter().setValue(searchMetaData.getIdChapter());
    }


    //==============================================================================================
    // Section: Override methods
    //==============================================================================================

    @Override
    public VerseSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.search_card_layout, parent, false);

        return new VerseSearchAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VerseSearchAdapter.ViewHolder holder, int position) {
        SearchMetaData searchMetaData = searchVersesList.get(position);

        holder.bookTitle.setText(searchMetaData.getBookTitle());
        holder.chapterTitle.setText(searchMetaData.getChapterTitle());

        // The raw text and globalKey go to Utils.boldText, and its output is parsed as HTML, so
        // any markup it adds is shown as formatting.
        StringBuilder stringBuilder = Utils.boldText(searchMetaData.getText(), globalKey);

        Spanned result = Html.fromHtml(stringBuilder.toString());
        holder.verseText.setText(result);
    }

    @Override
    public int getItemCount() {
        return searchVersesList.size();
    }

    //==============================================================================================
    // Section: Public methods
    //==============================================================================================

    /**
     * Get globalKey.
     *
     * @return global string.
     */
    public String getGlobalKey() {
        return globalKey;
    }

    /**
     * Set globalKey.
     *
     * @param globalKey String of data.
     */
    public void setGlobalKey(String globalKey) {
        // Rows already on screen keep the old emphasis until they are rebound, for example by
        // updateData.
        this.globalKey = globalKey;
    }

}
