package com.melnodex.child.story.ui.adapter;

import android.content.Context;

import com.melnodex.child.story.data.CommonBean;

/**
 * The background music of the story list; the entry with id -1 (no music) needs no download.
 */
public class CommonBeanAdapter extends BanzouBaseAdapter<CommonBean> {

    public CommonBeanAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(CommonBean item) {
        return item.title;
    }

    @Override
    protected boolean isDownloaded(CommonBean item) {
        // The no-music entry (-1) always counts as downloaded; otherwise only state 1 does.
        return item.resourceId == -1 || item.state == 1;
    }

    @Override
    protected boolean isPlaying(CommonBean item) {
        return item.playing;
    }

    @Override
    protected int getProgress(CommonBean item) {
        return item.percent;
    }
}
