package com.dorrerex.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the maker's banner ad view (an outside ad service): it shows nothing but keeps its
 * place in the layout.
 */
public class SalemAdsView extends View {

    public SalemAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
