package com.melnodex.child.story.base.analysis;

import com.melnodex.child.story.App;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.core.thread.DuoThreadPool;

/**
 * Sends play, download, favorite and key-value statistics to the log server in the background.
 */
public class AnalysisMgr {

    public static void reportPlay(int rid, int pid, int rootId, int method, String fr, SourceType type) {
        DuoThreadPool.execute(DuoThreadPool.JobType.NET, new PlayRecordTask(rid, pid, rootId, method, fr, type));
    }

    public static void logDownload(int rid, int pid, boolean isAdd, String fr, int rootId, int method, SourceType type) {
        DuoThreadPool.execute(DuoThreadPool.JobType.NET, new DownloadLogTask(rid, pid, isAdd, fr, rootId, method, type));
    }

    public static void logFavorite(int rid, int pid, boolean isAdd, String fr, int rootId, int method, SourceType type) {
        DuoThreadPool.execute(DuoThreadPool.JobType.NET, new FavoriteLogTask(rid, pid, isAdd, fr, rootId, method, type));
    }

    /**
     * A key-value event: key names it, value is its label, param holds extra "&amp;k=v" pairs.
     */
    public static void reportEvent(String key, String value, String param) {
        // PlayLogTask takes the label first and the key second, so the arguments are swapped here.
        DuoThreadPool.execute(DuoThreadPool.JobType.NET, new PlayLogTask(value, key, param));
    }

    public static void logPermission(org.json.JSONObject obj) {
        DuoThreadPool.execute(DuoThreadPool.JobType.NET, new PermissionLogTask(obj));
    }

    public static void appendCommonParams(StringBuilder sb) {
        sb.append(BabyApi.commonParams(false));
    }

    /**
     * Where the current play started ("play_from"), or "".
     */
    public static String getFrom() {
        Object from = App.getGlobalParams().get("play_from");
        // A missing entry gives "". Any other value is turned into a string with toString().
        return from == null ? "" : from.toString();
    }

    public static String getMethodName(int method) {
        // The method code is sent as plain decimal, so 3 becomes "3".
        return String.valueOf(method);
    }
}
