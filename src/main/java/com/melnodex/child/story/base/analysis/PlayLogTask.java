/*
 * Sends a keyvalue log as a GET request. Its key is the given key prefixed with babyStory_ar:, and
 * its param is the URL-encoded value. The caller's extra param text and the common parameters
 * follow.
 */
package com.melnodex.child.story.base.analysis;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.base.http.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class PlayLogTask implements Runnable {

    final String value;
    final String key;
    final String param;

    PlayLogTask(String value, String key, String param){
        this.value = value;
        this.key = key;
        this.param = param;
    }
    public void run(){
        StringBuilder sb = new StringBuilder();
        String encodeUrl = "";
        try {
            // Only value is encoded; param is appended raw, so it must already be in query form.
            // If the encoding call failed, the param field would be sent empty.
            encodeUrl = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("type=keyvalue").append("&key=").append("babyStory_ar:" + key).append("&param=").append(encodeUrl)
                .append(param);
        AnalysisMgr.appendCommonParams(sb);
        String logUrl = "http://logs.example/log.php?" + sb.toString();
        AppLog.debug("play_log", "send log, url:" + logUrl);
        HttpUtils.sendGet(logUrl);
    }
}
