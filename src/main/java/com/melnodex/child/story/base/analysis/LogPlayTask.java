/*
 * Sends a logplay GET record for rid to the base host with the common parameters appended. Unlike
 * the other tasks here, it writes nothing to the local log.
 */
package com.melnodex.child.story.base.analysis;

import com.melnodex.child.story.base.http.HttpUtils;
import com.melnodex.child.story.base.network.NetworkConfig;

final class LogPlayTask implements Runnable {
    final int rid;

    LogPlayTask(int rid){
        this.rid = rid;
    }

    public void run(){
        StringBuilder sb = new StringBuilder();
        sb.append(NetworkConfig.BASE_HOST).append("/baby/bblog.php?type=logplay").append("&rid=").append(rid);
        AnalysisMgr.appendCommonParams(sb);
        HttpUtils.sendGet(sb.toString());
    }
}
