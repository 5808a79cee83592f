package com.melnodex.child.story.ui.frg.record;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;

import lib.common.core.callback.Callback;

/**
 * Each background music read from the page is marked with its download state, so one already
 * downloaded can be recorded over at once.
 */
class ListErrorCallback implements Callback<CommonBean> {
    final BanzouSelectedFrg owner;

    ListErrorCallback(BanzouSelectedFrg owner) {
        this.owner = owner;
    }

    @Override
    public CommonBean call(CommonBean item, Object extra) {
        // The item returned is the one passed in, so the list keeps the marked objects.
        CacheKeyHelper.getInstance().applyState(item);
        return item;
    }
}
