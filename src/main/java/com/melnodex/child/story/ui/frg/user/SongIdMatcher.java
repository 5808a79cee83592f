/*
 * Filter that accepts song entries whose resourceId matches the bean being deleted; DeleteCallback
 * passes it to songList.delete.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;
import lib.core.common.callback.ItemFilter;

class SongIdMatcher implements ItemFilter<CommonBean> {
    final DeleteCallback owner;

    SongIdMatcher(DeleteCallback owner) {

        this.owner = owner;
    }

    @Override
    public boolean accept(CommonBean item) {
        return item.resourceId == owner.owner.bean.resourceId;
    }
}
