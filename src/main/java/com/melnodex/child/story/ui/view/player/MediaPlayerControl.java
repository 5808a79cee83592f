/*
 * Declares the playback surface a panel drives: opening and releasing, play and pause, async
 * preparation, duration and position queries, seeking, looping and speed, video size, buffering
 * state and the rendering view. PlayerPanel.attachPlayer and PlayerController.createPlugin take an
 * implementation of it.
 */
package com.melnodex.child.story.ui.view.player;

import android.view.View;

import com.melnodex.child.story.media.PlaybackSpeed;

public interface MediaPlayerControl {

    void open();

    void close();

    void resume();

    void stop();

    void pausePlayback();

    void prepareAsync();

    int getDuration();

    int getCurrentPosition2();

    int getCurrentPosition();

    void detachView();

    boolean seekTo(int pos);

    int getAudioSessionId();

    boolean isInitialized();

    boolean isPlaying();

    boolean isCompleted();

    boolean isBuffering();

    void setLooping(boolean value);

    void setPlaybackSpeed(PlaybackSpeed speed);

    int getVideoHeight();

    int getVideoWidth();

    void setSpeed(int speed);

    int getBufferedPosition();

    void releasePlayer();

    void showControls();

    View getSurfaceView();
}
