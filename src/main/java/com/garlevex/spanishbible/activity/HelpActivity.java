/*
 * Shows each string of the help array as a row of a list. Each text is wrapped in a Favorite whose
 * title is that text, so that HelpAdapter can display it, and callMe is how other screens open it.
 */
package com.garlevex.spanishbible.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.HelpAdapter;
import com.garlevex.spanishbible.persistence.model.Favorite;
import com.garlevex.spanishbible.util.Utils;

import java.util.ArrayList;

/**
 * Lists the help texts (R.array.help_rows).
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the about layout, which must contain a ListView with the id list.
        setContentView(R.layout.layout_about);
        Utils.setupToolbar(this, R.string.help_title);
        ArrayList<Favorite> rows = new ArrayList<>();
        // Rows keep the order of the string array, and an empty array gives an empty list.
        for (String text : getResources().getStringArray(R.array.help_rows)) {
            Favorite row = new Favorite();
            row.setTitle(text);
            rows.add(row);
        }
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new HelpAdapter(this, rows));
    }

    public static void callMe(Activity activity) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }
}
