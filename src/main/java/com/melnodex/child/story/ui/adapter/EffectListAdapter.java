/*
 * Draws one centered TextView cell per effect. The cell at the selected index is orange and marked
 * selected, and the others are dark gray. The selection is a plain index set from outside and
 * starts at the first cell.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallavia.ksing.utils.AudioEffects;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound effects of the recording panel's grid, one name a cell; the selected one is marked.
 */
public class EffectListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * setData keeps the caller's list itself rather than a copy, so later changes to that list
     * appear at the next redraw.
     */
    private List<AudioEffects.Effect> data = new ArrayList<>();
    /**
     * Starts at 0, so the first effect is marked before any choice. The index is not checked
     * against the list size.
     */
    private int selectedIndex = 0;

    public EffectListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AudioEffects.Effect> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AudioEffects.Effect getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. Otherwise a new one is made in
        // code, with no layout file.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getItem(position).name);
        tv.setSelected(position == selectedIndex);
        // The selected color is rgb 255, 102, 0. Color and selected state are both set on every
        // bind, so recycled cells do not keep an old mark.
        tv.setTextColor(position == selectedIndex ? Color.rgb(0xff, 0x66, 0x00) : Color.DKGRAY);
        return tv;
    }
}
