package com.gallavia.base.bean;

/**
 * An accompaniment: a song with its downloaded file, the original song with vocals and its file,
 * and its state in the list (downloaded, download progress, playing).
 */
public class KBanZou extends KSong {
    /**
     * localPath is the accompaniment file; originLocalPath is the file of the original with
     * vocals.
     */
    private String localPath;
    private String songpath;
    private String originLocalPath;

    public boolean isDownload = false;
    public int dlProgress = 0;
    public boolean isPlaying = false;
    /** Position in the list it is shown in. */
    public int position;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getSongpath() {
        return songpath;
    }

    public void setSongpath(String songpath) {
        this.songpath = songpath;
    }

    public String getOriginLocalPath() {
        return originLocalPath;
    }

    public void setOriginLocalPath(String originLocalPath) {
        this.originLocalPath = originLocalPath;
    }

    /**
     * Stores haslrc as the int 1 or 0 that KSong's setHaslrc takes.
     */
    public void setHaslrcBool(boolean haslrc) {
        setHaslrc(haslrc ? 1 : 0);
    }
}
