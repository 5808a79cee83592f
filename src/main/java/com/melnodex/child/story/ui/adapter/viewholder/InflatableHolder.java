package com.melnodex.child.story.ui.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可以加载出视图的ViewHolder。
 */
public interface InflatableHolder {

    /**
     * 加载视图
     */
    View createView(ViewGroup parent, LayoutInflater inflater);

    /**
     * Copy方法
     */
    InflatableHolder copy();
}
