/*
 * Maps FavoriteSong objects to rows of the my_song_sheet table, whose key is a String id set by
 * the caller rather than one assigned by SQLite. greenDAO calls bindValues when it writes a row
 * and readEntity when it loads one. The Properties ordinals, the createTable column order, the
 * 1-based bind indexes and the 0-based cursor offsets all follow one order, so any column change
 * must be made in all four. Null fields are stored as SQL NULL, and Boolean fields as 0 or 1.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.FavoriteSong;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "my_song_sheet".
 */
public class MySongSheetDao extends AbstractDao<FavoriteSong, String> {

    /**
     * greenDAO builds its SQL from this lowercase name, so it has to match the quoted name in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "my_song_sheet";

    /**
     * Properties of entity FavoriteSong; each ordinal is the column's position.
     */
    public static class Properties {
        /**
         * The key is a TEXT column, not SQLite's rowid, so the caller must set it before the
         * entity can be inserted.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property Singer = new Property(1, String.class, "singer", false, "singer");
        public final static Property Singerpic = new Property(2, String.class, "singerpic", false, "singerpic");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property LocalPath = new Property(4, String.class, "localPath", false, "local_path");
        public final static Property LocalIconPath = new Property(5, String.class, "localIconPath", false, "local_icon_path");
        public final static Property Size = new Property(6, Long.class, "size", false, "size");
        public final static Property MediaType = new Property(7, String.class, "mediaType", false, "media_type");
        public final static Property Grade = new Property(8, String.class, "grade", false, "grade");
        public final static Property Score = new Property(9, Float.class, "score", false, "score");
        /**
         * A boxed Boolean keeps three states (true, false and unset), stored as 1, 0 and NULL.
         */
        public final static Property IsAddedVideo = new Property(10, Boolean.class, "isAddedVideo", false, "is_added_video");
        public final static Property Duration = new Property(11, Long.class, "duration", false, "duration");
        public final static Property CreateAt = new Property(12, Long.class, "createAt", false, "create_at");
        public final static Property MBzId = new Property(13, String.class, "mBzId", false, "bz_id");
        /**
         * The properties typed as primitive int (this one, mRecordType and mOnlineId) become NOT
         * NULL columns and are written for every row.
         */
        public final static Property MEffectId = new Property(14, int.class, "mEffectId", false, "effect_id");
        public final static Property MRecordType = new Property(15, int.class, "mRecordType", false, "record_type");
        public final static Property IsVideo = new Property(16, Boolean.class, "isVideo", false, "is_video");
        public final static Property FirstFrameImagePath = new Property(17, String.class, "firstFrameImagePath", false, "first_frame_image_path");
        public final static Property MOnlineId = new Property(18, int.class, "mOnlineId", false, "onlineid");
        public final static Property OnlineDesc = new Property(19, String.class, "OnlineDesc", false, "onlinedesc");
        public final static Property OnlineImg = new Property(20, String.class, "OnlineImg", false, "onlineimg");
    }

    public MySongSheetDao(DaoConfig config) {
        super(config);
    }

    public MySongSheetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement leaves an existing table alone instead of throwing.
        // The open helper passes false, because it only runs on a new file.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // id is TEXT PRIMARY KEY NOT NULL, so a plain insert fails for an entity with a null id or
        // with an id already in the table. Boolean columns are declared INTEGER, since SQLite has
        // no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"my_song_sheet\" (" + //
                "\"id\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"singer\" TEXT ," + // 1: singer
                "\"singerpic\" TEXT ," + // 2: singerpic
                "\"name\" TEXT ," + // 3: name
                "\"local_path\" TEXT ," + // 4: localPath
                "\"local_icon_path\" TEXT ," + // 5: localIconPath
                "\"size\" INTEGER ," + // 6: size
                "\"media_type\" TEXT ," + // 7: mediaType
                "\"grade\" TEXT ," + // 8: grade
                "\"score\" REAL ," + // 9: score
                "\"is_added_video\" INTEGER ," + // 10: isAddedVideo
                "\"duration\" INTEGER ," + // 11: duration
                "\"create_at\" INTEGER ," + // 12: createAt
                "\"bz_id\" TEXT ," + // 13: mBzId
                "\"effect_id\" INTEGER NOT NULL ," + // 14: mEffectId
                "\"record_type\" INTEGER NOT NULL ," + // 15: mRecordType
                "\"is_video\" INTEGER ," + // 16: isVideo
                "\"first_frame_image_path\" TEXT ," + // 17: firstFrameImagePath
                "\"onlineid\" INTEGER NOT NULL ," + // 18: mOnlineId
                "\"onlinedesc\" TEXT ," + // 19: OnlineDesc
                "\"onlineimg\" TEXT );"); // 20: OnlineImg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"my_song_sheet\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteSong entity) {
        // The prepared statement is reused across entities, so every parameter is reset to NULL
        // first. A null field skipped below then goes in as NULL instead of the previous entity's
        // value.
        stmt.clearBindings();

        String id = entity.getId();
        // If the id is null, this parameter stays NULL and the NOT NULL key rejects the row.
        if (id != null) {
            stmt.bindString(1, id);
        }

        String singer = entity.getSinger();
        if (singer != null) {
            stmt.bindString(2, singer);
        }

        String singerpic = entity.getSingerpic();
        if (singerpic != null) {
            stmt.bindString(3, singerpic);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }

        String localIconPath = entity.getLocalIconPath();
        if (localIconPath != null) {
            stmt.bindString(6, localIconPath);
        }

        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(7, size);
        }

        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(8, mediaType);
        }

        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(9, grade);
        }

        Float score = entity.getScore();
        if (score != null) {
            // The Float is widened to double for bindDouble, and readEntity narrows it back with
            // getFloat. For example, 4.5f goes in and comes back as 4.5f.
            stmt.bindDouble(10, score);
        }

        Boolean isAddedVideo = entity.getIsAddedVideo();
        if (isAddedVideo != null) {
            // true is stored as 1 and false as 0. Null leaves the column NULL, so all three states
            // survive a write and a read.
            stmt.bindLong(11, isAddedVideo ? 1L : 0L);
        }

        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(12, duration);
        }

        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(13, createAt);
        }

        String mBzId = entity.getMBzId();
        if (mBzId != null) {
            stmt.bindString(14, mBzId);
        }
        // The int getters are bound without a null check, because these three columns are NOT
        // NULL.
        stmt.bindLong(15, entity.getMEffectId());
        stmt.bindLong(16, entity.getMRecordType());

        Boolean isVideo = entity.getIsVideo();
        if (isVideo != null) {
            stmt.bindLong(17, isVideo ? 1L : 0L);
        }

        String firstFrameImagePath = entity.getFirstFrameImagePath();
        if (firstFrameImagePath != null) {
            stmt.bindString(18, firstFrameImagePath);
        }
        stmt.bindLong(19, entity.getMOnlineId());

        String OnlineDesc = entity.getOnlineDesc();
        if (OnlineDesc != null) {
            stmt.bindString(20, OnlineDesc);
        }

        String OnlineImg = entity.getOnlineImg();
        if (OnlineImg != null) {
            stmt.bindString(21, OnlineImg);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteSong entity) {
        // Android's SQLiteStatement overload wraps the statement so that both overloads share the
        // binding code above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, read as a String. A NULL there
        // yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public FavoriteSong readEntity(Cursor cursor, int offset) {
        FavoriteSong entity = new FavoriteSong();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavoriteSong entity, int offset) {
        // Each offset + k reads the column at position k of createTable, the column that
        // bindValues fills at index k+1. Nullable columns come back as null when NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSinger(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSingerpic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocalIconPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setMediaType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGrade(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScore(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        // Any nonzero stored value loads as true. For example, a row holding 2 reads as true, and
        // one holding 0 reads as false.
        entity.setIsAddedVideo(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setDuration(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setCreateAt(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setMBzId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMEffectId(cursor.getInt(offset + 14));
        entity.setMRecordType(cursor.getInt(offset + 15));
        entity.setIsVideo(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setFirstFrameImagePath(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // The int columns are read directly, because their NOT NULL constraint means they always
        // hold a value.
        entity.setMOnlineId(cursor.getInt(offset + 18));
        entity.setOnlineDesc(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setOnlineImg(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
    }

    @Override
    protected final String updateKeyAfterInsert(FavoriteSong entity, long rowId) {
        // rowId is ignored because a TEXT primary key does not alias the rowid. The caller's id is
        // the key the identity scope caches under.
        return entity.getId();
    }

    @Override
    public String getKey(FavoriteSong entity) {
        if (entity != null) {
            // Returns null for a null entity instead of throwing.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FavoriteSong entity) {
        // A set id makes greenDAO treat the entity as one with a key. Since the key comes from the
        // caller, this does not show whether the row exists yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows in this table, with the String key selecting
        // the row.
        return true;
    }

}
