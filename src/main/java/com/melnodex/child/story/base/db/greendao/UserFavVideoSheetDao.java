/*
 * Maps FavVideoSheetEntity rows to and from the USER_FAV_VIDEO_SHEET table for greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, the 1-based bind slots in
 * bindValues and the cursor offsets in readEntity must all describe the same four columns in the
 * same order. The table has no primary key, so the key type is Void and the key methods return
 * null or throw.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.FavVideoSheetEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_FAV_VIDEO_SHEET".
 */
public class UserFavVideoSheetDao extends AbstractDao<FavVideoSheetEntity, Void> {

    public static final String TABLENAME = "USER_FAV_VIDEO_SHEET";

    /**
     * Properties of entity FavVideoSheetEntity; each ordinal is the column's position.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position: bindValues binds it at ordinal + 1 and readEntity
         * reads it at offset + ordinal.
         */
        public final static Property Uid = new Property(0, long.class, "uid", false, "uid");
        public final static Property Vid = new Property(1, long.class, "vid", false, "vid");
        public final static Property CreateAt = new Property(2, Long.class, "createAt", false, "createAt");
        public final static Property Json = new Property(3, String.class, "json", false, "json");
    }

    public UserFavVideoSheetDao(DaoConfig config) {
        super(config);
    }

    public UserFavVideoSheetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only uid and vid are NOT NULL; createAt and json may be NULL, and readEntity keeps them
        // as null.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_FAV_VIDEO_SHEET\" (" + //
                "\"uid\" INTEGER NOT NULL ," + // 0: uid
                "\"vid\" INTEGER NOT NULL ," + // 1: vid
                "\"createAt\" INTEGER ," + // 2: createAt
                "\"json\" TEXT );"); // 3: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_FAV_VIDEO_SHEET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavVideoSheetEntity entity) {
        // A null createAt or json skips its bind, so clearing first leaves those slots NULL
        // instead of holding the previous entity's values.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUid());
        stmt.bindLong(2, entity.getVid());

        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(3, createAt);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(4, json);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavVideoSheetEntity entity) {
        // Wraps the platform statement so both overloads share the single binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is never a key to read.
        return null;
    }

    @Override
    public FavVideoSheetEntity readEntity(Cursor cursor, int offset) {
        FavVideoSheetEntity entity = new FavVideoSheetEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavVideoSheetEntity entity, int offset) {
        entity.setUid(cursor.getLong(offset + 0));
        entity.setVid(cursor.getLong(offset + 1));
        // The isNull check keeps a NULL column as null, because getLong on a NULL column would not
        // give null.
        entity.setCreateAt(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Void updateKeyAfterInsert(FavVideoSheetEntity entity, long rowId) {
        // Unsupported operation: the table has no primary key.
        return null;
    }

    @Override
    public Void getKey(FavVideoSheetEntity entity) {
        return null;
    }

    @Override
    public boolean hasKey(FavVideoSheetEntity entity) {
        // Unsupported operation: the table has no primary key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Rows can be updated even though the table has no key.
        return true;
    }

}
