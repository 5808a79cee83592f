/*
 * Sends a manager command as a GET request to a fixed web endpoint rather than the base host. The
 * query carries rid, cmd, param and a grade value.
 */
package com.melnodex.child.story.base.analysis;

import com.melnodex.child.story.base.http.HttpUtils;
import com.melnodex.child.story.ui.util.child.ChildGrade;

final class ManagerCommandTask implements Runnable{
    final int rid;
    final String cmd,param;

    ManagerCommandTask(int rid, String cmd, String param){
        this.rid = rid;
        this.cmd = cmd;
        this.param= param;
    }

    public void run(){

        // grade is the chosen sex, an underscore and the chosen grade, with -1 passed as the
        // fallback. cmd and param are appended without encoding.
        String url = "http://web.example//ringweb/bbweb_dev.php?type=manager&rid=" + rid + "&cmd=" + cmd + "&param=" + param + "&grade="
                + ChildGrade.getChosenSex() + "_" + ChildGrade.getChosenGradeOr(-1);
        HttpUtils.sendGet(url);
    }
}
