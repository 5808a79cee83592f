/*
 * Holds one row of a multi-type search results list, with an integer item type that a multi-item
 * adapter uses to pick the row's layout. Depending on its type, a row carries a single CommonBean,
 * a filterable list of beans, a title with an optional subtitle and count, or a list of
 * recommended words. The static factories fill only the fields their type needs and leave the rest
 * at their defaults. A consumer should therefore read only the fields that match getItemType.
 */
package com.melnodex.child.story.ui.adapter.search;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;

import java.util.ArrayList;

public class SearchContentEntity implements MultiItemEntity {
    /**
     * Header types are 1 to 4, content types 11 to 18, the UI title 21, the recommendation 31 and
     * the empty states 41 and 42. The values must stay distinct, because the type alone selects
     * the layout.
     */
    public static final int TYPE_HEADER_STAR = 1;
    public static final int TYPE_HEADER_STUDY = 2;
    public static final int TYPE_HEADER_VIDEO = 3;
    public static final int TYPE_HEADER_AUDIO = 4;
    public static final int TYPE_VIDEO_COLL = 11;
    public static final int TYPE_VIDEO_COLL_H = 18;
    public static final int TYPE_AUDIO_COLL = 12;
    public static final int TYPE_STUDY = 13;
    public static final int TYPE_BOOK = 14;
    public static final int TYPE_VIDEO = 15;
    public static final int TYPE_AUDIO = 16;
    public static final int TYPE_UI_TITLE = 21;
    public static final int TYPE_RECOMMEND = 31;
    public static final int TYPE_EMPTY = 42;
    public static final int TYPE_RECOMMEND_EMPTY = 41;

    private int itemType;
    private FilterableList<CommonBean> beans;
    private String subtitle;
    private int count;
    /**
     * Defaults to 0; only the collection factories set it, to the index the caller passes.
     */
    private int position = 0;
    /**
     * Starts as an empty list, so getWords returns null only if setWords is given null;
     * ofRecommend replaces it with the caller's own list object.
     */
    ArrayList<String> words = new ArrayList<>();
    private CommonBean bean;
    private String title;

    public SearchContentEntity(int itemType) {
        this.itemType = itemType;
    }

    public SearchContentEntity(int itemType, CommonBean bean) {
        this.itemType = itemType;
        this.bean = bean;
    }

    public CommonBean getBean() {
        return bean;
    }

    public static SearchContentEntity ofVideoColl(CommonBean bean, int position) {
        SearchContentEntity entity = new SearchContentEntity(TYPE_VIDEO_COLL, bean);
        entity.setPosition(position);
        return entity;
    }

    public FilterableList<CommonBean> getBeans() {
        return beans;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<String> getWords() {
        return words;
    }

    public static SearchContentEntity ofRecommend(ArrayList<String> words) {
        SearchContentEntity entity = new SearchContentEntity(TYPE_RECOMMEND);
        entity.setWords(words);
        return entity;
    }

    public static SearchContentEntity ofAudioColl(CommonBean bean, int position) {
        SearchContentEntity entity = new SearchContentEntity(TYPE_AUDIO_COLL, bean);
        entity.setPosition(position);
        return entity;

    }

    public static SearchContentEntity ofUiTitle(String title) {
        // Title rows carry no bean, so getBean returns null for them.
        SearchContentEntity entity = new SearchContentEntity(TYPE_UI_TITLE, null);
        entity.setTitle(title);
        return entity;
    }

    public static SearchContentEntity ofTitleWithSubtitle(String title, String subtitle, int count) {
        // Uses the same row type as ofUiTitle; only the extra subtitle and count fields differ.
        SearchContentEntity entity = new SearchContentEntity(TYPE_UI_TITLE, null);
        entity.setTitle(title);
        entity.setSubtitle(subtitle);
        entity.setCount(count);
        return entity;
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

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public void setBeans(FilterableList<CommonBean> beans) {
        this.beans = beans;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setWords(ArrayList<String> words) {
        this.words = words;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
