/*
 * Holds a player's playback state as an int code, an auto-play flag and six kinds of listener,
 * while subclasses do the loading and playback through the abstract methods. Subclasses record
 * each change with setState, and the isPlaying, isPaused, isCompleted, isStopped and isFailed
 * queries only compare that code; nothing in this class fires the listeners.
 */
package com.melnodex.child.story.media;

/**
 * 播放器基类：保存播放状态和回调，子类实现具体的解码播放。
 * 状态：0 空闲/停止，1 加载中，2 已准备，3 暂停，4 播放中，5 播放完成。
 */
public abstract class BasePlayer {

    public interface CompletionListener {
        void onCompletion(BasePlayer player);
    }

    public interface ErrorListener {
        boolean onError(BasePlayer player, int what, int extra);
    }

    public interface PreparedListener {
        void onPrepared(BasePlayer player);
    }

    public interface InfoListener {
        void onInfo(BasePlayer player, int what, int extra);
    }

    public interface BufferingListener {
        void onBufferingUpdate(BasePlayer player, int percent);
    }

    public interface StartListener {
        void onStart(BasePlayer player);
    }

    /**
     * Volatile, so a query made on any thread sees the latest code written by setState; setState
     * is the only writer.
     */
    private volatile int state = 0;

    /**
     * Only stored here and true by default; any effect it has belongs to the subclasses.
     */
    protected boolean autoPlay = true;

    /**
     * Only the completion and error listeners have public setters here; the other four fields are
     * left for subclasses to fill and fire.
     */
    protected CompletionListener completionListener;
    protected ErrorListener errorListener;
    protected PreparedListener preparedListener;
    protected InfoListener infoListener;
    protected BufferingListener bufferingListener;
    protected StartListener startListener;

    protected void setState(int state) {
        this.state = state;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public boolean isPlaying() {
        return state == 4;
    }

    public boolean isPaused() {
        return state == 3;
    }

    public boolean isCompleted() {
        return state == 5;
    }

    public boolean isStopped() {
        return state == 0;
    }

    /**
     * A failed play() leaves the player idle, so an idle player counts as failed.
     */
    public boolean isFailed() {
        return state == 0;
    }

    /**
     * Depends wholly on the subclass's getDuration: a duration of 0 or a negative value gives
     * false.
     */
    public boolean canSeek() {
        return getDuration() > 0;
    }

    /**
     * Stopping is exactly reset(), so the state afterwards is whatever the subclass's reset sets;
     * isStopped is true only if that is 0.
     */
    public void stop() {
        reset();
    }

    public abstract boolean play(String path);

    public abstract void pause();

    public abstract void resume();

    public abstract void reset();

    public abstract void release();

    public abstract void seekTo(int position);

    public abstract int getPosition();

    public abstract int getDuration();

    public abstract void setVolume(float left, float right);

    public abstract void setLooping(boolean loop);
}
