package com.melnodex.child.story.ui.adapter.viewholder.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.InflatableHolder;
import common.ui.view.util.ViewFinder;

/**
 * 音频Item Holder
 */
public class AudioHolder implements InflatableHolder {
    public ImageView cover, videoPlay;
    public TextView title, playCount, time;

    public ImageView avatar;
    public TextView userName;
    public View userPanel;


    public TextView downloadAction, tracks, albumAction, shareBtn;

    /**
     * Returns an empty holder. Returning this would make rows share view references.
     */
    @Override
    public InflatableHolder copy() {
        return new AudioHolder();
    }

    /**
     * Inflates item_list_user_rec_song and looks up each view through a ViewFinder on that row.
     * The user panel fields and the action fields are filled in the same pass, so every field
     * reflects this inflation only.
     */
    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_user_rec_song, parent, false);
        ViewFinder finder = new ViewFinder(view);
        cover = finder.findView(R.id.iv_item_cover);
        videoPlay = finder.findView(R.id.iv_video_play);
        title = finder.findView(R.id.tv_item_title);
        playCount = finder.findView(R.id.tv_item_playcnt);
        time = finder.findView(R.id.tv_item_time);
        avatar = finder.findView(R.id.civ_usr_avatar);
        userName = finder.findView(R.id.tv_user_name);
        userPanel = finder.findView(R.id.layout_user_panel);

        downloadAction = finder.findView(R.id.tv_act_download);
        tracks = finder.findView(R.id.tv_item_tracks);
        albumAction = finder.findView(R.id.tv_act_album);
        shareBtn = finder.findView(R.id.tv_share);
        return view;
    }
}
