package com.gallavia.base.storage.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.gallavia.base.storage.db.sheets.SearchSongHistorySheet;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "search_history_sheet".
 */
public class SearchHistorySheetDao extends AbstractDao<SearchSongHistorySheet, String> {

    /**
     * Both this table and search_song_history_sheet map the same entity, so the two histories
     * share one row shape but stay in separate tables.
     */
    public static final String TABLENAME = "search_history_sheet";

    /**
     * Properties of entity SearchSongHistorySheet.<br/>
     */
    public static class Properties {
        /**
         * The search text itself is the primary key, so saving the same query twice hits the same
         * row instead of adding a second one.
         */
        public final static Property Query = new Property(0, String.class, "query", true, "query");
        public final static Property CreateAt = new Property(1, Long.class, "createAt", false, "createAt");
    }


    public SearchHistorySheetDao(DaoConfig config) {
        super(config);
    }

    public SearchHistorySheetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"search_history_sheet\" (" + //
                "\"query\" TEXT PRIMARY KEY NOT NULL ," + // 0: query
                "\"createAt\" INTEGER);"); // 1: createAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"search_history_sheet\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchSongHistorySheet entity) {
        // Clearing first keeps a value bound for an earlier entity from leaking into a column that
        // is null for this one.
        stmt.clearBindings();

        String query = entity.getQuery();
        // A null query is left unbound, so it reaches SQLite as NULL and the NOT NULL key rejects
        // the insert.
        if (query != null) {
            stmt.bindString(1, query);
        }

        Long createAt = entity.getCreateAt();
        // A null createAt is stored as NULL, not 0, and reads back as null.
        if (createAt != null) {
            stmt.bindLong(2, createAt);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchSongHistorySheet entity) {
        stmt.clearBindings();

        String query = entity.getQuery();
        if (query != null) {
            stmt.bindString(1, query);
        }

        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(2, createAt);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public SearchSongHistorySheet readEntity(Cursor cursor, int offset) {
        // Column order must match Properties: offset + 0 is query, offset + 1 is createAt.
        SearchSongHistorySheet entity = new SearchSongHistorySheet( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // query
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // createAt
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchSongHistorySheet entity, int offset) {
        entity.setQuery(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCreateAt(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(SearchSongHistorySheet entity, long rowId) {
        // The key is the query string, not the SQLite rowid, so rowId is ignored.
        return entity.getQuery();
    }

    /** @inheritdoc */
    @Override
    public String getKey(SearchSongHistorySheet entity) {
        if(entity != null) {
            return entity.getQuery();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchSongHistorySheet entity) {
        // Unlike getKey, this does not check for a null entity.
        return entity.getQuery() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Update is allowed because the key lives in the entity, so a row can be found again by
        // its query.
        return true;
    }

}
