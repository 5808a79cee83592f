package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.base.http.ApiError;

import lib.common.base.log.Logger;

/**
 * The create-work request failed: the loading dialog closes and the user is told.
 */
class CreateWorkErrorListener implements RequestCallbacks.ErrorCallback {
    final UploadFrg owner;

    CreateWorkErrorListener(UploadFrg owner) {
        this.owner = owner;
    }

    @Override
    public void onError(ApiError error) {
        // The dialog is dismissed first, so it never stays up after a failure; the error itself is
        // not shown.
        owner.dismissLoading();
        Logger.show("创建作品失败，请稍后再试");
    }
}
