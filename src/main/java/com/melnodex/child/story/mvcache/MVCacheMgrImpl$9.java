package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathMgr;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;

class MVCacheMgrImpl$9 implements Runnable {
    final MVCacheMgrImpl outer;
    final CommonBean mv;
    final String mvQuality;

    MVCacheMgrImpl$9(MVCacheMgrImpl outer, CommonBean mv, String mvQuality) {
        this.outer = outer;
        this.mv = mv;
        this.mvQuality = mvQuality;
    }

    @Override
    public void run() {
        // The path is dir 2 plus rid, an underscore, the quality and ".mp4", for example rid 42
        // with MP4 gives "42_MP4.mp4". The download runner is posted before observers receive the
        // path.
        String savePath = DataPathMgr.getDir(2) + this.mv.resourceId + "_" + this.mvQuality + ".mp4";
        MessageManager.getInstance().postRunner(new MVCacheMgrImpl$9$1(this, savePath));
        MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$9$2(this, savePath));
    }
}
