package com.melnodex.child.story.download;

/**
 * What a download task reports to its handler; the ordinal is the message's what.
 */
public enum BundleMessage {
    /**
     * The order gives the what value that handlers compare, so new constants go at the end.
     */
    STATE_CHANGED, PROGRESS_REPORT, FILELENGTH_REPORT, ERROR
}
