/*
 * Room entity stored in the tmkproduct table that can also be written to and read from a Parcel
 * and compared by ownership. Capitalised fields map to lowercase columns through @ColumnInfo,
 * while objectId, createdAt, updatedAt, amazonDescriptionURL and isOwner use their field names as
 * columns. writeToParcel and the Parcel constructor must list fields in the same order, and
 * objectId, createdAt and updatedAt are left out of the parcel. compareTo looks only at isOwner,
 * putting unowned products before owned ones.
 */
package com.garlevex.spanishbible.persistence.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * Description: Class that encapsulates the TMKProduct data.  SORTABLE
 */
@Entity(tableName = "tmkproduct")
public class TMKProduct implements Parcelable, Comparable<TMKProduct> {

    public static final String UUID_DESCRIPTION = "UUID";
    public static final String TYPE = "Type";
    public static final String SORT_ORDER = "SortOrder";

    public static final String TYPE_EPUB = "epub";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_HTML = ".html";

    public static final String ASSET_IDENTIFIER = "AssetIdentifier";
    public static final String AUTHOR = "Author";
    public static final String DESCRIPTION = "Description";
    public static final String DEVELOPMENT = "Development";
    public static final String HAS_AUDIO = "HasAudio";
    public static final String IS_BARBOUR = "IsBarbour";
    public static final String IS_DOWNLOADABLE = "IsDownloadable";
    public static final String IS_FEATURED = "IsFeatured";
    public static final String IS_LIFEWAY = "IsLifeway";
    public static final String NAME = "Name";
    public static final String PRODUCT_IDENTIFIER = "ProductIdentifier";
    public static final String PRODUCTION = "Production";
    public static final String SALES = "Sales";

    @PrimaryKey
    @NonNull
    private String objectId;
    @ColumnInfo(name = "assetIdentifier")
    private String AssetIdentifier;
    @ColumnInfo(name = "author")
    private String Author;
    @ColumnInfo(name = "description")
    private String Description;
    /**
     * Each primitive boolean is stored as INTEGER NOT NULL, 1 for true and 0 for false, matching
     * the columns MIGRATION_3_4 creates.
     */
    @ColumnInfo(name = "development")
    private boolean Development;
    @ColumnInfo(name = "hasAudio")
    private boolean HasAudio;
    @ColumnInfo(name = "isBarbour")
    private boolean IsBarbour;
    @ColumnInfo(name = "isDownloadable")
    private boolean IsDownloadable;
    @ColumnInfo(name = "isFeatured")
    private boolean IsFeatured;
    @ColumnInfo(name = "isLifeway")
    private boolean IsLifeway;
    @ColumnInfo(name = "name")
    private String Name;
    @ColumnInfo(name = "productIdentifier")
    private String ProductIdentifier;
    @ColumnInfo(name = "production")
    private boolean Production;
    @ColumnInfo(name = "sales")
    private int Sales;
    @ColumnInfo(name = "sortOrder")
    private int SortOrder;
    @ColumnInfo(name = "type")
    private String Type;
    @ColumnInfo(name = "uuid")
    private String UUID;
    private String createdAt;
    private String updatedAt;
    private String amazonDescriptionURL;
    /*
     * This isOwner value determines if the given product is already owned.
     */
    protected boolean isOwner = false;

    public TMKProduct() {
    }

    /**
     * Reads values in the exact order writeToParcel wrote them; adding or reordering a field on
     * one side only shifts every later read onto the wrong value. objectId, createdAt and
     * updatedAt are not read, so they stay null on the copy.
     */
    @Ignore
    public TMKProduct(Parcel in) {
        AssetIdentifier = in.readString();
        // Each boolean travels as one byte; any nonzero byte reads as true.
        IsFeatured = in.readByte() != 0;
        Description = in.readString();
        amazonDescriptionURL = in.readString();
        ProductIdentifier = in.readString();
        IsDownloadable = in.readByte() != 0;
        IsLifeway = in.readByte() != 0;
        Author = in.readString();
        IsBarbour = in.readByte() != 0;
        Sales = in.readInt();
        Production = in.readByte() != 0;
        Development = in.readByte() != 0;
        Type = in.readString();
        UUID = in.readString();
        SortOrder = in.readInt();
        HasAudio = in.readByte() != 0;
        Name = in.readString();
        isOwner = in.readByte() != 0;
    }

    /**
     * Android finds a Parcelable's factory through this public static field named CREATOR, so its
     * name and modifiers must stay as they are.
     */
    public static final Creator<TMKProduct> CREATOR = new Creator<TMKProduct>() {
        @Override
        public TMKProduct createFromParcel(Parcel in) {
            return new TMKProduct(in);
        }

        @Override
        public TMKProduct[] newArray(int size) {
            return new TMKProduct[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AssetIdentifier);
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
        dest.writeInt(SortOrder);
        dest.writeByte((byte) (HasAudio ? 1 : 0));
        dest.writeString(Name);
        dest.writeByte((byte) (isOwner ? 1 : 0));
    }

    /**
     * Two products compare equal when their isOwner values match; otherwise the owned one is
     * greater. Sorting [owned A, unowned B] ascending gives [B, A], and because SortOrder and
     * names are ignored, products with the same ownership compare as 0 and keep their input order
     * under a stable sort such as Collections.sort.
     */
    @Override
    public int compareTo(TMKProduct tmkProduct) {
        if (tmkProduct.isOwner == this.isOwner)
            return 0;
        return this.isOwner ? 1 : -1;
    }

    //region >VALUE GETTERS AND SETTERS

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getAssetIdentifier() {
        return AssetIdentifier;
    }

    public void setAssetIdentifier(String AssetIdentifier) {
        this.AssetIdentifier = AssetIdentifier;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String Author) {
        this.Author = Author;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public boolean isDevelopment() {
        return Development;
    }

    public void setDevelopment(boolean Development) {
        this.Development = Development;
    }

    public boolean isHasAudio() {
        return HasAudio;
    }

    public void setHasAudio(boolean HasAudio) {
        this.HasAudio = HasAudio;
    }

    public boolean getIsBarbour() {
        return IsBarbour;
    }

    public void setIsBarbour(boolean IsBarbour) {
        this.IsBarbour = IsBarbour;
    }

    public boolean getIsDownloadable() {
        return IsDownloadable;
    }

    public void setIsDownloadable(boolean IsDownloadable) {
        this.IsDownloadable = IsDownloadable;
    }

    public boolean getIsFeatured() {
        return IsFeatured;
    }

    public void setIsFeatured(boolean IsFeatured) {
        this.IsFeatured = IsFeatured;
    }

    public boolean getIsLifeway() {
        return IsLifeway;
    }

    public void setIsLifeway(boolean IsLifeway) {
        this.IsLifeway = IsLifeway;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getProductIdentifier() {
        return ProductIdentifier;
    }

    public void setProductIdentifier(String ProductIdentifier) {
        this.ProductIdentifier = ProductIdentifier;
    }

    public boolean isProduction() {
        return Production;
    }

    public void setProduction(boolean production) {
        this.Production = production;
    }

    public int getSales() {
        return Sales;
    }

    public void setSales(int Sales) {
        this.Sales = Sales;
    }

    public int getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(int SortOrder) {
        this.SortOrder = SortOrder;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isOwner() {
        return this.isOwner;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public String getAmazonDescriptionURL() {
        return amazonDescriptionURL;
    }

    public void setAmazonDescriptionURL(String amazonDescriptionURL) {
        this.amazonDescriptionURL = amazonDescriptionURL;
    }

    /***
     * get the product identifier without dots and in lower case
     * @return the adjusted identifier, or null if there is none
     */
    public String getProductIdentifierFixed() {
        // For example "Com.Example.Book" becomes "comexamplebook"; lowercasing follows the default
        // locale.
        return (ProductIdentifier != null) ?
                ProductIdentifier.replace(".", "").toLowerCase() : null;
    }

    @Override
    public String toString() {
        // Lists every persisted field, including the ones the parcel does not carry.
        return "TMKProduct{" +
                "objectId='" + objectId + '\'' +
                ", AssetIdentifier='" + AssetIdentifier + '\'' +
                ", Author='" + Author + '\'' +
                ", Description='" + Description + '\'' +
                ", Development=" + Development +
                ", HasAudio=" + HasAudio +
                ", IsBarbour=" + IsBarbour +
                ", IsDownloadable=" + IsDownloadable +
                ", IsFeatured=" + IsFeatured +
                ", IsLifeway=" + IsLifeway +
                ", Name='" + Name + '\'' +
                ", ProductIdentifier='" + ProductIdentifier + '\'' +
                ", Production=" + Production +
                ", Sales=" + Sales +
                ", SortOrder=" + SortOrder +
                ", Type='" + Type + '\'' +
                ", UUID='" + UUID + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", isOwner=" + isOwner +
                ", amazonDescriptionURL='" + amazonDescriptionURL + '\'' +
                '}';
    }

    //endregion
}
