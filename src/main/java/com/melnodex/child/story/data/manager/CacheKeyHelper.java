package com.melnodex.child.story.data.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.dbcache.DownloadCache;
import com.melnodex.child.story.download.BundleMessage;
import com.melnodex.child.story.download.DownloadInfo;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.download.DownloadStatus;
import com.melnodex.child.story.download.DownloadTask;
import com.melnodex.child.story.event.DownloadEvents;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lib.common.core.callback.Callback;

/**
 * Keeps the download and cache state of the items: which ones are downloaded (the download table),
 * which ones are downloading (the running tasks, with progress, pause, resume and delete), which
 * ones the user keeps as favourites, and the beans last seen for each id. The list screens call it
 * to mark their items.
 * <p>
 * On a bean, state is 1 when downloaded, 0 while waiting or downloading and -1 otherwise; percent
 * is the progress and localPath the file in the download folder.
 */
public class CacheKeyHelper {

    private static final CacheKeyHelper INSTANCE = new CacheKeyHelper();

    public static CacheKeyHelper getInstance() {
        return INSTANCE;
    }

    private final Map<Integer, CommonBean> beans = new ConcurrentHashMap<>();
    /**
     * Queued or running downloads by resourceId; an id in here always reports state 0.
     */
    private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<>();
    /** Paused downloads: a resume starts the same task again, from the bytes it has. */
    private final Map<Integer, DownloadTask> paused = new ConcurrentHashMap<>();
    /**
     * One callback per resourceId; a later attach or startDownload replaces the earlier one.
     */
    private final Map<Integer, PlayerContracts.PlayerCallback> handlers = new ConcurrentHashMap<>();

    /**
     * Runs on the main thread, so listener calls and bean changes happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is a BundleMessage ordinal; anything out of range or without a DownloadInfo
            // is dropped.
            if (!(msg.obj instanceof DownloadInfo) || msg.what < 0 || msg.what >= BundleMessage.values().length) {
                return;
            }
            DownloadInfo info = (DownloadInfo) msg.obj;
            CommonBean bean = info.getBean();
            if (bean == null) {
                return;
            }
            // May be null; the bean is still updated without it.
            PlayerContracts.PlayerCallback listener = handlers.get(bean.resourceId);
            switch (BundleMessage.values()[msg.what]) {
                case PROGRESS_REPORT:
                    bean.percent = info.getPercent();
                    if (listener != null) {
                        listener.onItemUpdated(bean.method, bean.resourceId, bean);
                    }
                    break;
                case STATE_CHANGED:
                    if (info.status == DownloadStatus.COMPELETED) {
                        // Out of tasks first, so from now on stateOf reads the table.
                        tasks.remove(bean.resourceId);
                        bean.state = 1;
                        bean.percent = 100;
                        bean.rank = 1;
                        // Writes the row again, now with state 1 and rank 1.
                        downloads().insert(bean);
                        // parentId is set only when the download was started with a parent; such
                        // children also join the default download collection.
                        if (bean.parentId != null) {
                            ContentManager.getInstance().getDownCollDataHelper().addChildToDefault(bean);
                        }
                        if (listener != null) {
                            listener.onItemLoaded(bean);
                        }
                    } else if (info.status == DownloadStatus.DELET) {
                        tasks.remove(bean.resourceId);
                    }
                    break;
                case ERROR:
                    tasks.remove(bean.resourceId);
                    if (listener != null) {
                        listener.onItemFailed(bean);
                    }
                    break;
                default:
                    // Returns here, so only the handled messages post a Changed event.
                    return;
            }
            // Posted for progress too, so subscribers hear every progress step.
            EventBus.getDefault().post(new DownloadEvents.Changed());
        }
    };

    private static DownloadCache downloads() {
        return ContentManager.getInstance().getHisDataHelper();
    }

    private static String savePath(CommonBean bean) {
        // The file name is resourceId + "-0", e.g. id 42 gives "42-0" in folder 2, the same key
        // getCacheKey builds.
        return DownloadPaths.getSavePath(bean.resourceId + "-0", StoragePaths.getDir(2));
    }

    /*------------------------------ state ------------------------------*/

    private int stateOf(int rid) {
        // A live task wins over the table, whose row for it was written with state 0.
        if (tasks.containsKey(rid)) {
            return 0;
        }
        return downloads().getStateByRid(rid);
    }

    /**
     * Marks the bean with its download state, progress and file.
     */
    public void applyState(CommonBean bean) {
        if (bean == null) {
            return;
        }
        int state = stateOf(bean.resourceId);
        bean.state = state;
        if (state == 1) {
            bean.percent = 100;
            // localPath is set only for a finished download; other states keep whatever the bean
            // already had.
            bean.localPath = savePath(bean);
        }
    }

    /**
     * Marks the bean as local when its file is on the device.
     */
    public void applyCacheState(CommonBean bean) {
        if (bean == null) {
            return;
        }
        // Only the finished file counts; a ".temp" partial file does not.
        bean.isLocal = new File(savePath(bean)).exists();
    }

    public boolean isDownloaded(CommonBean bean) {
        return bean != null && stateOf(bean.resourceId) == 1;
    }

    /**
     * True while the download of this id is queued or running; the download list shows the others
     * as paused.
     */
    public boolean isCached(int rid) {
        return tasks.containsKey(rid);
    }

    public boolean isInDownloadList(int rid) {
        // True both while downloading (0) and once downloaded (1).
        return stateOf(rid) >= 0;
    }

    /**
     * True while a download of this id is queued or running.
     */
    public boolean contains(int rid) {
        return tasks.containsKey(rid);
    }

    public String getCacheKey(CommonBean bean) {
        // A null bean gives "".
        return bean == null ? "" : bean.resourceId + "-0";
    }



    /**
     * Stores the bean's state as it is now: a bean marked downloaded is written to the download
     * table.
     */
    public void update(CommonBean bean) {
        if (bean == null) {
            return;
        }
        cacheBean(bean);
        // Only a downloaded bean reaches the table here; any other state stays in memory alone.
        if (bean.state == 1) {
            bean.rank = 1;
            downloads().insert(bean);
        }
    }

    /**
     * Sends the download progress of this bean to the handler.
     */
    public void attach(CommonBean bean, DownloadStateHandler stateHandler) {
        // The state is applied even when no handler is given.
        applyState(bean);
        if (bean != null && stateHandler != null) {
            handlers.put(bean.resourceId, stateHandler);
        }
    }

    /*------------------------------ beans seen ------------------------------*/

    public void cacheBean(CommonBean bean) {
        if (bean != null) {
            beans.put(bean.resourceId, bean);
        }
    }


    /**
     * The bean last seen for this id, else the downloaded record of it, else null.
     */
    public CommonBean get(int rid) {
        // Memory first; the table is read only on a miss, and what it gives is not cached.
        CommonBean bean = beans.get(rid);
        if (bean != null) {
            return bean;
        }
        CollectRecordV2 record = downloads().findByRid(rid);
        return record.getType() == rid ? CollectRecordV2.toCommonBean(record) : null;
    }


    public void clearCache() {
        // Drops only the remembered beans; tasks, paused downloads and handlers stay.
        beans.clear();
    }

    public void release() {
        // Tasks and paused downloads are kept, so running downloads go on without their listeners.
        beans.clear();
        handlers.clear();
    }

    /*------------------------------ favourites ------------------------------*/

    public boolean addCollect(Context context, CommonBean bean) {
        return bean != null && ContentManager.getInstance().getCollDataHelper().addCollect(bean);
    }

    public boolean isCollected(CommonBean bean) {
        return bean != null && ContentManager.getInstance().getCollDataHelper().isCollected(bean);
    }

    public boolean removeCollect(CommonBean bean) {
        return bean != null && ContentManager.getInstance().getCollDataHelper().removeCollect(bean);
    }

    /*------------------------------ downloads ------------------------------*/

    /**
     * Queues the bean's download into the download folder, under the parent's collection when
     * there is one. Nothing happens for a bean already downloaded or downloading.
     */
    public void startDownload(Context context, CommonBean bean, CommonBean parent) {
        // A paused id is not in tasks, so it passes this check and resumes below.
        if (bean == null || stateOf(bean.resourceId) == 1 || tasks.containsKey(bean.resourceId)) {
            return;
        }
        String path = savePath(bean);
        bean.localPath = path;
        // extraImage is set to the file path as well.
        bean.extraImage = path;
        bean.state = 0;
        bean.percent = 0;
        bean.rank = 0;
        if (parent != null) {
            bean.parentPid = parent.resourceId;
            // The handler checks parentId on completion to add the child to the default
            // collection.
            bean.parentId = "" + parent.resourceId;
            ContentManager.getInstance().getDownCollDataHelper().saveChildRelation(parent, bean);
        }
        // The row goes in with state 0 before the task starts, so lists show the download at once.
        downloads().insert(bean);
        cacheBean(bean);
        // The list's callback set on the bean hears the progress of this download.
        if (bean.mediaInfo != null) {
            handlers.put(bean.resourceId, bean.mediaInfo);
        }
        // A paused task is taken out of paused and started again from the bytes it has.
        DownloadTask task = paused.remove(bean.resourceId);
        if (task == null) {
            task = new DownloadTask(bean, handler, new Callback<DownloadInfo>() {
                @Override
                public DownloadInfo call(DownloadInfo info, Object extra) {
                    return info;
                }
            });
        }
        // Put before start: were the completion handled first, a later put would leave the
        // finished id stuck at state 0.
        tasks.put(bean.resourceId, task);
        task.start();
        EventBus.getDefault().post(new DownloadEvents.Changed());
    }

    public void startDownload(Context context, CommonBean bean) {
        startDownload(context, bean, null);
    }

    public void addDownloads(Context context, List<CommonBean> list, CommonBean parent) {
        if (list == null) {
            return;
        }
        for (CommonBean bean : list) {
            startDownload(context, bean, parent);
        }
    }

    /**
     * Resumes (or starts) the download of a bean listed as pending.
     */
    public void addTask(CommonBean bean, CommonBean parent) {
        // The context is null here; startDownload does not read it.
        startDownload(null, bean, parent);
    }

    /**
     * Pauses the running download of this id; addTask resumes it from where it stopped.
     */
    public void pause(int rid) {
        // Only a queued or running task can be paused; an unknown id does nothing.
        DownloadTask task = tasks.remove(rid);
        if (task != null) {
            task.userPause(true);
            paused.put(rid, task);
        }
    }

    /*------------------------------ delete ------------------------------*/

    /**
     * Stops the bean's download and deletes its file and its row.
     */
    public void deleteDownload(CommonBean bean) {
        if (bean == null) {
            return;
        }
        DownloadTask task = tasks.remove(bean.resourceId);
        if (task != null) {
            task.cancel();
        }
        paused.remove(bean.resourceId);
        String path = savePath(bean);
        // Both the finished file and the partial ".temp" go; a failed delete is ignored.
        new File(path).delete();
        new File(path + ".temp").delete();
        handlers.remove(bean.resourceId);
        downloads().deleteByRids(Collections.singletonList(bean));
        // Reset on the given object, so a screen holding it shows it as not downloaded.
        bean.state = -1;
        bean.percent = 0;
        EventBus.getDefault().post(new DownloadEvents.Changed());
    }

    /**
     * Forgets the ids of these beans: their tasks are stopped and their beans dropped.
     */
    public void remove(List<CommonBean> list) {
        if (list == null) {
            return;
        }
        for (CommonBean bean : list) {
            DownloadTask task = tasks.remove(bean.resourceId);
            if (task != null) {
                task.cancel();
            }
            // Files, rows and paused tasks of these ids are left as they are.
            beans.remove(bean.resourceId);
        }
    }

    public void removeTasks(List<CommonBean> list) {
        if (list == null) {
            return;
        }
        for (CommonBean bean : list) {
            DownloadTask task = tasks.remove(bean.resourceId);
            if (task != null) {
                task.cancel();
            }
            paused.remove(bean.resourceId);
            // Only the partial file goes; a finished file and its row stay.
            new File(savePath(bean) + ".temp").delete();
        }
        EventBus.getDefault().post(new DownloadEvents.Changed());
    }

    /**
     * Deletes the downloads of a collection; when all of them go, the collection goes too.
     */
    public void deleteDownloads(List<CommonBean> list, boolean all, CommonBean collection, int type) {
        if (list == null) {
            return;
        }
        // Iterates a copy, because each deleteDownload posts a Changed event whose subscribers may
        // change the list.
        for (CommonBean bean : new ArrayList<>(list)) {
            deleteDownload(bean);
        }
        if (collection != null) {
            if (all) {
                ContentManager.getInstance().getDownCollDataHelper().delete(collection.resourceId);
            } else {
                // The count drops by the list's size, whether or not every bean in it was
                // downloaded.
                ContentManager.getInstance().getDownCollDataHelper().updateCount(collection, -list.size(), type);
            }
        }
    }

    /**
     * Deletes these collections with every download in them.
     */
    public boolean deleteCollections(List<CommonBean> collections, int type) {
        if (collections == null) {
            return false;
        }
        for (CommonBean collection : collections) {
            // Each record's file, row and task go before the collection's own row.
            for (CollectRecordV2 record : downloads().getDownloadedByParent(collection.resourceId)) {
                deleteDownload(CollectRecordV2.toCommonBean(record));
            }
            ContentManager.getInstance().getDownCollDataHelper().delete(collection.resourceId);
        }
        // False only for a null list; true otherwise, even when nothing was deleted.
        return true;
    }

    public void deleteGames(List<CommonBean> games, boolean all) {
        if (games == null) {
            return;
        }
        for (CommonBean game : new ArrayList<>(games)) {
            deleteDownload(game);
        }
    }
}
