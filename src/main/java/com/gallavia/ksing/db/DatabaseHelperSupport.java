package com.gallavia.ksing.db;

import android.content.Context;

/**
 * Table lists for both helpers. The first pair is for the per-user database and the "1" pair for
 * the account database.
 */
public class DatabaseHelperSupport {
    public static final String TAG = "DroidDatabaseHelper";
    /**
     * Each helper prefixes this name, e.g. "account_gallavia12.db". Raising DATABASE_VERSION makes
     * upgrade drop and recreate every listed table, discarding its rows.
     */
    public static final String DATABASE_NAME = "gallavia12.db";
    public static final int DATABASE_VERSION = 2;
    //存储用户信息
    public static String[] createTableSqls = {
            "CREATE TABLE gallavia_user (userId STRING PRIMARY KEY,full_name STRING,name STRING,province STRING,face_url STRING,gender TEXT,json_text TEXT,follow_me TINYINT(1) DEFAULT 0)",
    };

    public static String[] dropTableNames = {
            "gallavia_user",
    };

    //存储账号信息
    public static String[] createTableSqls1 = {AccountTable.CREATE_TABLE
    };

    public static String[] dropTableNames1 = {
            AccountTable.TABLE_NAME
    };

    /**
     * 执行创建表的语句
     *
     * @param sqliteDatabase
     * @param sqls           创建每个表的建表语句
     */
    public static void createTable(SQLiteDatabase sqliteDatabase, String[] sqls) {
        // Errors are printed, not thrown. The transaction then ends without success, so the batch
        // is rolled back.
        try {
            sqliteDatabase.beginTransaction();
            for (String sql : sqls) {
                sqliteDatabase.execSQL(sql);
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase.inTransaction()) {
                sqliteDatabase.endTransaction();
            }
        }
    }

    /**
     * 执行删除表的语句
     *
     * @param sqliteDatabase
     * @param tableNames
     */
    public static void dropTables(SQLiteDatabase sqliteDatabase,
                                  String[] tableNames) {

        try {
            sqliteDatabase.beginTransaction();
            for (String tableName : tableNames) {
                // IF EXISTS lets the list name tables that were never created.
                sqliteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDatabase.inTransaction()) {
                sqliteDatabase.endTransaction();
            }
        }
    }

    /**
     * 升级时删除并重新创建表
     *
     * @param context
     * @param _newVersion
     */
    public static void upgrade(Context context, SQLiteDatabase db,
                               int _oldVersion, int _newVersion,
                               String[] dropTableNames, String[] createTableSqls) {

        // 每到一个新的版本就删除并重新创建表
        if (_oldVersion < _newVersion) {
            // 删除表
            dropTables(db, dropTableNames);
            // 创建表
            createTable(db, createTableSqls);
        }
    }

}
