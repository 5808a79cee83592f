/*
 * Holds the fields shared by audio and video items, with each subclass reporting its kind through
 * getMediaType, and converts an item into the CommonBean the rest of the app passes around.
 */
package com.melnodex.child.story.data;

public abstract class DuoMedia {
    public int mediaId;
    public String snapshot;
    public String cover;
    public String name = "";
    public String desc = "";
    public int duration = 0;
    public String filePath = "";
    public String artist = "";
    public int width = 0;
    public int height = 0;
    public SrcType srcType = SrcType.Local;
    public String srcUrl = "";
    public int fileSize = 0;
    public String mimeType = "";
    public String album = "";

    public enum MediaType {
        Audio,
        Video
    }

    public enum SrcType {
        Original,
        Local
    }

    public abstract MediaType getMediaType();

    /**
     * The bean is marked as fully present (state 1, percent 100), the value the download thread
     * also writes once a file is in place. Both localPath and url point at filePath, so playback
     * reads the local file.
     */
    public CommonBean toCommonBean() {
        CommonBean cb = new CommonBean();
        cb.title = this.name;
        cb.totalTime = this.duration;
        cb.state = 1;
        cb.percent = 100;
        cb.localPath = this.filePath;
        cb.snapshot = this.snapshot;
        cb.url = this.filePath;
        return cb;
    }
}
