/*
 * Holds the views of one video list row: avatar, title, subtitle, download controls and progress,
 * play count, vip mark and share. createView inflates whatever layoutRes returns and looks up each
 * field by id, so subclasses can swap the layout and keep the lookups. copy returns a fresh empty
 * holder for each row.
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
 * 视频Item Holder
 */
public class VideoHolder implements InflatableHolder {
    public ImageView avatar;
    public TextView title;
    public TextView subtitle;
    public TextView progress;
    public TextView playCount;
    public ImageView vipMark;
    /**
     * Not looked up here, so it stays null in plain VideoHolder instances; VideoErgeHolder fills
     * it.
     */
    public TextView extraBtn;
    public View shareBtn;
    public View downloadBtn;
    public View downloadView;
    public TextView downloadText;

    @Override
    public InflatableHolder copy() {
        return new VideoHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(layoutRes(), parent, false);
        // avatar is read from the item_avater id.
        avatar = view.findViewById(R.id.item_avater);
        title = view.findViewById(R.id.item_title);
        subtitle = view.findViewById(R.id.item_subtitle);
        downloadBtn = view.findViewById(R.id.download_btn);
        downloadView = view.findViewById(R.id.v_download);
        progress = view.findViewById(R.id.item_dl_progress);
        playCount = view.findViewById(R.id.item_playcnt);
        vipMark = view.findViewById(R.id.item_vip_mark);
        downloadText = view.findViewById(R.id.tv_download);
        shareBtn = view.findViewById(R.id.v_share);
        return view;
    }

    /**
     * Subclasses override this, and their layouts need the same ids or the matching fields stay
     * null.
     */
    protected int layoutRes() {
        return R.layout.item_list_video_c;
    }
}
