package com.garlevex.spanishbible.util;

import android.content.Context;

/**
 * Calls have no effect, so track names passed in are discarded.
 */
public class GATracker {

    /**
     * Screen tracking is disabled; this method does nothing.
     */
    public static void sendView(Context context, String trackName) {
    }

}
