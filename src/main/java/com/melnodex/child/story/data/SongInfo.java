/*
 * Public fields for one song row. Nothing here sets defaults or validates.
 */
package com.melnodex.child.story.data;

public class SongInfo {
    public int tableId;
    public String popularity;
    public String name;
    public String artist;
    public int count;
    public String extra;
}
