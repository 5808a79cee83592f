// Stand-in for the Aliyun video player SDK: the player hands its work on to android.media.MediaPlayer.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    /** Longest delay allowed for a live stream, in ms. */
    public int mMaxDelayTime = 5000;
    /** Whether the last frame is cleared when playback stops. */
    public boolean mClearFrameWhenStop;
}
