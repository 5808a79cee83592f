// Stand-in for the Aliyun OSS storage SDK: no storage server here; an upload is copied into the app's own files (oss/<bucket>/<key>), with progress and completion callbacks.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSClient implements OSS {
    private final File root;

    public OSSClient(Context context, String endpoint, OSSAuthCredentialsProvider credentialProvider,
                     ClientConfiguration configuration) {
        // Endpoint, credentials and configuration are ignored here, while the real client sends
        // each upload to the endpoint.
        this.root = new File(context.getFilesDir(), "oss");
    }

    @Override
    public void asyncPutObject(final PutObjectRequest request,
                               final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File source = new File(request.getUploadFilePath());
                File target = new File(new File(root, request.getBucketName()), request.getObjectKey());
                try {
                    target.getParentFile().mkdirs();
                    long total = source.length(), done = 0;
                    try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[64 * 1024];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            if (request.getProgressCallback() != null) {
                                request.getProgressCallback().onProgress(request, done, total);
                            }
                        }
                    }
                    // The eTag is built here from modification time and size, while in the real
                    // SDK the server returns it.
                    callback.onSuccess(request, new PutObjectResult(Long.toHexString(target.lastModified() ^ total)));
                } catch (Exception e) {
                    callback.onFailure(request, new ClientException("upload failed: " + e, e), null);
                }
            }
        }, "oss-upload").start();
    }
}
