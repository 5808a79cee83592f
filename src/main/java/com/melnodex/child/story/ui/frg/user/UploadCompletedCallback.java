/*
 * Receives the result of putting the work file into OSS storage and hands control back to the
 * owning upload fragment. Success goes straight on to the owner's next step. Failure is moved onto
 * the UI thread before it touches the loading dialog, because this callback is not assumed to run
 * on the UI thread.
 */
package com.melnodex.child.story.ui.frg.user;

import android.app.Activity;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melnodex.child.story.data.UserWork;

import lib.common.base.log.Logger;

/**
 * When the work file is stored, uploads the cover and creates the work; on failure the loading
 * dialog is closed and the user told.
 */
class UploadCompletedCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    final UploadFrg owner;

    UploadCompletedCallback(UploadFrg owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        // The flag is true only for a video work. Unlike onFailure, this does not switch threads,
        // so the owner's method runs on whatever thread OSS calls back on.
        owner.uploadCoverAndCreateWork(owner.workData.getMediaType() == UserWork.MediaType.Video);
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        Activity activity = owner.getHostActivity();
        // With no host activity there is nothing to post to, so the failure is dropped without a
        // message.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.dismissLoading();
                Logger.show("上传失败，请稍后再试");
            }
        });
    }
}
