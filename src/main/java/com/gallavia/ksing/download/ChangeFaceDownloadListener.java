package com.gallavia.ksing.download;

/**
 * Follows the download of a face effect package, identified by its download token.
 */
public interface ChangeFaceDownloadListener {
    /**
     * Every callback carries the token, so one listener can follow several downloads.
     */
    void onDownloadWaiting(long tokenId);

    void onDownloadReady(long tokenId);

    void onDownloadProgress(long tokenId, double progress, long fileSize);

    void onDownloadPause(long tokenId);

    void onDownloadCancel(long tokenId);

    void onDownloadResume(long tokenId);

    void onDownloadComplete(long tokenId);

    void onDownloadError(long tokenId);
}
