/*
 * Shows the products the user owns, built from the stored purchases that PurchaseViewModel
 * publishes as LiveData. Each emission maps every Purchase to a TMKProduct marked as owned, then
 * replaces the RecyclerView's adapter with a new one over that list. Item taps come back from
 * DigitalProductOwnerAdapter and go to the host activity's listener. show and the five-argument
 * add pack their arguments into lists ordered by position for the FragmentBase methods.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.DigitalProductOwnerAdapter;
import com.garlevex.spanishbible.persistence.model.Purchase;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.persistence.viewmodel.PurchaseViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnFragmentInteractionListener} interface.
 */
public class ProductOwnerListFragment extends FragmentBase implements DigitalProductOwnerAdapter.Listener {

    private OnFragmentInteractionListener mListener;
    private DigitalProductOwnerAdapter mAdapter;
    private PurchaseViewModel purchaseViewModel;
    private RecyclerView mRecyclerView;

    @SuppressWarnings("unused")
    public ProductOwnerListFragment() {
    }

    @SuppressWarnings("unused")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digital_product_list, container, false);
        // Scoped to this fragment, so the view model lives as long as this fragment; observing
        // with getViewLifecycleOwner stops updates when the view is destroyed, and each new view
        // registers its own observer.
        purchaseViewModel = ViewModelProviders.of(this).get(PurchaseViewModel.class);
        purchaseViewModel.getAllPurchases()
                .observe(getViewLifecycleOwner(),
                        this::obtainListOfDigitalProducts);
        // Set the adapter
        mRecyclerView = view.findViewById(R.id.recycler_view_id);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        return view;
    }

    public void filtering(String newText) {

    }

    public void filteringDefault() {

    }

    /**
     * Runs on the main thread as a LiveData observer, so setting the adapter here is allowed.
     * Example: two purchases give two owned products in the same order, and an empty purchase list
     * installs an adapter with no rows.
     */
    private void obtainListOfDigitalProducts(List<Purchase> purchasesList) {
        ArrayList<TMKProduct> digitalProductArrayList = new ArrayList<TMKProduct>();
        for (Purchase purchase : purchasesList) {
            TMKProduct tmkProduct = new TMKProduct();
            tmkProduct.setAssetIdentifier(purchase.getAsset_identifier());
            tmkProduct.setProductIdentifier(purchase.getProduct_Identifier());
            tmkProduct.setName(purchase.getName());
            tmkProduct.setType(purchase.getType());
            tmkProduct.setUUID(purchase.getUuid());
            tmkProduct.setDescription(purchase.getDescription());
            // Every product built here is marked as owned.
            tmkProduct.setOwner(true);
            digitalProductArrayList.add(tmkProduct);
        }
        mAdapter = new DigitalProductOwnerAdapter(digitalProductArrayList,
                this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Arguments travel as an untyped list, so only their position identifies them: delay, then
     * fragment manager, then this fragment.
     */
    public void show(int delayMillis) {
        ArrayList<Object> objectList = new ArrayList<>();
        objectList.add(delayMillis);
        FragmentManager fragmentManager = getFragmentManager();
        objectList.add(fragmentManager);
        // The fragment to be shown is this one.
        objectList.add(ProductOwnerListFragment.this);
        super.show(objectList);
    }

    /**
     * Packed by position for super.add: manager, bundle, fragment, container id, delay. Keep this
     * order when changing the call.
     */
    public void add(FragmentManager fragmentManager, Bundle bundle, Fragment fragment, int containerId,
                    int delayMillis) {
        ArrayList<Object> objectList = new ArrayList<>();
        objectList.add(fragmentManager);
        objectList.add(bundle);
        objectList.add(fragment);
        objectList.add(containerId);
        objectList.add(delayMillis);
        super.add(objectList);
    }

    @Override
    public void onAttach(Context context) {
        try {
            // Throws ClassCastException with the context's toString when the host does not
            // implement OnFragmentInteractionListener.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void digitalProductSelectedShow(TMKProduct item) {
        mListener.digitalProductSelectedShow(item);
    }

    @Override
    public void digitalProductSelectedBuy(TMKProduct item, int position) {
        mListener.digitalProductSelectedBuy(item, position);
    }

    /**
     * mAdapter exists only after the first purchase list has arrived, so delete and add depend on
     * that.
     */
    public void delete(TMKProduct item, int purchasedPosition) {
        mAdapter.delete(item, purchasedPosition);
    }

    /**
     * Differs from the five-argument add above, which goes to FragmentBase; this one changes the
     * adapter at the given position.
     */
    public void add(TMKProduct item, int selectedPurchasePosition) {
        mAdapter.add(item, selectedPurchasePosition);
    }

    public interface OnFragmentInteractionListener {
        void digitalProductSelectedShow(TMKProduct tmkProduct);
        void digitalProductSelectedBuy(TMKProduct tmkProduct, int position);
    }
}
