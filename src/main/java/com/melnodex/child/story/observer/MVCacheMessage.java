package com.melnodex.child.story.observer;

import android.net.Uri;

import com.melnodex.child.story.messagemgr.MessageObserver;

/**
 * Observer of the video cache (MessageID.OBSERVER_MVCACHE): the cache manager reports uris,
 * status and progress of the video being cached.
 */
public interface MVCacheMessage extends MessageObserver {
    /**
     * The cache manager reports the cache, local and play uris through three separate calls.
     */
    void setCacheUri(Uri uri);

    void setLocalUri(Uri uri, boolean isLocal);

    void setPlayUri(Uri uri);

    void setStatus(int status);

    void resetStatus(int status);

    void setSavePath(String savePath);

    void setOldFileSize(long size);

    void setUseWoProxy(boolean useWoProxy);

    void clear();
}
