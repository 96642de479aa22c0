/*
 * Shows a list of Favorite objects as simple rows in the list_item_about layout, each displaying
 * only the favorite's title. A ViewHolder kept as the row's tag carries the TextView, so it is
 * looked up only when a row is first inflated.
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

import java.util.ArrayList;

public class AboutAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the adapter reads the caller's list as it is at each call.
	 */
	private ArrayList<Favorite> mListItems;
	private LayoutInflater mLayoutInflater;

	public AboutAdapter(Context context, ArrayList<Favorite> arrayList) {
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
		// A null convertView means no row is offered for reuse: inflate one and cache its
		// TextView; otherwise take the cached holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.list_item_about,
					null);
			holder.titleFavorite = convertView
					.findViewById(R.id.titleFavorite);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Put information in listView
		final String favoriteTitle = mListItems.get(position).getTitle();
		// The title is written only when both it and its TextView are non-null.
		if (favoriteTitle != null) {
			if (holder.titleFavorite != null) {
				holder.titleFavorite.setText(favoriteTitle);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView titleFavorite;
	}
}
