/*
 * Model of one page of a list response: page number, a hasmore flag, list type, method, a CDN host
 * and a list of Data entries, read and written through getters, setters and constructors. Each
 * Data entry is turned into a CommonBean by toCommonBean, which is how its fields reach the rest
 * of the app.
 */
package com.melnodex.child.story.gson;

import com.melnodex.child.story.data.CommonBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuyListBean {
    private int curpage;
    private List<Data> data;
    private int hasmore;
    private String listtype;
    private int method;
    /**
     * Kept on the page, not on each entry; toCommonBean does not copy it into the beans.
     */
    private String cdnhost;

    public String getCdnhost() {
        return cdnhost;
    }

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

    public int getMethod() {
        return method;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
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

    public void setMethod(int method) {
        this.method = method;
    }

    public BuyListBean(String listtype, int curpage, int hasmore, List<Data> data, int method, String cdnhost) {
        this.listtype = listtype;
        this.curpage = curpage;
        this.hasmore = hasmore;
        this.data = data;
        this.method = method;
        this.cdnhost = cdnhost;
    }

    /**
     * Gives Gson a no-argument constructor to build the page before filling its fields.
     */
    public BuyListBean() {}

    /**
     * A non-static inner class, so each Data made in code needs an enclosing BuyListBean instance.
     */
    public class Data {
        private String album;
        private int buytracks;
        /**
         * Gson reads either "pic" or "cdnpic" into this field and writes it back under "pic".
         */
        @SerializedName(value = "pic", alternate = "cdnpic")
        private String cdnpic;
        /**
         * Gson accepts either "game_url" or "gameUrl" for this field and writes it as "game_url".
         */
        @SerializedName(value = "game_url", alternate = "gameUrl")//兼容服务端添加的字段
        private String gameUrl;
        private int gtype;
        private int id;
        private int method;
        private String name;
        private int ori;
        private int tracks;
        private int ver;

        public String getAlbum() {
            return album;
        }

        public int getBuytracks() {
            return buytracks;
        }

        public String getCdnpic() {
            return cdnpic;
        }

        public String getGameUrl() {
            return gameUrl;
        }

        public int getGtype() {
            return gtype;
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

        public int getOri() {
            return ori;
        }

        /**
         * Returns the same field as getCdnpic, matching the "pic" JSON name.
         */
        public String getPic() {
            return cdnpic;
        }

        public int getTracks() {
            return tracks;
        }

        public int getVer() {
            return ver;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public void setBuytracks(int buytracks) {
            this.buytracks = buytracks;
        }

        public void setCdnpic(String cdnpic) {
            this.cdnpic = cdnpic;
        }

        public void setGameUrl(String gameUrl) {
            this.gameUrl = gameUrl;
        }

        public void setGtype(int gtype) {
            this.gtype = gtype;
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

        public void setOri(int ori) {
            this.ori = ori;
        }

        public void setTracks(int tracks) {
            this.tracks = tracks;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }
        /**
         * Copies id, name, method, cover, track count, album, version, gtype and ori into a new
         * CommonBean; buytracks is not carried over.
         */
        public CommonBean toCommonBean() {
            CommonBean bean = new CommonBean();
            bean.resourceId = id;
            bean.title = name;
            bean.method = method;
            bean.image = cdnpic;
            bean.childCount = tracks;
            // The URL goes through setUrl rather than a plain field, unlike the other values.
            bean.setUrl(gameUrl);
            bean.album = album;
            bean.version = ver;
            bean.gType = gtype;
            bean.origin = ori;
            return bean;
        }

        public Data() {}

        public Data(int id, String name, int method, String cdnpic, int tracks, int buytracks, String gameUrl, String album, int ver, int gtype, int ori) {
            this.id = id;
            this.name = name;
            this.method = method;
            this.cdnpic = cdnpic;
            this.tracks = tracks;
            this.buytracks = buytracks;
            this.gameUrl = gameUrl;
            this.album = album;
            this.ver = ver;
            this.gtype = gtype;
            this.ori = ori;
        }
    }

}
