package com.gallavia.base.storage.helper;

import android.content.Context;

import com.gallavia.base.storage.db.greendao.BanZouDownloadSheetDao;
import com.gallavia.base.storage.db.greendao.DaoMaster;
import com.gallavia.base.storage.db.greendao.DaoSession;
import com.gallavia.base.storage.db.greendao.MySongSheetDao;

/**
 * Holds one DaoSession and its DAOs for the whole app; the getters return null until
 * init has run.
 */
public class DatabaseManager {
    /**
     * Changing this name opens a different, empty database file and leaves existing rows behind.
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

        org.greenrobot.greendao.database.Database db = new UpgradeOpenHelper(context, DATABASE_NAME).getWritableDb();

        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        mySongSheetDao = daoSession.getMySongSheetDao();
        banZouDownloadSheetDao = daoSession.getBanZouDownloadSheetDao();
    }
}
