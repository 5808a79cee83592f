/*
 * Static helpers that turn app actions into named analytics events. Each one builds a small string
 * map or label and passes it to ShareHelper.onEvent or ShareHelper.onEventWithLabel. Many of them
 * use caller values directly as map keys, so the attribute names sent for an event depend on the
 * input. The only state is a one-shot flag for the native extension event.
 */
package com.melnodex.child.story.share;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.umeng.commonsdk.debug.UMLogUtils;

import lib.common.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {
    private static final String TAG = UMLogUtils.class.getSimpleName();


    public static void reportGlobalVideoTimer(String id, String recordCnt) {
        Map<String, String> map = new HashMap<>();
        map.put(id, recordCnt);
        ShareHelper.onEvent("global_video_timer", map);
    }


    public static void reportKeyValue(String event, String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        ShareHelper.onEvent(event, map);
    }

    /**
     * Both numbers become strings by concatenation: fromeType 3 and hisGid 1200 are sent as
     * fromType=3 and pack_gid=1200.
     */
    public static void reportPackGid(String event, int fromeType, long hisGid) {
        Map map = new HashMap<>();
        map.put("fromType", "" + fromeType);
        map.put("pack_gid", "" + hisGid);
        ShareHelper.onEvent(event, map);
    }

    public static void reportCollClick(String value) {
        Map<String, String> map = new HashMap<>();
        map.put("from", value);
        ShareHelper.onEvent("coll_click", map);
    }

    // Reported at most once per process
    private static boolean nativeExtReported = false;

    /**
     * The flag is set only after the event is sent, and nothing in this class resets it.
     */
    public static void reportNativeExtSuccess() {
        if (nativeExtReported) {
            return;
        }
        ShareHelper.onEventWithLabel("native_ext_suc", "true");
        nativeExtReported = true;
    }

    public static void reportLinkStudyPopup(int index, String text) {
        Map map = new HashMap<>();
        map.put("" + index, text);
        ShareHelper.onEvent("link_study_popup", map);
    }

    /**
     * bSplash picks the key, splash or native, and bSkip picks one of two fixed label strings as
     * the value.
     */
    public static void reportSkipAd(boolean bSplash, boolean bSkip) {
        Map<String, String> map = new HashMap<>();
        map.put(bSplash ? "splash" : "native", bSkip ? "显示" : "不显示");
        ShareHelper.onEvent("skip_ad", map);
    }

    public static void reportJumpFromStudy(int tabId, String text) {
        Map map = new HashMap<>();
        map.put("" + tabId, text);
        ShareHelper.onEvent("jump_fr_study", map);
    }

    /**
     * Despite the names, key is sent as the event name, and umengEventId is the attribute key that
     * value goes under.
     */
    public static void reportKeyValueMapped(String key, String value, String umengEventId) {
        Map<String, String> map = new HashMap<>();
        map.put(umengEventId, value);
        ShareHelper.onEvent(key, map);
    }

    /**
     * The value is rid, with an underscore and pkg added only when pkg is non-empty: rid 7 with
     * pkg abc gives 7_abc, and a null or empty pkg gives 7.
     */
    public static void reportBanVideo(String uid, int rid, String pkg) {
        Map map = new HashMap<>();
        map.put(uid, rid + (TextUtils.isEmpty(pkg) ? "" : ("_" + pkg)));
        ShareHelper.onEvent("ban_video", map);
    }

    public static void reportBuyError(CommonBean bean) {
        // buy_error is sent only for a type 2 bean whose action contains buy, and only when a
        // current user with a non-zero uid exists; the label is uid_resourceId, for example
        // 42_100.
        if (bean != null && bean.type == 2 && !TextUtils.isEmpty(bean.action) && bean.action.contains("buy")) {
            DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user != null && user.getUid() != 0L) {
                ShareHelper.onEventWithLabel("buy_error", user.getUid() + "_" + bean.resourceId);
            }
        }
    }

    public static void reportEcpm(String umengEventId, String posId, String ecpmLevel) {
        Map<String, String> map = new HashMap<>();
        map.put(posId, ecpmLevel);
        Logger.d(TAG, "ecpm posId:" + posId + " ecpmlevel:" + ecpmLevel);
        ShareHelper.onEvent(umengEventId, map);
    }

    public static void reportPermissionDeny(String permission, String source, boolean noTask) {
        Map map = new HashMap<>();
        map.put("permission", permission);
        map.put("from", source);
        map.put("notask", noTask + "");
        ShareHelper.onEvent("permission_deny", map);
    }

}
