/*
 * Model of one page of a list response: page number, a hasmore flag and list type, plus Data
 * entries holding an id, name, method, cover URL and track count. Everything is exposed through
 * plain getters and setters.
 */
package com.melnodex.child.story.gson;

import java.util.List;

public class EpListBean {
    private int curpage;
    /**
     * Stays null until set or filled from JSON, so callers must check it before iterating.
     */
    private List<Data> data;
    private int hasmore;
    private String listtype;

    public int getCurpage() {
        return curpage;
    }

    public List<Data> getData() {
        return data;
    }

    public int getHasmore() {
        return hasmore;
    }

    public String getListtype() {
        return listtype;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }

    public void setListtype(String listtype) {
        this.listtype = listtype;
    }

    /**
     * Static nested, so a Data can be created without any EpListBean instance.
     */
    public static class Data {

        private String cdnpic;
        private int id;
        private int method;
        private String name;
        private int tracks;

        public String getCdnpic() {
            return cdnpic;
        }

        public int getId() {
            return id;
        }

        public int getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }

        public int getTracks() {
            return tracks;
        }

        public void setCdnpic(String cdnpic) {
            this.cdnpic = cdnpic;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTracks(int tracks) {
            this.tracks = tracks;
        }
    }

}
