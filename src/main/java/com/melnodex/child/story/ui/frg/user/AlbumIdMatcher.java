/*
 * Filter that accepts album entries whose resourceId matches the bean being deleted, which it
 * reads through DeleteCallback and its DeleteClickListener.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;
import lib.core.common.callback.ItemFilter;

class AlbumIdMatcher implements ItemFilter<CommonBean> {
    final DeleteCallback owner;

    @Override
    public boolean accept(CommonBean item) {
        return item.resourceId == owner.owner.bean.resourceId;
    }

    AlbumIdMatcher(DeleteCallback parent) {
        this.owner = parent;
    }
}
