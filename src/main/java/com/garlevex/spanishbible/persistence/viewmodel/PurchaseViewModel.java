/*
 * Passes purchase reads and writes straight through to a PurchaseRepository built from the
 * Application; the list comes back as LiveData, while the count comes back as a plain int.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garlevex.spanishbible.persistence.model.Purchase;
import com.garlevex.spanishbible.persistence.repository.PurchaseRepository;

import java.util.List;

public class PurchaseViewModel extends AndroidViewModel {
    private PurchaseRepository purchaseRepository;
    private MutableLiveData<Boolean> executePurchaseProcess;

    public PurchaseViewModel(Application application) {
        super(application);
        purchaseRepository = new PurchaseRepository(application);

    }

    public LiveData<List<Purchase>> getAllPurchases() {
        return purchaseRepository.getAllPurchases();
    }

    /**
     * Returns the repository's count directly, so whether the call blocks the calling thread
     * depends on PurchaseRepository.
     */
    public int countPurchases() {
        return purchaseRepository.countPurchases();
    }

    public void storePurchaseDetail(Purchase purchase) {
        purchaseRepository.storePurchase(purchase);
    }
}
