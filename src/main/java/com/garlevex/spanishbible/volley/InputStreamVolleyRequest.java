/*
 * Volley request that hands its listener the response body bytes unchanged. Caching is turned off
 * so every call goes to the network, and errors go to the error listener given to the superclass.
 */
package com.garlevex.spanishbible.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;

/**
 * A request whose answer is the raw body (e.g. an mp3 or a zip) as bytes.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> mListener;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        setShouldCache(false);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Returns the body as is. The header-based cache entry is still attached, but with caching
        // off Volley does not store it.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
