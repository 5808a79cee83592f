/*
 * Holds the views of one item_list_video_recent row: a DuoImageView cover, a title, two mark
 * images and a TagView. copy returns a fresh empty holder for each row, and createView inflates
 * the row and fills all five fields.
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

/**
 * 最近播放的视频Item Holder
 */
public class RecentVideoHolder implements InflatableHolder {
    public DuoImageView cover;
    public TextView title;
    /**
     * recentMark and recMark come from separate ids, item_recent_mark and item_rec_mark, so each
     * can be shown or hidden on its own.
     */
    public ImageView recentMark;
    public ImageView recMark;
    /**
     * Found by v_tag, the same id that StudySimpleAdapter passes to TagBinder.
     */
    public TagView tagView;

    @Override
    public InflatableHolder copy() {
        return new RecentVideoHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_video_recent, parent, false);
        cover = view.findViewById(R.id.item_cover);
        title = view.findViewById(R.id.item_title);
        recentMark = view.findViewById(R.id.item_recent_mark);
        recMark = view.findViewById(R.id.item_rec_mark);
        tagView = view.findViewById(R.id.v_tag);
        return view;
    }
}
