/*
 * Wraps a CommonBean as a multi-type list entry through MultiItemEntity. getItemType returns the
 * type fixed at construction, one of TYPE_NORMAL, TYPE_HIS or TYPE_TITLE, so an adapter can pick a
 * layout per row. The title and position can be changed later through their setters.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story.data.CommonBean;

public class VideoListItem implements MultiItemEntity {
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_HIS = 2;  //历史记录样式
    public static final int TYPE_TITLE = 3;
    private CommonBean bean;
    private int itemType;
    private String title;
    private int position = -1;

    public VideoListItem(CommonBean bean, int itemType, int position) {
        this.bean = bean;
        this.itemType = itemType;
        this.position = position;
    }

    public CommonBean getBean() {
        return bean;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    /**
     * True only after setTitle has received a non-empty string, because the constructor leaves
     * title null.
     */
    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
