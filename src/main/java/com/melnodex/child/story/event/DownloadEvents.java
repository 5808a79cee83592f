package com.melnodex.child.story.event;

/**
 * Download list events.
 */
public class DownloadEvents {

    /**
     * The stored download list changed.
     */
    public static class Changed {
    }
}
