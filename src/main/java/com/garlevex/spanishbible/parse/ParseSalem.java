/*
 * Keeps one shared client for the product backend, configured from string resources, and loads
 * product records into the ProductViewModel. Callers get it through getInstance and then call
 * viewModel with an activity before any query, because every callback and getProduct use that view
 * model. Queries run in the background, and their callbacks convert each record with
 * createTMKProductFromParseObject. They then either publish a filtered list or add to the list
 * already held, which getProduct searches by normalised identifier.
 */
package com.garlevex.spanishbible.parse;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.model.TMKProduct;
import com.garlevex.spanishbible.model.TMKProductBase;
import com.garlevex.spanishbible.persistence.viewmodel.ProductViewModel;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParseSalem extends ParseBase {

    /**
     * Created on the first getInstance call; later calls get the same object, whatever context
     * they pass.
     */
    private static ParseSalem INSTANCE;
    private ProductViewModel productViewModel;
    private Context context;

    /**
     * Binds the ViewModel scoped to the given activity; call this before any query or getProduct.
     */
    public void viewModel(FragmentActivity pFragmentActivity) {
        productViewModel = new ViewModelProvider(pFragmentActivity).get(ProductViewModel.class);
    }

    private ParseSalem(Context pContext) {
        configurationParseServer(pContext);
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from building two instances.
     */
    private static void createInstance(Context pContext) {
        if (INSTANCE == null) {
            synchronized (ParseSalem.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ParseSalem(pContext);
                }
            }
        }
    }

    public static ParseSalem getInstance(Context pContext) {
        if (INSTANCE == null) {
            createInstance(pContext);
        }
        return INSTANCE;
    }

    /**
     * The three values must reach the base class before initialize, which reads them to build the
     * Parse configuration. The context kept here is later used to read the URL prefix resource.
     */
    private void configurationParseServer(Context pContext) {
        String applicationId = pContext.getResources().getString(R.string.applicationId);
        String clientKey = pContext.getResources().getString(R.string.clientKey);
        String server = pContext.getResources().getString(R.string.server);
        super.setApplicationId(applicationId);
        super.setClientKey(clientKey);
        super.setServer(server);

        super.initialize(pContext);

        this.context = pContext;
    }

    public void queryAllTMKProductByType(final String type, final String typeEPUB) {

        // Queries the class named by TMKProduct's simple name with no server-side filter; all
        // filtering happens in the callback.
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery(TMKProduct.class.getSimpleName());

        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> productsParseObj, ParseException e) {
                // On error the callback does nothing, so the view model keeps its previous list.
                if (e == null) {
                    Iterator<ParseObject> iterator = productsParseObj.iterator();
                    ArrayList<TMKProduct> tmkProducts = new ArrayList<>();
                    while (iterator.hasNext()) {
                        ParseObject productsParseObject = iterator.next();

                        TMKProduct p = ParseBase.createTMKProductFromParseObject(productsParseObject);

                        // Keeps records whose Type matches either argument, ignoring case, and
                        // skips those not marked for production.
                        if (p.getType().equalsIgnoreCase(type)
                                || p.getType().equalsIgnoreCase(typeEPUB)) {
                            if (!p.isProduction()) continue;
                            // Compares the normalised identifier, so "AudioBook.IAP" becomes
                            // "audiobookiap" and matches before the raw identifier is replaced.
                            // The remapping happens before the product is added, so the list holds
                            // the replaced identifiers.
                            if (p.getProductIdentifierFixed().equalsIgnoreCase("AudioBookIAP")) {
                                p.setProductIdentifier("audio_book_iap");
                            }
                            if (p.getProductIdentifierFixed().equalsIgnoreCase("david")) {
                                p.setProductIdentifier("book_david");
                            }
                            tmkProducts.add(p);
                        }
                    }
                    // URLs are filled in before the list is published, so observers see them
                    // already set; setValue replaces the whole list.
                    addAmazonURL(tmkProducts);
                    productViewModel.getParseProducts().setValue(tmkProducts);
                }
            }
        });

    }

    private void addAmazonURL(ArrayList<TMKProduct> tmkProducts) {
        if (tmkProducts != null && !tmkProducts.isEmpty()) {
            for (TMKProduct p : tmkProducts) {
                // Joins the resource prefix, the asset identifier and ".html": an asset "abc"
                // gives the prefix followed by "abc.html", and an empty identifier gives only the
                // prefix and ".html".
                p.setAmazonDescriptionURL(new StringBuilder()
                        .append(context.getResources().getString(R.string.swncdn_assets))
                        .append(p.getAssetIdentifier())
                        .append(TMKProduct.TYPE_HTML)
                        .toString());
            }
        }
    }


    public void queryAllTMKProduct() {

        // Queries the class named by TMKProductBase's simple name and applies no type or
        // production filter.
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery(TMKProductBase.class.getSimpleName());

        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> productsParseObj, ParseException e) {
                if (e == null) {
                    Iterator<ParseObject> iterator = productsParseObj.iterator();
                    while (iterator.hasNext()) {
                        ParseObject productsParseObject = iterator.next();
                        TMKProduct p = ParseBase.createTMKProductFromParseObject(productsParseObject);
                        // Appends to the list the view model already holds instead of replacing
                        // it, so that list must already exist.
                        productViewModel.getParseProducts().getValue().add(p);
                    }
                }
            }
        });
    }

    public void queryTMKProductByProductIdentifier(final String productIdentifier) {

        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery(TMKProductBase.class.getSimpleName());
        // Matches the raw ProductIdentifier column exactly; the dot and case normalisation of
        // getProductIdentifierFixed does not apply here.
        parseQuery.whereEqualTo(TMKProductBase.PRODUCT_IDENTIFIER, productIdentifier);
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> productsParseObj, ParseException e) {
                if (e == null) {
                    Iterator<ParseObject> iterator = productsParseObj.iterator();
                    while (iterator.hasNext()) {
                        ParseObject productsParseObject = iterator.next();
                        TMKProduct p = ParseBase.createTMKProductFromParseObject(productsParseObject);
                        productViewModel.getParseProducts().getValue().add(p);
                    }
                }
            }
        });

    }

    /**
     * Filters in place and returns the same list, dropping anything whose Type is not "epub",
     * ignoring case. Removal goes through the iterator to avoid ConcurrentModificationException.
     */
    public static ArrayList<TMKProduct> selectEPUBFormat(ArrayList<TMKProduct> pTMKProductList) {
        Iterator<TMKProduct> iterator = pTMKProductList.iterator();
        while (iterator.hasNext()) {
            TMKProduct product = iterator.next();
            if (!product.getType().equalsIgnoreCase(TMKProduct.TYPE_EPUB))
                iterator.remove();
        }
        return pTMKProductList;
    }

    /**
     * Searches the view model's list in order, comparing each normalised identifier while ignoring
     * case. The first match wins, and null means none was found; for example, a stored
     * "Book.David" is found with "bookdavid".
     */
    public TMKProduct getProduct(final String productIdentifier) {

        List<TMKProduct> productList = productViewModel.getParseProducts().getValue();

        for (TMKProduct product : productList) {
            if (product.getProductIdentifierFixed()
                    .equalsIgnoreCase(productIdentifier))
                return product;
        }
        return null;
    }
}
