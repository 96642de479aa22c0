/*
 * Holds no dialog behavior of its own; it only declares the callback through which a host receives
 * the chosen SKU.
 */
package com.garlevex.spanishbible.fragment;

import androidx.fragment.app.DialogFragment;

/**
 * Buy dialog of the audio book; its host starts the sale of the chosen SKU.
 */
public class AudioBookDailogPurchaseFragment extends DialogFragment {

    public interface OnPurchaseDailogListener {
        void startSaleProcess(String sku);
    }
}
