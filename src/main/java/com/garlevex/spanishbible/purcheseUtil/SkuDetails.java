/*
 * Store details of one product read from the service's JSON, plus an ownership flag that the JSON
 * never sets and only setHasPurchase changes. It is Parcelable, so it can travel in an Intent or
 * Bundle.
 */
package com.garlevex.spanishbible.purcheseUtil;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store details (SKU, localized price, title) plus whether the user owns it.
 */
public class SkuDetails implements Parcelable {
    private final String mSku;
    private final String mPrice;
    private final String mTitle;
    private boolean hasPurchase;

    /**
     * productId is required and throws JSONException when absent; a missing price or title becomes
     * "". A new object always starts with hasPurchase false.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order on one
     * side only would mix up the values.
     */
    private SkuDetails(Parcel in) {
        mSku = in.readString();
        mPrice = in.readString();
        mTitle = in.readString();
        hasPurchase = in.readByte() != 0;
    }

    public static final Creator<SkuDetails> CREATOR = new Creator<SkuDetails>() {
        @Override
        public SkuDetails createFromParcel(Parcel in) {
            return new SkuDetails(in);
        }

        @Override
        public SkuDetails[] newArray(int size) {
            return new SkuDetails[size];
        }
    };

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isHasPurchase() {
        return hasPurchase;
    }

    public void setHasPurchase(boolean hasPurchase) {
        this.hasPurchase = hasPurchase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSku);
        dest.writeString(mPrice);
        dest.writeString(mTitle);
        // The flag is written as one byte, 1 or 0, which the Parcel constructor turns back into a
        // boolean by testing for non-zero.
        dest.writeByte((byte) (hasPurchase ? 1 : 0));
    }
}
