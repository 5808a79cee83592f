/*
 * Configures a plugin ad placement with top-level interval, day limit and duration values, plus an
 * optional list of Node overrides, each tied to a timing string. The per-timing getters find the
 * node whose timing equals the number written as text. They fall back to the top-level value when
 * the list is empty or no node matches.
 */
package com.melnodex.child.story.gson;

import android.text.TextUtils;

import com.melnodex.base.utils.CollectionUtils;

import java.util.List;

import com.melnodex.child.story.ad.data.AdSrcType;

public class PluginBean {
    public static class Node {
        /**
         * Timing defaults to "1", so a node that omits its timing overrides timing 1.
         */
        private String timing = "1";
        /**
         * Static, so Gson builds a Node through its constructor and an omitted value keeps these
         * defaults.
         */
        private int interval = DEFAULT_INTERVAL;
        private int daylimit = DEFAULT_DAY_LIMIT;
        private int dur = DEFAULT_DUR;

        public int getDaylimit() {
            return daylimit;
        }

        public int getDur() {
            return dur;
        }

        public int getInterval() {
            return interval;
        }

        public String getTiming() {
            return timing;
        }

        public void setDaylimit(int daylimit) {
            this.daylimit = daylimit;
        }

        public void setDur(int dur) {
            this.dur = dur;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public void setTiming(String timing) {
            this.timing = timing;
        }
    }

    private static final int DEFAULT_INTERVAL = 600;
    private static final int DEFAULT_DAY_LIMIT = 3;
    private static final int DEFAULT_DUR = 5 * 1000;
    private int interval = DEFAULT_INTERVAL;
    private int daylimit = DEFAULT_DAY_LIMIT;
    /**
     * Top-level timing string that getTiming returns as it is; getNode never consults it.
     */
    private String timing = "1|2|3";
    /**
     * getSrcType maps this raw code to an AdSrcType through AdSrcType.fromValue.
     */
    private int srctype = 1;
    private String posid = "YOUR_ADMOB_PLUGIN_AD_UNIT_ID";

    private int dur = DEFAULT_DUR;
    private List<Node> list; // 不同事件的配置，覆盖主要的配置选项

    /**
     * Compares "" + timing with each node's timing string, so 2 matches "2" but not "02" or " 2".
     * When several nodes share a timing, the first one in the list wins.
     */
    private Node getNode(int timing) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        for (Node node : list) {
            if (TextUtils.equals("" + timing, node.getTiming())) {
                return node;
            }
        }
        return null;
    }

    /**
     * Example: with a node of timing "2" and daylimit 5, getDayLimit(2) gives 5, while
     * getDayLimit(1) gives the top-level value, 3 by default.
     */
    public int getDayLimit(int timing) {
        Node node = getNode(timing);
        if (node == null) {
            return daylimit;
        }
        return node.getDaylimit();
    }

    public int getDaylimit() {
        return daylimit;
    }

    public int getDur() {
        return dur;
    }

    public int getInterval() {
        return interval;
    }

    public List<Node> getList() {
        return list;
    }

    /**
     * Takes the largest day limit across the top-level value and every node. For example, a top
     * level of 3 with nodes of 1 and 6 gives 6. A node below the top level never lowers the
     * result.
     */
    public int getMaxDayLimit() {
        if (CollectionUtils.isEmpty(list)) {
            return this.daylimit;
        }
        int max = this.daylimit;
        for (Node node : list) {
            max = Math.max(node.daylimit, max);
        }
        return max;
    }

    public String getPosid() {
        return posid;
    }

    public AdSrcType getSrcType() {
        return AdSrcType.fromValue(this.srctype);
    }

    public int getSrctype() {
        return srctype;
    }

    public String getTiming() {
        return timing;
    }

    public void setDaylimit(int daylimit) {
        this.daylimit = daylimit;
    }

    public void setDur(int dur) {
        this.dur = dur;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setList(List<Node> list) {
        this.list = list;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public void setSrctype(int srctype) {
        this.srctype = srctype;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    /**
     * Uses the same lookup as getDayLimit, so a matched node's dur wins even when that node kept
     * the default 5000.
     */
    public int getDur(int timing) {
        Node node = getNode(timing);
        if (node == null) {
            return dur;
        }
        return node.getDur();
    }

    /**
     * Example: with no list, getInterval(1) returns the top-level interval, 600 by default.
     */
    public int getInterval(int timing) {
        Node node = getNode(timing);
        if (node == null) {
            return interval;
        }
        return node.getInterval();
    }
}
