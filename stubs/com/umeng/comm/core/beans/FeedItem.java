// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.beans;

import java.util.ArrayList;
import java.util.List;

/** A post: its text and images, creator, likes, comments, friends named and topics. */
public class FeedItem {
    /** 0 normal; above 1 means deleted or blocked. */
    public int status;
    public String id;
    public String text;
    public String shareLink;
    public String nextPageUrl;
    public CommUser creator;
    public int likeCount;
    public List<Like> likes = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<CommUser> atFriends = new ArrayList<>();
    public List<ImageItem> imageUrls = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();
}
