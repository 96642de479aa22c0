/*
 * Wraps a single lazily created LiveData holding the product list, so callers can read, replace
 * and observe it through one shared instance.
 */
package com.garlevex.spanishbible.persistence.mutableLiveData;

import androidx.lifecycle.MutableLiveData;

import com.garlevex.spanishbible.model.TMKProduct;

import java.util.ArrayList;

public class ParseServerProducts {
    private MutableLiveData<ArrayList<TMKProduct>> parseProducts;

    public MutableLiveData<ArrayList<TMKProduct>> getList() {
        // Created on first access, so every getter and setter uses the same holder.
        if (parseProducts == null) {
            parseProducts = new MutableLiveData<>();
        }
        return parseProducts;
    }

    public boolean isEmpty() {
        // Treats no holder, a null value and an empty list all as empty.
        return parseProducts == null || parseProducts.getValue() == null || parseProducts.getValue().isEmpty();
    }

    public void setValue(ArrayList<TMKProduct> value) {
        // LiveData setValue must be called on the main thread.
        getList().setValue(value);
    }

    public ArrayList<TMKProduct> getValue() {
        return getList().getValue();
    }
}
