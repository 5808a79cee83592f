package com.melnodex.child.story.data;

/**
 * A work of the user's to upload: an audio or video file on the device, with its title, cover
 * and, for a recording of the app's own (Original), the effect and accompaniment it was sung
 * with.
 */
public class UserWork {
    public enum MediaType {
        Audio,
        Video
    }

    public enum SourceType {
        Original,
        Local
    }

    public String title;
    public String path;
    public String coverPath;
    /** Seconds. */
    public int duration;
    /** The work's kind: 0 is a song, any other a story. */
    public int kind;
    /**
     * Local by default; originId and originKind apply only once this is set to Original.
     */
    public SourceType source = SourceType.Local;
    /** The effect id of an Original recording. */
    public int originId;
    /** The accompaniment id of an Original recording. */
    public int originKind;
    /**
     * Fixed in the constructor; a work's media type never changes afterwards.
     */
    private final MediaType mediaType;

    public UserWork(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
