/*
 * Holds the views of one item_list_user_rec_song row: cover, title, play count, time, author
 * details and action buttons. copy hands out an empty instance so each row gets its own views, and
 * createView inflates the row and fills every field through a ViewFinder.
 */
package com.melnodex.child.story.ui.adapter.viewholder.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.InflatableHolder;
import lib.common.ui.view.ViewFinder;

/**
 * 音频Item Holder
 */
public class AudioHolder implements InflatableHolder {
    public ImageView coverImage, playArea;
    public TextView titleText, playCountText, timeText;

    public ImageView authorAvatar;
    public TextView authorName;
    /**
     * Bound to the layout_user_panel view.
     */
    public View localFlag;


    /**
     * extraInfo maps to tv_item_tracks and actionButton to tv_act_album, so ids and field names
     * differ.
     */
    public TextView downloadButton, extraInfo, actionButton, shareButton;

    @Override
    public InflatableHolder copy() {
        return new AudioHolder();
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false, so parent only supplies layout params and the caller attaches the
        // returned view.
        View view = inflater.inflate(R.layout.item_list_user_rec_song, parent, false);
        ViewFinder finder = new ViewFinder(view);
        coverImage = finder.findView(R.id.iv_item_cover);
        playArea = finder.findView(R.id.iv_video_play);
        titleText = finder.findView(R.id.tv_item_title);
        playCountText = finder.findView(R.id.tv_item_playcnt);
        timeText = finder.findView(R.id.tv_item_time);
        authorAvatar = finder.findView(R.id.civ_usr_avatar);
        authorName = finder.findView(R.id.tv_user_name);
        localFlag = finder.findView(R.id.layout_user_panel);

        downloadButton = finder.findView(R.id.tv_act_download);
        extraInfo = finder.findView(R.id.tv_item_tracks);
        actionButton = finder.findView(R.id.tv_act_album);
        shareButton = finder.findView(R.id.tv_share);
        return view;
    }
}
