/*
 * Holds the playback state code and the listener slots that concrete players share, and declares
 * the source, playback, position and output controls each player must supply. Subclasses change
 * the state through setStatus, and the three query methods read it back. The listener fields are
 * protected, so subclasses set them and call them when events happen.
 */
package com.melnodex.media.player;

/**
 * A media player: its state (0 idle, 1 preparing, 2 prepared, 3 paused, 4 playing,
 * 5 completed), its listeners, and the controls each player implements.
 */
public abstract class BaseMediaPlayer {

    public interface OnCompletionListener {
        void onCompletion(BaseMediaPlayer player);
    }

    public interface OnErrorListener {
        void onError(BaseMediaPlayer player, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(BaseMediaPlayer player);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(BaseMediaPlayer player, int percent);
    }

    public interface OnInfoListener {
        void onInfo(BaseMediaPlayer player, int what, int extra);
    }

    protected OnCompletionListener onCompletionListener;
    protected OnErrorListener onErrorListener;
    protected OnPreparedListener onPreparedListener;
    protected OnBufferingUpdateListener onBufferingUpdateListener;
    protected OnInfoListener onInfoListener;

    /** Whether playback starts as soon as the source is prepared. */
    protected boolean autoPlay = true;

    /**
     * Volatile, so a write from one thread is seen by reads on another without locking. It starts
     * at 0, so a new player counts as stopped.
     */
    private volatile int status = 0;

    protected void setStatus(int status) {
        this.status = status;
    }

    /**
     * True only in the idle state, 0. A player that is preparing, prepared or completed is neither
     * stopped, paused nor playing by these three checks.
     */
    public boolean isStopped() {
        return status == 0;
    }

    public boolean isPaused() {
        return status == 3;
    }

    public boolean isPlaying() {
        return status == 4;
    }

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getBufferedPercentage();

    public abstract boolean setDataSource(String path);

    public abstract boolean setDataSourceUri(String url);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void seekTo(int msec);

    public abstract void setLooping(boolean looping);

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract void setVolume(float left, float right);
}
