/*
 * Shows the names of FileEntry folders from a DuoList, one simple text row each. setData replaces
 * the whole list, and getData returns the one in use.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.FileEntry;

/**
 * The sub-folders of the directory being browsed, one name a row.
 */
public class FolderListAdapter extends BaseAdapter {
    /**
     * Never null, because setData turns a null argument into an empty list, so getCount returns 0
     * instead of failing.
     */
    private DuoList<FileEntry> data = new DuoList<>();

    /** The context may still be null when the adapter is made; rows are inflated from the parent. */
    public FolderListAdapter(Context context) {
    }

    public void setData(DuoList<FileEntry> folders) {
        // A non-null list is kept itself, not copied.
        data = folders == null ? new DuoList<FileEntry>() : folders;
        notifyDataSetChanged();
    }

    public DuoList<FileEntry> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions out of range, such as -1 or the size, return null instead of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates from the parent's context, because the constructor keeps none.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.get(position).name);
        return convertView;
    }
}
