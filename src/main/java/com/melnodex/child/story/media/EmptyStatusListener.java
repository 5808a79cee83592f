/*
 * A do-nothing implementation of every PlayerContracts.StatusListener callback, so a subclass can
 * override only the events it needs and leave the rest silent.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

/**
 * Every body is empty, so overriding one method changes how only that one event is handled.
 */
public class EmptyStatusListener implements PlayerContracts.StatusListener {
    @Override
    public void onPrepare(boolean isAd, long duration) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause(boolean isAd) {
    }

    @Override
    public void onPosition(boolean isAd, long position) {
    }

    @Override
    public void onInfo(boolean isAd, int what, int extra, int adType) {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
    }

    @Override
    public void onStart(boolean isAd, CommonBean bean, long playedPosition) {
    }

    @Override
    public void onBeanChanged(boolean isAd, CommonBean bean) {
    }

    @Override
    public void onBuffered(boolean isAd, long bufferedPosition) {
    }

    @Override
    public void onTick(boolean isAd, long playedPosition) {
    }

    /**
     * The state snapshot is ignored here as well, so a subclass that wants the current item and
     * its progress must override this method.
     */
    @Override
    public void onState(CommonBean bean, long duration, long playedPosition,
                  long prepositon, long bufferedPosition, boolean isPlaying,
                  boolean forceRefresh) {
    }
}
