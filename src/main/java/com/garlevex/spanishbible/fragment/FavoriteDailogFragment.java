/*
 * Dialog for entering or editing a favorite's title and note, with verse info text shown above
 * them. Arguments carry a "title" and optionally a "note" and "metaData"; when both of those are
 * present, the fields are prefilled for editing. Saving checks that title and note are not blank,
 * builds a Favorite from the current field texts and hands it to the onFavoriteDailog listener,
 * then dismisses and calls updateData. The listener is given to the constructor or, after
 * recreation, looked up from the target or parent fragment.
 */
package com.garlevex.spanishbible.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.Favorite;

public class FavoriteDailogFragment extends DialogFragment{

    /**
     * Built in onCreateDialog, which DialogFragment calls before onCreateView; onCreateView then
     * shows it.
     */
    private Dialog dialog;
    private TextView textViewInfo;
    private TextView textViewTitle;
    private EditText editTextTitle;
    private EditText editTextNote;

    /**
     * Set by the one-argument constructor or by onAttach; every successful save calls into it.
     */
    private onFavoriteDailog mListener;
    private String title;
    private String note;
    /**
     * Verse info text from the arguments. When it and note are both non-null, the dialog edits an
     * existing favorite.
     */
    private String metaData;

    public FavoriteDailogFragment() {
    }

    public FavoriteDailogFragment(Object listener) {
        // Unchecked cast: an argument that is not an onFavoriteDailog throws ClassCastException at
        // construction.
        this.mListener = (onFavoriteDailog) listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // These AlertDialog buttons call the same saveFavorite and dismiss as the image buttons
        // wired in manageActions.
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.fragment_favorite_dialog, null))
                .setPositiveButton(getResources().getString(R.string.store), (dialogInterface, i) ->
                        FavoriteDailogFragment.this.saveFavorite())

                .setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) ->
                        FavoriteDailogFragment.this.dismiss());

        this.dialog = builder.create();

        return this.dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite_dialog, container, false);

        // Views are found first, because manageActions, createTitle and loadFavoriteDataEdit all
        // write to them.
        manageInputs(view);
        manageActions(view);
        // Also fills title, note and metaData from the arguments, which loadFavoriteDataEdit reads
        // next.
        String msgInfo = this.getMetadata();
        // Runs before loadFavoriteDataEdit, so in edit mode the info text is replaced. For
        // example, title "T", note "N" and metaData "M": createTitle sets the info to "T", then
        // loadFavoriteDataEdit sets it to "M".
        createTitle(msgInfo);
        loadFavoriteDataEdit();
        this.dialog.show();
        return view;
    }

    private String getMetadata() {
        Bundle bundle = this.getArguments();

        // Without arguments every field stays null, and createTitle switches to the edit heading.
        if (bundle != null) {
            this.title = bundle.getString("title");
            this.note = bundle.getString("note");
            this.metaData = bundle.getString("metaData");
            return this.title;
        }
        return null;
    }

    private void loadFavoriteDataEdit() {
        // Both values must be present; a note without metaData leaves the inputs empty.
        if (this.note != null && this.metaData != null) {
            this.editTextTitle.setText(this.title);
            this.editTextNote.setText(this.note);
            this.textViewInfo.setText(this.metaData);
        }
    }

    private boolean storeFavorite(){
        // The title is checked before the note, so a blank title shows only the title message even
        // when the note is blank too.
        if (!validateTitle()) {
            Toast.makeText(this.getContext(), getResources().getString(R.string.favorite_title), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!validateNote()) {
            Toast.makeText(this.getContext(), getResources().getString(R.string.favorite_note), Toast.LENGTH_SHORT).show();
            return false;
        }

        Favorite favorite = new Favorite();

        // Both branches read the same three views, so the Favorite is built from what is on screen
        // either way.
        if (this.note != null && this.metaData != null){
            favorite.setTitle(editTextTitle.getText().toString());
            favorite.setNote(editTextNote.getText().toString());
            // The metadata comes from the info TextView, so it holds the title text when creating
            // and metaData when editing.
            favorite.setVersesMetaData(textViewInfo.getText().toString());
        } else {
            favorite.setTitle(editTextTitle.getText().toString());
            favorite.setNote(editTextNote.getText().toString());
            favorite.setVersesMetaData(textViewInfo.getText().toString());
        }

        // Book and chapter ids are left unset here; the listener fills them in.
        mListener.addFavorite(favorite);
        return true;
    }

    private boolean validateTitle() {
        String title = editTextTitle.getText().toString();
        // Trimming first means a title made only of whitespace counts as blank.
        if (title.trim().equalsIgnoreCase("")){
            return false;
        }
        return true;
    }

    private boolean validateNote() {
        String note = editTextNote.getText().toString();
        if (note.trim().equalsIgnoreCase("")){
            return false;
        }
        return true;
    }

    private void manageInputs(View view) {
        this.textViewInfo = view.findViewById(R.id.info);
        this.textViewTitle = view.findViewById(R.id.favorite_dialog_title_id);
        this.editTextTitle = view.findViewById(R.id.title);
        this.editTextNote = view.findViewById(R.id.note);
    }

    private void manageActions(View view) {
        ImageButton buttonOk = view.findViewById(R.id.button_ok);
        ImageButton buttonCancel = view.findViewById(R.id.button_cancel);

        buttonOk.setOnClickListener(v -> FavoriteDailogFragment.this.saveFavorite() );
        buttonCancel.setOnClickListener(v -> FavoriteDailogFragment.this.dismiss() );
    }

    private void saveFavorite() {
        boolean isSaved = storeFavorite();
        // Dismiss and updateData happen only when storeFavorite returned true.
        if (isSaved) {
            FavoriteDailogFragment.this.dismiss();
            // updateData runs after dismiss, on the same listener that received the Favorite.
            mListener.updateData();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Restored by the system (no-arg constructor): the listener is the fragment that opened it
        if (mListener == null) {
            // If neither a target nor a parent fragment exists, the cast of null leaves mListener
            // null.
            mListener = (onFavoriteDailog) (getTargetFragment() != null ? getTargetFragment() : getParentFragment());
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface onFavoriteDailog {
        void updateData();
        void addFavorite(Favorite favorite);
    }

    private void createTitle(String textInfo) {
        // With a title, the info line shows it; without one, the info is cleared and the heading
        // switches to the edit-favorite string.
        if (textInfo != null) {
            this.textViewInfo.setText(textInfo);
        } else {
            this.textViewInfo.setText("");
            this.textViewTitle.setText(getResources().getString(R.string.favorite_edit));
        }

    }
}
