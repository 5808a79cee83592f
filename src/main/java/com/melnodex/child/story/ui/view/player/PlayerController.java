/*
 * Declares the top-level player operations: setup, playing a CommonBean with or without autoplay,
 * next, seeking, pause and start, volume, touch-drag input, screen mode, layout and release.
 * createPlugin builds a PlayerPanel from a MediaPlayerControl and a VideoSource.
 */
package com.melnodex.child.story.ui.view.player;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;

public interface PlayerController {

    void init();

    boolean isLoading();

    boolean isFinished();

    boolean isLocked();

    boolean isAutoPlay();

    void setScreenMode(ScreenMode mode);

    void play(CommonBean bean, boolean autoPlay);

    void setMode(int mode);

    void setVolume(int percent);

    void onTouchMove(double dx, double dy, View v);

    void next();

    void seek(int currentPosition);

    void pause();

    void start();

    void reset();

    void release();

    int getPosition();

    PlayerPanel createPlugin(MediaPlayerControl player, VideoSource videoSource);

    void adjustLayout(boolean hasBottomNavigation, boolean live, float aspectRatio, View bottomNavigationBar);

}
