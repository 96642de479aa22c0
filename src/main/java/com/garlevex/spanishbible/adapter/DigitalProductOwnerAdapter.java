/*
 * Shows digital products as cards in a RecyclerView, each with a title, a type subtitle, a
 * description, a thumbnail, and preview and purchase buttons. The hosting fragment must implement
 * Listener. Purchase and preview taps look up the product at the card's current adapter position
 * and pass it to the fragment, while a card tap only refreshes all rows. delete, add and setFilter
 * change the adapter's own copy of the list and notify the RecyclerView.
 */
package com.garlevex.spanishbible.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DigitalProductOwnerAdapter
        extends RecyclerView.Adapter<DigitalProductOwnerAdapter.ViewHolder> {

    private static final int RAISED_ELEVATION = 8;
    private static final int REST_ELEVATION = 2;

    private Listener mListener;
    private ArrayList<TMKProduct> mDataset;
    private Context context;
    private Resources resources;

    /**
     * The position is unused; any tap on a card rebinds every row.
     */
    private void cardViewOnClick(int adapterPosition) {
        notifyDataSetChanged();
    }

    private void buttonPurchaseOnClick(int adapterPosition) {
        TMKProduct product = mDataset.get(adapterPosition);
        mListener.digitalProductSelectedBuy(product, adapterPosition);
    }

    private void buttonPreviewOnClick(int adapterPosition) {
        TMKProduct product = mDataset.get(adapterPosition);
        mListener.digitalProductSelectedShow(product);
    }

    /**
     * Removes the first product equal to the given one and announces the removal at position, so
     * the caller must pass that product's current index for the animation to match the data.
     */
    public void delete(TMKProduct product, int position) {
        mDataset.remove(product);
        notifyItemRemoved(position);
    }

    /**
     * The position must be between 0 and the list size inclusive, or ArrayList throws.
     */
    public void add(TMKProduct product, int position) {
        mDataset.add(position, product);
        notifyItemInserted(position);
    }

    private void updateElevation() {
        for(TMKProduct product: mDataset) {

        }
    }

    public interface Listener {
        void digitalProductSelectedBuy(TMKProduct product, int adapterPosition);
        void digitalProductSelectedShow(TMKProduct product);
    }

    public DigitalProductOwnerAdapter(List<TMKProduct> dataset, Fragment fragment) {
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        mDataset = new ArrayList<>(dataset);
        // A fragment that does not implement Listener fails the cast and is reported as a
        // ClassCastException carrying the fragment's toString.
        try {
            mListener = (Listener) fragment;
            // Context and resources are fetched once, from the fragment, and later used for
            // Picasso and the thumbnail URL.
            context = ((Fragment) mListener).getContext();
            resources = context.getResources();
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_produc_purchase, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        TMKProduct product = mDataset.get(position);

        // Owned products hide the purchase button with INVISIBLE, which keeps its space in the
        // layout. Their preview button is labelled "read" for epub and "listen" for any other
        // type.
        if(product.isOwner()){
            holder.buttonPurchase.setVisibility(View.INVISIBLE);
            if(product.getType().equalsIgnoreCase("epub")){
                holder.buttonPreview.setText(((Fragment)mListener).getResources().getString(R.string.read));
            }else{
                holder.buttonPreview.setText(((Fragment)mListener).getResources().getString(R.string.listen));
            }
        }else{
            holder.buttonPurchase.setVisibility(View.VISIBLE);
        }

        // The comparison ignores case, so "EPUB" also counts as a book; the type must not be null.
        if(product.getType().equalsIgnoreCase("epub")){
            holder.subTitle.setText(((Fragment)mListener).getResources().getString(R.string.book));
        }else{
            holder.subTitle.setText(((Fragment)mListener).getResources().getString(R.string.audio_book));
        }

        String description = product.getDescription();
        // A missing or empty description falls back to the author.
        if (description==null || description.equalsIgnoreCase("")){
            holder.description.setText(product.getAuthor());
        }else{
            holder.description.setText(product.getDescription());
        }
        // The URL is a prefix string resource, then the product's asset identifier, then a suffix
        // string resource.
        Picasso.with(context).load(
               resources.getString(R.string.swncdn_assets)+product.getAssetIdentifier()+resources.getString(R.string.swncdn_assets_thumbnail)).into(holder.image);
        holder.mainTitle.setText(product.getName());
    }


    /**
     * Replaces the list with a fresh copy of products and redraws every row.
     */
    public void setFilter(List<TMKProduct> products) {
        mDataset = new ArrayList<>();
        mDataset.addAll(products);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mainTitle;
        private TextView subTitle;
        private TextView description;
        private Button buttonPreview;
        private Button buttonPurchase;
        private ImageView image;

        private ViewHolder(View itemView) {
            super(itemView);
            mainTitle = itemView.findViewById(R.id.main_title);
            subTitle = itemView.findViewById(R.id.sub_title);
            description = itemView.findViewById(R.id.description);
            CardView cardView = itemView.findViewById(R.id.card);
            buttonPreview = itemView.findViewById(R.id.button_preview);
            buttonPurchase = itemView.findViewById(R.id.button_purchase);
            image = itemView.findViewById(R.id.image);
            cardView.setOnClickListener(v -> cardViewOnClick(getAdapterPosition()));
            buttonPurchase.setOnClickListener(v -> buttonPurchaseOnClick(getAdapterPosition()));
            buttonPreview.setOnClickListener(v -> buttonPreviewOnClick(getAdapterPosition()));
        }
    }
}
