/*
 * Keeps a video engine's state code next to the listener of BaseVideoPlayer and posts a notice for
 * each change, leaving decoding, display and sizes to subclasses. The notice carries no value, so
 * the listener reads the state through getState when it runs on the main thread.
 */
package com.melnodex.child.story.media;

import android.view.SurfaceHolder;

/**
 * 视频播放引擎：状态 -1 出错，0 空闲，1 准备中，2 已准备，3 暂停，4 播放中，5 播放完成。
 */
public abstract class MediaEngine extends BaseVideoPlayer {

    public interface MediaEngineListener {
        void onStateChanged(MediaEngine source);

        void onPrepared(MediaEngine source);

        void onBufferingUpdate(MediaEngine source, int percent);

        void onVideoSizeChanged(MediaEngine source, int width, int height);

        boolean onError(MediaEngine source, int what, int extra);

        void onCompletion(MediaEngine source);

        void onInfo(MediaEngine source, int what, int extra);
    }

    /**
     * Separate from BasePlayer's state; only notifyPlayState and notifyReset write it.
     */
    private int state = 0;

    public void setEngineListener(MediaEngineListener l) {
        listener = l;
    }

    public int getState() {
        return state;
    }

    public boolean isCompleted() {
        return state == 5;
    }

    /**
     * The state is stored before the post, so the listener sees it; two changes in quick
     * succession give two notices that may both read the later state.
     */
    protected void notifyPlayState(int state) {
        this.state = state;
        postPlayerEvent();
    }

    /**
     * With notify false the engine goes idle without telling the listener.
     */
    protected void notifyReset(boolean notify) {
        state = 0;
        if (notify) {
            postPlayerEvent();
        }
    }

    public abstract int getVideoHeight();

    public abstract int getVideoWidth();

    public abstract void release();

    public abstract void reset();

    public abstract void play();

    public abstract void setDisplay(SurfaceHolder h);
}
