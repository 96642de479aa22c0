/*
 * Purchase dialog that shows a book title from its arguments. When its OK button is pressed, it
 * dismisses itself and tells the host activity to close. It builds an AlertDialog around a layout
 * in onCreateDialog, then inflates the same layout again in onCreateView to fill in the title and
 * wire the button. Showing commits the add immediately, even after state has been saved, and the
 * host must implement OnPurchaseDailogListener or attaching fails.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garlevex.spanishbible.R;

public class DailogPurchaseFragment extends DialogFragment {

    private ImageButton buttonOk;
    private OnPurchaseDailogListener mListener;
    private TextView bookName;
    /**
     * Created in onCreateDialog, which DialogFragment runs before onCreateView; onCreateView then
     * calls show on it.
     */
    private Dialog dialog;

    public interface OnPurchaseDailogListener {
        void closedActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The inflater gets no parent, so root layout params from the layout file are not applied
        // to this view.
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.fragment_purchase_dialog, null))
                .setPositiveButton(getResources().getString(R.string.store), new DialogInterface.OnClickListener() {
                    // The store button's handler does nothing, so pressing it only closes the
                    // dialog, as AlertDialog buttons do by default.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        this.dialog = builder.create();

        return this.dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag){
        // Commits right away and allows state loss, so show works even after the activity saved
        // its state, but this add is then not part of that saved state.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_purchase_dialog, container, false);

        bookName = view.findViewById(R.id.book_name);
        // Expects a "bookTitle" string in the arguments; without arguments, getArguments() returns
        // null and this line throws.
        String bookTitle = (String) getArguments().get("bookTitle");
        bookName.setText(bookTitle);

        manageActions(view);
        this.dialog.show();
        return view;
    }

    private void manageActions(View view) {
        buttonOk = view.findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailogPurchaseFragment.this.dismiss();
                // The dialog is dismissed before the host is told to close.
                mListener.closedActivity();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof OnPurchaseDailogListener) {
            mListener = (OnPurchaseDailogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnVerseComponentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        mListener = null;
    }

}
