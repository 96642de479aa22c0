/*
 * Shows a verse of the day with its reference and opens its chapter when the button is pressed.
 * onCreateView binds the views, creates fragment-scoped view models and starts
 * SearchBookAndChapter with a random index. That task reuses the verse already saved for today's
 * date; if there is none, it takes the entry at that index, stamps it with today's date and saves
 * it. It then resolves the chapter id into idChapter and loads the verse text, and onPostExecute
 * writes the reference and text to the views. callVerses depends on idChapter, so the button does
 * nothing until a chapter is found.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;
import com.garlevex.spanishbible.persistence.model.VerseOfTheDay;
import com.garlevex.spanishbible.persistence.viewmodel.VerseOfTheDayViewModel;
import com.garlevex.spanishbible.persistence.viewmodel.VerseViewModel;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.util.Utils;

import java.util.Calendar;

public class VerseOfDayFragment extends Fragment {

    public static final String TAG = "VERSE_OF_THE_DAY_TAG";
    private Button verseOfDayButton;
    private TextView textViewVerses, textViewBookChapter;
    private VerseViewModel verseViewModel;
    private VerseOfTheDayViewModel verseOfTheDayViewModel;
    /**
     * Stays null until the background task resolves both book and chapter; callVerses checks it
     * before navigating.
     */
    private String idChapter = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verse_of_day_fragment_new_ui, container, false);

        mainActions(view);

        return view;
    }

    private void mainActions(final View view) {
        loadUI(view);

        createViewModels();

        // The random index matters only when nothing has been stored for today yet.
        getMetadataVerses(Utils.generateRandom(366, 0));

        configButton();

        setOnClickListenerVerseOfTheDay();
    }

    private void createViewModels() {
        // Both view models are scoped to this fragment through this, not to the activity.
        verseViewModel = new ViewModelProvider(this).get(VerseViewModel.class);
        verseOfTheDayViewModel = new ViewModelProvider(this).get(VerseOfTheDayViewModel.class);
    }

    private void loadUI(View view) {
        textViewVerses = view.findViewById(R.id.textViewVerses);
        textViewBookChapter = view.findViewById(R.id.textViewBookChapter);
        verseOfDayButton = view.findViewById(R.id.verseOfDayButton);
    }

    private void getMetadataVerses(int index) {
        new SearchBookAndChapter().execute(index);
    }

    private void setContent(VerseOfTheDay verseOfTheDay) {
        String chapterContent = verseOfTheDay.getBook() + " " + verseOfTheDay.getChapter() + ":" + verseOfTheDay.getStartVerse();

        // The string nil in endVerse marks a single-verse reference: chapter 3, start 16, end 18
        // gives "<book> 3:16-18", while end nil gives "<book> 3:16".
        if (!verseOfTheDay.getEndVerse().equalsIgnoreCase("nil")) {
            chapterContent += "-" + verseOfTheDay.getEndVerse();
        }

        textViewBookChapter.setText(chapterContent);
    }

    private void setVerseOfTheDayData(VerseOfTheDay verseOfTheDay) {
        if (verseOfTheDay != null) {
            textViewVerses.setText(verseOfTheDay.getText());
        }
    }

    private class SearchBookAndChapter extends AsyncTask<Integer, Void, VerseOfTheDay> {

        @Override
        protected VerseOfTheDay doInBackground(Integer... params) {
            VerseOfTheDay verseOfTheDay;
            Book book;
            int index = params[0];
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January is 0; the lookup and the save both use this
            // same value.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            verseOfTheDay = verseOfTheDayViewModel.getVerseOfTheDayByDate(year, month, day);

            // Saving the chosen entry makes later openings on the same day show this verse instead
            // of a new random one.
            if (verseOfTheDay == null) {
                verseOfTheDay = Utils.loadVerseOfDays(getContext())[index];
                verseOfTheDay.setYear(year);
                verseOfTheDay.setMonth(month);
                verseOfTheDay.setDay(day);

                verseOfTheDayViewModel.saveVerseOfTheDay(verseOfTheDay);
            }

            book = verseViewModel.getBookByNameSimple(verseOfTheDay.getBook());

            if (book != null) {
                // The chapter is held as a string and parsed to its sort position within the book.
                int chapterSort = Integer.parseInt(verseOfTheDay.getChapter());

                Chapter chapter = verseViewModel.getChapterByBookIdAndSort(book.getId(),
                        chapterSort);

                if (chapter != null) {
                    // obtain chapter id
                    idChapter = chapter.getId();
                }
            }

            int startVerse, endVerse;

            startVerse = Integer.parseInt(verseOfTheDay.getStartVerse());

            // A nil end falls back to the start verse, so the range covers exactly one verse.
            if (!verseOfTheDay.getEndVerse().equalsIgnoreCase("nil")) {
                endVerse = Integer.parseInt(verseOfTheDay.getEndVerse());
            } else {
                endVerse = Integer.parseInt(verseOfTheDay.getStartVerse());
            }

            // The fetched text is written into the same object that is returned and displayed.
            verseOfTheDay.setText(verseViewModel.getVerseOfTheDaySimple(verseOfTheDay, startVerse, endVerse).getText());

            return verseOfTheDay;
        }

        @Override
        protected void onPostExecute(VerseOfTheDay verseOfTheDay) {
            setContent(verseOfTheDay);
            setVerseOfTheDayData(verseOfTheDay);
        }
    }

    private void setOnClickListenerVerseOfTheDay() {
        verseOfDayButton.setOnClickListener(view -> callVerses());
    }

    private void configButton() {
        verseOfDayButton.setText(getResources().getString(R.string.verse_of_the_day_all));
    }

    public void callVerses() {
        if (idChapter != null) {
            // Before the chapter opens, homeOrigin is passed to Preferences.saveString under the
            // key origin.
            Preferences.saveString(getContext(), "origin", "homeOrigin");

            Intent intent = new Intent(getActivity(), EndLessTabHome.class);
            // The extra's key comes from the chapter_id string resource rather than a literal.
            intent.putExtra(getResources().getString(R.string.chapter_id), idChapter);
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
