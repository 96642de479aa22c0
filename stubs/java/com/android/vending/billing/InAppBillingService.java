/*
 * STAND-IN for Google Play's in-app billing service (package com.android.vending), which is outside
 * the app. It knows the SKUs and prices of stubs/billing/catalogue.tsv, owns nothing and its buy intent
 * opens a purchase screen (PurchaseScreen) that cancels, unless a test's own call markBought(sku) says
 * the user bought that SKU.
 * Its purchase data is signed with stubs/billing/private_key.b64 (the app holds the public key).
 * A host registers it for IabHelper's bind intent (see the README's stand-in table).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.garlevex.spanishbible.purcheseUtil.IInAppBillingService;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class InAppBillingService extends Binder implements IInAppBillingService {
    public static final String DIR = "stubs/billing/";
    private static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;
    private final Map<String, String[]> catalogue = new LinkedHashMap<>();
    private final Set<String> bought = new LinkedHashSet<>();
    private final Context context;

    public InAppBillingService(Context context) {
        this.context = context;
        attachInterface(this, DESCRIPTOR);
        try {
            for (String line : Files.readAllLines(Paths.get(DIR + "catalogue.tsv"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f.length == 3 && !line.startsWith("#")) catalogue.put(f[0], f);
            }
        } catch (Exception e) {
            throw new IllegalStateException("catalogue " + DIR + "catalogue.tsv", e);
        }
    }

    /** Test call: the user has bought this SKU (it is owned, and its purchase screen completes). */
    public synchronized void markBought(String sku) {
        bought.add(sku);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public Bundle getSkuDetails(String packageName, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            String[] f = catalogue.get(sku);
            // Each entry holds only productId, type, price and title; Play's SKU details also
            // carry fields such as description and price_currency_code.
            if (f != null) details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\",\"price\":"
                    + JSONObject.quote(f[1]) + ",\"title\":" + JSONObject.quote(f[2]) + "}");
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(String packageName) {
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String sku : bought) {
            data.add(purchaseData(packageName, sku, ""));
            signatures.add(sign(data.get(data.size() - 1)));
        }
        Bundle answer = answer(OK);
        // Only the data and signature lists are filled; Play's getPurchases also returns
        // INAPP_PURCHASE_ITEM_LIST with the owned SKUs, which this stub leaves out.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(String packageName, String sku, String developerPayload) {
        Intent screen = new Intent(context, PurchaseScreen.class).putExtra("RESPONSE_CODE", USER_CANCELED);
        if (bought.contains(sku)) {
            String data = purchaseData(packageName, sku, developerPayload);
            screen.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data));
        }
        Bundle answer = answer(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized int consumePurchase(String packageName, String purchaseToken) {
        // Tokens here are "token-" plus the SKU, so the prefix is stripped to find the SKU; Play's
        // purchase tokens are opaque strings.
        return bought.remove(purchaseToken.replaceFirst("^token-", "")) ? OK : ITEM_NOT_OWNED;
    }

    private static Bundle answer(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String purchaseData(String packageName, String sku, String payload) {
        return "{\"packageName\":" + JSONObject.quote(packageName) + ",\"productId\":" + JSONObject.quote(sku)
                + ",\"purchaseState\":0,\"developerPayload\":" + JSONObject.quote(payload)
                + ",\"purchaseToken\":\"token-" + sku + "\"}";
    }

    private static String sign(String data) {
        try {
            byte[] key = Base64.getDecoder().decode(new String(Files.readAllBytes(Paths.get(DIR + "private_key.b64"))).trim());
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(privateKey);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
