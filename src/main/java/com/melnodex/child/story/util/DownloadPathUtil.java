/*
 * Builds a bean's local download path from storage dir 13 and the bean's resource id, with a file
 * suffix chosen by the video-cache switch.
 */
package com.melnodex.child.story.util;

import android.text.TextUtils;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.StoragePaths;

public class DownloadPathUtil {

    public static String getIdString(CommonBean bean) {
        if (bean == null) {
            return "";
        }
        String idString = "" + bean.resourceId;
        if (TextUtils.isEmpty(idString)) {
            return "";
        }
        return idString;
    }

    /**
     * For resource id 42 this gives the dir 13 path followed by 42-0.mp4.download when caching is
     * on, else 42-0.cat; a null bean leaves only the suffix after the dir.
     */
    public static String getDownloadPath(CommonBean bean) {
        String downloadPath;
        if (AppConfig.isVideoCacheEnabled()) {
            downloadPath = StoragePaths.getDir(13) + getIdString(bean) + "-0.mp4.download";
        } else {
            downloadPath = StoragePaths.getDir(13) + getIdString(bean) + "-0.cat";
        }
        return downloadPath;
    }
}
