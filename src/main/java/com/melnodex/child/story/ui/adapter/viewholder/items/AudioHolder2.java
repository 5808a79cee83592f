/*
 * Holds the views of one item_list_audio row, covering its text, play state, download controls,
 * share, container and several marks. copy returns a fresh empty holder so each row inflates its
 * own views, and createView fills the fields from the inflated row. Every field stays null until
 * createView runs on that instance, so binders must use a holder that has been through HolderView.
 */
package com.melnodex.child.story.ui.adapter.viewholder.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.InflatableHolder;
import com.melnodex.ui.widget.DuoImageView;

/**
 * 音频列表Item Holder
 */
public class AudioHolder2 implements InflatableHolder {
    public TextView indexView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView playingIcon;
    public DuoImageView downloadButton;
    /**
     * A TextView, so download progress is shown as text rather than as a bar.
     */
    public TextView progressView;
    public TextView playCountView;
    public ImageView vipMarkView;
    public View downloadView;
    public ImageView buyIcon;
    public ImageView freeMark;
    public ImageView shareView;
    public View containerView;


    /**
     * Returns a new holder rather than this, so the prototype given to HolderBuilder is never
     * bound to a row and rows never share view references.
     */
    @Override
    public InflatableHolder copy() {
        return new AudioHolder2();
    }

    /**
     * Looks up all thirteen views in item_list_audio. downloadButton and downloadView are separate
     * ids, and so are the vipMarkView, freeMark and buyIcon marks. An id missing from the layout
     * leaves that field null rather than failing here.
     */
    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // Inflated without attaching; parent only supplies the layout params.
        View view = inflater.inflate(R.layout.item_list_audio, parent, false);
        indexView = view.findViewById(R.id.item_index);
        titleView = view.findViewById(R.id.item_title);
        downloadButton = view.findViewById(R.id.download_btn);
        progressView = view.findViewById(R.id.item_dl_progress);
        subtitleView = view.findViewById(R.id.item_subtitle);
        playingIcon = view.findViewById(R.id.icon_playing);
        playCountView = view.findViewById(R.id.tv_item_playcnt);
        vipMarkView = view.findViewById(R.id.item_vip_mark);
        shareView = view.findViewById(R.id.iv_share);
        containerView = view.findViewById(R.id.v_container);
        downloadView = view.findViewById(R.id.v_download);
        buyIcon = view.findViewById(R.id.iv_buy_single);
        freeMark = view.findViewById(R.id.iv_free);
        return view;
    }
}
