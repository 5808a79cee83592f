/*
 * No-op PlayEventMessage: loop, shuffle and playing changes are accepted and ignored, for
 * selective overriding.
 */
package com.melnodex.child.story.listener;

public class StateListenerAdapter implements PlayEventMessage {

    @Override
    public void onLoopChanged(boolean isLoop) {
    }

    @Override
    public void onShuffleChanged(boolean isShuffle) {
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
    }
}
