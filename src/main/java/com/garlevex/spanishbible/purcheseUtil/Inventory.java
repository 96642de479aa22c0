/*
 * Two maps keyed by SKU, filled only from this package through the package-private add methods. A
 * second entry with the same SKU replaces the first, and an unknown SKU gives null or false.
 */
package com.garlevex.spanishbible.purcheseUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details and verified purchases returned by an inventory query, keyed by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
