/*
 * Sends a logdload GET record to the base host for rid, adding pid only when it is positive, then
 * the common parameters. The URL is logged first.
 */
package com.melnodex.child.story.base.analysis;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.base.http.HttpUtils;
import com.melnodex.child.story.base.network.NetworkConfig;

final class LogDownloadTask implements Runnable {

    final int rid;
    final int pid;
    LogDownloadTask(int rid, int pid){
        this.rid = rid;
        this.pid = pid;

    }
    public void run() {
        StringBuilder sb = new StringBuilder();
        sb.append(NetworkConfig.BASE_HOST).append("/baby/bblog.php?type=logdload").append("&rid=").append(rid);
        // A pid of 0 or below counts as absent. For example, pid=0 produces a query with rid only.
        if (pid > 0) {
            sb.append("&pid=").append(pid);
        }
        AnalysisMgr.appendCommonParams(sb);
        AppLog.info("devlog", "send log, url:" + sb);
        HttpUtils.sendGet(sb.toString());
    }

}
