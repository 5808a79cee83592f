/*
 * Maps FavoriteItem objects to rows of the COLL_DATA SQLite table for greenDAO, which calls these
 * overrides whenever it inserts, updates or loads an entity. createTable and dropTable hold the
 * schema, bindValues writes an entity into a prepared statement, and readEntity rebuilds one from
 * a cursor row. The Properties ordinals, the SQL column order, the 1-based bind indexes and the
 * 0-based cursor offsets must all line up, so adding or moving a column means changing all four
 * together. Rows are keyed by a Long id that SQLite assigns on insert and that
 * updateKeyAfterInsert copies back into the entity.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.FavoriteItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COLL_DATA".
 */
public class CollDataDao extends AbstractDao<FavoriteItem, Long> {

    /**
     * greenDAO builds its SQL from this name, so it has to match the quoted table name in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "COLL_DATA";

    /**
     * Properties of entity FavoriteItem; each ordinal is the column's position.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key (true). It maps to "_id", which SQLite
         * uses as the rowid alias, and it is a boxed Long so that it can be null until the first
         * insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "parent_id");
        /**
         * RID is declared UNIQUE in createTable. A plain INSERT of a second row with the same
         * value fails the constraint, while an insert-or-replace deletes the older row first.
         */
        public final static Property Rid = new Property(2, int.class, "rid", false, "RID");
        public final static Property Uid = new Property(3, long.class, "uid", false, "uid");
        public final static Property Name = new Property(4, String.class, "name", false, "name");
        public final static Property Uname = new Property(5, String.class, "uname", false, "uname");
        public final static Property Album = new Property(6, String.class, "album", false, "album");
        public final static Property Artist = new Property(7, String.class, "artist", false, "artist");
        public final static Property Url = new Property(8, String.class, "url", false, "url");
        public final static Property Duration = new Property(9, int.class, "duration", false, "duration");
        public final static Property Playcnt = new Property(10, long.class, "playcnt", false, "playcnt");
        public final static Property RequestType = new Property(11, int.class, "requestType", false, "request_type");
        public final static Property SearchKey = new Property(12, String.class, "searchKey", false, "search_key");
        public final static Property ChildNum = new Property(13, int.class, "childNum", false, "child_num");
        public final static Property IsMusic = new Property(14, int.class, "isMusic", false, "is_music");
        public final static Property FileSize = new Property(15, int.class, "fileSize", false, "file_size");
        public final static Property Res1 = new Property(16, String.class, "res1", false, "res1");
        public final static Property Res2 = new Property(17, String.class, "res2", false, "res2");
        public final static Property Res3 = new Property(18, String.class, "res3", false, "res3");
        public final static Property Download = new Property(19, int.class, "download", false, "download");
        public final static Property ImgUrl = new Property(20, String.class, "imgUrl", false, "img_url");
        public final static Property IsVip = new Property(21, int.class, "isVip", false, "is_vip");
        public final static Property ResType = new Property(22, String.class, "resType", false, "res_type");
        public final static Property CreateTime = new Property(23, long.class, "createTime", false, "create_time");
        public final static Property CollType = new Property(24, int.class, "collType", false, "coll_type");
        public final static Property PlayProg = new Property(25, int.class, "playProg", false, "play_prog");
        public final static Property DownloadingNums = new Property(26, int.class, "downloadingNums", false, "downloading_nums");
        public final static Property Ver = new Property(27, int.class, "ver", false, "ver");
        public final static Property Lock = new Property(28, int.class, "lock", false, "lock");
        /**
         * The Java name differs from the column name "video_infos". Queries built from this
         * Property use the column name.
         */
        public final static Property VideoInfosJsonStr = new Property(29, String.class, "videoInfosJsonStr", false, "video_infos");
        public final static Property Count = new Property(30, int.class, "count", false, "count");
    }

    public CollDataDao(DaoConfig config) {
        super(config);
    }

    public CollDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement leaves an existing table alone instead of throwing.
        // DaoMaster.SchemaOpenHelper passes false, because it only runs on a new database file.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Properties of primitive type become INTEGER NOT NULL columns, while boxed and String
        // ones stay nullable. AUTOINCREMENT on _id means SQLite never hands out the id of a
        // deleted row again.
        db.execSQL("CREATE TABLE " + constraint + "\"COLL_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"parent_id\" TEXT ," + // 1: parentId
                "\"RID\" INTEGER NOT NULL UNIQUE ," + // 2: rid
                "\"uid\" INTEGER NOT NULL ," + // 3: uid
                "\"name\" TEXT ," + // 4: name
                "\"uname\" TEXT ," + // 5: uname
                "\"album\" TEXT ," + // 6: album
                "\"artist\" TEXT ," + // 7: artist
                "\"url\" TEXT ," + // 8: url
                "\"duration\" INTEGER NOT NULL ," + // 9: duration
                "\"playcnt\" INTEGER NOT NULL ," + // 10: playcnt
                "\"request_type\" INTEGER NOT NULL ," + // 11: requestType
                "\"search_key\" TEXT ," + // 12: searchKey
                "\"child_num\" INTEGER NOT NULL ," + // 13: childNum
                "\"is_music\" INTEGER NOT NULL ," + // 14: isMusic
                "\"file_size\" INTEGER NOT NULL ," + // 15: fileSize
                "\"res1\" TEXT ," + // 16: res1
                "\"res2\" TEXT ," + // 17: res2
                "\"res3\" TEXT ," + // 18: res3
                "\"download\" INTEGER NOT NULL ," + // 19: download
                "\"img_url\" TEXT ," + // 20: imgUrl
                "\"is_vip\" INTEGER NOT NULL ," + // 21: isVip
                "\"res_type\" TEXT ," + // 22: resType
                "\"create_time\" INTEGER NOT NULL ," + // 23: createTime
                "\"coll_type\" INTEGER NOT NULL ," + // 24: collType
                "\"play_prog\" INTEGER NOT NULL ," + // 25: playProg
                "\"downloading_nums\" INTEGER NOT NULL ," + // 26: downloadingNums
                "\"ver\" INTEGER NOT NULL ," + // 27: ver
                "\"lock\" INTEGER NOT NULL ," + // 28: lock
                "\"video_infos\" TEXT ," + // 29: videoInfosJsonStr
                "\"count\" INTEGER NOT NULL );"); // 30: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteItem entity) {
        // A prepared statement is reused across entities, so every parameter is reset to NULL
        // first. Any nullable field skipped below is then stored as NULL rather than keeping the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // If the id is null, _id stays NULL and SQLite assigns the next AUTOINCREMENT value. If
        // the id is set, it is written as given, which is how an update finds its row.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Bind index n fills column n-1 of createTable, so parameter 2, the parent_id column,
        // receives getName(). The rest of the method likewise pairs each column with the getter
        // shown, not with a getter of the same name.
        String parentId = entity.getName();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        // Primitive getters are bound without a null check, because their columns are NOT NULL and
        // always receive a value.
        stmt.bindLong(3, entity.getType2());
        stmt.bindLong(4, entity.getDuration());

        String name = entity.getCover();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String uname = entity.getAuthor();
        if (uname != null) {
            stmt.bindString(6, uname);
        }

        String album = entity.getThumb();
        if (album != null) {
            stmt.bindString(7, album);
        }

        String artist = entity.getBanner();
        if (artist != null) {
            stmt.bindString(8, artist);
        }

        String url = entity.getSummary();
        if (url != null) {
            stmt.bindString(9, url);
        }
        stmt.bindLong(10, entity.getLevel());
        stmt.bindLong(11, entity.getPlayCount());
        stmt.bindLong(12, entity.getEpisodes());

        String searchKey = entity.getTags();
        if (searchKey != null) {
            stmt.bindString(13, searchKey);
        }
        stmt.bindLong(14, entity.getPageNum());
        stmt.bindLong(15, entity.getTotal());
        stmt.bindLong(16, entity.getRank());

        String res1 = entity.getExt();
        if (res1 != null) {
            stmt.bindString(17, res1);
        }

        String res2 = entity.getUrl();
        if (res2 != null) {
            stmt.bindString(18, res2);
        }

        String res3 = entity.getFlag();
        if (res3 != null) {
            stmt.bindString(19, res3);
        }
        stmt.bindLong(20, entity.getStatus());

        String imgUrl = entity.getPlayUrl();
        if (imgUrl != null) {
            stmt.bindString(21, imgUrl);
        }
        stmt.bindLong(22, entity.getLocalFlag());

        String resType = entity.getJson();
        if (resType != null) {
            stmt.bindString(23, resType);
        }
        stmt.bindLong(24, entity.getCreateTime());
        stmt.bindLong(25, entity.getWidth());
        stmt.bindLong(26, entity.getHeight());
        stmt.bindLong(27, entity.getSortOrder());
        stmt.bindLong(28, entity.getGroup());
        stmt.bindLong(29, entity.getLock());

        String videoInfosJsonStr = entity.getVideoListJson();
        if (videoInfosJsonStr != null) {
            stmt.bindString(30, videoInfosJsonStr);
        }
        stmt.bindLong(31, entity.getCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteItem entity) {
        // Android's SQLiteStatement overload wraps the statement so that both overloads share the
        // binding code above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; it is nonzero when
        // greenDAO reads joined rows. _id comes first, so a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FavoriteItem readEntity(Cursor cursor, int offset) {
        FavoriteItem entity = new FavoriteItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavoriteItem entity, int offset) {
        // Each offset + k reads the column at position k of createTable, the column that
        // bindValues fills at index k+1. Nullable TEXT columns come back as null when NULL, and
        // NOT NULL numeric columns are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        // uid is read with getLong, so a value bound from a long comes back without being cut to
        // int.
        entity.setDuration(cursor.getLong(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThumb(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBanner(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSummary(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLevel(cursor.getInt(offset + 9));
        entity.setPlayCount(cursor.getLong(offset + 10));
        entity.setEpisodes(cursor.getInt(offset + 11));
        entity.setTags(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPageNum(cursor.getInt(offset + 13));
        entity.setTotal(cursor.getInt(offset + 14));
        entity.setRank(cursor.getInt(offset + 15));
        entity.setExt(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setFlag(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setStatus(cursor.getInt(offset + 19));
        entity.setPlayUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLocalFlag(cursor.getInt(offset + 21));
        entity.setJson(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCreateTime(cursor.getLong(offset + 23));
        entity.setWidth(cursor.getInt(offset + 24));
        entity.setHeight(cursor.getInt(offset + 25));
        entity.setSortOrder(cursor.getInt(offset + 26));
        entity.setGroup(cursor.getInt(offset + 27));
        entity.setLock(cursor.getInt(offset + 28));
        entity.setVideoListJson(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setCount(cursor.getInt(offset + 30));
    }

    @Override
    protected final Long updateKeyAfterInsert(FavoriteItem entity, long rowId) {
        // rowId is the rowid SQLite returned, which equals _id because an INTEGER PRIMARY KEY
        // aliases it. For example, an insert that got rowid 42 sets the entity's id to 42 and
        // returns 42 as the key for the identity scope.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FavoriteItem entity) {
        // Returns null for a null entity instead of throwing, so greenDAO can pass through
        // entities it has not resolved.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FavoriteItem entity) {
        // A set id tells greenDAO that the entity maps to an existing row. A null id means the
        // entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements on this table, with the key from
        // getKey selecting the row.
        return true;
    }

}
