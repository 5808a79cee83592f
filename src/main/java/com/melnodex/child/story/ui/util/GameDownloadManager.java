/*
 * Starts zip downloads for game resources and turns the download task's messages into database
 * writes and EventBus events. startDownload checks access, sets the bean's zip path and records
 * the resource id in a static set, so the same resource is not downloaded twice at once. It then
 * starts a DownloadTask with a handler. The handler saves the bean to the collection and history
 * on the first progress message and posts progress and completion events with the caller's list
 * position. On completion or error it removes the id from the set, so the resource can be
 * downloaded again.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.download.BundleMessage;
import com.melnodex.child.story.download.DownloadError;
import com.melnodex.child.story.download.DownloadInfo;
import com.melnodex.child.story.download.DownloadStatus;
import com.melnodex.child.story.download.DownloadTask;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.event.BeanListEvent;

import com.melnodex.child.story.util.FileUtils;
import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public class GameDownloadManager {

    private static final String TAG = "t";

    /**
     * Ids of resources whose download has started and has neither completed nor failed. The set is
     * shared by all callers.
     */
    private static HashSet<Integer> downloadingIds = new HashSet<>();

    /**
     * return true 可以下载, false 正在下载
     * */
    private static boolean tryAddDownloading(CommonBean bean) {
        // Both adding branches end by storing the id. Only an id that is already present yields
        // false.
        if (downloadingIds == null || downloadingIds.size() == 0) {
            downloadingIds.add(bean.resourceId);
            return true;
        }
        if (downloadingIds.contains(bean.resourceId)) {
            return false;
        }
        downloadingIds.add(bean.resourceId);
        return true;
    }

    public static void startDownload(CommonBean bean, final int position, Activity activity) {
        if (activity != null) {
            String accessMethod = "study_click";
            // With an activity, access is checked first, and a denied check ends the call before
            // anything else. Without an activity the check is skipped.
            if (!AccessHelper.checkVipAccess(bean, activity, accessMethod)) {
                return;
            }
        }
        if (bean == null) {
            return;
        }
        // The zip path is stored before the duplicate check. It is therefore set even when the
        // call returns because a download is already running. The download writes to extraImage;
        // the loading screen unzips (and on failure deletes) localPath, so both hold it.
        bean.localPath = bean.extraImage = getZipPath(bean);

        if (!tryAddDownloading(bean)) {
            return;
        }
        // The method code 25 is set on the bean before the bean is handed to the task.
        bean.method = 25;
        // The Handler is created on the calling thread and uses that thread's Looper, so this must
        // run on a thread that has one, and messages are delivered there. The Callback returns
        // null and does nothing else.
        DownloadTask downloadTask = new DownloadTask(bean, new DownloadHandler(bean, position), new Callback<DownloadInfo>() {
            @Override
            public DownloadInfo call(DownloadInfo downloadInfo, Object o) {
                return null;
            }
        });
        downloadTask.start();
    }

    private static int getStorageType(CommonBean bean) {
        // gType 1 selects one storage directory, and every other value selects the other.
        if (bean.gType == 1) {
            return 22;
        } else {
            return 14;
        }
    }

    public static String getZipPath(CommonBean bean) {
        String parentFolder = StoragePaths.getDir(getStorageType(bean));
        // For example, resourceId 42 and version 3 give "42_v3.zip" in that directory, so each
        // version gets its own file.
        return FileUtils.joinPath(parentFolder, bean.resourceId + "_v" + bean.version + ".zip");
    }

    private static class DownloadHandler extends Handler {
        private int position;
        /**
         * Per-download flag. The first PROGRESS_REPORT also saves the bean and posts DefaultBean;
         * later reports only update the percent.
         */
        private boolean progressReported = false;

        public DownloadHandler(CommonBean bean, int position) {
            this.position = position;
        }

        @Override
        public void handleMessage(Message msg) {
            // The bean comes from the message's DownloadInfo, not from the constructor argument,
            // which is not kept.
            DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
            if (downloadInfo == null || downloadInfo.getBean() == null) {
                return;
            }
            final CommonBean bean = downloadInfo.getBean();
            int len = BundleMessage.values().length;

            // msg.what is an ordinal of BundleMessage, and out-of-range values are ignored.
            if (msg.what < 0 || msg.what >= len) {
                return;
            }

            BundleMessage bundleMessage = BundleMessage.values()[msg.what];

            switch (bundleMessage) {
                case PROGRESS_REPORT:
                    if (!progressReported) {
                        progressReported = true;
                        ContentManager.getInstance().getDownCollDataHelper().saveBabyCollection(bean);
                        ContentManager.getInstance().getHisDataHelper().insert(bean);
                        EventBus.getDefault().post(new BeanListEvent.DefaultBean(bean));
                    }
                    bean.percent = downloadInfo.getPercent();
                    Logger.d("event_post", "pos: " + position + " bean:" + bean.title + " prog: " + bean.percent);
                    EventBus.getDefault().post(new BeanListEvent.SecondBean(position, bean));
                    break;

                case STATE_CHANGED:
                    // Other status changes are ignored. Only completion sets percent 100 and state
                    // 1, stores the bean, frees the id and posts FirstBean.
                    if (downloadInfo.status == DownloadStatus.COMPELETED) {
                        bean.percent = 100;
                        bean.state = 1;
                        CacheKeyHelper.getInstance().update(bean);
                        ContentManager.getInstance().getDownCollDataHelper().saveBabyCollection(bean);
                        ContentManager.getInstance().getHisDataHelper().insert(bean);
                        removeFromDownloading(bean);
                        EventBus.getDefault().post(new BeanListEvent.FirstBean(position, bean));
                    }
                    break;

                case ERROR:
                    try {
                        // The id is freed before the error code is checked. A retry is therefore
                        // possible even when msg.arg1 is out of range and nothing is posted.
                        removeFromDownloading(bean);

                        int errorLen = DownloadError.values().length;
                        if (msg.arg1 < 0 || msg.arg1 >= errorLen)
                            return;

                        // msg.arg1 is an ordinal of DownloadError.
                        DownloadError downloadError = DownloadError.values()[msg.arg1];

                        EventBus.getDefault().post(new BeanListEvent.BeanDetail(downloadError, bean, downloadInfo));

                        // Space and network errors also show a toast. Any other error is only
                        // logged.
                        if (downloadError == DownloadError.NOT_ENOUGH_SPACE) {
                            ToastUtil.show("手机空间不足，无法加载游戏");
                            Logger.d("dl_debug", "手机空间不足，无法加载游戏：");
                        } else if (downloadError == DownloadError.NETWORK_UNAVAILABLE) {
                            ToastUtil.show("请检查手机网络状态");
                            Logger.d("dl_debug", "请检查手机网络状态：");
                        } else {
                            Logger.d("dl_debug", "游戏资源下载失败，是否重试");
                        }
                        Logger.d("dl_debug", "未知错误");
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }

                    break;
            }
        }
    }

    /**
     * True only while the id is in the set, which runs from tryAddDownloading until completion or
     * error.
     */
    public static boolean isDownloading(CommonBean bean) {
        if (bean == null) {
            return false;
        }

        if (downloadingIds == null || downloadingIds.size() <= 0) {
            return false;
        } else {
            return downloadingIds.contains(bean.resourceId);
        }
    }

    /**
     * Called from the handler on completion and on error.
     */
    private synchronized static void removeFromDownloading(CommonBean bean) {
        if (downloadingIds != null && downloadingIds.size() != 0) {
            downloadingIds.remove(bean.resourceId);
        }
    }
}
