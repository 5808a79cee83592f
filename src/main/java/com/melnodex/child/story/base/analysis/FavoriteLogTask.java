/*
 * Sends a favlog record as a GET request to the base host with rid, pid, the add flag, fr, rootId,
 * the method and the source type. The common parameters follow, and the URL is logged before
 * sending.
 */
package com.melnodex.child.story.base.analysis;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.base.http.HttpUtils;
import com.melnodex.child.story.base.network.NetworkConfig;
import com.melnodex.child.story.data.SourceType;

final class FavoriteLogTask implements Runnable {

    final int rid;
    final int pid;
    final boolean isAdd;
    final String fr;
    final int rootId;
    final int method;
    final SourceType type;
    FavoriteLogTask(int rid, int pid, boolean isAdd, String fr, int rootId, int method, SourceType type){
        this.rid = rid;
        this.pid = pid;
        this.isAdd = isAdd;
        this.fr = fr;
        this.rootId = rootId;
        this.method = method;
        this.type = type;
    }
    public void run(){
        StringBuilder sb = new StringBuilder();
        // actType is 1 when isAdd is true and 0 otherwise. method is sent as the name
        // AnalysisMgr.getMethodName returns for the code, and a null type falls back to a fixed
        // default string.
        sb.append(NetworkConfig.BASE_HOST).append("/baby/bb.php?type=favlog").append("&rid=").append(rid).append("&pid=")
                .append(pid).append("&actType=").append(isAdd ? 1 : 0).append("&from=").append(fr).append("&rootid=").append(rootId)
        .append("&method=").append(AnalysisMgr.getMethodName(method)).append("&srctype=").append(type == null ? "melnodex" : type.getCode());
        AnalysisMgr.appendCommonParams(sb);
        AppLog.info("devlog", sb.toString());
        HttpUtils.sendGet(sb.toString());

    }

}
