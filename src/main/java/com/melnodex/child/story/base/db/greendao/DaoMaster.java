/*
 * Builds the greenDAO schema of the app's local database from eight DAO classes. createAllTables
 * and dropAllTables call each DAO's static SQL in the same order, and the constructor registers
 * the same classes so that daoConfigMap holds one config per table. Sessions created here share
 * that map, and SchemaOpenHelper creates every table the first time Android opens the database
 * file.
 */
package com.melnodex.child.story.base.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's content database: its schema version, its tables and its sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both the master and the open helper receive this number. Android compares it with the
     * version stored in the file to decide between onCreate and onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        BanDataDao.createTable(db, ifNotExists);
        ChildDataDao.createTable(db, ifNotExists);
        CollDataDao.createTable(db, ifNotExists);
        DownCollDataDao.createTable(db, ifNotExists);
        DownDataDao.createTable(db, ifNotExists);
        HisDataDao.createTable(db, ifNotExists);
        MySongSheetDao.createTable(db, ifNotExists);
        UserFavVideoSheetDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BanDataDao.dropTable(db, ifExists);
        ChildDataDao.dropTable(db, ifExists);
        CollDataDao.dropTable(db, ifExists);
        DownCollDataDao.dropTable(db, ifExists);
        DownDataDao.dropTable(db, ifExists);
        HisDataDao.dropTable(db, ifExists);
        MySongSheetDao.dropTable(db, ifExists);
        UserFavVideoSheetDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // A plain Android database is wrapped in StandardDatabase, so both constructors go through
        // the same registration.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration reads the DAO's Properties and table name into a DaoConfig. A DAO not
        // registered here has no config, so sessions cannot build it.
        registerDaoClass(BanDataDao.class);
        registerDaoClass(ChildDataDao.class);
        registerDaoClass(CollDataDao.class);
        registerDaoClass(DownCollDataDao.class);
        registerDaoClass(DownDataDao.class);
        registerDaoClass(HisDataDao.class);
        registerDaoClass(MySongSheetDao.class);
        registerDaoClass(UserFavVideoSheetDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default Session scope caches entities by key, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables on first open; upgrades are left to subclasses.
     */
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false works here because onCreate only runs for a database file with no
            // stored version. If a table already existed, the CREATE would throw.
            createAllTables(db, false);
        }
    }
}
