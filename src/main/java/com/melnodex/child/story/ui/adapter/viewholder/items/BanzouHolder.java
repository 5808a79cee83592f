/*
 * Holds the index, title, download button, playing icon and download progress bar of one
 * item_list_story_banzou row. copy returns a fresh empty holder for each row, and createView
 * inflates the row without attaching it and fills all five fields.
 */
package com.melnodex.child.story.ui.adapter.viewholder.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.InflatableHolder;
import com.melnodex.ui.widget.BGAProgressBar;
import com.melnodex.ui.widget.DuoImageView;

public class BanzouHolder implements InflatableHolder {
    public TextView index;
    public TextView title;
    public DuoImageView downloadBtn;
    public ImageView playingIcon;
    /**
     * A BGAProgressBar read from dload_process, unlike the text progress views in the other
     * holders.
     */
    public BGAProgressBar progressBar;

    @Override
    public InflatableHolder copy() {
        return new BanzouHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_story_banzou, parent, false);
        index = view.findViewById(R.id.item_index);
        title = view.findViewById(R.id.item_title);
        downloadBtn = view.findViewById(R.id.download_btn);
        playingIcon = view.findViewById(R.id.icon_playing);
        progressBar = view.findViewById(R.id.dload_process);
        return view;
    }
}
