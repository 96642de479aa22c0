/*
 * Lazily created, process-wide holder of one Volley RequestQueue built with a HurlStack. The first
 * caller's context is reduced to its application context, so the static instance keeps no activity
 * alive.
 */
package com.garlevex.spanishbible.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * One RequestQueue for the whole process, made on the application context.
 */
public class CustomVolleyRequestQueue {

    private static CustomVolleyRequestQueue mInstance;
    private final RequestQueue mRequestQueue;

    private CustomVolleyRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
    }

    /**
     * Synchronized, so two threads arriving first still create a single queue; contexts passed on
     * later calls are ignored.
     */
    public static synchronized CustomVolleyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CustomVolleyRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
