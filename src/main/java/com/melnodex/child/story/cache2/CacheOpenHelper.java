/*
 * Opens the greenDAO cache database and carries its tables across schema changes. On upgrade and
 * on downgrade it hands MigrationHelper the same eight DAO classes and a listener whose create and
 * drop callbacks go straight to DaoMaster's create-all and drop-all. Neither path reads oldVersion
 * or newVersion, so every version change, in either direction, runs the same migration. Upgrade
 * receives greenDAO's Database wrapper and downgrade receives the raw Android SQLiteDatabase,
 * which is why two different MigrationHelper entry points are used.
 */
package com.melnodex.child.story.cache2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gallavia.base.db.MigrationHelper;
import com.melnodex.child.story.base.db.greendao.BanDataDao;
import com.melnodex.child.story.base.db.greendao.ChildDataDao;
import com.melnodex.child.story.base.db.greendao.CollDataDao;
import com.melnodex.child.story.base.db.greendao.DaoMaster;
import com.melnodex.child.story.base.db.greendao.DownCollDataDao;
import com.melnodex.child.story.base.db.greendao.DownDataDao;
import com.melnodex.child.story.base.db.greendao.HisDataDao;
import com.melnodex.child.story.base.db.greendao.MySongSheetDao;
import com.melnodex.child.story.base.db.greendao.UserFavVideoSheetDao;

public class CacheOpenHelper extends DaoMaster.SchemaOpenHelper {
    public CacheOpenHelper(Context context, String name) {
        super(context, name);
    }

    public CacheOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database database, int oldVersion, int newVersion) {

        // The eight DAO classes name the tables handed to the migration, and the same list appears
        // again in onDowngrade, so a new entity DAO belongs in both lists.
        MigrationHelper.migrate(database, new MigrationHelper.MigrationListener() {
            @Override
            public void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }
            @Override
            public void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, UserFavVideoSheetDao.class, DownCollDataDao.class, DownDataDao.class, HisDataDao.class, CollDataDao.class, ChildDataDao.class, BanDataDao.class, MySongSheetDao.class);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        MigrationHelper.migrateSqlite(database, new MigrationHelper.MigrationListener() {
            @Override
            public void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }
            @Override
            public void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, UserFavVideoSheetDao.class, DownCollDataDao.class, DownDataDao.class, HisDataDao.class, CollDataDao.class, ChildDataDao.class, BanDataDao.class, MySongSheetDao.class);
    }
}
