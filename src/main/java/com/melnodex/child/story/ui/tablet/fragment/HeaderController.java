package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;

/**
 * Fills a list header from the "nav" part of an answer.
 */
abstract class HeaderController {
    /**
     * The data is kept so that refresh can redraw it later.
     */
    abstract void setData(DuoList<CommonBean> data);

    abstract void refresh();
}
