/*
 * Gson target for a JSON response holding a product array.
 */
package com.garlevex.spanishbible.volley;

import com.google.gson.annotations.SerializedName;
import com.garlevex.spanishbible.model.TMKProductBase;

import java.util.ArrayList;

public class TMKProductJson {
    /**
     * Filled from the JSON key named results.
     */
    @SerializedName("results")
    public ArrayList<TMKProductBase> results;
}
