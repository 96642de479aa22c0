/*
 * Hosts ProductOwnerListFragment and reacts when the user picks an owned product. An audio product
 * always opens EndLessTabHome at the chapter id held in the genesis_chapter_one string. Any other
 * product is opened from internal storage when already saved, otherwise downloaded through
 * VolleyInputStreamBookRequest, whose completion lands in downloadBookFinished, which passes the
 * stored path to ReaderCall. The navigation drawer is built once in onCreate, reshaped on every
 * resume, and opened by the toolbar home button.
 */
package com.garlevex.spanishbible.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.fragment.ProductOwnerListFragment;
import com.garlevex.spanishbible.navigationDrawer.NavigationDrawer;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.util.ReaderCall;
import com.garlevex.spanishbible.util.Utils;
import com.garlevex.spanishbible.volley.VolleyInputStreamBookRequest;

/**
 * My books: the products stored in the purchase table; an e-book opens in full, the audio book in
 * the reader.
 */
public class UserBook extends InAppBaseActivity implements ProductOwnerListFragment.OnFragmentInteractionListener, VolleyInputStreamBookRequest.VolleyInputStreamBookRequestInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        navigationDrawer = new NavigationDrawer(this);
        navigationDrawer.fillDrawer();
        Utils.setupToolbarNavigation(this, R.string.store_user_book_title);
        // Only on first creation; after recreation the fragment manager restores the list
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ProductOwnerListFragment()).commit();
        }
    }

    @Override
    public void onResume() {
        // Reapplied on every resume, so the drawer always shows this screen's entries whatever
        // another screen changed.
        navigationDrawer.removeNewsLetter();
        navigationDrawer.removeAdsItem();
        navigationDrawer.showDownloadBooks();
        super.onResume();
    }

    @Override
    public void digitalProductSelectedShow(TMKProduct product) {
        if (product.getType().equalsIgnoreCase("audio")) {
            Intent intent = new Intent(this, EndLessTabHome.class);
            intent.putExtra(getString(R.string.chapter_id), getString(R.string.genesis_chapter_one));
            startActivity(intent);
        } else if (VolleyInputStreamBookRequest.existBookInInternalStorage(product.getAssetIdentifier(), product.getUUID() + "." + product.getType(), this)) {
            downloadBookFinished(true, product);
        } else if (Utils.isNetworkAvailable(this)) {
            // This activity is passed as the listener, so the request reports back through
            // downloadBookFinished.
            new VolleyInputStreamBookRequest(this, getApplicationContext(), product).startDownloadBook();
        } else {
            Utils.showMessage(this, getText(R.string.no_internet));
        }
    }

    /**
     * Owned rows have no buy button.
     */
    @Override
    public void digitalProductSelectedBuy(TMKProduct product, int position) {
    }

    @Override
    public void downloadBookFinished(boolean success, TMKProduct product) {
        // A failed download does nothing here; no message is shown.
        if (success) {
            // The path is rebuilt from the product, so it must match the location the download and
            // the storage check use.
            ReaderCall.callReader(this, VolleyInputStreamBookRequest.pathForInternalPath(product, this), true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigationDrawer.openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static entry point so callers need not build the intent themselves.
     */
    public static void callMe(Activity activity) {
        activity.startActivity(new Intent(activity, UserBook.class));
    }
}
