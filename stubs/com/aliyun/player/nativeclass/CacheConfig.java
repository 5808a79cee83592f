// Stand-in for the Aliyun video player SDK: the player hands its work on to android.media.MediaPlayer.
package com.aliyun.player.nativeclass;

/** Local cache settings; MediaPlayer streams without a cache, so these are only kept. */
public class CacheConfig {
    public boolean mEnable;
    public int mMaxDurationS;
    public String mDir;
    public int mMaxSizeMB;
}
