// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.beans;

public class ImageItem {
    public String thumbnail;
    public String middleImageUrl;
    public String originImageUrl;
}
