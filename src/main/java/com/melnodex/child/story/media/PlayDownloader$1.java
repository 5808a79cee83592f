package com.melnodex.child.story.media;

import com.melnodex.child.story.util.NetworkStateUtil;

/**
 * Download thread: one attempt, and one retry only when the first fails, the network is up and the
 * downloader allows a retry.
 */
class PlayDownloader$1 extends Thread {
    final PlayDownloader this$0;

    PlayDownloader$1(PlayDownloader downloader) {
        this.this$0 = downloader;
    }


    public void run() {
        // retry once when the first attempt failed and the network is available
        if (!this.this$0.doDownload2() &&
                NetworkStateUtil.isConnected2() &&
                this.this$0.refreshUrl()) {
            this.this$0.doDownload2();
        }
    }
}
