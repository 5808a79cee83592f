/*
 * Sends a cache error report as a GET request. Its query carries the error type, AnalysisMgr's
 * from value and the common parameters.
 */
package com.melnodex.child.story.base.analysis;

import com.melnodex.child.story.base.http.HttpUtils;

final class CacheErrorLogTask implements Runnable {

    final String errType;

    CacheErrorLogTask(String errType){
        this.errType = errType;
    }
    @Override
    public void run() {

        StringBuilder sb = new StringBuilder();
        sb.append("http://logs.example/log.php?");
        sb.append("type=keyvalue&key=ddstory_cache_error");
        sb.append("&param=");
        // The error type goes into the query exactly as given, without URL encoding.
        sb.append(errType);
        sb.append("&from=");
        sb.append(AnalysisMgr.getFrom());
        AnalysisMgr.appendCommonParams(sb);
        HttpUtils.sendGet(sb.toString());
    }
}
