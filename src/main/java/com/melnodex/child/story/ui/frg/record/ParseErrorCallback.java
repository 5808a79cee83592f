package com.melnodex.child.story.ui.frg.record;

import com.gallavia.base.bean.KBanZou;

import lib.common.core.callback.Callback;

/**
 * Each accompaniment read from the page gets the files it already has on the device, as the first
 * item does.
 */
class ParseErrorCallback implements Callback<KBanZou> {
    final BanzouSelectedFrg owner;

    ParseErrorCallback(BanzouSelectedFrg owner) {
        this.owner = owner;
    }

    @Override
    public KBanZou call(KBanZou item, Object extra) {
        // The item is changed in place and returned as the callback's result.
        owner.restoreLocalSheetState(item);
        return item;
    }
}
