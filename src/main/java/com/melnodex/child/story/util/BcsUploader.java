/*
 * Builds object keys, storage paths and URLs for user-uploaded images and audio, and uploads a
 * local file to the object store with an HTTP PUT. getObjectPath puts each object under a folder
 * for its type plus a two-character shard taken from a digest of the key. getObjectUrl joins that
 * path to the configured storage domain and a bucket chosen by type. uploadAsync hands the work to
 * the thread pool as an UploadRunnable, which calls putObject and reports through UploadCallback
 * on the main thread, passing the same object URL on success.
 */
package com.melnodex.child.story.util;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;

import lib.common.base.io.FileUtil;
import lib.common.base.io.StorageUtils;
import lib.common.base.log.Logger;
import com.melnodex.core.thread.ThreadPool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BcsUploader {

    private static final String TAG = "BcsUtils";
    public static final String BucketRing = "/melnodex-ring-user-upload";
    public static final String RecordDir = "/record-ring/";
    public static final String EditDir = "/edit-ring/";

    public enum ObjectType {
        userHead, userBkg, worksCover, albumCover, audio, videoCover
    }

    /**
     * Only the three cover types get a key: the directory from StoragePaths.getDir(18), then the
     * current user's uid (0 when no user is logged in), a local timestamp to the second, and the
     * given extension. For uid 42 and postfix "jpg" the result is that directory followed by
     * "user_42_<yyyyMMddHHmmss>.jpg". Every other type returns the empty string.
     */
    public static String buildObjectKey(ObjectType type, String postfix) {
        String key = "";
        switch (type) {
            case worksCover:
            case albumCover:
            case videoCover:
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                Date date = new Date();
                String time = timeFormat.format(date);

                // The timestamp has one-second resolution, so two covers built in the same second
                // by the same user get the same key.
                DuoUser user = UserManager.getInstance().getCurrentUser();
                long uid = 0;
                if (user != null) {
                    uid = user.getUid();
                }
                key = StoragePaths.getDir(18) + "user_" + uid + "_" + time + "." + postfix;
                break;
        }
        return key;
    }

    private static String bcsHost = "http://bj.bcebos.com";

    /**
     * Each type has its own folder followed by the sharded key. For example, userHead with suid
     * "u9" and a digest ending in "3f" gives "user_avatar/3f/u9".
     */
    public static String getObjectPath(String suid, ObjectType type) {
        String path = null;
        switch (type) {
            case userBkg:
                path = "user_bkg/" + getShardedKey(suid);
                break;
            case userHead:
                path = "user_avatar/" + getShardedKey(suid);
                break;
            case worksCover:
                path = "audio_cover/" + getShardedKey(suid);
                break;
            case videoCover:
                path = "video_cover/" + getShardedKey(suid);
                break;
            case albumCover:
                path = "album_cover/" + getShardedKey(suid);
                break;
            case audio:
                path = "user_audio/" + getShardedKey(suid);
                break;
        }
        return path;
    }

    /**
     * 获取接口服务地址
     *
     * @param sKey
     * @param type
     * @return
     */
    public static String getServerUrl(String sKey, ObjectType type) {
        // Image types append "/duoduoerge/" and the raw key, with no type folder or shard, unlike
        // getObjectUrl. For audio the result is the host alone.
        String strUrl = "http://" + AppConfig.SERVER_CONF.getDuoHost();
        switch (type) {
            //视频支持
            case videoCover:
            case userBkg:
            case userHead:
            case worksCover:
            case albumCover:
                strUrl += "/duoduoerge/" + sKey;
                break;
            case audio:
                break;
        }
        return strUrl;
    }

    /**
     * 获取BOS url
     *
     * @param sKey
     * @param type
     * @return
     */
    public static String getObjectUrl(String sKey, ObjectType type) {
        // Image types go under "/duoduoerge/" and audio under "/erge-audio-src/", each followed by
        // getObjectPath. The same key and type therefore give the same URL for the PUT and for the
        // success callback.
        String strUrl = "http://" + AppConfig.SERVER_CONF.getBcsDomain();
        switch (type) {
            case videoCover:
            case userBkg:
            case userHead:
            case worksCover:
            case albumCover:
                strUrl += "/duoduoerge/" + getObjectPath(sKey, type);
                break;
            case audio:
                strUrl += "/erge-audio-src/" + getObjectPath(sKey, type);
                break;
        }
        return strUrl;
    }

    // 以key摘要的末两位作为子目录
    private static String getShardedKey(String key) {
        String code;
        try {
            code = StorageUtils.digest(key);
            code = code.substring(code.length() - 2) + "/" + key;
        } catch (Exception e) {
            e.printStackTrace();
            code = "00/" + key;
        }
        return code;
    }

    public static void uploadAsync(final String filePath, final String key, final ObjectType type,
                                   final UploadCallback callback) {
        // The handler is bound to the main looper, so the callback runs on the UI thread whichever
        // pool thread does the upload.
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadPool.execute(ThreadPool.ThreadPriority.IMMEDIATELY, new UploadRunnable(filePath, key, type, handler, callback));
    }

    /**
     * Blocks while it uploads, so it must run off the main thread. It returns true only for HTTP
     * 200. A missing file, any other status, or any exception gives false.
     */
    public static boolean putObject(String filePath, String key, ObjectType type) {

        Logger.debug(TAG, "putObject in");
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(getObjectUrl(key, type));
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            // Both the connect and read timeouts are 30 seconds (1000 * 30 ms).
            urlConn.setConnectTimeout(1000 * 30);
            urlConn.setReadTimeout(1000 * 30);
            urlConn.setUseCaches(false);
            urlConn.setRequestMethod("PUT");
            File upload_file = new File(filePath);
            // The connection has been opened but nothing has been sent yet, so returning here
            // sends no request.
            if (!upload_file.exists()) {
                return false;
            }
            urlConn.setRequestProperty("Content-length", String.valueOf(upload_file.length()));
            urlConn.setRequestProperty("Accept", "*/*");
            // The five image types are always labelled image/jpeg whatever the file really
            // contains; audio goes as binary/octet-stream.
            if (type == ObjectType.userHead || type == ObjectType.userBkg ||
                    type == ObjectType.worksCover || type == ObjectType.albumCover
                    || type == ObjectType.videoCover) {
                urlConn.setRequestProperty("Content-Type", "image/jpeg");
            } else {
                urlConn.setRequestProperty("Content-Type", "binary/octet-stream");
            }
            urlConn.setRequestProperty("Connection", "Keep-Alive");
            urlConn.setRequestProperty("Charset", "UTF-8");
            Logger.debug(TAG, "output before");
            BufferedOutputStream out = new BufferedOutputStream(urlConn.getOutputStream());
            //读取文件内容
            byte[] bytes = FileUtil.readBytes(upload_file);
            out.write(bytes);
            out.flush();
            out.close();

            Logger.debug(TAG, "output flush");
            // Reading the response code waits for the server to answer the PUT.
            int responseCode = urlConn.getResponseCode();
            Logger.debug(TAG, "responseCode-----" + responseCode);
            if (HttpURLConnection.HTTP_OK == responseCode) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int len;
                // The response body is read only so it can be logged; the result depends on the
                // status code alone.
                while ((len = urlConn.getInputStream().read(buff, 0, 1024)) != -1) {
                    bos.write(buff, 0, len);
                }
                String resBoby = new String(bos.toByteArray(), "UTF-8");
                Logger.debug(TAG, "responseBody------------\r\n" + resBoby);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "bcs upload exception");
        }
        Logger.debug("cm httppostcore return:", "");
        return false;
    }

    /**
     * When reached through uploadAsync, both methods run on the main thread. onFailure always
     * receives the code "-1" and the message "error".
     */
    public interface UploadCallback {
        public void onSuccess(String url);

        public void onFailure(String code, String msg);
    }
}
