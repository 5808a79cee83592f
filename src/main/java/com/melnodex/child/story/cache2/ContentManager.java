/*
 * Holds the app's single DaoSession over the cache database and hands out one table helper per
 * entity. init opens the database through CacheOpenHelper, builds the session and creates the
 * favourite-sheet cache at once. Every other helper is created from the session the first time its
 * getter is called. init must run before any getter: until then the session is null, the lazy
 * getters throw, and getUserFavVideoSheetHelper returns null. The helpers reach each other through
 * getInstance, so this object is the shared state of the whole cache layer.
 */
package com.melnodex.child.story.cache2;

import android.content.Context;

import com.melnodex.child.story.base.db.greendao.DaoMaster;
import com.melnodex.child.story.base.db.greendao.DaoSession;
import com.melnodex.child.story.base.db.greendao.UserFavVideoSheetDao;
import com.melnodex.child.story.dbcache.BanDataHelper;
import com.melnodex.child.story.dbcache.ChildDataHelper;
import com.melnodex.child.story.dbcache.CollDataHelper;
import com.melnodex.child.story.dbcache.DownCollDataHelper;
import com.melnodex.child.story.dbcache.DownloadCache;
import com.melnodex.child.story.dbcache.FavoriteSheetCache;
import com.melnodex.child.story.dbcache.HistoryCache;
import com.melnodex.child.story.dbcache.SongSheetCache;

public class ContentManager {

    /**
     * Holder idiom: the JVM creates the instance on first access to SingletonHolder, which is the
     * first getInstance call, and class initialisation guarantees it happens once.
     */
    private static class SingletonHolder {
        private static ContentManager instance = new ContentManager();
    }

    public static ContentManager getInstance() {
        return SingletonHolder.instance;
    }
    private DaoSession daoSession;
    private SongSheetCache mySongSheetHelper;
    private HistoryCache downDataHelper;
    private DownloadCache hisDataHelper;
    private BanDataHelper banDataHelper;
    private DownCollDataHelper downCollDataHelper;
    private CollDataHelper collDataHelper;
    private ChildDataHelper childDataHelper;
    public static final int PAGE_COUNT = 20;
    private FavoriteSheetCache userFavVideoSheetHelper;
    private static final String DATABASE_NAME = "ergedatabase";

    public BanDataHelper getBanDataHelper() {
        if (banDataHelper == null) {
            banDataHelper = new BanDataHelper(daoSession.getBanDataDao());
        }
        return banDataHelper;
    }

    public ChildDataHelper getChildDataHelper() {
        if (childDataHelper == null) {
            childDataHelper = new ChildDataHelper(daoSession.getChildDataDao());
        }
        return childDataHelper;
    }

    public CollDataHelper getCollDataHelper() {
        if (collDataHelper == null) {
            collDataHelper = new CollDataHelper(daoSession.getCollDataDao());
        }
        return collDataHelper;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public DownCollDataHelper getDownCollDataHelper() {
        if (downCollDataHelper == null) {
            downCollDataHelper = new DownCollDataHelper(daoSession.getDownCollDataDao());
        }
        return downCollDataHelper;
    }

    /**
     * The helper returned here is a DownloadCache over the DownDataDao.
     */
    public DownloadCache getHisDataHelper() {
        if (hisDataHelper == null) {
            hisDataHelper = new DownloadCache(daoSession.getDownDataDao());
        }
        return hisDataHelper;
    }

    /**
     * The helper returned here is a HistoryCache over the HisDataDao, and it also receives the
     * whole session.
     */
    public HistoryCache getDownDataHelper() {
        if (downDataHelper == null) {
            downDataHelper = new HistoryCache(daoSession.getHisDataDao(), daoSession);
        }
        return downDataHelper;
    }

    public SongSheetCache getMySongSheetHelper() {
        if (mySongSheetHelper == null) {
            mySongSheetHelper = new SongSheetCache(daoSession.getMySongSheetDao());
        }
        return mySongSheetHelper;
    }

    public FavoriteSheetCache getUserFavVideoSheetHelper() {
        return userFavVideoSheetHelper;
    }

    public UserFavVideoSheetDao getUserFavVideoSheetDao() {
        return userFavVideoSheetHelper.getDao();
    }

    public void init(Context context) {
        CacheOpenHelper helper = new CacheOpenHelper(context, DATABASE_NAME);
        // Asking for the writable database is what fires CacheOpenHelper's create or migration
        // callbacks, so any schema change runs here, on the calling thread.
        org.greenrobot.greendao.database.Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
        userFavVideoSheetHelper = new FavoriteSheetCache(daoSession.getUserFavVideoSheetDao());
    }
}
