/*
 * Reports a finished upload to the callback of its UploadRunnable, passing the object URL rebuilt
 * from the same key and type used for the PUT.
 */
package com.melnodex.child.story.util;

class SuccessRunnable implements Runnable {
    final UploadRunnable outer;

    SuccessRunnable(UploadRunnable uploadRunnable) {
        this.outer = uploadRunnable;
    }

    @Override
    public void run() {
        this.outer.callback.onSuccess(BcsUploader.getObjectUrl(this.outer.key, this.outer.type));
    }
}
