/*
 * Base for tests that touch billing. connect binds IabHelper's bind intent to a new
 * InAppBillingService. runPurchaseScreen plays Android's for-result round trip through the
 * service's PurchaseScreen. openStorage runs before each test and resets FolioReader.
 * loadCatalogue and row help store tests fill Room with products and find list rows by title.
 */
package com.garlevex.spanishbible.store;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseScreen;
import com.folioreader.FolioReader;
import com.garlevex.spanishbible.AppHost;
import com.garlevex.spanishbible.persistence.repository.TMkProductRepository;
import com.garlevex.spanishbible.purcheseUtil.IabHelper;
import com.garlevex.spanishbible.workmanagertask.WorkManagerTMKProduc;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for billing: binds IabHelper's service intent to a fresh billing stand-in.
 * Tests of any area: {@code InAppBillingService billing = BillingHost.connect();} then
 * {@code billing.markBought("remove_ads")} to make that SKU owned (its purchase screen then completes;
 * runPurchaseScreen plays it). Store tests extend it.
 */
public abstract class BillingHost extends AppHost {

    public static InAppBillingService connect() {
        InAppBillingService service = new InAppBillingService(RuntimeEnvironment.getApplication());
        // Any bindService for this action and package now gets this instance; each call makes a
        // new one, so earlier markBought calls do not carry over.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.BILLING_PACKAGE),
                new ComponentName(IabHelper.BILLING_PACKAGE, InAppBillingService.class.getName()), service);
        return service;
    }

    /**
     * Android's part after a screen started the billing service's purchase screen for a result: the screen
     * goes to the back, the purchase screen runs, the screen comes back and gets its result, then resumes.
     */
    public static void runPurchaseScreen(ActivityController<? extends Activity> screen) {
        // Takes the screen's latest for-result start; call it right after the action that started
        // the purchase, since it fails when nothing was started.
        ShadowActivity.IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The screen leaves the foreground before the purchase screen runs, as on a device.
        screen.pause().stop();
        // Built from the very intent the screen sent; its result is read right after setup, so it
        // must have set one by then.
        PurchaseScreen purchase = Robolectric.buildActivity(PurchaseScreen.class, started.intent).setup().get();
        screen.restart();
        // Delivers the purchase screen's code and intent to the screen, as onActivityResult.
        shadowOf(screen.get()).receiveResult(started.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        screen.resume();
    }

    /** No e-book left open by another test; storage granted, as the store asks for it. */
    @Before
    public void openStorage() {
        // FolioReader is a process-wide singleton; closing it makes getOpenBook start from null.
        FolioReader.get().close();
        shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app's catalogue, stored by its own worker. */
    void loadCatalogue() throws InterruptedException {
        // Runs the catalogue worker alone rather than the full launch path.
        WorkManager.getInstance(ctx).enqueue(new OneTimeWorkRequest.Builder(WorkManagerTMKProduc.class).build());
        TMkProductRepository repository = new TMkProductRepository(ctx);
        // Three products: the audio book and two e-books.
        waitFor(() -> background(repository::countTmkProducts) >= 3);
    }

    /** Lays the list out and returns the row whose title is the given text. */
    static View row(RecyclerView list, String title) {
        // Measuring and laying out at 480 by 3000 pixels makes the RecyclerView create rows
        // without a window; only rows that fit within that height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The title must equal the row's main_title exactly.
            if (title.equals(((android.widget.TextView) row.findViewById(com.garlevex.spanishbible.R.id.main_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }
}
