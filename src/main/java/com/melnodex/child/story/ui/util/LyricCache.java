/*
 * Loads lyric text for a bean, first from a per-resource text file in a cache directory and
 * otherwise from the bean's cdnDocUrl. Downloaded text is then written back to that file. A single
 * eagerly created instance serves all callers. Callbacks report start, then either success with
 * the text or failure, and a network result reaches the callback before it is saved.
 */
package com.melnodex.child.story.ui.util;

import android.text.TextUtils;

import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.media.PlayListManager;

import lib.common.base.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LyricCache {
    private static final String TAG;
    private static LyricCache INSTANCE;

    static {
        TAG = "\u0073";
        INSTANCE = new LyricCache();
    }

    private LyricCache() {
    }


    public static LyricCache getInstance() {
        return INSTANCE;
    }

    /**
     * 从cache中读取歌词
     *
     * @return true 缓存文件存在（内容非空时已回调）; false 没有缓存或读取失败 */
    private boolean loadLyricFromCache(CommonBean bean, LyricCallback callback) {
        try {
            File cacheFolder = new File(StoragePaths.getDir(25));
            // The cache file name is the resource id plus ".txt", for example 42.txt.
            File file = new File(cacheFolder, bean.resourceId + ".txt");
            if (!file.exists()) {
                return false;
            }
            byte[] data = new byte[(int)file.length()];
            FileInputStream fis = new FileInputStream(file);
            // A single read call fills a buffer sized from the file length.
            fis.read(data, 0, (int)file.length());
            fis.close();
            // Bytes are decoded with the platform default charset, matching getBytes() in
            // saveLyricToCache.
            String lyric = new String(data);
            // An empty file is deleted but true is still returned, so this call neither downloads
            // nor calls the callback. The next call finds no file and downloads.
            if (TextUtils.isEmpty(lyric)) {
                file.delete();
            } else if (callback != null) {
                callback.onSuccess(lyric);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void saveLyricToCache(CommonBean bean, String content) {
        if (bean == null) {
            return;
        }
        File cacheFolder = new File(StoragePaths.getDir(25));
        if (!cacheFolder.exists()) {
            // mkdir creates only the last directory level.
            cacheFolder.mkdir();
        }
        File file = new File(cacheFolder, bean.resourceId + ".txt");
        // The old file is removed so the new content replaces it completely.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            file.setLastModified(System.currentTimeMillis());
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.close();
        } catch (IOException e){
            // A failed write removes the partial file, so it is not later read as a cache hit.
            file.delete();
        }
    }

    private void downloadLyric(CommonBean bean, String requestUrl, LyricCallback callback) {
        RequestParams params = BabyApi.newRequest(requestUrl);
        Logger.d(TAG, "歌词下载url：" + params.getBaseUrl());
        RequestFactory.newStringRequest().executeRemoteOnly(params, new RequestCallbacks.RemoteCallback<String>() {
            @Override public void onResult(String result) {
                // Empty text counts as failure and is not cached. Non-empty text goes to the
                // callback first and is then saved.
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onFail();
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    saveLyricToCache(bean, result);
                }
            }

            // No callback is made when there is no result.
            @Override public void onNoResult() {

            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override public void onError(ApiError error) {
                Logger.d("TAG", "HttpResult: " + error);
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    public void loadLyric(CommonBean bean, LyricCallback callback) {
        // Each guard returns before onStart. No callback is made at all for a missing bean, base
        // URL or cdnDocUrl, or for a play index past the end of the play list.
        if (bean == null || TextUtils.isEmpty(bean.getBaseUrl())) {
            return;
        }
        if (TextUtils.isEmpty(bean.cdnDocUrl)) {
            return;
        }
        if (PlayListManager.getPlayIndex() >= PlayListManager.getPlayList().size()) {
            return;
        }
        if (callback != null) {
            // onStart is called before the cache lookup, so it comes before both cached and
            // downloaded results.
            callback.onStart();
        }
        if (loadLyricFromCache(bean, callback)) {
            return;
        }
        downloadLyric(bean, bean.cdnDocUrl, callback);
    }

    public interface LyricCallback {
        void onSuccess(String lyric);
        void onFail();
        void onStart();
    }
}
