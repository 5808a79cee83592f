package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.download.DownloadMgr;
import com.melnodex.child.story.messagemgr.MessageManager;

class MVCacheMgrImpl$5 extends MessageManager.Runner {
    final MVCacheMgrImpl outer;
    final String mvQuality;
    final String savePath;

    MVCacheMgrImpl$5(MVCacheMgrImpl outer, String mvQuality, String savePath) {
        super();
        this.outer = outer;
        this.mvQuality = mvQuality;
        this.savePath = savePath;
    }

    /**
     * For MP4, the MP4L task for the same mv is deleted before the download to savePath starts.
     */
    @Override
    public void call() {
        if ("MP4".equals(this.mvQuality)) {
            DownloadMgr.getInstance().deleteTask(this.outer.mv, "MP4L");
        }

        DownloadMgr.getInstance().startDownload(this.outer.mv, this.mvQuality, this.savePath);
    }
}
