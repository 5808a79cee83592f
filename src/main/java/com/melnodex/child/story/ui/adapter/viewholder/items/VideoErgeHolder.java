/*
 * Variant of VideoHolder that inflates item_list_video_erge_c and also fills extraBtn from
 * sing_erge_btn.
 */
package com.melnodex.child.story.ui.adapter.viewholder.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.viewholder.InflatableHolder;

/**
 * 点唱二合一视频Item Holder
 */
public class VideoErgeHolder extends VideoHolder {

    /**
     * Must return this subclass; otherwise HolderBuilder copies would inflate the base layout and
     * leave extraBtn null.
     */
    @Override
    public InflatableHolder copy() {
        return new VideoErgeHolder();
    }

    @Override
    public View createView(ViewGroup group, LayoutInflater inflater) {
        // super.createView already calls the overridden layoutRes, so its lookups run on this
        // layout.
        View v = super.createView(group, inflater);
        extraBtn = v.findViewById(R.id.sing_erge_btn);
        return v;
    }

    @Override
    protected int layoutRes() {
        return R.layout.item_list_video_erge_c;
    }
}
