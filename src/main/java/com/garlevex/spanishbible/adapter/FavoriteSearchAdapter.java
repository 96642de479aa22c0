/*
 * Shows favorites as search results, each row giving the favorite's title and its verse metadata
 * in the result_search_favorite layout. Row views are recycled through a ViewHolder held as the
 * view's tag, so the two view lookups run once per inflated row.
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

public class FavoriteSearchAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, from the constructor's argument.
	 */
	private List<Favorite> mListItems;
	private LayoutInflater mLayoutInflater;

	public FavoriteSearchAdapter(Context context, List<Favorite> arrayList) {
		this.mListItems = arrayList;
		this.mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;

		// A null convertView means there is nothing to recycle: inflate a new row and cache its
		// two TextViews.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(
					R.layout.result_search_favorite,
					null);
			holder.titleFavoriteSearch = convertView
					.findViewById(R.id.favorite_title);
			holder.bookFavoriteSearch = convertView
					.findViewById(R.id.favorite_book);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String titleFavoriteSearch = mListItems.get(position).getTitle();
		// The verse metadata is what fills the favorite_book view.
		String bookFavoriteSearch = mListItems.get(position).getVersesMetaData();

		// Both fields are written for every row, null included, so a recycled row keeps nothing
		// of the favorite it showed before.
		if(holder.titleFavoriteSearch != null){
			holder.titleFavoriteSearch.setText(titleFavoriteSearch);
		}
		if (holder.bookFavoriteSearch != null) {
			holder.bookFavoriteSearch.setText(bookFavoriteSearch);
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		// The row count follows the list's current size, so the list must not be null.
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

	private static class ViewHolder {
		protected TextView titleFavoriteSearch;
		protected TextView bookFavoriteSearch;
	}

}
