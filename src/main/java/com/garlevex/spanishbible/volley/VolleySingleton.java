/*
 * Lazy singleton that takes its queue from CustomVolleyRequestQueue, so both classes hand out the
 * same RequestQueue and every request shares one set of network threads.
 */
package com.garlevex.spanishbible.volley;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * The process's one RequestQueue, the one CustomVolleyRequestQueue holds.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
