// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.beans;

/** What is shared of a feed. */
public class ShareContent {
    public String mTitle;
    public String mText;
    public String mTargetUrl;
    public String mFeedId;
    public ImageItem mImageItem;
}
