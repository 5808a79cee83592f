package com.melnodex.child.story.data;

/**
 * Play settings of the running app.
 */
public class PlayConfig {
    /**
     * Set once the user agreed to play over mobile data; the players ask again after a restart.
     */
    public static boolean PLAY_MOBILE_CONFIRM = false;
}
