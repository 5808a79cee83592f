// Stand-in for the Aliyun OSS storage SDK: no storage server here; an upload is copied into the app's own files (oss/<bucket>/<key>), with progress and completion callbacks.
package com.alibaba.sdk.android.oss;

/** The upload failed on this side (e.g. the file could not be read). */
public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
