/*
 * Feeds a grid of face effect cells from a list of zips. Each cell shows the zip's icon, loaded by
 * Glide, and takes the zip's isSelect flag as its selected state so the layout can mark it.
 * setZipList replaces the whole list and redraws the grid, and positions double as item ids.
 */
package com.gallavia.ksing.changeface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gallavia.ksing.R;
import com.gallavia.ksing.bean.ChangeFaceList;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a face effect page: each zip's icon, the selected one marked.
 */
public class FaceZipAdapter extends BaseAdapter {
    private final Context context;
    List<ChangeFaceList.Content.Result.Face.Zip> zipList = new ArrayList<>();

    public FaceZipAdapter(Context context) {
        this.context = context;
    }

    public void setZipList(List<ChangeFaceList.Content.Result.Face.Zip> zips) {
        // The caller's list is kept as given, so later changes to it show at the next redraw.
        zipList = zips;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return zipList.size();
    }

    @Override
    public ChangeFaceList.Content.Result.Face.Zip getItem(int position) {
        return zipList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_star, parent, false);
        }
        ChangeFaceList.Content.Result.Face.Zip zip = zipList.get(position);
        Glide.with(context).load(zip.icon).into((ImageView) convertView.findViewById(R.id.iv_cover));
        // Set on every bind, since a recycled cell still carries the previous zip's selected
        // state.
        convertView.setSelected(zip.isSelect);
        return convertView;
    }
}
