/*
 * Lists books with their chapter progress. Each BookAdapterItem row shows the title, the current
 * and maximum chapter counts as text, a progress bar, and an icon that switches to a ready image
 * once the two counts match. The list can be read or swapped through the getter and setter, and
 * items can be looked up by book id or title. Views are recycled through a ViewHolder kept as the
 * row's tag.
 */
package com.garlevex.spanishbible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlevex.spanishbible.R;

import java.util.List;

public class BookAdapter extends BaseAdapter {

    private List<BookAdapterItem> bookArrayList;
    private LayoutInflater mLayoutInflater;

    public BookAdapter(Context context, List<BookAdapterItem> bookArrayList) {
        this.bookArrayList = bookArrayList;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @return the book list
     */
    public List<BookAdapterItem> getBookArrayList() {
        return this.bookArrayList;
    }

    /**
     * @param bookArrayList the book list to set
     */
    public void setBookArrayList(List<BookAdapterItem> bookArrayList) {
        // Only the reference changes; nothing here tells the list view to redraw with the new
        // items.
        this.bookArrayList = bookArrayList;
    }

    /**
     * Linear scan that returns the first item whose book id equals id ignoring case, or null when
     * none matches; every book in the list needs a non-null id.
     */
    public BookAdapterItem getItemById(String id) {
        for (BookAdapterItem item : this.bookArrayList) {
            if (item.getBook().getId().equalsIgnoreCase(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same first-match, case-insensitive scan as getItemById, but on the book title.
     */
    public BookAdapterItem getItemByTitle(String title) {
        for (BookAdapterItem item : this.bookArrayList) {
            if (item.getBook().getTitle().equalsIgnoreCase(title)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return this.bookArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.bookArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The five child views are looked up once per new row; a recycled row brings its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mLayoutInflater.inflate(R.layout.audio_book_layout, null);
            holder.bookName = convertView.findViewById(R.id.bookName);
            holder.status = convertView.findViewById(R.id.textView_status_info);
            holder.chapterCounter = convertView.findViewById(R.id.textView_book_count);
            holder.androidProgressBar = convertView.findViewById(R.id.horizontal_progress_bar);
            holder.statusIcon = convertView.findViewById(R.id.imageView_status_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BookAdapterItem itemBook = this.bookArrayList.get(position);

        // Put information in listView

        String bookTitle = itemBook.getBook().getTitle();

        // The maximum count feeds both the counter text and the progress bar's upper bound.
        int bookCount = itemBook.getChapterCountMax();

        if (bookTitle != null && holder.bookName != null) {
            holder.bookName.setText(bookTitle);
        }

        if (holder.status != null) {
            holder.status.setText(String.valueOf(itemBook.getChapterCount()));
        }

        if (holder.chapterCounter != null) {
            holder.chapterCounter.setText(String.valueOf(bookCount));
        }

        // The bar is scaled to each book: with a maximum of 50 and a count of 12, the bar shows 12
        // of 50.
        holder.androidProgressBar.setMax(bookCount);
        holder.androidProgressBar.setProgress(itemBook.getChapterCount());

        updateIcon(holder, itemBook, bookCount);


        return convertView;
    }

    /**
     * The ready icon appears only when the current count equals the maximum, e.g. 50 of 50; 12 of
     * 50 keeps the arrow.
     */
    private void updateIcon(ViewHolder holder, BookAdapterItem itemBook, int bookCount) {
        if (bookCount == itemBook.getChapterCount()) {
            holder.statusIcon.setImageResource(R.drawable.ready_icon);
        } else {
            holder.statusIcon.setImageResource(R.mipmap.arrow);
        }
    }

    public static class ViewHolder {
        protected TextView bookName;

        public TextView status;
        private TextView chapterCounter;

        public ProgressBar androidProgressBar;
        public ImageView statusIcon;
    }
}
