/*
 * Holds the item a link points at, filled by Gson from the server's keys or through its setters,
 * and turns it with getBean into a CommonBean that can be played in place of the bean the link was
 * found on.
 */
package com.melnodex.child.story.data.link;

import com.google.gson.annotations.SerializedName;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.gson.VideoInfo;

import java.util.ArrayList;

/**
 * The item a link points at, as the server sends it inside a bean's "link" object.
 */
public class BaseBean {
    @SerializedName("id")
    private int rid;
    @SerializedName("pid")
    private int pid;
    @SerializedName("name")
    private String mName;
    @SerializedName("pic")
    private String pic;
    @SerializedName("url")
    private String url;
    @SerializedName("method")
    private int mRequestType;
    /**
     * Without SerializedName, Gson reads this field only under its own field name; otherwise it is
     * set through setmResType.
     */
    private VideoSource mResType;
    @SerializedName("plist")
    private ArrayList<VideoInfo> mVideoInfos;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setmRequestType(int mRequestType) {
        this.mRequestType = mRequestType;
    }

    public void setmResType(VideoSource mResType) {
        this.mResType = mResType;
    }

    public ArrayList<VideoInfo> getmVideoInfos() {
        return mVideoInfos;
    }

    public void setmVideoInfos(ArrayList<VideoInfo> mVideoInfos) {
        this.mVideoInfos = mVideoInfos;
    }

    /**
     * The linked item as a bean to play in place of from; it keeps from's rootId and is marked
     * with LinkBean.FROM_LINK.
     */
    public CommonBean getBean(CommonBean from) {
        CommonBean bean = new CommonBean();
        bean.resourceId = rid;
        bean.parentPid = pid;
        bean.title = mName;
        bean.image = pic;
        bean.setUrl(url);
        bean.method = mRequestType;
        // resType and videoList are copied only when set, so otherwise the new bean keeps
        // CommonBean's own values for them.
        if (mResType != null)
            bean.resType = mResType;
        if (mVideoInfos != null)
            bean.videoList = mVideoInfos;
        // The linked item stays under the root of the bean it was reached from, e.g. from.rootId
        // 12 gives 12; a null from gives 0.
        bean.rootId = from == null ? 0 : from.rootId;
        bean.from = LinkBean.FROM_LINK;
        return bean;
    }
}
