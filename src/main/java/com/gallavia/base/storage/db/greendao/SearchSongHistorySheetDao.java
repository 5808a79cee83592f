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
 * DAO for table "search_song_history_sheet".
 */
public class SearchSongHistorySheetDao extends AbstractDao<SearchSongHistorySheet, String> {

    /**
     * Same entity and columns as search_history_sheet, kept in a separate table so the two lists
     * do not mix.
     */
    public static final String TABLENAME = "search_song_history_sheet";

    /**
     * Properties of entity SearchSongHistorySheet.<br/>
     */
    public static class Properties {
        /**
         * Query is the primary key; inserting a query that already exists targets the existing
         * row, one row per distinct search text.
         */
        public final static Property Query = new Property(0, String.class, "query", true, "query");
        public final static Property CreateAt = new Property(1, Long.class, "createAt", false, "createAt");
    }


    public SearchSongHistorySheetDao(DaoConfig config) {
        super(config);
    }

    public SearchSongHistorySheetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a repeat call on an existing table is a no-op instead of an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"search_song_history_sheet\" (" + //
                "\"query\" TEXT PRIMARY KEY NOT NULL ," + // 0: query
                "\"createAt\" INTEGER);"); // 1: createAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"search_song_history_sheet\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchSongHistorySheet entity) {
        // Bindings are cleared so a null field in this entity is written as NULL rather than a
        // value left from a previous bind.
        stmt.clearBindings();

        String query = entity.getQuery();
        // Skipping the bind for a null query leaves NULL, which the NOT NULL primary key refuses.
        if (query != null) {
            stmt.bindString(1, query);
        }

        Long createAt = entity.getCreateAt();
        // A missing createAt is stored as NULL; this DAO puts no default there.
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
        // Index 0 must be query and index 1 createAt, the same order as Properties and the CREATE
        // statement.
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
        // Returns the query text as key; the SQLite rowid passed in is not used.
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
        // Throws on a null entity, where getKey returns null.
        return entity.getQuery() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
