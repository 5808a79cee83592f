/*
 * Posts feedback as form pairs to the stats log endpoint. The pairs are a fixed pl value,
 * AppConfig's version code as ver, AppConfig.ANDROID_ID as uid, act=fb and the caller's data. The
 * pairs are logged before the request is made, and the post runs on whichever thread executes this
 * task.
 */
package com.melnodex.child.story.base.analysis;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.base.http.HttpSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class FeedbackLogTask implements Runnable{
    final String data;
    FeedbackLogTask(final String data){
        this.data= data;
    }
    public void run(){
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("pl", "ar"));
        nameValuePairs.add(new BasicNameValuePair("ver", AppConfig.VERSION_CODE));
        nameValuePairs.add(new BasicNameValuePair("uid", AppConfig.ANDROID_ID));

        nameValuePairs.add(new BasicNameValuePair("act", "fb"));
        nameValuePairs.add(new BasicNameValuePair("data", data));
        AppLog.debug("Net_Request", nameValuePairs.toString());

        HttpSession httpSession = new HttpSession();
        httpSession.post(
                "http://stats.example/logs/log.php", nameValuePairs);
    }
}
