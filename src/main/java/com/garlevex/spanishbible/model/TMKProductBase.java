/*
 * Holds the product fields shared with the server-side records, along with the column names used
 * to read them, and orders products by ownership. Subclasses read and write the protected fields
 * directly, as the Parcel code does, while other code goes through the getters and setters. Copies
 * come from the field-by-field clone inherited from Object, and sorting uses compareTo, which
 * looks only at isOwner.
 */
package com.garlevex.spanishbible.model;

import android.webkit.WebView;

public class TMKProductBase implements Cloneable, Comparable<TMKProductBase> {

    // Column names...
    public static final String NAME = "Name";
    public static final String IS_FEATURED = "IsFeatured";
    public static final String IS_DOWNLOADABLE = "IsDownloadable";
    public static final String IS_LIFEWAY = "IsLifeway";
    public static final String IS_BARBOUR = "IsBarbour";
    public static final String DESCRIPTION = "Description";
    public static final String AUTHOR = "Author";
    public static final String PRODUCT_IDENTIFIER = "ProductIdentifier";
    public static final String DEVELOPMENT = "Development";
    public static final String PRODUCTION = "Production";
    public static final String SALES = "Sales";
    public static final String SORT_ORDER = "SortOrder";
    public static final String HAS_AUDIO = "HasAudio";
    public static final String ASSET_IDENTIFIER = "AssetIdentifier";
    public static final String TYPE = "Type";

    /**
     * TYPE_HTML is appended when building description URLs, and TYPE_EPUB is the value EPUB
     * filtering compares against, ignoring case.
     */
    public static final String TYPE_HTML = ".html";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_EPUB = "epub";
    public static final String UUID_DESCRIPTION = "UUID";

    /**
     * Starts at 2 and is the first value the subclass writes to a Parcel; nothing in this class
     * changes it.
     */
    public int elevation = 2;

    /**
     * Starts empty rather than null so that getName can trim it; passing null to setName makes a
     * later getName throw NullPointerException.
     */
    protected String Name = "";
    protected boolean IsFeatured;
    protected String Description;
    protected boolean IsDownloadable;
    protected boolean IsLifeway;
    protected String Author;
    protected boolean IsBarbour;
    protected int Sales;
    protected boolean Production;
    protected boolean Development;
    protected int SortOrder;
    protected boolean HasAudio;
    protected boolean isOwner = false;

    /**
     * Held only as a reference: it is not written to a Parcel and clone does not copy the view, so
     * copies share the same WebView.
     */
    protected WebView webView;

    public String getName() {
        // Trims leading and trailing whitespace when read; the stored value keeps it.
        return this.Name.trim();
    }


    public void setName(String pName) {
        this.Name = pName;
    }


    public boolean isHasAudio() {
        return this.HasAudio;
    }


    public void setHasAudio(boolean pHasAudio) {
        this.HasAudio = pHasAudio;
    }


    public int getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.SortOrder = sortOrder;
    }

    public boolean isDevelopment() {
        return Development;
    }

    public void setDevelopment(boolean development) {
        Development = development;
    }

    public boolean isProduction() {
        return Production;
    }

    public void setProduction(boolean production) {
        Production = production;
    }

    public int getSales() {
        return Sales;
    }

    public void setSales(int sales) {
        Sales = sales;
    }

    public boolean isBarbour() {
        return IsBarbour;
    }

    public void setBarbour(boolean barbour) {
        IsBarbour = barbour;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public boolean isLifeway() {
        return IsLifeway;
    }

    public void setLifeway(boolean lifeway) {
        IsLifeway = lifeway;
    }

    public boolean isDownloadable() {
        return IsDownloadable;
    }

    public void setDownloadable(boolean downloadable) {
        IsDownloadable = downloadable;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public boolean isFeatured() {
        return IsFeatured;
    }

    public void setFeatured(boolean featured) {
        IsFeatured = featured;
    }


    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: primitives are copied, while string and WebView
        // references are shared. It succeeds because the class implements Cloneable.
        return super.clone();
    }

    @Override
    public int compareTo(TMKProductBase o) {
        // Equal isOwner values give 0 and an owned product compares greater, so an ascending sort
        // puts unowned products first and owned ones last. Every other field is ignored, so under
        // a stable sort products with the same flag keep their relative order.
        return (o.isOwner == this.isOwner) ? 0 : this.isOwner ? 1 : -1;
    }

    @Override
    public String toString() {

        // Prints only the base fields; the subclass overrides toString and does not include them.
        return "TMKProductBase{" +
                "selected=" + elevation +
                ", IsFeatured=" + IsFeatured +
                ", Description='" + Description + '\'' +
                ", IsDownloadable=" + IsDownloadable +
                ", IsLifeway=" + IsLifeway +
                ", Author='" + Author + '\'' +
                ", IsBarbour=" + IsBarbour +
                ", Sales=" + Sales +
                ", Production=" + Production +
                ", Development=" + Development +
                ", SortOrder=" + SortOrder +
                ", HasAudio=" + HasAudio +
                ", Name='" + Name + '\'' +
                ", isOwner=" + isOwner +
                ", webView=" + webView +
                '}';
    }
}
