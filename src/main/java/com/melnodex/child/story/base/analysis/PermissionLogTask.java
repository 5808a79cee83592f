/*
 * Posts a permission report to the stats log endpoint as form pairs: act=erge_permission and the
 * JSON object as data. The pairs are logged first. Unlike FeedbackLogTask, no version or uid pairs
 * are sent.
 */
package com.melnodex.child.story.base.analysis;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.base.http.HttpSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class PermissionLogTask implements Runnable{

    final JSONObject obj;
    PermissionLogTask(final JSONObject obj){
        this.obj = obj;
    }

    @Override
    public void run() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("act", "erge_permission"));
        // The object is turned into text when run executes, so changes made after the task was
        // built are included.
        nameValuePairs.add(new BasicNameValuePair("data", obj.toString()));

        AppLog.debug("Net_Request", nameValuePairs.toString());
        HttpSession httpSession = new HttpSession();
        httpSession.post("http://stats.example/logs/log.php",
                nameValuePairs);
    }
}
