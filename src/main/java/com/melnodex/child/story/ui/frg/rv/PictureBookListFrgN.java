/*
 * A picture-book list that reuses PictureHomeFrgN's grid and click handling. It takes its title
 * from the bean, falling back to "未知分类", and turns auto-loading off.
 */
package com.melnodex.child.story.ui.frg.rv;

import com.melnodex.child.story.data.CommonBean;

public class PictureBookListFrgN extends PictureHomeFrgN {
    @Override
    protected String getTitle() {
        return commonBean == null ? "未知分类" : commonBean.title;
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    public static PictureBookListFrgN newInstance(CommonBean bean) {
        PictureBookListFrgN frg = new PictureBookListFrgN();
        frg.commonBean = bean;
        return frg;
    }
}
