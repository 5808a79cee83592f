// Stand-in for the Aliyun OSS storage SDK: no storage server here; an upload is copied into the app's own files (oss/<bucket>/<key>), with progress and completion callbacks.
package com.alibaba.sdk.android.oss;

/** The storage service refused the upload. */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
