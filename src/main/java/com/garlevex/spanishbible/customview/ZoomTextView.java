/*
 * Adds no behaviour to AppCompatTextView; the only constructor is the two-argument one that layout
 * inflation uses.
 */
package com.garlevex.spanishbible.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of the note and highlight rows.
 */
public class ZoomTextView extends AppCompatTextView {

    public ZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
