/*
 * Mutable record for one album row, holding table id, name, artist, cover URL, item count and
 * popularity text, plus a debug string.
 */
package com.melnodex.child.story.data;

public class AlbumInfo {
    public int tableId;
    public String name;
    public String artist;
    public String coverUrl;
    public int count;
    public String popularity;

    @Override
    public String toString() {
        // Builds a debug string of every field except coverUrl.
        return "name = " + name + "; artist = " + artist + "; count = "
                + count + "; popularity = " + popularity + "; tableid = "
                + tableId + " ;";
    }
}
