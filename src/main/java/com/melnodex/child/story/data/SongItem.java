package com.melnodex.child.story.data;

/**
 * A song to pick for upload: a recorded work (marker "$") or an audio file on the device.
 */
public class SongItem {
    public String name;
    public String path;
    /**
     * Compare with "$" to tell a recorded work from an audio file on the device.
     */
    public String marker;
    public String iconPath;
    public int recordType;
}
