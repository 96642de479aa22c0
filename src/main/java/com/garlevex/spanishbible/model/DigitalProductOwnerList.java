/*
 * Carries a list of TMKProduct across Android Parcels. writeToParcel writes the list with
 * writeTypedList, and the private Parcel constructor, reached through CREATOR, rebuilds it with
 * createTypedArrayList and TMKProduct.CREATOR. Both sides therefore rely on TMKProduct's own
 * parcel format.
 */
package com.garlevex.spanishbible.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlevex.spanishbible.persistence.model.TMKProduct;

import java.util.List;

public class DigitalProductOwnerList implements Parcelable {
    private List<TMKProduct> digitalProductArrayList;

    public DigitalProductOwnerList(List<TMKProduct> digitalProductArrayList){
        this.digitalProductArrayList = digitalProductArrayList;
    }

    private DigitalProductOwnerList(Parcel in) {
        // This read must mirror the typed-list write in writeToParcel. createTypedArrayList builds
        // a new ArrayList on the receiving side rather than restoring the sender's list object.
        digitalProductArrayList = in.createTypedArrayList(TMKProduct.CREATOR);
    }

    public static final Creator<DigitalProductOwnerList> CREATOR = new Creator<DigitalProductOwnerList>() {
        @Override
        public DigitalProductOwnerList createFromParcel(Parcel in) {
            return new DigitalProductOwnerList(in);
        }

        @Override
        public DigitalProductOwnerList[] newArray(int size) {
            return new DigitalProductOwnerList[size];
        }
    };

    public List<TMKProduct> getDigitalProductArrayList() {
        return digitalProductArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(digitalProductArrayList);
    }

    /**
     * Returns the same list reference as getDigitalProductArrayList.
     */
    public List<TMKProduct> getDigitalProducts() {
        return digitalProductArrayList;
    }

}
