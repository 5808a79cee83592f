/*
 * greenDAO mapping between SearchBanZouHistorySheet entities and the search_banzou_history_sheet
 * table. The table has two columns: the query text, which is the primary key, and createAt.
 * Binding writes query at index 1 and createAt at index 2. Reading takes them from offset and
 * offset + 1. Since query is the key, saving the same query text again refers to the same row.
 */
package com.gallavia.base.storage.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.gallavia.base.storage.db.sheets.SearchBanZouHistorySheet;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SearchBanZouHistorySheetDao extends AbstractDao<SearchBanZouHistorySheet, String> {

    /**
     * Must match the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "search_banzou_history_sheet";

    /**
     * Properties of entity SearchBanZouHistorySheet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Query has the primary-key flag set, so each distinct query string is one row.
         */
        public final static Property Query = new Property(0, String.class, "query", true, "query");
        public final static Property CreateAt = new Property(1, Long.class, "createAt", false, "createAt");
    }


    public SearchBanZouHistorySheetDao(DaoConfig config) {
        super(config);
    }
    
    public SearchBanZouHistorySheetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // query is TEXT PRIMARY KEY NOT NULL, so every row needs non-null query text.
        db.execSQL("CREATE TABLE " + constraint + "\"search_banzou_history_sheet\" (" + //
                "\"query\" TEXT PRIMARY KEY NOT NULL ," + // 0: query
                "\"createAt\" INTEGER);"); // 1: createAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"search_banzou_history_sheet\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchBanZouHistorySheet entity) {
        // Clearing matters because a null createAt is skipped, and it then binds as NULL instead
        // of a previous value.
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

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchBanZouHistorySheet entity) {
        // Platform-statement twin of the binder above, using the same indexes.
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
    public SearchBanZouHistorySheet readEntity(Cursor cursor, int offset) {
        // A NULL createAt column becomes a null Long rather than 0.
        SearchBanZouHistorySheet entity = new SearchBanZouHistorySheet( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // query
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // createAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchBanZouHistorySheet entity, int offset) {
        entity.setQuery(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCreateAt(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(SearchBanZouHistorySheet entity, long rowId) {
        // The text query is the key, so the generated rowId is ignored.
        return entity.getQuery();
    }

    /**
     * Returns the primary key of the given entity, or null if the entity is null.
     */
    @Override
    public String getKey(SearchBanZouHistorySheet entity) {
        if(entity != null) {
            return entity.getQuery();
        } else { 
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override    
    public boolean hasKey(SearchBanZouHistorySheet entity) {
        // Dereferences the entity directly, so a non-null argument is expected, unlike getKey.
        return entity.getQuery() != null;
    }
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

}
