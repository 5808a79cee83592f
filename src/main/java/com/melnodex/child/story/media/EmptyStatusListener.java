package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

/**
 * No-op StatusListener, so callers can override only the events they need.
 */
public class EmptyStatusListener implements PlayerContracts.StatusListener {
    @Override
    public void onPlay(boolean isAd, long duration) {
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onPause(boolean isAd) {
    }

    @Override
    public void onResume(boolean isAd, long duration) {
    }

    @Override
    public void onProgress(boolean isAd, int pos, int duration, int adType) {
    }

    @Override
    public void onBuffering(boolean isAd) {
    }

    @Override
    public void onPrepared(boolean isAd, CommonBean bean, long duration) {
    }

    @Override
    public void onPreparing(boolean isAd, CommonBean bean) {
    }

    @Override
    public void onSeek(boolean isAd, long duration) {
    }

    @Override
    public void onComplete(boolean isAd, long duration) {
    }

    @Override
    public void onStop(CommonBean bean, long timestamp, long duration,
                  long cachedSize, long totalSize, boolean localFileValid,
                  boolean isTryKit) {
    }
}
