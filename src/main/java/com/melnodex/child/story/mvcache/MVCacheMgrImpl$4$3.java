package com.melnodex.child.story.mvcache;

import android.text.TextUtils;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;
import com.melnodex.child.story.thirdparty.analytics.AnalyticsTracker;
import android.net.Uri;

class MVCacheMgrImpl$4$3 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl$4 parent;
    final String localMvUrl;
    final String host;

    MVCacheMgrImpl$4$3(MVCacheMgrImpl$4 parent, String localMvUrl, String host) {
        super();
        this.parent = parent;
        this.localMvUrl = localMvUrl;
        this.host = host;
    }

    @Override
    public void call() {
        // An empty resolved url counts as failure: observers get status 1 and a host_fail event is
        // tracked. Otherwise the parsed url becomes the play uri and host_suc is tracked.
        if (TextUtils.isEmpty(this.localMvUrl)) {
            ob.setStatus(1);
            // The host is null when it could not be parsed, and then no event is sent.
            if (this.host != null) {
                AnalyticsTracker.onEvent("host_result", this.host + "_fail");
            }
        } else {
            ob.setPlayUri(Uri.parse(this.localMvUrl));
            if (this.host != null) {
                AnalyticsTracker.onEvent("host_result", this.host + "_suc");
            }
        }

    }
}
