/*
 * Receives byte progress for the work file upload and only writes it to the debug log under the
 * tag UploadFrg. The owner reference is kept but not read.
 */
package com.melnodex.child.story.ui.frg.user;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.melnodex.core.log.LogUtil;

/**
 * Logs how far the upload of the work file has got.
 */
class UploadProgressCallback implements OSSProgressCallback<PutObjectRequest> {
    final UploadFrg owner;

    UploadProgressCallback(UploadFrg owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
        // Logged as key, then sent/total; at the half-way point of a 1024-byte file it reads
        // 512/1024.
        LogUtil.d("UploadFrg", "upload " + request.getObjectKey() + ": " + currentSize + "/" + totalSize);
    }
}
