/*
 * Private-field bean describing one playable resource with title, artist, path, cover URL,
 * description, duration and a downloaded flag. Every field has a getter and a setter, and nothing
 * is validated or derived.
 */
package com.melnodex.child.story.data;

public class ResourceInfo {
    /**
     * Every String field stays null until its setter runs.
     */
    private String title;
    private String artist;
    private String path;
    private String coverUrl;
    /**
     * False until setDownloaded is called.
     */
    private boolean downloaded;
    private String description;
    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
