/*
 * Keeps one lazily created LiveData that holds a map of product details keyed by string. getList
 * creates it with an empty HashMap on first access, and setValue and getValue both go through
 * getList.
 */
package com.garlevex.spanishbible.persistence.mutableLiveData;

import androidx.lifecycle.MutableLiveData;

import com.garlevex.spanishbible.purcheseUtil.SkuDetails;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayProduct {

    private MutableLiveData<Map<String, SkuDetails>> googleProducts;


    public MutableLiveData<Map<String, SkuDetails>> getList() {
        if (googleProducts == null) {
            googleProducts = new MutableLiveData<>();
            googleProducts.setValue(new HashMap<>());
        }
        return googleProducts;
    }

    /**
     * Reads the field without creating it, so this is true until a non-empty map has been set.
     */
    public boolean isEmpty() {
        return (googleProducts== null) || googleProducts.getValue()==null || googleProducts.getValue().isEmpty();
    }

    public void setValue(Map<String, SkuDetails> products) {
        getList().setValue(products);
    }

    public Map<String, SkuDetails> getValue() {
        return getList().getValue();
    }
}
