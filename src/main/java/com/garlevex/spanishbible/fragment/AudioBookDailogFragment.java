/*
 * Builds an AlertDialog from fragment_audio_book_dialog with Store and Cancel buttons, and also
 * inflates the same layout again in onCreateView, wiring that copy's OK and Cancel image buttons.
 * OK dismisses and then asks the host to download all books through downloadingAllBooks; Cancel
 * only dismisses. onCreateView shows the dialog field, relying on DialogFragment calling
 * onCreateDialog before onCreateView while it shows as a dialog. The host must implement
 * OnFragmentAudioLibroDailogListener or attaching throws.
 */
package com.garlevex.spanishbible.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garlevex.spanishbible.R;

public class AudioBookDailogFragment extends DialogFragment {
    /****************************************************************************************************
     ******************************************** Data Member  **************************************
     ****************************************************************************************************/

    private ImageButton buttonOk;
    /**
     * Looked up in the view from onCreateView, not in the one given to the alert builder.
     */
    private ImageButton buttonCancel;
    private OnFragmentAudioLibroDailogListener mListener;
    /**
     * Set by onCreateDialog and shown in onCreateView; null before onCreateDialog runs.
     */
    private Dialog dialog;
    /*****************************************************************************************************
     ******************************************** Overriden Method ************************************
     ****************************************************************************************************/

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root's layout parameters are not
        // applied inside the alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.fragment_audio_book_dialog, null))
                .setPositiveButton(getResources().getString(R.string.store), new DialogInterface.OnClickListener() {
                    // Both alert buttons have empty handlers; AlertDialog closes itself after a
                    // button handler returns, so pressing either one only closes the dialog and
                    // never reaches the listener.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        dialog = builder.create();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_book_dialog, container, false);
        // Wiring runs on this second inflation of the layout, whose OK and Cancel image buttons
        // differ from the alert's Store and Cancel buttons.
        manageActions(view);
        // Works only because onCreateDialog has already stored the dialog in the field.
        dialog.show();
        return view;
    }

    /****************************************************************************************************
     ******************************************** Private method ******************************************
     ****************************************************************************************************/

    private void manageActions(View view) {
        buttonOk = view.findViewById(R.id.button_ok);
        buttonCancel = view.findViewById(R.id.button_cancel);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void ok() {
        // Public, so other code can trigger the same dismiss-then-download order; mListener must
        // still be set, which holds only while attached.
        dismiss();
        mListener.downloadingAllBooks();
    }

    /****************************************************************************************************
     ******************************** Fragment listener attach and dettach **********************************
     ****************************************************************************************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attaching throw a RuntimeException
        // naming the host.
        if (context instanceof OnFragmentAudioLibroDailogListener) {
            mListener = (OnFragmentAudioLibroDailogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnVerseComponentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        mListener = null;
    }
    /****************************************************************************************************
     ******************************************** Fragment interaction interface *************************
     ****************************************************************************************************/
    public interface OnFragmentAudioLibroDailogListener {
        /**
         * Called once per OK press, right after the dialog is dismissed.
         */
        void downloadingAllBooks();
    }

}
