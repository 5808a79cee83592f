package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.api.RequestCallbacks;

import lib.common.base.log.Logger;

/** A data plan order or activation that could not be sent. */
class SubmitErrorCallback implements RequestCallbacks.ErrorCallback {
    SubmitErrorCallback(FlowPkgOrderFrg fragment) {
    }

    @Override
    public void onError(ApiError error) {
        // Nothing on the page changes; only a short message is shown.
        Logger.showShort("提交失败，请稍后再试");
    }
}
