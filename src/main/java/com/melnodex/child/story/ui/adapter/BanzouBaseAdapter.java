/*
 * Keeps a list of items and one selected index, and draws each row through four abstract getters
 * that subclasses map to their item type. Every add or selection calls notifyDataSetChanged, so
 * all rows redraw and the chosen row shows through the view's selected state.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.child.story.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the accompaniment picker: one item is selected at a time; each row shows its number,
 * its title, whether it is downloaded or playing and its download progress.
 */
public abstract class BanzouBaseAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> data = new ArrayList<>();
    /**
     * -1 means nothing is selected. The index is not shifted when items are added, so it keeps
     * pointing at the same place in the list.
     */
    protected int selectedIndex = -1;

    public BanzouBaseAdapter(Context context) {
        this.context = context;
    }

    protected abstract String getTitle(T item);

    protected abstract boolean isDownloaded(T item);

    protected abstract boolean isPlaying(T item);

    protected abstract int getProgress(T item);

    public void addItem(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void appendData(List<T> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy. Changes made through it show on screen only after the
     * next notifyDataSetChanged.
     */
    public List<T> getData() {
        return data;
    }

    /** The selected item, or null while none is. */
    public T getSelected() {
        // The range check turns a negative index or one left past the end into null instead of an
        // exception.
        return selectedIndex >= 0 && selectedIndex < data.size() ? data.get(selectedIndex) : null;
    }

    /**
     * Stores the position without checking it. A position out of range later reads as no selection
     * in getSelected.
     */
    public void selectItem(ListView listView, int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full. Every visibility and the selected state are set on
        // each call, so nothing carries over from the item the row showed before.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_list_story_banzou, parent, false);
        // The number shown is one-based: row 0 reads 1.
        T item = getItem(position);
        ((TextView) view.findViewById(R.id.item_index)).setText(String.valueOf(position + 1));
        ((TextView) view.findViewById(R.id.item_title)).setText(getTitle(item));
        boolean downloaded = isDownloaded(item);
        view.findViewById(R.id.download_btn).setVisibility(downloaded ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.icon_playing).setVisibility(isPlaying(item) ? View.VISIBLE : View.GONE);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.dload_process);
        // The bar shows only for an item not yet downloaded whose progress is above zero. An
        // undownloaded item at 40 shows the bar at 40, while a downloaded item hides it whatever
        // its value.
        progress.setVisibility(!downloaded && getProgress(item) > 0 ? View.VISIBLE : View.GONE);
        progress.setProgress(getProgress(item));
        view.setSelected(position == selectedIndex);
        return view;
    }
}
