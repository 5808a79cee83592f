// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.imageloader;

/** How an image shows while loading and when it fails (0: nothing). */
public class ImgDisplayOption {
    public int mLoadingResId;
    public int mLoadFailedResId;

    /** Shows a neutral grey while loading and on failure. */
    public static ImgDisplayOption getCommonDisplayOption() {
        ImgDisplayOption option = new ImgDisplayOption();
        option.mLoadingResId = android.R.color.darker_gray;
        option.mLoadFailedResId = android.R.color.darker_gray;
        return option;
    }
}
