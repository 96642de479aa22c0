/*
 * Shows a list of Favorite objects, each row giving the favorite's title and its verse metadata in
 * the list_item_favorite layout. Both TextViews are looked up once per inflated row and cached in
 * a ViewHolder kept as the row's tag.
 */
package com.garlevex.spanishbible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.Favorite;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the adapter reads the caller's list as it is at each call.
	 */
	private List<Favorite> mListItems;
	private LayoutInflater mLayoutInflater;

	public FavoriteAdapter(Context context, List<Favorite> arrayList) {
		this.mListItems = arrayList;
		this.mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row inflates the layout; a recycled one reuses the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.list_item_favorite,
					null);
			holder.titleFavorite = convertView
					.findViewById(R.id.titleFavorite);
			holder.metadata = convertView
					.findViewById(R.id.verseMetaData);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Put information in listView
		final String titleFavorite = mListItems.get(position).getTitle();
		// Each field is set only when its value and its TextView are both non-null.
		if (titleFavorite != null) {
			if (holder.titleFavorite != null) {
				holder.titleFavorite.setText(titleFavorite);
			}
		}
		
		final String metadata = mListItems.get(position).getVersesMetaData();
		if (metadata != null) {
			if (holder.metadata != null) {
				holder.metadata.setText(metadata);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		protected TextView titleFavorite, metadata;
	}

}
