/*
 * Maps MySongSheet entities to rows of the my_song_sheet table, keyed by a text id. Properties
 * fixes each field's ordinal. That ordinal picks the column read at cursor offset plus ordinal and
 * the statement parameter at ordinal plus one, so createTable, both bindValues and both readEntity
 * methods must list the 21 columns in one order. Nullable fields are bound only when set and are
 * read back as null from NULL columns. The three int fields are bound and read unconditionally.
 * The key comes from the entity, never from the SQLite row id.
 */
package com.gallavia.base.storage.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.gallavia.base.storage.db.sheets.MySongSheet;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class MySongSheetDao extends org.greenrobot.greendao.AbstractDao<MySongSheet, String> {

    public static final String TABLENAME = "my_song_sheet";

    /**
     * Each entry gives ordinal, Java type, field name, primary-key flag and column name. Ordinals
     * run 0 to 20 without gaps because cursor and bind positions are derived from them.
     */
    public static class Properties {
        /**
         * Only Id has the primary-key flag set, and its type is String, matching the
         * AbstractDao<MySongSheet, String> key type.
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
         * Boolean fields are stored in INTEGER columns as 1 or 0.
         */
        public final static Property IsAddedVideo = new Property(10, Boolean.class, "isAddedVideo", false, "is_added_video");
        public final static Property Duration = new Property(11, Long.class, "duration", false, "duration");
        public final static Property CreateAt = new Property(12, Long.class, "createAt", false, "create_at");
        /**
         * Field and column names differ for the m-prefixed fields: for example, mBzId lives in
         * column bz_id and mOnlineId in onlineid.
         */
        public final static Property MBzId = new Property(13, String.class, "mBzId", false, "bz_id");
        /**
         * Primitive int fields have NOT NULL columns, since a Java int cannot hold null.
         */
        public final static Property MEffectId = new Property(14, int.class, "mEffectId", false, "effect_id");
        public final static Property MRecordType = new Property(15, int.class, "mRecordType", false, "record_type");
        public final static Property IsVideo = new Property(16, Boolean.class, "isVideo", false, "is_video");
        public final static Property FirstFrameImagePath = new Property(17, String.class, "firstFrameImagePath", false, "first_frame_image_path");
        public final static Property MOnlineId = new Property(18, int.class, "mOnlineId", false, "onlineid");
        /**
         * Field names OnlineDesc and OnlineImg start with a capital letter, unlike the other
         * fields; their column names are lower case.
         */
        public final static Property OnlineDesc = new Property(19, String.class, "OnlineDesc", false, "onlinedesc");
        public final static Property OnlineImg = new Property(20, String.class, "OnlineImg", false, "onlineimg");
        public Properties() {
        }
    }


    public MySongSheetDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public MySongSheetDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS. That leaves
        // an existing table untouched even if its columns differ from the list below.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order follows the Properties ordinals. id is PRIMARY KEY NOT NULL, and only
        // effect_id, record_type and onlineid are also NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"my_song_sheet\" (" +
                "\"id\" TEXT PRIMARY KEY NOT NULL ," +
                "\"singer\" TEXT," +
                "\"singerpic\" TEXT," +
                "\"name\" TEXT," +
                "\"local_path\" TEXT," +
                "\"local_icon_path\" TEXT," +
                "\"size\" INTEGER," +
                "\"media_type\" TEXT," +
                "\"grade\" TEXT," +
                "\"score\" REAL," +
                "\"is_added_video\" INTEGER," +
                "\"duration\" INTEGER," +
                "\"create_at\" INTEGER," +
                "\"bz_id\" TEXT," +
                "\"effect_id\" INTEGER NOT NULL ," +
                "\"record_type\" INTEGER NOT NULL ," +
                "\"is_video\" INTEGER," +
                "\"first_frame_image_path\" TEXT," +
                "\"onlineid\" INTEGER NOT NULL ," +
                "\"onlinedesc\" TEXT," +
                "\"onlineimg\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws an SQL error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"my_song_sheet\"";
        db.execSQL(sql);
    }

    /**
     * Fills the parameters of a statement built from the column list; parameter n takes the column
     * with ordinal n minus one.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MySongSheet entity) {
        // Statements are reused across entities, so old bindings are cleared first. A field
        // skipped below because it is null then goes in as NULL instead of the previous entity's
        // value.
        stmt.clearBindings();

        String id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite receives NULL for a PRIMARY KEY NOT NULL
        // column and the write fails with a constraint error.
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
            // The Float is widened to double for the REAL column; for example, a score of 4.5f
            // binds as 4.5.
            stmt.bindDouble(10, score);
        }

        Boolean isAddedVideo = entity.getIsAddedVideo();
        if (isAddedVideo != null) {
            // Boolean true binds 1 and false binds 0, while null leaves the column NULL, so all
            // three states survive a round trip.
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
        // Bound without a null check, matching the NOT NULL effect_id and record_type columns; a
        // value of 0 is still written as 0.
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
        // onlineid is likewise NOT NULL and is bound unconditionally.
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

    /**
     * Same binding as the SQLiteStatement overload, for greenDAO's DatabaseStatement wrapper; any
     * column change must be made in both.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MySongSheet entity) {
        stmt.clearBindings();

        String id = entity.getId();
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
            stmt.bindDouble(10, score);
        }

        Boolean isAddedVideo = entity.getIsAddedVideo();
        if (isAddedVideo != null) {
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

    /**
     * Returns null for a null entity, and also for an entity whose id is unset.
     */
    @Override
    public String getKey(MySongSheet entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    // Reads the primary key (id) column at the given offset
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row. The id is the table's
        // first column, so a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MySongSheet readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 21 consecutive columns starting at offset; for example, with
        // offset 3 the id comes from column 3 and the score from column 12. Nullable columns are
        // checked with isNull first, because getLong or getFloat would return 0 for NULL. The
        // three NOT NULL int columns are read directly.
        MySongSheet entity = new MySongSheet( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // singer
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // singerpic
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // localPath
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // localIconPath
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // size
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mediaType
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // grade
                cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // score
                cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isAddedVideo
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // duration
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // createAt
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // mBzId
                cursor.getInt(offset + 14), // mEffectId
                cursor.getInt(offset + 15), // mRecordType
                cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // isVideo
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // firstFrameImagePath
                cursor.getInt(offset + 18), // mOnlineId
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // OnlineDesc
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // OnlineImg
        );
        return entity;
    }

    /**
     * Refreshes an existing entity in place using the same column mapping as the constructor form.
     * It overwrites every field, setting a field to null wherever its column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, MySongSheet entity, int offset) {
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
        // Any non-zero stored value reads back as true, not only 1.
        entity.setIsAddedVideo(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setDuration(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setCreateAt(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setMBzId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMEffectId(cursor.getInt(offset + 14));
        entity.setMRecordType(cursor.getInt(offset + 15));
        entity.setIsVideo(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setFirstFrameImagePath(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMOnlineId(cursor.getInt(offset + 18));
        entity.setOnlineDesc(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setOnlineImg(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
    }

    /**
     * The key is the text id supplied by the caller, so the SQLite row id of the insert is ignored
     * and the entity is left unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(MySongSheet entity, long rowId) {
        return entity.getId();
    }

    @Override
    public boolean hasKey(MySongSheet entity) {
        // False when id is null, which is how an entity without a key is told apart.
        return entity.getId() != null;
    }

    /**
     * Returning true lets entities of this table be updated by key, not only inserted or deleted.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
