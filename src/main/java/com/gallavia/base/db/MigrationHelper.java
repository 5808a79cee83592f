/*
 * Table names come from greenDAO's DaoConfig. The saved list holds one entry per DAO class in the
 * same order, so the second loop pairs daoClasses[i] with its copy by index. The listener supplies
 * the drop and create statements.
 */
package com.gallavia.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Moves the rows of the given DAOs' tables across a schema change: each table is copied aside,
 * all tables are dropped and created again through the listener, and the columns that both the
 * old and the new table have are copied back.
 */
public class MigrationHelper {

    public interface MigrationListener {
        void createAllTables(Database db, boolean ifNotExists);

        void dropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrateSqlite(SQLiteDatabase db, MigrationListener listener, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        migrate(new StandardDatabase(db), listener, daoClasses);
    }

    @SafeVarargs
    public static void migrate(Database db, MigrationListener listener, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> saved = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            if (columnsOf(db, table).isEmpty()) {
                // A table whose columns cannot be read, as when it does not exist, gets a null
                // slot so the indices stay aligned; its rebuilt table is left empty.
                saved.add(null);
                continue;
            }
            String temp = table + "_TEMP";
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            // A temporary table belongs to this connection only. CREATE TABLE AS SELECT copies
            // rows and column names but not keys or constraints.
            db.execSQL("CREATE TEMPORARY TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
            saved.add(temp);
        }
        // Tables are dropped with IF EXISTS and created without IF NOT EXISTS, so each is rebuilt
        // in the new schema. This is why the copies are taken first.
        listener.dropAllTables(db, true);
        listener.createAllTables(db, false);
        for (int i = 0; i < daoClasses.length; i++) {
            String temp = saved.get(i);
            if (temp == null) {
                continue;
            }
            DaoConfig config = new DaoConfig(db, daoClasses[i]);
            List<String> oldColumns = columnsOf(db, temp);
            List<String> common = new ArrayList<>();
            // Only columns of the new schema that the old copy also has are kept: old A, B, C and
            // new B, C, D give B, C, and D gets its column default.
            for (String column : config.allColumns) {
                if (oldColumns.contains(column)) {
                    common.add("\"" + column + "\"");
                }
            }
            // With no shared column no rows come back, but the copy is still dropped.
            if (!common.isEmpty()) {
                String columns = String.join(",", common);
                db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + columns + ") SELECT " + columns + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static List<String> columnsOf(Database db, String table) {
        Cursor cursor = null;
        try {
            // LIMIT 0 reads the column names without rows; a missing table makes the query throw,
            // which yields an empty list.
            cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
