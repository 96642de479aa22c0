/*
 * Store screen that lists digital products and lets the user buy, download or open them. Two
 * observers, one on the Google Play SKU map and one on the product list, both lead to
 * processFragmentList; it builds the list only once both are non-empty, then hides the loading
 * fragment and shows search. Choosing to buy goes through BookPurchase, and its result swaps the
 * bought item for an owned copy. Choosing to show opens the reader from internal storage, or
 * downloads the book first and waits for downloadBookFinished. Audio products branch off to the
 * player or to an audio book purchase screen.
 */
package com.garlevex.spanishbible.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.crashlytics.android.Crashlytics;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.activity.AudioBookPurchase;
import com.garlevex.spanishbible.activity.BookPurchase;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.fragment.LoadingFragment;
import com.garlevex.spanishbible.fragment.ProductListFragment;
import com.garlevex.spanishbible.model.DigitalProductOwnerList;
import com.garlevex.spanishbible.model.PurchaseInfo;
import com.garlevex.spanishbible.navigationDrawer.NavigationDrawer;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.persistence.viewmodel.ProductViewModel;
import com.garlevex.spanishbible.purcheseUtil.SkuDetails;
import com.garlevex.spanishbible.smallComponent.SnackbarComponent;
import com.garlevex.spanishbible.util.ReaderCall;
import com.garlevex.spanishbible.util.Utils;
import com.garlevex.spanishbible.volley.VolleyInputStreamBookRequest;
import com.dorrerex.analytics.BlueConicTracker;
import com.dorrerex.analytics.FacebookAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Display the store view
 */

public class Store extends InAppBaseActivity implements SearchView.OnQueryTextListener, VolleyInputStreamBookRequest.VolleyInputStreamBookRequestInterface, ProductListFragment.OnFragmentInteractionListener, SnackbarComponent.SnackbarFragmentInterface {

    /**
     * Request code passed to startActivityForResult for BookPurchase and matched in
     * onActivityResult.
     */
    public static final int purchaseProcessWasSuccess = 1;
    /**
     * List fragment that display prove list
     */
    private ProductListFragment productListFragment = new ProductListFragment();
    /**
     * Search view item that filter the content
     */
    private MenuItem searchViewItem;
    /**
     * item for print sanckbar
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * load list component
     */
    private LoadingFragment loadingFragment;
    /**
     * false once the back key has been pressed
     */
    private boolean onKeyBack = true;
    /**
     * Tracking blueconic
     */
    private BlueConicTracker blueConicTracker;
    /**
     * Tracking Facebook
     */
    private FacebookAnalytics facebookAnalytics;
    /**
     * own digital product
     */
    private ProductViewModel productViewModel;
    /**
     * Product found in onActivityResult; the delayed addProduct call reads it half a second after
     * the delete, so it must keep its value between the two posted runnables.
     */
    private TMKProduct product = null;

    /**
     * Implement this method for made gui
     *
     * @param savedInstanceState the state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_store);

        // The view model must exist before observeGooglePlayProduct, which registers observers on
        // it.
        productViewModel = new ViewModelProvider(this).get(ProductViewModel.class);

        // LiveData delivers only once this activity is started, so loadingFragment is set by then.
        observeGooglePlayProduct();


        addLoadingListComponent();
        renderUIProcess();
    }

    private void renderUIProcess() {
        tracking();
        navigationDrawer = new NavigationDrawer(Store.this);
        navigationDrawer.fillDrawer();

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        Utils.setupToolbarNavigation(Store.this, R.string.my_store);
        Utils.showNavigationIcon(Store.this, false, 10);

    }

    private void tracking() {
        facebookAnalytics = FacebookAnalytics.getInstance(this);
        facebookAnalytics.logEvent("/Store");

        blueConicTracker = BlueConicTracker.getInstance(this);
        if (blueConicTracker != null) {
            blueConicTracker.logPageView(getString(R.string.blueconic_store));
        }
    }

    /**
     * Both observers route to googlePlayProductResult, so the list is built whichever source
     * arrives last; a product-list change re-reads the current SKU map rather than waiting for a
     * new one.
     */
    private void observeGooglePlayProduct() {

        Observer<Map<String, SkuDetails>> observer = map -> googlePlayProductResult(map);
        productViewModel.getGoogleProducts().getList().observe(this, observer);
        tmkProductViewModel.getList().observe(this, list -> googlePlayProductResult(productViewModel.getGoogleProducts().getValue()));
    }

    private void googlePlayProductResult(Map<String, SkuDetails> map) {
        // A null or empty SKU map, or an empty product list, leaves the loading fragment in place
        // until the other source delivers.
        if (map != null && !map.isEmpty()) {
            if (!tmkProductViewModel.isEmpty()) {
                processFragmentList();
            }
        }
    }

    private void addLoadingListComponent() {
        loadingFragment = new LoadingFragment();
        // Skipped once back has been pressed, so no fragment transaction is started on an activity
        // that is going away.
        if (onKeyBack) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, loadingFragment).commit();
        }
    }

    private void showSnackbarComponent() {
        SnackbarComponent snackbarComponent = new SnackbarComponent(this);

        snackbarComponent.addSnackbar(coordinatorLayout, this);
    }

    /**
     * @param digitalProductOwnerList the list of products
     * @return the bundle
     */
    private Bundle addExtras(DigitalProductOwnerList digitalProductOwnerList) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("digitalProductOwnerList", digitalProductOwnerList);
        return bundle;
    }

    /**
     * The status value is ignored; every server response just retries the list build.
     */
    public void googleServerResponseSetup(int status) {
        processFragmentList();
    }

    private boolean validateGooglePlayList() {
        boolean flag = true;

        // False when Google Play returned no SKUs, so processFragmentList keeps waiting.
        if (productViewModel.getGoogleProducts().getValue().size() == 0) {
            flag = false;
        }

        return flag;
    }

    /**
     * put values into fragment list and sort list
     */
    private void processFragmentList() {

        // Runs again on each observer callback that passes; the owner marks, the filtering and the
        // sort act on the current product list each time.
        if (!tmkProductViewModel.isEmpty() && validateGooglePlayList()) {
            showSearchViewItem(true);
            getSupportFragmentManager().beginTransaction().hide(loadingFragment).commit();
            // Owner flags are set before validateList drops unknown products, so the marking sees
            // the full list.
            markProductOwner();
            loadDataFragment(validateList(tmkProductViewModel.getValue()));

            try {
                // Sorts the list held by the product LiveData in place once the fragment has been
                // added; failures are printed and the store stays usable.
                Collections.sort(tmkProductViewModel.getList().getValue());
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached even when the list was not built, so the navigation icon comes back either way.
        Utils.showNavigationIcon(Store.this, true, 1000);
    }

    /**
     * Mark as owned the products already purchased on Google Play
     */
    private void markProductOwner() {
        SkuDetails skuDetails;

        Iterator<TMKProduct> iterator = tmkProductViewModel.getValue().iterator();

        while (iterator.hasNext()) {
            TMKProduct tmkProduct = iterator.next();
            // SKUs are keyed by the fixed identifier, not the raw product identifier; a product
            // with no SKU or no purchase keeps its current owner flag, since this only ever sets
            // it to true.
            skuDetails = productViewModel.getGoogleProducts().getValue().get(tmkProduct.getProductIdentifierFixed());

            if (skuDetails != null && skuDetails.isHasPurchase()) {
                tmkProduct.setOwner(true);
            }
        }
    }

    /**
     * Remove the products that Google Play does not know
     *
     * @param digitalProducts the products
     * @return the validate list
     */
    private List<TMKProduct> validateList(List<TMKProduct> digitalProducts) {
        TMKProduct digitalProduct;

        Iterator<TMKProduct> iterator = digitalProducts.iterator();
        try {
            while (iterator.hasNext()) {
                digitalProduct = iterator.next();
                // Removes in place through the iterator, so the caller's list shrinks too:
                // products A, B and C against a map holding A and C leave A and C.
                if (!productViewModel.getGoogleProducts().getValue().containsKey(digitalProduct.getProductIdentifierFixed())) {
                    iterator.remove();
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digitalProducts;
    }


    /**
     * Add the product list fragment
     *
     * @param digitalProducts the products to show
     */
    private void loadDataFragment(List<TMKProduct> digitalProducts) {
        if (findViewById(R.id.container) != null) {
            // Once back has been pressed no list fragment is added, matching the guard used for
            // the loading fragment.
            if (onKeyBack) {
                DigitalProductOwnerList digitalProductOwnerList = new DigitalProductOwnerList(digitalProducts);

                productListFragment.setArguments(addExtras(digitalProductOwnerList));

                getSupportFragmentManager().beginTransaction().add(R.id.container, productListFragment).commit();
            }
        }
    }

    @Override
    public void onResume() {

        // Drawer items are adjusted before super.onResume, each time the screen returns to the
        // front.
        navigationDrawer.removeNewsLetter();
        navigationDrawer.removeAdsItem();
        navigationDrawer.showDownloadBooks();
        super.onResume();
    }


    /**
     * Implement this method for finish the activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * @param product
     * @param position the position of view in list
     */
    @Override
    public void digitalProductSelectedBuy(TMKProduct product, int position) {

        // Without a network only a toast is shown and no purchase screen opens.
        if (Utils.isNetworkAvailable(this)) {
            addProductSale(product, position);
        } else {
            Toast.makeText(this, getResources().getText(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void addProductSale(TMKProduct product, int position) {
        SkuDetails skuDetails = productViewModel.getGoogleProducts().getValue().get(product.getProductIdentifierFixed());

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        // Bundles the SKU, the product and its list position, so the purchase screen can return
        // the position for the swap in onActivityResult.
        purchaseInfo.setAllData(skuDetails, product, position);

        Bundle bundle = new Bundle();
        bundle.putParcelable("purchase_info", purchaseInfo);

        Intent intent = new Intent(Store.this, BookPurchase.class);
        intent.putExtra("product", bundle);
        startActivityForResult(intent, purchaseProcessWasSuccess);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        String productIdentifier;
        switch (requestCode) {
            case purchaseProcessWasSuccess:
                productIdentifier = intent.getStringExtra("productIdentifier");
                // The purchase screen returns "unsold" when nothing was bought; the list is then
                // left unchanged.
                if (productIdentifier.equalsIgnoreCase("unsold")) {

                } else {
                    // Position defaults to -1 when the extra is missing; it is passed as is to the
                    // fragment's delete and add.
                    int position = intent.getIntExtra("position", -1);

                    // Matches on the raw identifier, ignoring case, and keeps the first match in
                    // the product field.
                    for (TMKProduct product : tmkProductViewModel.getValue()) {
                        if (product.getProductIdentifier().equalsIgnoreCase(productIdentifier)) {
                            this.product = product;
                            break;
                        }
                    }

                    if (product != null) {
                        // The delete runs after 500 ms and the re-add after 1000 ms, so the owned
                        // copy is inserted only after the old row is gone.
                        new Handler().postDelayed(() -> productListFragment.delete(product, position), 500);
                        new Handler().postDelayed(() -> addProduct(position), 1000);
                    }

                }
                break;
        }
    }

    private void addProduct(int position) {
        // Mutates the same product object the list already held, then inserts it back at its old
        // position.
        product.setOwner(true);
        productListFragment.add(product, position);
    }

    /**
     * according with the display product
     *
     * @param product the selected product
     */
    @Override
    public void digitalProductSelectedShow(TMKProduct product) {

        // Audio products are handled entirely by validateAudioBook and never reach the storage
        // check.
        if (validateAudioBook(product)) {
            return;
        }
        // The local file name is built as UUID plus "." plus type, for example "abc.epub" for UUID
        // "abc" and type "epub".
        String identityNamePath = product.getUUID() + "." + product.getType();
        boolean existBookInInternalStorage = VolleyInputStreamBookRequest.existBookInInternalStorage(product.getAssetIdentifier(), identityNamePath, this);

        showProduct(product, existBookInInternalStorage);
    }

    private void purchaseProcess() {
        // Both identifiers come from the same string resource, so the product search and the SKU
        // lookup use one identifier.
        String audioBookIapId = getString(R.string.digital_product_audio_book_iap);
        String audioBookSkuId = getString(R.string.digital_product_audio_book_iap);
        TMKProduct tmkProduct = null;

        for (TMKProduct product : tmkProductViewModel.getValue()) {
            if (product.getProductIdentifier().equalsIgnoreCase(audioBookIapId)) {
                tmkProduct = product;
                break;
            }
        }

        // Any missing piece stops the flow without a message: no matching product, no SKU map, or
        // no SKU for this identifier.
        if (tmkProduct != null && audioBookSkuId != null && productViewModel.getGoogleProducts() != null && productViewModel.getGoogleProducts().getValue() != null) {
            SkuDetails skuDetails = productViewModel.getGoogleProducts().getValue().get(audioBookSkuId);

            if (skuDetails == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("position", -1);
            bundle.putParcelable("digitalProduct", skuDetails);
            bundle.putParcelable("parseProduct", tmkProduct);

            Intent intent = new Intent(Store.this, AudioBookPurchase.class);
            intent.putExtra("product", bundle);
            // Started without a result request, so onActivityResult does not update the list for
            // audio purchases.
            startActivity(intent);
        }
    }

    /**
     * Returns true for every product of type "audio", owned or not, telling the caller the
     * selection has been handled.
     */
    private boolean validateAudioBook(TMKProduct product) {
        boolean exist = false;

        if (product.getType().equalsIgnoreCase("audio")) {
            if (Utils.hasAudioBookProduct(this)) {
                // An owned audio book opens the player at the first Genesis chapter, passed under
                // the chapter id key.
                String chapterId = getString(R.string.genesis_chapter_one);

                Intent intent = new Intent(this, EndLessTabHome.class);

                intent.putExtra(getResources().getString(R.string.chapter_id), chapterId);
                startActivity(intent);
            } else {
                purchaseProcess();
            }

            exist = true;
        }

        return exist;
    }

    /**
     * True when the text is null or empty
     *
     * @param audioBook
     */
    private boolean validateCallActivity(String audioBook) {
        return audioBook == null || audioBook.equalsIgnoreCase("");
    }

    /**
     * Call activity according with the identity
     *
     * @param product product
     */
    private void showProduct(TMKProduct product, boolean existBookInInternalStorage) {

        if (existBookInInternalStorage) {
            // The stored copy opens directly, with no network check; the owner flag goes to the
            // reader as well.
            ReaderCall.callReader(this, VolleyInputStreamBookRequest.pathForInternalPath(product, this), product.isOwner());
        } else {
            if (Utils.isNetworkAvailable(this)) {
                // The loading fragment is shown here and hidden again in downloadBookFinished,
                // which the request calls back through this activity's interface.
                getSupportFragmentManager().beginTransaction().show(loadingFragment).commit();
                Utils.showNavigationIcon(Store.this, false, 100);
                queryEPUB(product);
            } else {
                Toast.makeText(this, getResources().getText(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * get a epub publication from tmk server
     *
     * @param product product
     */
    private void queryEPUB(TMKProduct product) {
        // This activity is passed as the listener, so downloadBookFinished is called on it when
        // the download ends.
        VolleyInputStreamBookRequest volleyInputStreamBookRequest = new VolleyInputStreamBookRequest(this, getApplicationContext(), product);
        volleyInputStreamBookRequest.startDownloadBook();
    }

    /**
     * where the book has been saved
     *
     * @param success true
     * @param product product
     */
    @Override
    public void downloadBookFinished(boolean success, TMKProduct product) {
        // Hidden only if still visible, since back may already have hidden it while the download
        // was running.
        if (loadingFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(loadingFragment).commit();
        }
        // Search comes back whether or not the download worked; a failure gives the same
        // no-internet toast as a missing network.
        showSearchViewItem(true);
        Utils.showNavigationIcon(Store.this, true, 10);
        if (success) {
            String path = VolleyInputStreamBookRequest.pathForInternalPath(product, this);

            ReaderCall.callReader(this, path, product.isOwner());
        } else {
            Toast.makeText(this, getResources().getText(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void snackbarComponentAction() {
        // The snackbar action shows the loading fragment again, without restarting any request
        // itself.
        getSupportFragmentManager().beginTransaction().show(loadingFragment).commit();
    }

    /**
     * Hide the loading component if it is showing text, otherwise go back
     */
    @Override
    public void onBackPressed() {
        // Cleared before the state check, so even a back press that only hides the loader stops
        // later fragment adds.
        onKeyBack = false;
        // State 1 means the loader is showing; that back press hides it, resets the state to 0 and
        // restores search and navigation instead of leaving.
        if (loadingFragment.getState() == 1) {
            getSupportFragmentManager().beginTransaction().hide(loadingFragment).commit();
            loadingFragment.setState(0);
            showSearchViewItem(true);
            Utils.showNavigationIcon(Store.this, true, 10);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;

        // While the drawer is open the store menu is not inflated, and searchViewItem keeps its
        // earlier value or stays null.
        if (!navigationDrawer.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.menu, menu);
            searchViewItem = menu.findItem(R.id.action_search);

            // Set this to not show up by default
            searchViewItem.setVisible(false);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
            searchView.setOnQueryTextListener(Store.this);
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    /**
     * Show or hide the search item
     */
    private void showSearchViewItem(boolean visible) {

        // The menu can be created after the list data arrives, so a null item is skipped here.
        if (searchViewItem != null) {
            this.searchViewItem.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        switch (id) {
            case android.R.id.home:
                navigationDrawer.openDrawer();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView; filtering already happens as the user
        // types.
        return false;
    }

    /**
     * Filter the product list according with the text search
     *
     * @param newText thet text
     * @return true
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Whitespace is trimmed first: "  " resets the list to its default, and " gen " filters on
        // "gen".
        String text = newText.trim();
        if (!text.isEmpty()) {
            productListFragment.filtering(text);
        } else {
            productListFragment.filteringDefault();
        }

        return true;
    }
    /*
     * @param activity the activity that invoices this class
     */

    public static void callMe(Activity activity) {
        Intent intent = new Intent(activity, Store.class);
        activity.startActivity(intent);
    }
}
