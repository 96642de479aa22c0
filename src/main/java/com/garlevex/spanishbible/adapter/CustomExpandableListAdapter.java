/*
 * Feeds an ExpandableListView with books as groups and their chapters as children. Group positions
 * index the titles list, and each group's children are looked up in the details map by that Book.
 * Both views reuse the row they are given and only reset its title text.
 */
package com.garlevex.spanishbible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;

import java.util.HashMap;
import java.util.List;

/**
 * Books as groups, in the order of titles, and each book's chapters as children.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Book> titles;
    /**
     * Every Book in titles must be a key here, or getChildrenCount and getChild throw a
     * NullPointerException; the lookup depends on Book's equals and hashCode.
     */
    private HashMap<Book, List<Chapter>> details;

    public CustomExpandableListAdapter(Context context, List<Book> titles, HashMap<Book, List<Chapter>> details) {
        this.context = context;
        this.titles = titles;
        this.details = details;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return details.get(titles.get(groupPosition)).size();
    }

    @Override
    public Book getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Chapter getChild(int groupPosition, int childPosition) {
        return details.get(titles.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions, so they change whenever the lists change, which is what
     * hasStableIds reporting false matches.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group; for example, the first chapter of every
        // book gets 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so one is inflated; otherwise the
        // old row is reused and only its text is set.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group_book, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.listTitle)).setText(getGroup(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_chapter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.expandedListItem)).setText(getChild(groupPosition, childPosition).getTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on chapters.
        return true;
    }
}
