package com.gallavia.base.storage.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import l.c.a.m.g_2;
import l.c.a.n.d_2;

public class DaoMaster extends l.c.a.b_2 {
    /**
     * Raising this runs j on the open helper: migration in UpgradeOpenHelper, a full drop in
     * DevOpenHelper. A file whose version is higher than this reaches
     * UpgradeOpenHelper.onDowngrade.
     */
    public static final int SCHEMA_VERSION = 4;

    /**
     * Every new table needs its create call here and its drop in dropAllTables, because both
     * helpers rely on these two methods.
     */
    public static void createAllTables(l.c.a.m.a db, boolean ifNotExists) {
        MySongSheetDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(l.c.a.m.a db, boolean ifExists) {
        MySongSheetDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends l.c.a.m.b_2 {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void h(l.c.a.m.a db) {
            // Tables are created without IF NOT EXISTS, so this fails if my_song_sheet already
            // exists. DevOpenHelper calls it only after dropping.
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
        public void j(l.c.a.m.a db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every stored row is lost on any version increase.
            dropAllTables(db, true);
            h(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        l.c.a.m.a db = new DevOpenHelper(context, name).g();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.c();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new g_2(db));
    }

    public DaoMaster(l.c.a.m.a db) {
        super(db, SCHEMA_VERSION);
        e(MySongSheetDao.class);
    }

    @Override
    public DaoSession c() {
        return new DaoSession(a_4, d_2.Session, c);
    }

    @Override
    public DaoSession d(d_2 type) {
        return new DaoSession(a_4, type, c);
    }

}
