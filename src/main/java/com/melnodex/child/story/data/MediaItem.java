/*
 * Abstract base for local or original media records such as audio and video. Subclasses only name
 * their media type. toCommonBean maps an item onto a CommonBean for code that works with that
 * type.
 */
package com.melnodex.child.story.data;

@SuppressWarnings("unused")
public abstract class MediaItem {
    public int tableId;
    public String path;
    public String fileName;
    public String artist;
    public String title;
    public String description;
    public String coverUrl;
    public int playCount;
    public int rank;
    public int status;
    public MediaSource source;
    public String category;
    public int size;
    public String extra;
    public String md5;

    /**
     * All string fields except coverUrl and fileName start as "", so those two stay null until
     * set. The source defaults to Local.
     */
    public MediaItem() {
        this.title = "";
        this.artist = "";
        this.playCount = 0;
        this.path = "";
        this.description = "";
        this.rank = 0;
        this.status = 0;
        this.source = MediaSource.Local;
        this.category = "";
        this.size = 0;
        this.md5 = "";
        this.extra = "";
    }

    public enum MediaSource {
        Original,
        Local
    }

    public enum MediaType {
        Audio,
        Video
    }

    public abstract MediaType getMediaType();

    /**
     * Copies the title, playCount and coverUrl, and copies path into localPath. State is always
     * set to 1 and percent to 100, whatever the item's own status.
     */
    public CommonBean toCommonBean() {
        CommonBean commonBean = new CommonBean();
        commonBean.title = title;
        commonBean.playCount = playCount;
        commonBean.state = 1;
        commonBean.percent = 100;
        commonBean.localPath = path;
        commonBean.coverUrl = coverUrl;
        commonBean.localPath = path;
        return commonBean;
    }
}
