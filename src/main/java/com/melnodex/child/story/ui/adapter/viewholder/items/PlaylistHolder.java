/*
 * Holds the index, title, playing icon, download button and download progress of one
 * item_list_playlist row. copy returns a fresh empty holder for each row, and createView inflates
 * the row without attaching it and fills all five fields.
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
 * 播放列表Item Holder
 */
public class PlaylistHolder implements InflatableHolder {
    public TextView index;
    public TextView title;
    public ImageView playingIcon;
    public ImageView downloadBtn;
    /**
     * A TextView read from item_dl_progress, so progress is shown as text rather than as a bar.
     */
    public TextView downloadProgress;

    @Override
    public InflatableHolder copy() {
        return new PlaylistHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_playlist, parent, false);
        index = view.findViewById(R.id.item_index);
        title = view.findViewById(R.id.item_title);
        playingIcon = view.findViewById(R.id.icon_playing);
        downloadBtn = view.findViewById(R.id.download_btn);
        downloadProgress = view.findViewById(R.id.item_dl_progress);
        return view;
    }
}
