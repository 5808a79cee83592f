/*
 * Observer callbacks for three playback states: playing, loop and shuffle. Each one passes its new
 * boolean value.
 */
package com.melnodex.child.story.listener;

import com.melnodex.child.story.observer.BaseObserver;

public interface PlayEventMessage extends BaseObserver {   
    
    public void onPlayingChanged(boolean isPlaying);

    public void onLoopChanged(boolean isLoop);

    public void onShuffleChanged(boolean isShuffle);
}
