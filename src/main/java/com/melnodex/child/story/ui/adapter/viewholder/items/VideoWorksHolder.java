/*
 * Holds the views of one item_video_works row: a DuoImageView cover, a title and a time, plus
 * delete, upload and share buttons as TextViews. copy returns a fresh empty holder for each row,
 * and createView inflates the row without attaching it and fills all six fields.
 */
package com.melnodex.child.story.ui.adapter.viewholder.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.InflatableHolder;
import com.melnodex.ui.widget.DuoImageView;

public class VideoWorksHolder implements InflatableHolder {
    public DuoImageView cover;
    public TextView title, time;

    public TextView deleteBtn;
    /**
     * shareBtn is a TextView read from tv_share, unlike VideoHolder's plain-View share.
     */
    public TextView uploadBtn, shareBtn;

    @Override
    public InflatableHolder copy() {
        return new VideoWorksHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_video_works, parent, false);
        cover = view.findViewById(R.id.iv_item_cover);
        title = view.findViewById(R.id.tv_item_title);
        time = view.findViewById(R.id.tv_item_time);
        deleteBtn = view.findViewById(R.id.tv_delete);
        uploadBtn = view.findViewById(R.id.tv_upload);
        shareBtn = view.findViewById(R.id.tv_share);
        return view;
    }
}
