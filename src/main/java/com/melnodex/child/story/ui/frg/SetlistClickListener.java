package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;

import lib.common.core.callback.Callback;

/**
 * Applied to every parsed album of the set list: each gets its cache key and cache state, as the
 * other home lists do.
 */
class SetlistClickListener implements Callback<CommonBean> {
    final SetlistFrg fragment;

    SetlistClickListener(SetlistFrg fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the same bean it was given, so the parsed list keeps the same objects.
     */
    @Override
    public CommonBean call(CommonBean bean, Object extra) {
        CacheKeyHelper.getInstance().applyCacheState(bean);
        CacheKeyHelper.getInstance().applyCacheState(bean);
        return bean;
    }
}
