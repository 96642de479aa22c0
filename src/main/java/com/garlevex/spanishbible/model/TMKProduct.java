/*
 * Extends the shared product fields with asset, identifier, description-URL, type and UUID
 * strings, and lets a whole product be written to and rebuilt from an Android Parcel. The Parcel
 * constructor and writeToParcel form a pair: the constructor reads back exactly the sequence that
 * writeToParcel wrote, so both sides share one fixed field order. getProductIdentifierFixed gives
 * the normalised key that product lookups compare against.
 */
package com.garlevex.spanishbible.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TMKProduct extends TMKProductBase implements Parcelable {

    /**
     * Required by the Parcelable contract: Android calls createFromParcel to rebuild a product and
     * newArray to size typed arrays when unparcelling.
     */
    public static final Creator<TMKProduct> CREATOR = new Creator<TMKProduct>() {
        public TMKProduct createFromParcel(Parcel source) {
            return new TMKProduct(source);
        }

        public TMKProduct[] newArray(int size) {
            return new TMKProduct[size];
        }
    };

    /**
     * AssetIdentifier and Type start as empty strings, so a product built without those columns
     * still hands non-null values to code that calls methods on them.
     */
    private String AssetIdentifier = "";
    private String ProductIdentifier;
    private String amazonDescriptionURL;
    private String Type = "";
    private String UUID;


    public TMKProduct() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and each boolean comes back
     * from a single byte, with nonzero meaning true. Moving, adding or removing one read without
     * the matching write shifts every later value onto the wrong field. The webView is not
     * carried, so it is null in the rebuilt copy.
     */
    public TMKProduct(Parcel source) {
        this.elevation = source.readInt();
        AssetIdentifier = source.readString();
        this.IsFeatured = source.readByte() != 0;
        this.Description = source.readString();
        amazonDescriptionURL = source.readString();
        this.ProductIdentifier = source.readString();
        this.IsDownloadable = source.readByte() != 0;
        this.IsLifeway = source.readByte() != 0;
        this.Author = source.readString();
        this.IsBarbour = source.readByte() != 0;
        this.Sales = source.readInt();
        this.Production = source.readByte() != 0;
        this.Development = source.readByte() != 0;

        this.Type = source.readString();
        this.UUID = source.readString();

        this.SortOrder = source.readInt();
        this.HasAudio = source.readByte() != 0;
        this.Name = source.readString();
        this.isOwner = source.readByte() != 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor; each boolean goes out as one
        // byte, 1 or 0.
        dest.writeInt(this.elevation);
        dest.writeString(this.AssetIdentifier);
        dest.writeByte((byte) (IsFeatured ? 1 : 0));
        dest.writeString(Description);
        dest.writeString(amazonDescriptionURL);
        dest.writeString(ProductIdentifier);
        dest.writeByte((byte) (IsDownloadable ? 1 : 0));
        dest.writeByte((byte) (IsLifeway ? 1 : 0));
        dest.writeString(Author);
        dest.writeByte((byte) (IsBarbour ? 1 : 0));
        dest.writeInt(Sales);
        dest.writeByte((byte) (Production ? 1 : 0));
        dest.writeByte((byte) (Development ? 1 : 0));
        dest.writeString(Type);
        dest.writeString(UUID);

        dest.writeInt(this.SortOrder);
        dest.writeByte((byte) (HasAudio ? 1 : 0));
        dest.writeString(Name);
        dest.writeByte((byte) (isOwner ? 1 : 0));

    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public String getProductIdentifier() {
        return ProductIdentifier;
    }


    /**
     * Removes every dot and lowercases the rest, so "Book.David" becomes "bookdavid"; a null
     * identifier gives null instead of throwing.
     */
    public String getProductIdentifierFixed() {
        if (ProductIdentifier != null)
            return ProductIdentifier.replace(".", "").toLowerCase();
        return null;
    }


    public void setProductIdentifier(String productIdentifier) {
        ProductIdentifier = productIdentifier;
    }

    public String getAmazonDescriptionURL() {
        return amazonDescriptionURL;
    }

    public void setAmazonDescriptionURL(String amazonDescriptionURL) {
        this.amazonDescriptionURL = amazonDescriptionURL;
    }

    public String getAssetIdentifier() {
        return AssetIdentifier;
    }

    public void setAssetIdentifier(String assetIdentifier) {
        AssetIdentifier = assetIdentifier;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    @Override
    public String toString() {
        return "TMKProduct{" +
                "AssetIdentifier='" + AssetIdentifier + '\'' +
                ", amazonDescriptionURL='" + amazonDescriptionURL + '\'' +
                ", ProductIdentifier='" + ProductIdentifier + '\'' +
                ", Type='" + Type + '\'' +
                ", UUID='" + UUID + '\'' +
                '}';
    }
}
