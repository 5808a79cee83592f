/*
 * Defines the greenDAO schema for the two sheet tables. Static helpers create or drop both tables,
 * the open helpers create them on a new database, and the constructor registers both DAO classes
 * so newSession can give DaoSession their configs. Wrap an open database in a DaoMaster, then call
 * newSession.
 */
package com.gallavia.base.storage.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {
    /**
     * Passed to every open helper and to the base class; raising it makes the open helper call
     * onUpgrade on an existing database, with the stored version as oldVersion.
     */
    public static final int SCHEMA_VERSION = 4;

    /**
     * With ifNotExists true an existing table is kept, so this can run on a database that already
     * holds the sheets.
     */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        MySongSheetDao.createTable(db, ifNotExists);
        BanZouDownloadSheetDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        MySongSheetDao.dropTable(db, ifExists);
        BanZouDownloadSheetDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            android.util.Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in both tables is lost here; onCreate then rebuilds the tables empty at
            // the new schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Opens the named database through DevOpenHelper, so a version bump wipes both tables on this
     * path.
     */
    public static DaoSession newDevSession(Context context, String name) {
        org.greenrobot.greendao.database.Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * DaoSession later looks up both DAO configs in daoConfigMap, so any DAO the session builds
     * must be registered here.
     */
    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MySongSheetDao.class);
        registerDaoClass(BanZouDownloadSheetDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
