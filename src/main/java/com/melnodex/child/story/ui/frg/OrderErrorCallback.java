package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.api.RequestCallbacks;

import lib.common.base.log.Logger;

/** A data plan activation code request that failed: says so and unlocks the form. */
class OrderErrorCallback implements RequestCallbacks.ErrorCallback {
    final FlowPkgOrderFrg fragment;

    OrderErrorCallback(FlowPkgOrderFrg fragment) {
        this.fragment = fragment;
    }

    /**
     * Every failure gets the same short message; the error details are not shown.
     */
    @Override
    public void onError(ApiError error) {
        Logger.showShort("获取验证码失败，请稍后再试");
        // Without this the form stays locked after a failed request.
        fragment.resetVerifyState();
    }
}
