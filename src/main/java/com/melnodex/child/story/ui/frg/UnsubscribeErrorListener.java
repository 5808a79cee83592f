/*
 * Shows a short retry notice when an unsubscribe request cannot be sent; the page itself is left
 * as it was.
 */
package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.base.network.ApiRequest2;

import lib.common.base.log.Logger;

import network.NetworkError;

/** An unsubscribe request that could not be sent. */
class UnsubscribeErrorListener implements ApiRequest2.ErrorCallback {
    UnsubscribeErrorListener(FlowPkgStatusFrg fragment) {
    }

    @Override
    public void onError(NetworkError error) {
        Logger.showShort("退订失败，请稍后再试");
    }
}
