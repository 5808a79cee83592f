/*
 * Turns a search keyword into a Lyric.
 */
package com.melnodex.child.story.lyric;

public interface LyricFinder {
    public Lyric findLyric(String keyword);
}
