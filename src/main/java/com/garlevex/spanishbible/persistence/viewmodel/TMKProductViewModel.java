/*
 * Keeps a list of TMKProduct in LiveData and offers an emptiness check and a lookup by fixed
 * identifier over that list.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.garlevex.spanishbible.persistence.model.TMKProduct;

import java.util.List;

public class TMKProductViewModel extends AndroidViewModel {
    private MutableLiveData<List<TMKProduct>> TMKProductsList;

    public TMKProductViewModel(Application application) {super(application);}

    public MutableLiveData<List<TMKProduct>> getList() {
        if (this.TMKProductsList == null) {
            this.TMKProductsList = new MutableLiveData<>();
        }
        return this.TMKProductsList;
    }

    /**
     * Checks without creating the LiveData, and treats a missing LiveData, a missing value and an
     * empty list alike as empty.
     */
    public boolean isEmpty() {
        return (TMKProductsList == null
                || TMKProductsList.getValue() == null
                || TMKProductsList.getValue().isEmpty());
    }

    /**
     * LiveData.setValue must run on the main thread.
     */
    public void setValue(List<TMKProduct> items) {
        this.getList().setValue(items);
    }

    public List<TMKProduct> getValue() {
        return this.getList().getValue();
    }

    /**
     * Compares ignoring case and returns the first match, or null if none matches; for example,
     * "abc" finds a product whose identifier is "ABC". A non-null list must be set beforehand.
     */
    public TMKProduct getProductById(String productIdentifierFixed) {
        for (TMKProduct product : this.getValue()) {
            if (product.getProductIdentifierFixed().equalsIgnoreCase(productIdentifierFixed)) {
                return product;
            }
        }
        return null;
    }
}
