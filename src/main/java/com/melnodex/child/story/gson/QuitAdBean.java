/*
 * Holds the quit-ad placement list and an interval that defaults to 10 * 60 * 1000, or 600000.
 * AdBean.canShowQuitAd treats a null or empty list as no quit ad.
 */
package com.melnodex.child.story.gson;

import java.util.List;

public class QuitAdBean {
    private int interval = 10 * 60 * 1000;
    private List<PosIdBean> list;

    public int getInterval() {
        return interval;
    }

    public List<PosIdBean> getList() {
        return list;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setList(List<PosIdBean> list) {
        this.list = list;
    }
}
