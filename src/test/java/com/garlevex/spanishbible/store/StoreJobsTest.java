/*
 * End-to-end store flows: previews, failed downloads, purchases of e-books, the audio book and ad
 * removal, and My Books. setUp binds a new billing service and loads the catalogue before each
 * test; openStore waits until the list has rows. buyRuth stores the request and the BookPurchase
 * controller in fields that back and runPurchaseScreen reuse, so buyRuth must come first in a
 * test. markBought before tapping Buy decides whether the purchase screen completes or cancels.
 */
package com.garlevex.spanishbible.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.InAppBillingService;
import com.folioreader.FolioReader;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.AudioBookPurchase;
import com.garlevex.spanishbible.activity.BookPurchase;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.fragment.LoadingFragment;
import com.garlevex.spanishbible.manager.InAppBaseActivity;
import com.garlevex.spanishbible.manager.Store;
import com.garlevex.spanishbible.manager.UserBook;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.util.Utils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

public class StoreJobsTest extends BillingHost {
    /**
     * New for each test; tests mark SKUs bought midway to switch a flow from cancelled to
     * completed.
     */
    private InAppBillingService billing;

    @Before
    public void setUp() throws Exception {
        billing = connect();
        loadCatalogue();
    }

    private Store openStore() throws InterruptedException {
        Store store = Robolectric.buildActivity(Store.class).setup().get();
        // Both the list and at least one row must exist before a test taps a row.
        waitFor(() -> store.findViewById(R.id.recycler_view_id) != null
                && ((RecyclerView) store.findViewById(R.id.recycler_view_id)).getAdapter().getItemCount() > 0);
        return store;
    }

    private static String name(Store store, String sku) {
        return store.tmkProductViewModel.getProductById(sku).getName();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view_id);
    }

    /**
     * The store's for-result request from buyRuth; back sends the result with this same intent.
     */
    private ShadowActivity.IntentForResult started;
    private ActivityController<BookPurchase> bookPurchase;

    /** Taps Buy on Ruth's card and opens the purchase screen it asks for, its prices loaded. */
    private BookPurchase buyRuth(Store store) throws InterruptedException {
        // Buy on Ruth's row starts BookPurchase for a result, which is then built from that
        // intent.
        row(list(store), name(store, "book_ruth")).findViewById(R.id.button_purchase).performClick();
        started = shadowOf(store).getNextStartedActivityForResult();
        bookPurchase = Robolectric.buildActivity(BookPurchase.class, started.intent).setup();
        BookPurchase purchase = bookPurchase.get();
        // The buy button shows the price, so the test waits for the billing products first.
        waitFor(() -> !purchase.productViewModel.getGoogleProducts().isEmpty());
        return purchase;
    }

    /** Hands the purchase screen's result to the store; returns the visibility of Ruth's Buy button then. */
    private int back(Store store, BookPurchase purchase) {
        shadowOf(store).receiveResult(started.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        // Idling lets the store refresh its list after the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // VISIBLE means Ruth is still for sale; INVISIBLE means owned.
        return row(list(store), name(store, "book_ruth")).findViewById(R.id.button_purchase).getVisibility();
    }

    @Test
    public void storeListsTheCatalogueWithTheStandInsPricesAndSearchFiltersIt() throws Exception {
        Store store = openStore();
        assertEquals(3, list(store).getAdapter().getItemCount());
        assertEquals("US$ 1,99", ((InAppBaseActivity) store).productViewModel.getGoogleProducts().getValue().get("book_ruth").getPrice());
        assertEquals(store.getString(R.string.audio_book), ((TextView) row(list(store), name(store, "audio_book_iap")).findViewById(R.id.sub_title)).getText().toString());

        SearchView search = (SearchView) ((Toolbar) store.findViewById(R.id.appbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Searching Ruth's name narrows the list to 1; a blank query restores all 3.
        search.setQuery(name(store, "book_ruth"), false);
        assertEquals(1, list(store).getAdapter().getItemCount());
        search.setQuery(" ", false);
        assertEquals(3, list(store).getAdapter().getItemCount());
    }

    @Test
    public void anUnownedEBookDownloadsUnzipsAndOpensAsA20SecondPreview() throws Exception {
        Store store = openStore();
        // Preview of an unowned book downloads it to the external files folder as
        // assetIdentifier/UUID.epub.
        row(list(store), name(store, "book_david")).findViewById(R.id.button_preview).performClick();
        TMKProduct david = store.tmkProductViewModel.getProductById("book_david");
        File book = new File(store.getExternalFilesDir(null), david.getAssetIdentifier() + "/" + david.getUUID() + ".epub");
        waitFor(() -> FolioReader.get().getOpenBook() != null);

        assertEquals(book.getPath(), FolioReader.get().getOpenBook());
        assertTrue(book.length() > 0);
        assertEquals(store.getString(R.string.preview_book_time_text), ShadowToast.getTextOfLatestToast());
        // A toast announces the preview limit; 21 seconds later the book is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertNull(FolioReader.get().getOpenBook());
    }

    @Test
    public void aFailedBookDownloadSaysSoAndGivesTheStoreBack() throws Exception {
        Store store = openStore();
        store.tmkProductViewModel.getProductById("book_david").setAssetIdentifier("gone"); // the server has no such file
        row(list(store), name(store, "book_david")).findViewById(R.id.button_preview).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(store.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // All loading fragments are hidden and the up arrow is back, so the user can leave the
        // store.
        assertTrue(store.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LoadingFragment).allMatch(f -> f.isHidden()));
        assertTrue((store.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void bookPurchaseShowsTheProductAndReturnsUnsoldWhenTheUserCancels() throws Exception {
        Store store = openStore();
        BookPurchase purchase = buyRuth(store);
        assertEquals(name(store, "book_ruth"), ((TextView) purchase.findViewById(R.id.main_title)).getText().toString());
        Button buy = purchase.findViewById(R.id.button_purchase);
        assertEquals("US$ 1,99", buy.getText().toString());

        buy.performClick();
        runPurchaseScreen(bookPurchase);
        // The empty SKU value marks a finished flow with nothing bought, since Ruth was never
        // marked bought.
        waitFor(() -> "".equals(purchase.productViewModel.getSkuMutableLiveData().getValue()));
        assertFalse(purchase.isFinishing());
        // Backing out returns RESULT_CANCELED with "unsold", and Ruth's Buy button stays visible.
        purchase.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        assertEquals("unsold", shadowOf(purchase).getResultIntent().getStringExtra("productIdentifier"));
        assertEquals(View.VISIBLE, back(store, purchase));
    }

    @Test
    public void audioBookPurchaseShowsItsPricePlaysTheSampleStaysUnpaidWhenCancelledAndEndsInItsDialogOnceBought() throws Exception {
        // The system's media player knows a remote file when its server answers for it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> served(ReflectionHelpers.getField(source, "dataSource")) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        Store store = openStore();
        row(list(store), name(store, "audio_book_iap")).findViewById(R.id.button_preview).performClick();
        Intent started = shadowOf(store).getNextStartedActivity();
        assertEquals(AudioBookPurchase.class.getName(), started.getComponent().getClassName());
        ActivityController<AudioBookPurchase> screen = Robolectric.buildActivity(AudioBookPurchase.class, started).setup();
        AudioBookPurchase purchase = screen.get();
        Button buy = purchase.findViewById(R.id.button_purchase);
        assertEquals("US$ 9,99", buy.getText().toString());
        Button sample = purchase.findViewById(R.id.button_purchase_test);
        // The sample button shows only once the player is ready; tapping it switches its label to
        // stop.
        waitFor(() -> sample.getVisibility() == View.VISIBLE);
        sample.performClick();
        assertEquals(purchase.getString(R.string.sample_stop), sample.getText().toString());

        waitFor(() -> !purchase.productViewModel.getGoogleProducts().isEmpty());
        buy.performClick();
        runPurchaseScreen(screen);
        // The first purchase, not marked bought, ends with no audio product and no dialog.
        waitFor(() -> "".equals(purchase.productViewModel.getSkuMutableLiveData().getValue()));
        assertFalse(Utils.hasAudioBookProduct(purchase));
        assertNull(purchase.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment"));

        // Once marked bought, the same purchase flow stores the audio product and shows
        // NoticeDialogFragment.
        billing.markBought("audio_book_iap");
        buy.performClick();
        runPurchaseScreen(screen);
        // Idling lets the dialog's transaction commit before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Utils.hasAudioBookProduct(purchase));
        assertNotNull(purchase.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment"));
    }

    @Test
    public void removeAdsFromTheReadersDrawerStaysOfferedWhenCancelledAndHidesOnceBought() throws Exception {
        ActivityController<EndLessTabHome> screen = Robolectric.buildActivity(EndLessTabHome.class, launch()).setup();
        EndLessTabHome reader = screen.get();
        // The remove-ads purchase needs the billing products loaded first.
        waitFor(() -> !reader.productViewModel.getGoogleProducts().isEmpty());
        NavigationView drawer = reader.findViewById(R.id.navigationView);
        // The drawer item starts the purchase for a result on the reader; runPurchaseScreen sends
        // it back.
        drawer.getMenu().performIdentifierAction(R.id.remove_ad, 0);
        runPurchaseScreen(screen);
        assertTrue(drawer.getMenu().findItem(R.id.remove_ad).isVisible());
        // While remove_ads is unowned the item stays and ads still run.
        assertTrue(Utils.willAdsProcessBeExecuted(reader));

        billing.markBought("remove_ads");
        drawer.getMenu().performIdentifierAction(R.id.remove_ad, 0);
        runPurchaseScreen(screen);
        assertFalse(drawer.getMenu().findItem(R.id.remove_ad).isVisible());
        assertFalse(Utils.willAdsProcessBeExecuted(reader));
    }

    @Test
    public void aBoughtEBookIsStoredAndListedInMyBooks() throws Exception {
        Store store = openStore();
        BookPurchase purchase = buyRuth(store);
        // Marked before tapping Buy, so the purchase screen completes.
        billing.markBought("book_ruth");
        ((Button) purchase.findViewById(R.id.button_purchase)).performClick();
        runPurchaseScreen(bookPurchase);
        // The purchase screen finishes itself with RESULT_OK and Ruth's identifier, which hides
        // the store's Buy button.
        waitFor(purchase::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        assertEquals("book_ruth", shadowOf(purchase).getResultIntent().getStringExtra("productIdentifier"));
        assertEquals(View.INVISIBLE, back(store, purchase));

        ((NavigationView) store.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.my_books, 0);
        Intent myBooks = shadowOf(store).getNextStartedActivity();
        UserBook userBook = Robolectric.buildActivity(UserBook.class, myBooks).setup().get();
        waitFor(() -> list(userBook) != null && list(userBook).getAdapter() != null && list(userBook).getAdapter().getItemCount() == 1);
        assertEquals(store.getString(R.string.read), ((Button) row(list(userBook), name(store, "book_ruth")).findViewById(R.id.button_preview)).getText().toString());
    }
}
