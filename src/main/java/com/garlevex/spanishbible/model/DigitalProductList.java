/*
 * Wraps a list of SkuDetails behind a getter and setter. The list reference passed to the
 * constructor or setter is stored as given, so later changes made through that reference are seen
 * here too.
 */
package com.garlevex.spanishbible.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlevex.spanishbible.purcheseUtil.SkuDetails;

import java.util.List;

public class DigitalProductList implements Parcelable{
    private List<SkuDetails> digitalProductArrayList;
    public DigitalProductList(List<SkuDetails> digitalProductArrayList){
        this.digitalProductArrayList = digitalProductArrayList;
    }

    public List<SkuDetails> getDigitalProductArrayList() {
        return digitalProductArrayList;
    }

    public void setDigitalProductArrayList(List<SkuDetails> digitalProductArrayList) {
        this.digitalProductArrayList = digitalProductArrayList;
    }

    @Override
    public int describeContents() {
        // Returning 0 flags no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aParcel, int aFlags) {

    }
}
