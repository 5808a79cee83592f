/*
 * Sends an event as a GET request to the base host's v1 path, with the caller's type, bzid and the
 * effect id as eid, then the common parameters. The URL is logged under devlog1.
 */
package com.melnodex.child.story.base.analysis;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.base.http.HttpUtils;
import com.melnodex.child.story.base.network.NetworkConfig;

final class EffectLogTask implements Runnable {

    final String type;
    final int bzid;
    final int effectid;

    EffectLogTask(String type, int bzid, int effectid){
        this.type = type;
        this.bzid = bzid;
        this.effectid = effectid;
    }
    public void run(){
        StringBuilder sb = new StringBuilder();
        // type is concatenated straight into the query, so the caller chooses the log type.
        sb.append(NetworkConfig.BASE_HOST).append("/baby/v1/bb.php?type=" + type + "&bzid=");
        sb.append(bzid).append("&eid=").append(effectid);
        AnalysisMgr.appendCommonParams(sb);
        AppLog.info("devlog1", sb.toString());
        HttpUtils.sendGet(sb.toString());
    }
}
