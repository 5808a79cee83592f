/*
 * Pairs a CommonBean with a view-type code that a multi-type adapter reads through getItemType.
 * The two factory methods fix the code to 1 or 2, while the public constructor accepts any int.
 */
package com.melnodex.child.story.ui.adapter.study;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story.data.CommonBean;

public class StudyItem implements MultiItemEntity {
    public static final int STUDY_SIMPLE_TYPE_1 = 1;
    public static final int STUDY_SIMPLE_TYPE_2 = 2;
    /**
     * Every constructor assigns itemType, so this default is always overwritten.
     */
    private int itemType = STUDY_SIMPLE_TYPE_2;
    private CommonBean bean;

    public StudyItem(int itemType, CommonBean bean) {
        this.itemType = itemType;
        this.bean = bean;
    }

    public static StudyItem createType1(CommonBean bean) {
        return new StudyItem(STUDY_SIMPLE_TYPE_1, bean);
    }

    public static StudyItem createType2(CommonBean bean) {
        return new StudyItem(STUDY_SIMPLE_TYPE_2, bean);
    }

    public CommonBean getBean() {
        return bean;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

}
