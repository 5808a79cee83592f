/*
 * Runs one blocking putObject on a pool thread and posts the result to the handler, so the
 * callback runs on the handler's thread rather than the upload thread.
 */
package com.melnodex.child.story.util;

import android.os.Handler;

final class UploadRunnable implements Runnable {
    final String filePath;
    final String key;
    final Handler handler;
    final BcsUploader.UploadCallback callback;
    final BcsUploader.ObjectType type;

    UploadRunnable(String filePath, String key, BcsUploader.ObjectType type, Handler handler, BcsUploader.UploadCallback callback) {
        this.filePath = filePath;
        this.key = key;
        this.type = type;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        // putObject returns only after the request has finished or failed, so the callback is
        // posted after the upload completes.
        if (BcsUploader.putObject(filePath, key, type)) {
            handler.post(new SuccessRunnable(this));
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Every failure, whether a missing file, a status other than 200 or an
                    // exception, reports the same code "-1" and message "error".
                    callback.onFailure("-1", "error");
                }
            });
        }
    }
}
