/*
 * Holds the index, title and favourite-button views of one item_simple_category row. copy gives
 * each row its own empty holder, and createView inflates the row and fills the three fields.
 */
package com.melnodex.child.story.ui.adapter.viewholder.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.InflatableHolder;

/**
 * 分类Item holder
 */
public class CategoryHolder implements InflatableHolder {
    public TextView index;
    public TextView title;

    /**
     * Read from fav_btn; findViewById leaves it null if the layout lacks that id.
     */
    public ImageView favButton;


    @Override
    public InflatableHolder copy() {
        return new CategoryHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_simple_category, parent, false);
        index = view.findViewById(R.id.item_index);
        title = view.findViewById(R.id.item_title);
        favButton = view.findViewById(R.id.fav_btn);
        return view;
    }
}
