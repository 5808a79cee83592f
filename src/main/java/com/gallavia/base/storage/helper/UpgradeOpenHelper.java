/*
 * Keeps onCreate from DaoMaster.OpenHelper for new databases and overrides both version-change
 * hooks. Each hook passes MigrationHelper an anonymous listener that forwards to DaoMaster's
 * static create and drop helpers, along with the two DAO classes.
 */
package com.gallavia.base.storage.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gallavia.base.db.MigrationHelper;
import com.gallavia.base.storage.db.greendao.BanZouDownloadSheetDao;
import com.gallavia.base.storage.db.greendao.DaoMaster;
import com.gallavia.base.storage.db.greendao.MySongSheetDao;

/**
 * Sends schema version changes in both directions to MigrationHelper for the MySongSheetDao and BanZouDownloadSheetDao tables,
 * instead of the drop-and-recreate done by DevOpenHelper.
 */
public class UpgradeOpenHelper extends DaoMaster.OpenHelper {

    public UpgradeOpenHelper(Context context, String name) {
        super(context, name);
    }

    public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Receives the platform SQLiteDatabase rather than the greenDAO Database wrapper, so it uses
     * the migrateSqlite entry point. The platform invokes it when the stored version is above
     * SCHEMA_VERSION.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not passed on; the listener only forwards to DaoMaster's
        // helpers.
        MigrationHelper.migrateSqlite(db, new MigrationHelper.MigrationListener() {
            @Override
            public void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }
            @Override
            public void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, MySongSheetDao.class, BanZouDownloadSheetDao.class);
    }

    /**
     * Called when the stored version is below SCHEMA_VERSION. For example, a database at version 3
     * opened with SCHEMA_VERSION 4 arrives here with oldVersion 3 and newVersion 4.
     */
    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
        MigrationHelper.migrate(db, new MigrationHelper.MigrationListener() {
            @Override
            public void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }
            @Override
            public void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, MySongSheetDao.class, BanZouDownloadSheetDao.class);
    }



}
