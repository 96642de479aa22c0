/*
 * STAND-IN for Google Play's purchase screen, which Play's buy intent opens outside the app. The user's
 * choice is the one InAppBillingService put in the intent: cancelled, unless a test's own markBought made
 * the SKU bought; then OK with the signed purchase data. It answers at once and closes.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean bought = getIntent().getIntExtra("RESPONSE_CODE", 1) == 0;
        setResult(bought ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(getIntent()));
        finish();
    }
}
