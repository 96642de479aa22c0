/*
 * Displays verses as cards in a RecyclerView and lets the user select verses by tapping them.
 * Selection lives in each Verse's selected flag. Tapping toggles that flag and tells the hosting
 * fragment, through OnVerseAdapterListener, whether any verse is selected. Selected verses are
 * drawn underlined, and addNewColor paints the background of every selected verse. Text size comes
 * from the stored zoom preference and can be changed with applyZoomChanges, which rebinds all
 * rows.
 */
package com.garlevex.spanishbible.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.fragment.FloatingActionButtonFragment;
import com.garlevex.spanishbible.persistence.model.Verse;
import com.garlevex.spanishbible.persistence.viewmodel.ColorViewModel;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.util.Utils;

import java.util.ArrayList;

public class VerseAdapter extends RecyclerView.Adapter<VerseAdapter.ViewHolder> {

    private ArrayList<Verse> verses;
    private OnVerseAdapterListener onVerseAdapterListener;
    /**
     * Text size passed to TextView.setTextSize, so it is in scaled pixels, and it is applied to
     * every row at bind time.
     */
    private int sizeText = FloatingActionButtonFragment.INITIAL_ZOOM_VALUE;

    /**
     * The fragment must implement OnVerseAdapterListener, otherwise the cast throws
     * ClassCastException.
     */
    public VerseAdapter(Fragment fragment, ArrayList<Verse> versesList){
        onVerseAdapterListener = (OnVerseAdapterListener) fragment;
        setVerses(versesList);
    }


    public class ViewHolder extends RecyclerView.ViewHolder  {

        private TextView text;

        private ViewHolder (View itemView){
            super(itemView);
            text = itemView.findViewById(R.id.verse_text);

            CardView container = itemView.findViewById(R.id.card);

            container.setOnClickListener(view -> cardViewOnClick(getAdapterPosition()));

        }
    }

    /**
     * Toggles the tapped verse. Selecting always reports true, while deselecting reports false
     * only once no verse remains selected. For example, with verses 3 and 5 selected, tapping 3
     * sends nothing and then tapping 5 sends false.
     */
    private void cardViewOnClick(int position) {
        Verse verse = getVerses().get(position);

        if (verse.getSelected()){
            verse.setSelected(false);
            if (!hasVersesSelected()){
                onVerseAdapterListener.verseSelected(false);
            }
        } else {
            verse.setSelected(true);
            onVerseAdapterListener.verseSelected(true);
        }
        notifyItemChanged(position);
    }

    /**
     * Returns the selected verses in list order in a new list; the Verse objects themselves are
     * shared with the adapter.
     */
    public ArrayList<Verse> getVersesSelected(){
        ArrayList<Verse> verseSelected = new ArrayList<>();
        for (Verse verse : getVerses()){
            if (verse.getSelected()){
                verseSelected.add(verse);
            }
        }
        return verseSelected;
    }

    private boolean hasVersesSelected () {

        for (Verse verse : getVerses()){
            if (verse.getSelected()){
                return true;
            }
        }
        return false;
    }

    /**
     * Requires at least one verse, as get(0) on an empty list throws IndexOutOfBoundsException.
     */
    public Verse getFirstVerse(){
        return getVerses().get(0);
    }

    /**
     * Only currently selected verses are touched, each set to isSelected. If at least one was
     * selected, the rows are rebound and the listener is told there is no selection; with none
     * selected nothing happens.
     */
    public void deselectVerses(boolean isSelected){
        boolean modifyItem = false;
        for (Verse verse : getVerses()){
            if (verse.getSelected()){
                verse.setSelected(isSelected);
                modifyItem = true;
            }
        }
        if(modifyItem){
            notifyDataSetChanged();
            onVerseAdapterListener.verseSelected(false);
        }
    }


    /**
     * Builds the bold verse number plus text, parses it as HTML and underlines the whole parsed
     * result.
     */
    private void underLineText(Verse verse, ViewHolder holder){
        StringBuilder texttobold = getStringBuilder(verse);
        String text = texttobold.toString();
        Spanned result = Html.fromHtml(text);

        SpannableString spanString = new SpannableString(result);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        holder.text.setText(spanString);
    }

    @NonNull
    private StringBuilder getStringBuilder(Verse verse) {
        return new StringBuilder("<b>")
                .append(verse.getSort()).append("</b>")
                .append(" ").append(verse.getText());
    }

    /**
     * Stores color on every selected verse and redraws all rows; the selection itself is left in
     * place.
     */
    public void addNewColor(Integer color){
        for (Verse verse : verses){
            if(verse.getSelected()){
                verse.setColor(color);
            }
        }
        notifyDataSetChanged();
    }

    public interface OnVerseAdapterListener  {
        void verseSelected(boolean hasSelection);
    }

    @Override
    public VerseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.verse_card_layout, parent, false);

        // Each new holder reloads sizeText from the zoom preference, so a size set earlier through
        // applyZoomChanges or setInitTextSize is replaced by the stored value whenever a holder is
        // created.
        String zoomKey = parent.getContext().getString(R.string.zoom_value);
        sizeText = Preferences.getInteger(parent.getContext(), zoomKey);

        return new VerseAdapter.ViewHolder(view);
    }

    public void applyZoomChanges(Integer textSize){
        sizeText = textSize;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Verse verse = getVerses().get(position);
        StringBuilder texttobold = Utils.getStringBuilder(String.valueOf(verse.getSort()), verse.getText());
        Spanned result = Html.fromHtml(texttobold.toString());

        holder.text.setTextSize(sizeText);

        // Selected verses are rendered by underLineText instead of with result.
        if (verse.getSelected()){
            underLineText(verse, holder);
        } else{
            holder.text.setText(result);
        }

        // Both branches set text and background colors, because a recycled holder keeps whatever
        // colors its previous verse had.
        if (verse.getColor() != ColorViewModel.NO_COLOR){
            holder.text.setTextColor(Color.BLACK);
            holder.text.setBackgroundColor(verse.getColor());
        }else {
            holder.text.setTextColor(holder.text.getResources().getColor(R.color.black));
            holder.text.setBackgroundColor(holder.text.getResources().getColor(R.color.background_white_text));
        }

    }

    public void setInitTextSize(int size) {
        this.sizeText = size;
    }

    @Override
    public int getItemCount() {
        return verses.size();
    }

    private ArrayList<Verse> getVerses() {
        return verses;
    }

    private void setVerses(ArrayList<Verse> verses) {
        this.verses = verses;
    }

}
