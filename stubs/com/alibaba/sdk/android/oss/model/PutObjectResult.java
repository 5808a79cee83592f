// Stand-in for the Aliyun OSS storage SDK: no storage server here; an upload is copied into the app's own files (oss/<bucket>/<key>), with progress and completion callbacks.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
    private final String eTag;

    public PutObjectResult(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
