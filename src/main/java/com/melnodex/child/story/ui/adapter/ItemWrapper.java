/*
 * Pairs a CommonBean with a view type code so that a multi-type BaseQuickAdapter can pick each
 * row's layout from getItemType; ofVideo and ofAudio build wrappers with type codes 1 and 2.
 */
package com.melnodex.child.story.ui.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story.data.CommonBean;

public class ItemWrapper implements MultiItemEntity {
    public static final int ATTENTION_TYPE_VIDEO = 1;
    public static final int ATTENTION_TYPE_AUDIO = 2;

    private int itemType;
    private CommonBean bean;

    public ItemWrapper( int itemType, CommonBean bean) {
        this.itemType = itemType;
        this.bean = bean;
    }

    public static ItemWrapper ofAudio(CommonBean bean) {
        return new ItemWrapper(ATTENTION_TYPE_AUDIO, bean);
    }

    public static ItemWrapper ofVideo(CommonBean bean) {
        return new ItemWrapper(ATTENTION_TYPE_VIDEO, bean);
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public CommonBean getBean() {
        return bean;
    }
}
