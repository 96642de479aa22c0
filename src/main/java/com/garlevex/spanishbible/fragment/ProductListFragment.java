/*
 * Shows a list of products passed in through the arguments bundle under digitalProductOwnerList,
 * and narrows it by a search term that ignores case and goes through
 * Utils.cleanStringDiacriticalMarks. Item taps reach this fragment from DigitalProductOwnerAdapter
 * and are forwarded to the host activity's OnFragmentInteractionListener. The host also drives the
 * list through filtering, filteringDefault, add and delete, which all act on the adapter made in
 * onCreateView, so they need the view to exist first.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.adapter.DigitalProductOwnerAdapter;
import com.garlevex.spanishbible.model.DigitalProductOwnerList;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.util.Utils;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnFragmentInteractionListener} interface.
 */
public class ProductListFragment extends androidx.fragment.app.Fragment implements DigitalProductOwnerAdapter.Listener {

    private OnFragmentInteractionListener mListener;
    private DigitalProductOwnerAdapter mAdapter;
    private DigitalProductOwnerList digitalProductList;

    @SuppressWarnings("unused")
    public ProductListFragment() {
    }

    @SuppressWarnings("unused")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digital_product_list, container, false);
        // Must run before the adapter is built, because the adapter reads digitalProductList.
        obtainListOfDigitalProducts();

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_id);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new DigitalProductOwnerAdapter(digitalProductList.getDigitalProductArrayList(),
                this);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Always filters the full list, not the previous result, so narrowing and then widening a term
     * works. Example: the term "ge" matches the name "Genesis" because both sides are lower-cased
     * before contains; an empty term matches every item, since any string contains the empty
     * string.
     */
    public void filtering(String newText) {
        ArrayList<TMKProduct> newList = new ArrayList<>();
        String term = Utils.cleanStringDiacriticalMarks(newText);
        for (TMKProduct item : digitalProductList.getDigitalProductArrayList()) {
            String name = Utils.cleanStringDiacriticalMarks(item.getName()).toLowerCase();
            if (name.contains(term.toLowerCase())) {
                newList.add(item);
            }
        }
        mAdapter.setFilter(newList);
    }

    public void filteringDefault() {
        // Restores the full list given in the arguments.
        mAdapter.setFilter(digitalProductList.getDigitalProductArrayList());
    }

    private void obtainListOfDigitalProducts() {
        Bundle bundle;
        try {
            bundle = getArguments();
            // Any failure here is only printed, and digitalProductList keeps the value it had.
            digitalProductList =
                    (DigitalProductOwnerList) bundle.get("digitalProductOwnerList");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The cast runs before super.onAttach; a host that does not implement the interface
            // gets a ClassCastException whose message is the context's toString.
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
     * The caller supplies the index; the adapter applies the change at that position.
     */
    public void delete(TMKProduct item, int purchasedPosition) {
        mAdapter.delete(item, purchasedPosition);
    }

    public void add(TMKProduct item, int selectedPurchasePosition) {
        mAdapter.add(item, selectedPurchasePosition);
    }

    public interface OnFragmentInteractionListener {
        void digitalProductSelectedShow(TMKProduct tmkProduct);
        void digitalProductSelectedBuy(TMKProduct tmkProduct, int position);
    }
}
