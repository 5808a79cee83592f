package com.gallavia.base.storage.helper;

import android.content.Context;

import com.gallavia.base.storage.db.greendao.BanZouDownloadSheetDao;
import com.gallavia.base.storage.db.greendao.DaoMaster;
import com.gallavia.base.storage.db.greendao.DaoSession;
import com.gallavia.base.storage.db.greendao.MySongSheetDao;
import com.melnodex.child.story.cache2.ContentManager;

/**
 * Holds one DaoSession and its DAOs for the whole app; the getters return null until
 * init has run.
 */
public class DatabaseManager {
    /**
     * The karaoke database file of earlier versions; init now keeps the sheets in the app's one.
     */
    private static final String DATABASE_NAME = "idatabase";

    public static DatabaseManager getInstance(){
        return SingletonHolder.INSTANCE;
    }
    /**
     * Loaded on the first getInstance call, so the instance is built lazily and class
     * initialisation makes that thread-safe.
     */
    private static class SingletonHolder{
        private static DatabaseManager INSTANCE = new DatabaseManager();
    }

    private DaoSession daoSession;
    private MySongSheetDao mySongSheetDao;
    private BanZouDownloadSheetDao banZouDownloadSheetDao;

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public MySongSheetDao getMySongSheetDao() {
        return mySongSheetDao;
    }

    public BanZouDownloadSheetDao getBanZouDownloadSheetDao() {
        return banZouDownloadSheetDao;
    }

    /**
     * A second call builds a new session and DAO and replaces the ones handed out earlier.
     */
    public void init(Context context){

        // The song sheets live in the app's database, where the works lists read them.
        org.greenrobot.greendao.database.Database db = ContentManager.getInstance().getDaoSession().getDatabase();
        DaoMaster.createAllTables(db, true);

        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        mySongSheetDao = daoSession.getMySongSheetDao();
        banZouDownloadSheetDao = daoSession.getBanZouDownloadSheetDao();
    }
}
