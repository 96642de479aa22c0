/*
 * Lists saved highlights in a RecyclerView. Each row shows the highlight's month and day, the
 * first verse's text, a "book chapter:verse" reference, and a date block tinted with the highlight
 * color. Row taps and delete taps go to the HighlightListener given through setListener, and a
 * delete also removes the row here. The list comes from setBookmarks and may be null, which shows
 * no rows.
 */
package com.garlevex.spanishbible.adapter;

import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.customview.ZoomTextView;
import com.garlevex.spanishbible.persistence.model.HighlightReferences;
import com.garlevex.spanishbible.persistence.model.HighlightText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HighLightAdapter extends RecyclerView.Adapter {

	private ArrayList<HighlightReferences> highlights;
	private HighlightListener mListener;

	public void setBookmarks(ArrayList<HighlightReferences> highlights) {
		this.highlights = highlights;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, parent, false);
		return new BookmarkViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((BookmarkViewHolder)holder).setBookmark(highlights.get(position));
	}

	public void delete(HighlightReferences bookmark, int position){
		// Removes the first equal entry and animates the removal at position; both arguments must
		// refer to the same row.
		highlights.remove(bookmark);
		notifyItemRemoved(position);
	}

	@Override
	public int getItemCount() {
		return highlights != null ? highlights.size() : 0;
	}

	public void setListener(HighlightListener highlightListener){
		this.mListener = highlightListener;
	}

	/**
	 * One holder listens to both the row and its delete button and tells them apart by view id.
	 */
	private class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		LinearLayout llDate;
		ZoomTextView tvMonth, tvDay, tvLabel, tvBookName;
		ImageButton ibtnDelete;

		public BookmarkViewHolder(View itemView) {
			super(itemView);
			llDate = itemView.findViewById(R.id.llDate);
			tvMonth = itemView.findViewById(R.id.tvMonth);
			tvDay = itemView.findViewById(R.id.tvDay);
			tvLabel = itemView.findViewById(R.id.tvLabel);
			tvBookName = itemView.findViewById(R.id.tvBookName);
			ibtnDelete = itemView.findViewById(R.id.ibtnDelete);
			itemView.setOnClickListener(this);
			ibtnDelete.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// A row already removed (a second tap during its animation) has no position.
			if(mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
				if(v.getId() != R.id.ibtnDelete){
					mListener.onCallHighlight(getAdapterPosition(), highlights.get(getAdapterPosition()));
				}else {
					// The listener receives the highlight while it is still in the list; only then
					// is it removed and the gap animated.
					mListener.onDeleteHighlight(highlights.get(getAdapterPosition()).getHighlightText());
					delete(highlights.get(getAdapterPosition()), getAdapterPosition());
				}
			}
		}

		public void setBookmark(HighlightReferences highlightReferences){
			Calendar calendar = Calendar.getInstance();
			// getDate is taken as milliseconds since the epoch. The month is the short name in the
			// default locale, and the day is the day of the month.
			Date date = new Date(highlightReferences.getHighlightText().getDate());
			calendar.setTime(date);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM");
			tvMonth.setText(simpleDateFormat.format(date));
			tvDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
			// Only the first verse is shown, so the verse list must not be empty.
			tvLabel.setText(highlightReferences.getVerse().get(0).getText());
			// E.g. book "Genesis", chapter title "1" and a first-verse sort of 1 give "Genesis
			// 1:1".
			tvBookName.setText(String.format("%s %s:%d", highlightReferences.getBook().getTitle(), highlightReferences.getChapter().getTitle(),
					highlightReferences.getVerse().get(0).getSort()));
			// The span is built only to read back the color int it was given.
			llDate.setBackgroundColor(new BackgroundColorSpan(highlightReferences.getHighlightText().getColor()).getBackgroundColor());
		}
	}

	public interface HighlightListener{
		void onCallHighlight(int idx, HighlightReferences highlightReferences);
		void onDeleteHighlight(HighlightText highlightText);
	}
}
