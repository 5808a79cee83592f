/*
 * Feeds KBanZou items to the shared accompaniment rows, mapping title, downloaded, playing and
 * progress straight to the item's own fields.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;

import com.gallavia.base.bean.KBanZou;

import java.util.List;

/**
 * The accompaniments of the song list; each keeps its row number in position.
 */
public class BanzouAdapter extends BanzouBaseAdapter<KBanZou> {

    public BanzouAdapter(Context context) {
        super(context);
    }

    /**
     * Unlike the base version, this writes each item's index in the whole list into position
     * before adding it. Appending two items to a list of five sets 5 and 6. Items added through
     * addItem get no position.
     */
    @Override
    public void appendData(List<KBanZou> list) {
        for (KBanZou item : list) {
            item.position = data.size();
            data.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    protected String getTitle(KBanZou item) {
        return item.getName();
    }

    @Override
    protected boolean isDownloaded(KBanZou item) {
        return item.isDownload;
    }

    @Override
    protected boolean isPlaying(KBanZou item) {
        return item.isPlaying;
    }

    @Override
    protected int getProgress(KBanZou item) {
        return item.dlProgress;
    }
}
