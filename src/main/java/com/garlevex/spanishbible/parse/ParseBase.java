/*
 * Sets up the Parse client from three stored settings and turns Parse records into TMKProduct
 * objects. The application id, client key and server address must be set first, because initialize
 * reads them through the getters when it builds the configuration. The conversion method is static
 * and needs no setup, so it works on any fetched ParseObject.
 */
package com.garlevex.spanishbible.parse;

import android.content.Context;

import com.garlevex.spanishbible.model.TMKProduct;
import com.garlevex.spanishbible.model.TMKProductBase;
import com.parse.Parse;
import com.parse.ParseObject;

public class ParseBase {

    private String applicationId = null;
    private String clientKey = null;
    private String server = null;

    /**
     * Call only after all three setters; a value that was never set reaches the builder as null.
     */
    protected void initialize(Context context) {

        final Parse.Configuration configuration = new Parse.Configuration
                .Builder(context)
                .applicationId(getApplicationId())
                .clientKey(getClientKey())
                .server(getServer())
                .build();

        Parse.initialize(configuration);
    }



    /**
     * Copies each known column whose value is present. A missing or null column leaves the
     * product's default, such as the empty AssetIdentifier, Type and Name, or false and 0 for
     * flags and counts. Strings go through toString, while flags and counts are cast and unboxed,
     * so a column holding some other type throws ClassCastException.
     */
    public static TMKProduct createTMKProductFromParseObject(ParseObject pObj) {
        TMKProduct product = new TMKProduct();

        if (pObj.get(TMKProductBase.ASSET_IDENTIFIER) != null)
            product.setAssetIdentifier(pObj.get(TMKProductBase.ASSET_IDENTIFIER).toString());
        if (pObj.get(TMKProductBase.IS_FEATURED) != null)
            product.setFeatured((boolean) pObj.get(TMKProductBase.IS_FEATURED));
        if (pObj.get(TMKProductBase.DESCRIPTION) != null)
            product.setDescription(pObj.get(TMKProductBase.DESCRIPTION).toString());
        if (pObj.get(TMKProductBase.PRODUCT_IDENTIFIER) != null)
            product.setProductIdentifier(pObj.get(TMKProductBase.PRODUCT_IDENTIFIER).toString());
        if (pObj.get(TMKProductBase.IS_DOWNLOADABLE) != null)
            product.setDownloadable((boolean) pObj.get(TMKProductBase.IS_DOWNLOADABLE));
        if (pObj.get(TMKProductBase.IS_LIFEWAY) != null)
            product.setLifeway((boolean) pObj.get(TMKProductBase.IS_LIFEWAY));
        if (pObj.get(TMKProductBase.AUTHOR) != null)
            product.setAuthor(pObj.get(TMKProductBase.AUTHOR).toString());
        if (pObj.get(TMKProductBase.IS_BARBOUR) != null)
            product.setBarbour((boolean) pObj.get(TMKProductBase.IS_BARBOUR));
        if (pObj.get(TMKProductBase.SALES) != null)
            product.setSales((int) pObj.get(TMKProductBase.SALES));
        if (pObj.get(TMKProductBase.PRODUCTION) != null)
            product.setProduction((boolean) pObj.get(TMKProductBase.PRODUCTION));
        if (pObj.get(TMKProductBase.DEVELOPMENT) != null)
            product.setDevelopment((boolean) pObj.get(TMKProductBase.DEVELOPMENT));
        if (pObj.get(TMKProductBase.TYPE) != null)
            product.setType(pObj.get(TMKProductBase.TYPE).toString());
        if (pObj.get(TMKProductBase.UUID_DESCRIPTION) != null)
            product.setUUID(pObj.get(TMKProductBase.UUID_DESCRIPTION).toString());
        if (pObj.get(TMKProductBase.SORT_ORDER) != null)
            product.setSortOrder((int) pObj.get(TMKProductBase.SORT_ORDER));
        if (pObj.get(TMKProductBase.HAS_AUDIO) != null)
            product.setHasAudio((boolean) pObj.get(TMKProductBase.HAS_AUDIO));
        if (pObj.get(TMKProductBase.NAME) != null)
            product.setName(pObj.get(TMKProductBase.NAME).toString());



        return product;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String pApplicationId) {
        this.applicationId = pApplicationId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String pClientKey) {
        this.clientKey = pClientKey;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String pServer) {
        this.server = pServer;
    }
}
