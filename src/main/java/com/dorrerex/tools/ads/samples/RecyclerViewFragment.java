/*
 * Shows a fixed list of strings in a RecyclerView where every "Ad" entry becomes a row holding an
 * ad view and every other entry a plain row. The adapter maps each entry to view type 1 or 0,
 * creates the matching holder, and on bind asks ad holders to load an ad. Ad holders build their
 * PublisherAdView in code rather than from the layout, so row layouts only need to be a ViewGroup.
 */
package com.dorrerex.tools.ads.samples;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dorrerex.tools.R;
import com.dorrerex.tools.ads.AutomaticTrackingAdListener;

import java.util.Arrays;
import java.util.List;

public class RecyclerViewFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        // Thirteen rows with "Ad" at positions 2, 7 and 12, so three ad holders are needed if all
        // rows fit on screen.
        String[] items_array = {"Other", "Other", "Ad", "Other", "Other", "Other", "Other", "Ad", "Other", "Other", "Other", "Other", "Ad"};
        List<String> items = Arrays.asList(items_array);

        RecyclerView rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        AdRVAdapter adRVAdapter = new AdRVAdapter(items);

        rv_items.setAdapter(adRVAdapter);
        // The list never changes size, which lets RecyclerView skip relayout when item contents
        // change.
        rv_items.setHasFixedSize(true);
        rv_items.setLayoutManager(layoutManager);

        return view;
    }

    /**
     * Ad Recycler View Adapter
     */
    public class AdRVAdapter extends RecyclerView.Adapter {

        List<String> items;

        public AdRVAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            // Exact, case-sensitive match: position 2 ("Ad") gives 1, position 0 ("Other") gives
            // 0.
            return items.get(position).equals("Ad") ? 1 : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            View view;

            // getItemViewType only returns 0 or 1, so the default branch is a fallback that builds
            // an ad row for any other type.
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_item, parent, false);
                    viewHolder = new AdViewHolder(view);
                    break;
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_item, parent, false);
                    viewHolder = new OtherViewHolder(view);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_item, parent, false);
                    viewHolder = new AdViewHolder(view);
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only two holder types exist, so anything that is not an OtherViewHolder is cast to
            // AdViewHolder; other rows need no binding.
            if (!(holder instanceof OtherViewHolder)) {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.loadAd();
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of a NullPointerException.
            return items != null ? items.size() : 0;
        }
    }

    /**
     * General View Holder
     */
    private class OtherViewHolder extends RecyclerView.ViewHolder {

        public OtherViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Ad View Holder
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        private PublisherAdView ad_view;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            // Built with the activity and resources of the fragment, so holders can only be
            // created while the fragment is attached.
            ad_view = new PublisherAdView(getActivity());
            ad_view.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            ad_view.setAdUnitId(getString(R.string.ad_unit_id));
            ((ViewGroup)itemView).addView(ad_view);
        }

        public void loadAd() {
            // Skipping while a request is in flight avoids a second request when a recycled row is
            // rebound before its ad finishes; once loading ends, each rebind requests a fresh ad.
            if (!ad_view.isLoading()) {
                PublisherAdRequest request = new PublisherAdRequest.Builder().build();
                ad_view.loadAd(request);
                ad_view.setAdListener(new AutomaticTrackingAdListener(getActivity(), ad_view, itemView, "Screen Name"));
            }
        }

        public void pauseAd() {
            if (ad_view != null) {
                ad_view.pause();
            }
        }

        public void resumeAd() {
            if (ad_view != null) {
                ad_view.resume();
            }
        }

        public void destroyAd() {
            if (ad_view != null) {
                ad_view.destroy();
            }
        }
    }
}
