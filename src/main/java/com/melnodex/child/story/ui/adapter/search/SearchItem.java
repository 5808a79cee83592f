/*
 * Wraps a CommonBean with one of three type codes, so the hot-search adapter can choose a title,
 * video or audio layout. Title rows get a fresh bean that carries only the title.
 */
package com.melnodex.child.story.ui.adapter.search;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story.data.CommonBean;

public class SearchItem implements MultiItemEntity {
    public static final int SEARCH_TYPE_TITLE = 1;
    public static final int SEARCH_TYPE_VIDEO = 2;
    public static final int SEARCH_TYPE_AUDIO = 3;

    /**
     * The only constructor overwrites both defaults, so a null bean passed to it stays null.
     */
    private int itemType = SEARCH_TYPE_TITLE;
    private CommonBean bean = new CommonBean();

    public SearchItem(int itemType, CommonBean bean) {
        this.itemType = itemType;
        this.bean = bean;
    }

    public CommonBean getBean() {
        return bean;
    }

    public static SearchItem ofTitle(String title) {
        final CommonBean bean = new CommonBean();
        bean.title = title;
        return new SearchItem(SEARCH_TYPE_TITLE, bean);
    }

    public static SearchItem ofVideo(CommonBean bean) {
        return new SearchItem(SEARCH_TYPE_VIDEO, bean);
    }

    public static SearchItem ofAudio(CommonBean bean) {
        return new SearchItem(SEARCH_TYPE_AUDIO, bean);
    }

    public void setBean(CommonBean bean) {
        this.bean = bean;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }


    /**
     * Returns the same value as getItemType.
     */
    public int getType() {
        return itemType;
    }

}
