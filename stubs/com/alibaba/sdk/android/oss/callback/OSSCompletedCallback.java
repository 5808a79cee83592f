// Stand-in for the Aliyun OSS storage SDK: no storage server here; an upload is copied into the app's own files (oss/<bucket>/<key>), with progress and completion callbacks.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<R, S> {
    void onSuccess(R request, S result);

    void onFailure(R request, ClientException clientException, ServiceException serviceException);
}
