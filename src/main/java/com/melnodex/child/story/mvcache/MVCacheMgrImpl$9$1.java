package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.download.DownloadMgr;
import com.melnodex.child.story.messagemgr.MessageManager;

class MVCacheMgrImpl$9$1 extends MessageManager.Runner {
    final MVCacheMgrImpl$9 parent;
    final String savePath;

    MVCacheMgrImpl$9$1(MVCacheMgrImpl$9 parent, String savePath) {
        super();
        this.parent = parent;
        this.savePath = savePath;
    }

    /**
     * For MP4, the MP4L task is deleted first. The mv is read from the manager when this runs.
     */
    @Override
    public void call() {
        if ("MP4".equals(this.parent.mvQuality)) {
            DownloadMgr.getInstance().deleteTask(this.parent.outer.mv, "MP4L");
        }

        DownloadMgr.getInstance().startDownload(this.parent.outer.mv, this.parent.mvQuality, this.savePath);
    }
}
