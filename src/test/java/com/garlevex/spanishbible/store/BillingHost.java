package com.garlevex.spanishbible.store;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.vending.billing.InAppBillingService;
import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.repository.TMkProductRepository;
import com.garlevex.spanishbible.purcheseUtil.IabHelper;
import com.garlevex.spanishbible.workmanagertask.WorkManagerTMKProduc;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The host's part for billing: binds IabHelper's service intent to a fresh billing stand-in.
 * Tests of any area: {@code InAppBillingService billing = BillingHost.connect();} then
 * {@code billing.markBought("remove_ads")} to make that SKU owned.
 */
public final class BillingHost {

    public static InAppBillingService connect() {
        InAppBillingService service = new InAppBillingService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.BILLING_PACKAGE),
                new ComponentName(IabHelper.BILLING_PACKAGE, InAppBillingService.class.getName()), service);
        return service;
    }

    /** Runs the main looper (10 ms a step) until the condition holds; background work lands there. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** A fresh database filled with the app's catalogue by its own worker. */
    static void loadCatalogue() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(ctx, new Configuration.Builder().setDefaultProcessName(ctx.getPackageName()).build());
        WorkManager.getInstance(ctx).enqueue(new OneTimeWorkRequest.Builder(WorkManagerTMKProduc.class).build());
        TMkProductRepository repository = new TMkProductRepository(ctx);
        ExecutorService reader = Executors.newSingleThreadExecutor();
        idleUntil(() -> {
            try {
                return reader.submit(repository::countTmkProducts).get() >= 3;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Lays the list out and returns the row whose title is the given text. */
    static View row(RecyclerView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((android.widget.TextView) row.findViewById(com.garlevex.spanishbible.R.id.main_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    private BillingHost() {
    }
}
