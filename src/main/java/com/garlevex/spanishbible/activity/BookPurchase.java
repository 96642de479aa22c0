/*
 * Shows one e-book's title, description, price and web page from the PurchaseInfo parcel in the
 * launching intent, and starts a purchase of its SKU through the base activity. The result is set
 * to cancelled with "unsold" before anything else, so leaving at any point reports no sale. When
 * the base activity's product view model posts a non-empty SKU, the book is stored as a Purchase.
 * The result is then replaced by OK with the product identifier, and the screen closes.
 */
package com.garlevex.spanishbible.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.manager.InAppBaseActivity;
import com.garlevex.spanishbible.model.PurchaseInfo;
import com.garlevex.spanishbible.persistence.model.Purchase;
import com.garlevex.spanishbible.persistence.viewmodel.PurchaseViewModel;
import com.garlevex.spanishbible.util.Utils;

/**
 * Detail and purchase screen of one e-book. It always returns an intent with "productIdentifier"
 * ("unsold" unless bought) and "position".
 */
public class BookPurchase extends InAppBaseActivity {

    private PurchaseInfo purchaseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_purchase);
        Utils.setupToolbar(this, R.string.details);
        // The intent must carry a bundle "product" holding a parcelable "purchase_info"; every
        // later line reads purchaseInfo.
        purchaseInfo = getIntent().getBundleExtra("product").getParcelable("purchase_info");
        // Must come after the assignment above, because result() reads the position from
        // purchaseInfo.
        setResult(Activity.RESULT_CANCELED, result("unsold"));

        ((TextView) findViewById(R.id.main_title)).setText(purchaseInfo.getBookTitle());
        ((TextView) findViewById(R.id.description)).setText(purchaseInfo.getDescription());
        Button buttonPurchase = findViewById(R.id.button_purchase);
        buttonPurchase.setText(purchaseInfo.getPrice());
        buttonPurchase.setOnClickListener(v -> startSaleProcess(purchaseInfo.getSku()));
        WebView webView = Utils.createWebView(this);
        webView.loadUrl(purchaseInfo.getUrl());
        ((ScrollView) findViewById(R.id.scrollView)).addView(webView);

        // productViewModel belongs to InAppBaseActivity, and each SKU it posts is handled by
        // googleServerResponsePurchase.
        productViewModel.getSkuMutableLiveData().observe(this, this::googleServerResponsePurchase);
    }

    private Intent result(String productIdentifier) {
        return new Intent().putExtra("productIdentifier", productIdentifier)
                .putExtra("position", purchaseInfo.getPosition());
    }

    /**
     * An empty SKU means nothing was bought: the screen stays, the result stays "unsold".
     */
    private void googleServerResponsePurchase(String sku) {
        if (sku.equalsIgnoreCase("")) {
            return;
        }
        Purchase purchase = new Purchase();
        purchase.setName(purchaseInfo.getBookTitle());
        purchase.setType(purchaseInfo.getType());
        purchase.setDescription(purchaseInfo.getDescription());
        purchase.setAsset_identifier(purchaseInfo.getAssetIdentifier());
        purchase.setProduct_Identifier(purchaseInfo.getProductIdentifier());
        purchase.setUuid(purchaseInfo.getUUID());
        new ViewModelProvider(this).get(PurchaseViewModel.class).storePurchaseDetail(purchase);
        // Set before finish() so that the caller receives OK with the bought product identifier
        // and the same position as before.
        setResult(Activity.RESULT_OK, result(purchaseInfo.getProductIdentifier()));
        finish();
    }
}
