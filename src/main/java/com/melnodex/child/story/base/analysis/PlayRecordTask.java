/*
 * Sends a playlog GET record to the base host with rid, pid, rootId, the numeric method, fr and
 * the source type. The channel, a newuser flag and the common parameters follow. The URL is logged
 * under devlog1 before sending.
 */
package com.melnodex.child.story.base.analysis;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.base.http.HttpUtils;
import com.melnodex.child.story.base.network.NetworkConfig;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.util.AppInstallUtils;

final class PlayRecordTask implements Runnable {

    final int rid;
    final int pid;
    final int rootId;
    final int method;
    final String fr;
    final SourceType type;
    PlayRecordTask(int rid, int pid, int rootId, int method, String fr, SourceType type){
        this.rid = rid;
        this.pid = pid;
        this.rootId = rootId;
        this.method = method;
        this.fr = fr;
        this.type = type;
    }
    public void run(){
        StringBuilder sb = new StringBuilder();
        // newuser is 1 while AppInstallUtils.IS_FIRST_INSTALL is true and 0 otherwise, read when
        // the task runs rather than when it is built. A null type falls back to a fixed default
        // string.
        sb.append(NetworkConfig.BASE_HOST).append("/baby/bb.php?type=playlog").append("&rid=").append(rid).append("&pid=").append(pid)
                .append("&rootid=").append(rootId).append("&method=").append(method).append("&from=").append(fr).append("&srctype=")
                .append(type == null ? "melnodex" : type.getCode())
                .append("&channel=").append(AppConfig.UMENG_CHANNEL)
                .append("&newuser=").append(AppInstallUtils.IS_FIRST_INSTALL ? 1 : 0);
        AnalysisMgr.appendCommonParams(sb);
        AppLog.info("devlog1", sb.toString());

        HttpUtils.sendGet(sb.toString());
    }

}
