/*
 * Gives screens one place to reach the product sources: a GooglePlayProduct and a
 * ParseServerProducts object, both made when the ViewModel is built, plus a lazily created String
 * LiveData.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.garlevex.spanishbible.persistence.mutableLiveData.GooglePlayProduct;
import com.garlevex.spanishbible.persistence.mutableLiveData.ParseServerProducts;

public class ProductViewModel extends AndroidViewModel {
    /**
     * Both product objects live as long as this ViewModel, so every caller gets the same two
     * instances back from the getters.
     */
    private GooglePlayProduct googleProducts;
    private ParseServerProducts parseProducts = new ParseServerProducts();
    private MutableLiveData<String> skuMutableLiveData;


    public ProductViewModel(Application application) {
        super(application);
        googleProducts = new GooglePlayProduct();
    }

    public MutableLiveData<String> getSkuMutableLiveData() {
        if (skuMutableLiveData == null) {
            this.skuMutableLiveData = new MutableLiveData<>();
        }
        return this.skuMutableLiveData;
    }

    public GooglePlayProduct getGoogleProducts() {
        return googleProducts;
    }

    public ParseServerProducts getParseProducts() {
        return parseProducts;
    }
}
