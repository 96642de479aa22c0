/*
 * Tests that ownership reported by the billing service gates the store and the app's purchase
 * checks. connect from BillingHost binds a new InAppBillingService, and markBought makes a SKU
 * owned. loadCatalogue puts the three products into Room, and Store then lists them from its view
 * model. owns runs IabHelper's setup and inventory query and reports whether a SKU's purchase is
 * accepted.
 */
package com.garlevex.spanishbible.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.InAppBillingService;
import com.folioreader.FolioReader;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.manager.InAppBaseActivity;
import com.garlevex.spanishbible.manager.Store;
import com.garlevex.spanishbible.purcheseUtil.IabHelper;
import com.garlevex.spanishbible.purcheseUtil.Inventory;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class BillingGateTest extends BillingHost {

    @Test
    public void ownedProductsOpenInFullAndUnlockTheAudioLibrary() throws Exception {
        // SKUs are marked bought before the store opens, so its first inventory query already
        // reports them.
        InAppBillingService billing = connect();
        billing.markBought("book_david");
        billing.markBought("audio_book_iap");
        loadCatalogue();
        Store store = Robolectric.buildActivity(Store.class).setup().get();
        waitFor(() -> store.findViewById(R.id.recycler_view_id) != null);
        RecyclerView list = store.findViewById(R.id.recycler_view_id);
        // Rows are found by product name, taken from the view model.
        String david = store.tmkProductViewModel.getProductById("book_david").getName();

        Button read = row(list, david).findViewById(R.id.button_preview);
        // An owned e-book's preview button reads "read".
        assertEquals(store.getString(R.string.read), read.getText().toString());
        Menu drawer = ((NavigationView) store.findViewById(R.id.navigationView)).getMenu();
        // With these purchases the drawer shows the audio library and hides the remove-ads item.
        assertTrue(drawer.findItem(R.id.audioLibro).isVisible());
        assertFalse(drawer.findItem(R.id.remove_ad).isVisible());

        // The owned audio product's button opens the reader at Genesis 1.
        row(list, store.tmkProductViewModel.getProductById("audio_book_iap").getName()).findViewById(R.id.button_preview).performClick();
        Intent reader = shadowOf(store).getNextStartedActivity();
        assertEquals(EndLessTabHome.class.getName(), reader.getComponent().getClassName());
        assertEquals(store.getString(R.string.genesis_chapter_one), reader.getStringExtra(store.getString(R.string.chapter_id)));

        read.performClick();
        waitFor(() -> FolioReader.get().getOpenBook() != null);
        // Idling 21 seconds, past the 20-second preview in StoreJobsTest, leaves an owned book
        // still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(FolioReader.get().getOpenBook().endsWith(".epub"));
    }

    @Test
    public void purchasesOnlyCountWhenSignedForTheAppsKey() throws Exception {
        connect().markBought("remove_ads");
        // The same owned purchase counts with the app's public key but not with another key, while
        // SKU details load either way.
        assertTrue(owns(new IabHelper(ctx, ctx.getString(R.string.public_key))));
        assertFalse(owns(new IabHelper(ctx, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA")));
    }

    /**
     * The inventory is set by the query callback, which runs after setup; waitFor polls until it
     * arrives.
     */
    private boolean owns(IabHelper helper) throws Exception {
        AtomicReference<Inventory> inventory = new AtomicReference<>();
        helper.startSetup(setup -> {
            try {
                helper.queryInventoryAsync(true, Collections.singletonList("remove_ads"), null, (result, inv) -> inventory.set(inv));
            } catch (IabHelper.IabAsyncInProgressException e) {
                // The setup listener cannot throw this checked exception, so it fails the test as
                // an AssertionError.
                throw new AssertionError(e);
            }
        });
        waitFor(() -> inventory.get() != null);
        assertEquals("US$ 1,99", inventory.get().getSkuDetails("remove_ads").getPrice());
        return inventory.get().hasPurchase("remove_ads");
    }

    @Test
    public void withoutTheBillingServiceTheStoreKeepsLoadingAndNothingIsOwned() throws Exception {
        // connect is never called, so no billing service is bound; only the Room catalogue is
        // loaded.
        loadCatalogue();
        Store store = Robolectric.buildActivity(Store.class).setup().get();
        waitFor(() -> !store.tmkProductViewModel.isEmpty());
        // Even 2 seconds after the products load, the list never appears and no billing products
        // are known.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(store.findViewById(R.id.recycler_view_id));
        assertTrue(((InAppBaseActivity) store).productViewModel.getGoogleProducts().isEmpty());
    }
}
