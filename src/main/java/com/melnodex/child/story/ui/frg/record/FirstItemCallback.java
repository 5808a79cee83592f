package com.melnodex.child.story.ui.frg.record;

import android.text.TextUtils;

import com.gallavia.base.bean.KBanZou;

import lib.core.common.callback.ItemFilter;

/**
 * Leaves out of the list the accompaniment already shown first on the page.
 */
class FirstItemCallback implements ItemFilter<KBanZou> {
    final BanzouSelectedFrg owner;
    final KBanZou firstItem;

    FirstItemCallback(BanzouSelectedFrg owner, KBanZou firstItem) {
        this.owner = owner;
        this.firstItem = firstItem;
    }

    @Override
    public boolean accept(KBanZou item) {
        // Everything is kept when there is no first item or its mid is empty. Matching is by mid
        // only, and an item with a null mid is kept.
        return firstItem == null || TextUtils.isEmpty(firstItem.getMid())
                || !firstItem.getMid().equals(item.getMid());
    }
}
