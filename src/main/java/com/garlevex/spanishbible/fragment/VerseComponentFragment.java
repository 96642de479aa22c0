/*
 * Shows one verse as a tappable row. The verse comes from the fragment arguments and is rendered
 * as HTML with its sort number in bold. It gets a background color from the arguments unless that
 * value equals NO_COLOR. Each tap flips an underline on the whole text and adds or removes this
 * fragment in the VerseList held by the activity-scoped VerseViewModel, whose color palette value
 * is then reset to NO_COLOR.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.Verse;
import com.garlevex.spanishbible.persistence.viewmodel.VerseViewModel;
import com.garlevex.spanishbible.smallComponent.VerseList;

public class VerseComponentFragment extends Fragment {

    /**
     * Sentinel meaning the background is left untouched; the palette LiveData is also set back to
     * it on every tap.
     */
    public static final int NO_COLOR = -1;

    public static final String COLOR = "color";

    private TextView textViewVerse;

    private LinearLayout linearContainer;

    private Verse verse;

    private VerseViewModel verseViewModel;

    /**
     * Flipped by each tap; it decides whether the next tap underlines the text or clears it.
     */
    private boolean underLineText = false;

    private boolean isSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verse, container, false);

        textViewVerse = view.findViewById(R.id.textView_verse);
        linearContainer = view.findViewById(R.id.id_linear_touch);

        obtainVerse();

        addTextVerse();

        setVerseSelecte();

        setColor();

        // Fetched after the click listener is installed; the listener only reads it once a tap
        // arrives.
        verseViewModel = ViewModelProviders.of(getActivity()).get(VerseViewModel.class);

        return view;
    }

    public void setColor(int color) {
        if (color != NO_COLOR) {
            changeColorBackGround(color);
        }
    }

    public void setColor() {
        // Bundle.getInt returns 0 when the key is absent, and 0 is not NO_COLOR, so it is applied
        // as the background.
        int color = getArguments().getInt(COLOR);

        if (color != NO_COLOR)
            changeColorBackGround(color);
    }

    public void changeColorBackGround(int color) {
        linearContainer.setBackgroundColor(color);
    }

    private void setVerseSelecte() {
        linearContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (underLineText) {
                    underLineText = false;
                    underLineText(false);
                    notifyUnderLineText(false);
                } else {
                    underLineText = true;
                    underLineText(true);
                    notifyUnderLineText(true);
                }
            }
        });
    }

    private void underLineText(final boolean underline) {
        // The text is rebuilt from the verse each time instead of being read back from the
        // TextView, so the two branches differ only in the span.
        StringBuilder stringBuilder = getStringBuilder();

        if (underline) {
            SpannableString spannableString = new SpannableString(Html.fromHtml(stringBuilder.toString()));
            // The span covers the whole rendered string, from the bold number to the end of the
            // verse text.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            textViewVerse.setText(spannableString);
        } else {
            textViewVerse.setText(Html.fromHtml(stringBuilder.toString()));
        }
    }

    private void notifyUnderLineText(final boolean selected) {
        VerseList verseList = verseViewModel.getVerseListMutableLiveData().getValue();

        // This fragment instance itself is what gets added to or removed from the shared list.
        if (selected)
            verseList.addVerseSelected(this);
        else
            verseList.removeVerseSelected(this);

        // Reset the palette to no color
        verseViewModel.getColorPaletteMutableLiveData().setValue(NO_COLOR);
    }

    private void obtainVerse() {
        try {
            // A failure here, such as missing arguments or a value of another type, is caught and
            // leaves verse null, which addTextVerse checks for.
            verse = (Verse) getArguments().get("product");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTextVerse() {
        // Both checks are needed because this public method can run before onCreateView has bound
        // the TextView or before a verse is set.
        if (verse != null && textViewVerse != null)
            textViewVerse.setText(Html.fromHtml(getStringBuilder().toString()));
    }

    private StringBuilder getStringBuilder() {
        StringBuilder textToShow = new StringBuilder();
        // For sort 3 and text T this yields <b>3</b> T, which Html.fromHtml shows as a bold 3
        // followed by T.
        textToShow.append("<b>").append(verse.getSort()).append("</b> ").append(verse.getText());

        return textToShow;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void zoomText(int progress) {
        if (textViewVerse != null) {
            // TextView.setTextSize(float) takes scaled pixels, so progress is used directly as an
            // sp size.
            textViewVerse.setTextSize(progress);
        }
    }

    public Verse getVerse() {
        return verse;
    }

    public void setVerse(Verse verse) {
        this.verse = verse;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
