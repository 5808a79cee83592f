/*
 * Static helpers for video items. They gate VIP content behind a purchase screen, choose a
 * playable URL, join URL parts, and pick or test quality codes against a CommonBean's videoList.
 * Quality picking reads the preferred play or download quality from ShortcutInitializer. When
 * there are no candidates the default code is 1.
 */
package com.melnodex.child.story.data;

import android.app.Activity;
import android.text.TextUtils;

import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.gson.VideoInfo;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.util.ShortcutInitializer;

import java.util.ArrayList;

import com.melnodex.base.utils.ToastUtil;

public class VideoUtils {
    public static final int REQUEST_MAX = 500;

    /**
     * Returns true after showing a toast and opening BuyWebActivity, meaning the caller should not
     * play. This happens only when info is marked VIP and the current user cannot use VIP. info
     * must be non-null.
     */
    public static boolean checkVipAndBuy(Activity activity, VideoInfo info, String payTitle, int resTypeId, int relatedRid) {
        if (info.isShowVip() && !UserManager.getInstance().canUseVip()) {
            ToastUtil.show("开通vip，极速观看专属资源");
            BuyWebActivity.start(activity, payTitle, resTypeId, relatedRid, 0);
            return true;
        }
        return false;
    }

    /**
     * Same as getUrlOrDefault with no default, so a bean without a local path yields its url.
     */
    public static String getUrl(CommonBean item) {
        return getUrlOrDefault(item, null);
    }

    /**
     * Precedence is localPath, then the default, then url. For example, localPath "" with default
     * "/sd/a.mp4" returns "/sd/a.mp4". A null item returns "".
     */
    public static String getUrlOrDefault(CommonBean item, String defaultLocalPath) {
        if (item == null)
            return "";
        if (!TextUtils.isEmpty(item.localPath)) {
            return item.localPath;
        }
        if (TextUtils.isEmpty(defaultLocalPath)) {
            return item.url;
        } else {
            return defaultLocalPath;
        }
    }

    /**
     * If either part is null or empty, urlSub is returned as is, which may be null. A sub starting
     * with "http" is treated as absolute and returned unchanged, which also covers https.
     */
    public static String joinUrl(String urlPre, String urlSub) {
        if (TextUtils.isEmpty(urlPre) || TextUtils.isEmpty(urlSub))
            return urlSub;
        if (urlSub.startsWith("http")) {
            return urlSub;
        } else {
            if (urlPre.endsWith("/"))
                urlPre = urlPre.substring(0, urlPre.length() - 1);
            if (urlSub.startsWith("/"))
                urlSub = urlSub.substring(1);
            return urlPre + "/" + urlSub;
        }
    }

    /**
     * Falls back to code 1 when the bean or its list is null or empty.
     */
    public static int getVideoQuality(CommonBean video, boolean isLocalPlay) {
        if (video != null && video.videoList != null && video.videoList.size() != 0) {
            return pickQuality(video.videoList, isLocalPlay);
        } else {
            return 1;
        }
    }

    /**
     * The target comes from the play quality when isLocalPlay is true and from the download
     * quality otherwise. The first entry in list order with vq at or below the target and a
     * non-empty URL wins. For example, codes [4, 2, 1] with target 2 give 2. If none qualifies,
     * the last entry's code is returned even if its URL is empty.
     */
    public static int pickQuality(ArrayList<VideoInfo> items, boolean isLocalPlay) {
        if (items == null || items.size() == 0) {
            return 1;
        }
        int goalQuality = isLocalPlay ? ShortcutInitializer.getPlayQuality() : ShortcutInitializer.getDownloadQuality();
        for (int i = 0; i < items.size(); i++) {
            VideoInfo info = items.get(i);
            int vq = info.getVq();
            if (vq <= goalQuality) {
                String url = info.getUrl();
                if (!TextUtils.isEmpty(url))
                    return vq;
            }
        }
        VideoInfo lastInfo = items.get(items.size() - 1);
        return lastInfo.getVq();
    }

    /**
     * True only when some entry has exactly this code and a non-empty URL. A null bean or an empty
     * list gives false.
     */
    public static boolean hasQuality(CommonBean video, int vq) {
        if (video == null)
            return false;
        ArrayList<VideoInfo> items = video.videoList;
        if (items == null || items.size() == 0)
            return false;

        for (int i = 0; i < items.size(); i++) {
            VideoInfo info = items.get(i);
            int infoVq = info.getVq();
            if (infoVq == vq) {
                String url = info.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    return true;
                }
            }
        }
        return false;
    }
}
