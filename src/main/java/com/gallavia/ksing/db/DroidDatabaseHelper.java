package com.gallavia.ksing.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Per-user database holding gallavia_user, one file per uid. For example, uid "42" opens
 * "42_gallavia12.db".
 */
public class DroidDatabaseHelper extends SQLiteOpenHelper {
    private Context mContext = null;


    public DroidDatabaseHelper(Context context, String uid) {
        super(context, String.format("%s_%s", uid, DatabaseHelperSupport.DATABASE_NAME), null, DatabaseHelperSupport.DATABASE_VERSION);
        mContext = context;

    }
    /**
     * 初始化
     *
     * @param db
     */
    @Override
    public void onCreate(android.database.sqlite.SQLiteDatabase db) {
        DatabaseHelperSupport.createTable(new SQLiteDatabase
                (db), DatabaseHelperSupport.createTableSqls);
    }

    /**
     * On a version increase the user table is dropped and recreated, losing its rows.
     */
    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int _oldVersion, int _newVersion) {
        DatabaseHelperSupport.upgrade(mContext, new SQLiteDatabase(db),
                _oldVersion, _newVersion, DatabaseHelperSupport.dropTableNames, DatabaseHelperSupport.createTableSqls);
    }
}
