package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.SongItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs to pick from for an upload, one row a song by its name. The pages make it before they
 * have an activity, so rows are inflated from the list's own context.
 */
public class AudioSelectAdapter extends BaseAdapter {
    private final List<SongItem> songs = new ArrayList<>();

    public AudioSelectAdapter(Context context) {
    }

    public void setData(List<SongItem> data) {
        // Copies the entries, so later changes to the caller's list do not show until setData is
        // called again. A null list throws.
        songs.clear();
        songs.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public SongItem getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated from the list's context, as the adapter holds none.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_select, parent, false);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(getItem(position).name);
        return row;
    }
}
