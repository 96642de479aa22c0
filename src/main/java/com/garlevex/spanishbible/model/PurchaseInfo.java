/*
 * Combines store pricing from a SkuDetails with catalog data from a TMKProduct into one Parcelable
 * record, filled by setAllData or field by field. writeToParcel writes nine strings and then the
 * position int. The Parcel constructor reads them back in exactly that order, so a field that is
 * added or reordered must change both methods together.
 */
package com.garlevex.spanishbible.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.purcheseUtil.SkuDetails;

public class PurchaseInfo implements Parcelable {

    public static final String ID = "id";
    private String sku;
    private String price;
    private String url;
    private String bookTitle;
    private String description;
    private String Type = "";
    private String UUID;
    private String productIdentifier;
    private String assetIdentifier;
    public static final String PRODUCT_IDENTIFIER = "product_Identifier";
    public static final String UUID_COLUMN = "uuid";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String ASSET_IDENTIFIER = "asset_identifier";

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getAssetIdentifier() {
        return assetIdentifier;
    }

    public void setAssetIdentifier(String assetIdentifier) {
        this.assetIdentifier = assetIdentifier;
    }

    /**
     * Index passed to setAllData; it is the last value written to and read from the parcel.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sku and price come from skuDetails, while url, title, UUID, type and both identifiers come
     * from tmkProduct. The product's author is stored as the description. Both arguments are
     * dereferenced at once, so neither may be null.
     */
    public void setAllData(SkuDetails skuDetails, TMKProduct tmkProduct, int position ){

        this.setSku(skuDetails.getSku());
        this.setPrice(skuDetails.getPrice());
        this.setUrl(tmkProduct.getAmazonDescriptionURL());
        this.setBookTitle(tmkProduct.getName());
        this.setDescription(tmkProduct.getAuthor());
        this.setUUID(tmkProduct.getUUID());
        this.setType(tmkProduct.getType());
        this.setProductIdentifier(tmkProduct.getProductIdentifier());
        this.setAssetIdentifier(tmkProduct.getAssetIdentifier());
        this.setPosition(position);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the parcel layout: sku, price, url, book title, description, type, UUID,
     * product identifier, asset identifier, then position.
     */
    @Override
    public void writeToParcel(Parcel aParcel, int aFlags) {
        aParcel.writeString(getSku());
        aParcel.writeString(getPrice());
        aParcel.writeString(getUrl());
        aParcel.writeString(getBookTitle());
        aParcel.writeString(getDescription());
        aParcel.writeString(getType());
        aParcel.writeString(getUUID());
        aParcel.writeString(getProductIdentifier());
        aParcel.writeString(getAssetIdentifier());
        aParcel.writeInt(getPosition());
    }

    /**
     * Leaves fields unset for setAllData or the setters to fill.
     */
    public PurchaseInfo(){}

    /**
     * Reads the fields in the order writeToParcel wrote them. Reading out of step would shift
     * every later field, for example putting the price into sku.
     */
    public PurchaseInfo(Parcel aParcel){
        this.sku = aParcel.readString();
        this.price = aParcel.readString();
        this.url = aParcel.readString();
        this.bookTitle = aParcel.readString();
        this.description = aParcel.readString();
        this.Type = aParcel.readString();
        this.UUID = aParcel.readString();
        this.productIdentifier = aParcel.readString();
        this.assetIdentifier = aParcel.readString();
        this.position = aParcel.readInt();
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel, as when a PurchaseInfo
     * travels in an Intent extra or a Bundle.
     */
    public static final Creator<PurchaseInfo> CREATOR = new Creator<PurchaseInfo>() {
        @Override
        public PurchaseInfo createFromParcel(Parcel in) {
            return new PurchaseInfo(in);
        }

        @Override
        public PurchaseInfo[] newArray(int size) {
            return new PurchaseInfo[size];
        }
    };

}
