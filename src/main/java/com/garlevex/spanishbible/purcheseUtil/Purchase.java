/*
 * Reads the purchase JSON once in the constructor. productId is required and its absence throws
 * JSONException, while a missing purchaseToken becomes "". The token getter is package-private,
 * for consumeAsync.
 */
package com.garlevex.spanishbible.purcheseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it (signed JSON).
 */
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }
}
