// Stand-in for the Aliyun video player SDK: the player hands its work on to android.media.MediaPlayer.
package com.aliyun.player;

/** Plays one of a list of URLs, each added under its own id. */
public interface AliListPlayer extends IPlayer {
    void addUrl(String url, String uid);

    /** Prepares the URL added under uid. */
    boolean moveTo(String uid);
}
