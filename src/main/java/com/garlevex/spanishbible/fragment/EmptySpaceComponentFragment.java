/*
 * Placeholder panel that shows a text from its arguments and reports each tap to the host activity
 * along with an integer action code. Callers set the action and state codes. show and hide pack
 * the container id, the fragment manager and this fragment into a list and hand it to
 * FragmentBase. The host activity must implement OnFragmentEmptySpace.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlevex.spanishbible.R;

import java.util.ArrayList;

/**
 * It manages empty space fragment information, different actions and states
 */
public class EmptySpaceComponentFragment extends FragmentBase {

    public static final String TEXT_VALUE_BOOKS = "text_value_books";
    public static final String IMAGE_RESOURCE = "image_resource";

    private OnFragmentEmptySpace mListener;
    private TextView textViewInfoBooks;
    /**
     * Set by show or setState and returned by getState; this class only stores it.
     */
    private int state = 0;
    /**
     * The code sent with every tap; it stays 0 until setAction is called.
     */
    private int action = 0;

    public EmptySpaceComponentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_empty_space, container, false);
        textViewInfoBooks = view.findViewById(R.id.textView_info_books);
        FrameLayout linearLayoutContainer = view.findViewById(R.id.linear_layout_container);
        linearLayoutContainer.setOnClickListener(v -> {
            // Reads the action at tap time, so a setAction call made after the view exists still
            // applies to the next tap.
            mListener.actionEmptySpace(this.getAction());
        });

        // Runs after textViewInfoBooks is found, since it writes to that view.
        getData();
        return view;
    }

    private void getData() {
        if (getArguments() != null) {
            String text = getArguments().getString(TEXT_VALUE_BOOKS);
            // Missing arguments or a missing text key leave the layout's own text in place.
            if (text != null) {
                textViewInfoBooks.setText(text);
            }
        }
    }

    // It Changes the text that is displayed by the fragment
    public void changeText(String text) {
        // Works only once onCreateView has assigned textViewInfoBooks; before that the field is
        // null.
        textViewInfoBooks.setText(text);
    }

    /**
     * It shows the fragment
     *
     * @param state this parameter indicates the state of the button
     */
    public void show(int containerId, String text, int state) {
        this.state = state;
        // Packs containerId, the fragment manager and this fragment in that order;
        // FragmentBase.show receives them as one list.
        ArrayList<Object> params = new ArrayList<>();
        params.add(containerId);
        params.add(getFragmentManager());
        params.add(this);

        super.show(params);
    }

    /**
     * It hides the fragment
     */
    public void hide(int containerId) {
        // Same order as in show: container id, manager, then this fragment.
        ArrayList<Object> params = new ArrayList<>();
        params.add(containerId);
        params.add(getFragmentManager());
        params.add(this);

        super.hide(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentEmptySpace) context;
        } catch (ClassCastException e) {
            // Rethrows with the context's text as the message, so the exception names the host
            // that lacks OnFragmentEmptySpace.
            throw new ClassCastException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public interface OnFragmentEmptySpace {
        void actionEmptySpace(int action);
    }

    public int getAction() {
        return this.action;
    }

    public void setAction(int action) {
        this.action = action;
    }

}
