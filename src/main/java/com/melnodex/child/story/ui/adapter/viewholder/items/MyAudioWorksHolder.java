/*
 * Holds the index, title, time, delete and upload views of one item_list_my_audio_works row. copy
 * returns a fresh empty holder so each row keeps its own references, and createView inflates the
 * row and fills all five fields.
 */
package com.melnodex.child.story.ui.adapter.viewholder.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.InflatableHolder;

public class MyAudioWorksHolder implements InflatableHolder {
    public TextView index;
    public TextView title;
    public TextView time;
    /**
     * Both buttons are TextViews, so callers can change their labels as text.
     */
    public TextView deleteBtn;
    public TextView uploadBtn;

    @Override
    public InflatableHolder copy() {
        return new MyAudioWorksHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_my_audio_works, parent, false);
        index = view.findViewById(R.id.item_index);
        title = view.findViewById(R.id.tv_item_title);
        time = view.findViewById(R.id.tv_item_time);
        deleteBtn = view.findViewById(R.id.tv_delete);
        uploadBtn = view.findViewById(R.id.tv_upload);
        return view;
    }
}
