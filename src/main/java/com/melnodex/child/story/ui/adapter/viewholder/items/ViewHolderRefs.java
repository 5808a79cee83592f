/*
 * Holds the cover, title, count, favourite and tag views of one item_list_album_line row. copy
 * returns a fresh empty holder for each row, and createView inflates the row without attaching it
 * and fills all five fields.
 */
package com.melnodex.child.story.ui.adapter.viewholder.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.InflatableHolder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.ui.widget.DuoImageView;

public class ViewHolderRefs implements InflatableHolder {
    public ImageView cover;
    public TextView title;
    public TextView count;
    public DuoImageView favourite;

    public TagView tag;


    @Override
    public InflatableHolder copy() {
        return new ViewHolderRefs();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_album_line, parent, false);
        // cover comes from item_avater and count from item_subtitle, so the ids and field names
        // differ.
        cover = view.findViewById(R.id.item_avater);
        title = view.findViewById(R.id.item_title);
        // favourite is a DuoImageView read from fav_btn.
        favourite = view.findViewById(R.id.fav_btn);
        count = view.findViewById(R.id.item_subtitle);
        tag = view.findViewById(R.id.v_tag);
        return view;
    }
}
