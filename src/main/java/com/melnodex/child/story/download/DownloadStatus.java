/*
 * States a download passes through, set and reported by DownloadTask.
 */
package com.melnodex.child.story.download;

public enum DownloadStatus {
    WAITING, PREPARING, COMPELETED, DOWNLODING, FAILED, PAUSE, DELET
}
