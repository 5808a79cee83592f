package com.melnodex.child.story.data.mgr;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.manager.StoragePaths;

import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The older audio download queue: beans pushed on downloadStack are fetched one by one into the
 * download folder by FavDataThread, which reports each result to the handler.
 */
public class DataManager {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DataManager instance;

    /**
     * Stack's methods are synchronized, and FavDataThread shares this stack with the callers.
     */
    final Stack<CommonBean> downloadStack = new Stack<CommonBean>();
    final Map<Integer, Integer> downloadStates = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Results go to the main thread until setHandler replaces this.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
            // Started only when the instance is created, so only one FavDataThread ever runs.
            new FavDataThread(instance).start();
        }
        return instance;
    }

    /**
     * Results of the downloads go to this handler from now on.
     */
    public void setHandler(Handler handler) {
        // A null keeps the previous handler.
        if (handler != null) {
            this.handler = handler;
        }
    }

    String getDownloadDir(CommonBean bean) {
        // The bean is not read; every download goes into folder 2.
        return StoragePaths.getDir(2);
    }

    /**
     * The folder a game bundle is unpacked into: one folder per game and version.
     */
    public static String getGameDir(CommonBean bean) {
        // Id 42 with version 3 gives ".../games/42_v3", with no trailing separator.
        return StoragePaths.getDir(21) + bean.resourceId + "_v" + bean.version;
    }

    /**
     * Remembers a bean read from a list and marks its download state.
     */
    public void register(CommonBean bean) {
        CacheKeyHelper.getInstance().cacheBean(bean);
        // Cached first, then marked with its download state.
        applyLocalState(bean);
    }

    public boolean isFavorite(CommonBean bean) {
        return CacheKeyHelper.getInstance().isCollected(bean);
    }

    public void applyLocalState(CommonBean bean) {
        CacheKeyHelper.getInstance().applyState(bean);
    }

    public void applyCachedState(CommonBean bean) {
        CacheKeyHelper.getInstance().applyCacheState(bean);
    }

    public void saveBean(CommonBean bean) {
        CacheKeyHelper.getInstance().cacheBean(bean);
    }

    public void saveBeanToCache(CommonBean bean) {
        CacheKeyHelper.getInstance().cacheBean(bean);
    }
}
