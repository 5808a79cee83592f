package com.melnodex.child.story.gson;

/**
 * What the play screen keeps when it is destroyed, stored as JSON under "key_sp_recreate_info".
 */
public class RecreatePlayActBean {
    /**
     * Gson stores these under their field names; renaming one leaves values already saved unread.
     */
    private boolean audio;
    private int playMode;
    private int sleepMode;

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setSleepMode(int sleepMode) {
        this.sleepMode = sleepMode;
    }
}
