/*
 * Shows a list of Favorite notes in a RecyclerView, each row showing title, note text and verse
 * metadata, with edit and delete buttons and a tap target on the row itself. The list is set
 * either by reference through setNotes or as a copy through setFilter. A registered NoteListener
 * receives the row position and note for each action. Deleting reports to the listener first, then
 * removes the note from the adapter's list and animates the row out.
 */
package com.garlevex.spanishbible.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.customview.ZoomTextView;
import com.garlevex.spanishbible.persistence.model.Favorite;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter {
    private List<Favorite> mNotes;
    private NoteListener mListener;

    /**
     * Callbacks for row actions; each receives the adapter position at tap time and the Favorite
     * at that position.
     */
    public interface NoteListener {
        void onEditNote(int position, Favorite note);

        void onDeleteNote(int position, Favorite note);

        void onCallNote(int position, Favorite note);
    }


    /**
     * Keeps the caller's list itself, so delete later removes notes from that same list.
     */
    public void setNotes(List<Favorite> notes) {
        this.mNotes = notes;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.note_item, parent, false);
        return new NoteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((NoteViewHolder)holder).setNote(mNotes.get(position));
    }

    /**
     * Removes the first element equal to note, then animates out the row at position; position
     * should be where that note sat so the animation matches the removed element.
     */
    public void delete(Favorite note, int position){
        mNotes.remove(note);
        notifyItemRemoved(position);
    }

    public void notifyDataSet(){
        notifyDataSetChanged();
    }


    /**
     * Copies notes into a fresh list, so removals made by delete leave the passed list unchanged.
     */
    public void setFilter(List<Favorite> notes) {
        mNotes = new ArrayList<>();
        mNotes.addAll(notes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // mNotes stays null until setNotes or setFilter runs, so the count is zero before then.
        if(mNotes!= null){
         return mNotes.size();
        }
        return 0;
    }

    public void setListener(NoteListener listener) {
        this.mListener = listener;
    }


    /**
     * Row holder; the two buttons and the whole row share one click handler that dispatches by
     * view id.
     */
    private class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ZoomTextView tvTitle;
        ZoomTextView tvNote;
        ZoomTextView tvVerse;
        ImageButton ibtnEdit;
        ImageButton ibtnDelete;

        public NoteViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvNote = itemView.findViewById(R.id.tvNote);
            tvVerse = itemView.findViewById(R.id.tvVerse);
            ibtnEdit = itemView.findViewById(R.id.ibtnEdit);
            ibtnDelete = itemView.findViewById(R.id.ibtnDelete);
            ibtnEdit.setOnClickListener(this);
            ibtnDelete.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row already removed (a second tap during its animation) has no position.
            if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {

                switch (v.getId()){
                    case R.id.ibtnEdit:
                        mListener.onEditNote(getAdapterPosition(), mNotes.get(getAdapterPosition()));
                        break;
                    // The listener runs before the removal, so it still sees the note at this
                    // position.
                    case R.id.ibtnDelete:
                        mListener.onDeleteNote(getAdapterPosition(), mNotes.get(getAdapterPosition()));
                        delete(mNotes.get(getAdapterPosition()), getAdapterPosition());
                        break;
                    // Any other view, which here is only the row itself, opens the note.
                    default:
                        mListener.onCallNote(getAdapterPosition(), mNotes.get(getAdapterPosition()));
                }
            }
        }

        public void setNote(Favorite note) {
            tvTitle.setText(note.getTitle());
            tvNote.setText(note.getNote());
            tvVerse.setText(note.getVersesMetaData());
        }
    }




}
