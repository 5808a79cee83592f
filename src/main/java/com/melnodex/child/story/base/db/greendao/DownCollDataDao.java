/*
 * Maps CollectRecord objects to rows of the DOWN_COLL_DATA SQLite table through greenDAO.
 * createTable and dropTable manage the 39-column schema. The two bindValues methods copy an
 * entity's getters into statement parameters, and the two readEntity methods build or refill an
 * entity from a cursor row. All of them share one fixed column order: the column at index i is
 * bound at parameter i+1 and read at cursor position offset+i. After an insert,
 * updateKeyAfterInsert stores the generated row id on the entity, and getKey and hasKey then
 * report that id.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.CollectRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long key type corresponds to the "_id" column. greenDAO's AbstractDao calls the overrides
 * below when it inserts, updates, loads or looks up CollectRecord rows.
 */
public class DownCollDataDao extends AbstractDao<CollectRecord, Long> {

    /**
     * createTable and dropTable repeat this name as a string literal instead of using the
     * constant, so renaming the table means editing all three places.
     */
    public static final String TABLENAME = "DOWN_COLL_DATA";

    /**
     * Properties of entity CollectRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal. It must equal the column's position in
         * createTable and its cursor offset in readEntity. The bind index is the ordinal plus one,
         * so Id at 0 is bound at parameter 1. The true flag marks this column as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "parent_id");
        /**
         * The column name is upper-case "RID", unlike its neighbours. createTable declares it NOT
         * NULL UNIQUE, so two records with the same value cannot both be stored.
         */
        public final static Property Rid = new Property(2, int.class, "rid", false, "RID");
        /**
         * Declared as long.class, so readEntity reads this column with getLong rather than getInt.
         */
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
        public final static Property CollType = new Property(23, int.class, "collType", false, "coll_type");
        public final static Property CreateTime = new Property(24, long.class, "createTime", false, "create_time");
        public final static Property PlayProg = new Property(25, int.class, "playProg", false, "play_prog");
        public final static Property DownloadingNums = new Property(26, int.class, "downloadingNums", false, "downloading_nums");

        /**
         * Ordinals 27 to 33 continue the sequence without a gap. A column inserted in the middle
         * would shift every later ordinal, bind index and cursor offset together.
         */
        public final static Property VideoUrl = new Property(27, String.class, "videoUrl", false, "video_url");
        public final static Property VideoId = new Property(28, int.class, "videoId", false, "video_id");
        public final static Property AudioUrl = new Property(29, String.class, "audioUrl", false, "audio_url");
        public final static Property AId = new Property(30, int.class, "aId", false, "a_id");
        public final static Property AColId = new Property(31, int.class, "aColId", false, "acol_id");
        public final static Property VColId = new Property(32, int.class, "vColId", false, "vcol_id");
        /**
         * Stored as TEXT under "video_infos". It is bound from getVideoInfos and read back with
         * setVideoInfos.
         */
        public static final Property VideoInfosJsonStr = new Property(33, String.class, "videoInfosJsonStr", false, "video_infos");
        // vip 相关字段
        public static final Property Vip = new Property(34, int.class, "vip", false, "vip");
        public static final Property Vipfree = new Property(35, int.class, "vipfree", false, "vipfree");
        public static final Property Buytype = new Property(36, int.class, "buytype", false, "buytype");
        public static final Property Price = new Property(37, int.class, "price", false, "price");
        public static final Property Vprice = new Property(38, int.class, "vprice", false, "vprice");

    }

    /**
     * Builds the DAO without a session. Without a session, features that AbstractDao ties to one
     * are not available.
     */
    public DownCollDataDao(DaoConfig config) {
        super(config);
    }

    /**
     * This is the form a DaoSession uses when it creates its DAOs.
     */
    public DownCollDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns backed by Java primitives are INTEGER NOT NULL, and text columns allow NULL.
        // That matches bindValues, which always binds the primitives but skips null strings. The
        // AUTOINCREMENT key lets SQLite assign _id when an insert leaves it unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWN_COLL_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"parent_id\" TEXT," + // 1: parentId
                "\"RID\" INTEGER NOT NULL UNIQUE ," + // 2: rid
                "\"uid\" INTEGER NOT NULL ," + // 3: uid
                "\"name\" TEXT," + // 4: name
                "\"uname\" TEXT," + // 5: uname
                "\"album\" TEXT," + // 6: album
                "\"artist\" TEXT," + // 7: artist
                "\"url\" TEXT," + // 8: url
                "\"duration\" INTEGER NOT NULL ," + // 9: duration
                "\"playcnt\" INTEGER NOT NULL ," + // 10: playcnt
                "\"request_type\" INTEGER NOT NULL ," + // 11: requestType
                "\"search_key\" TEXT," + // 12: searchKey
                "\"child_num\" INTEGER NOT NULL ," + // 13: childNum
                "\"is_music\" INTEGER NOT NULL ," + // 14: isMusic
                "\"file_size\" INTEGER NOT NULL ," + // 15: fileSize
                "\"res1\" TEXT," + // 16: res1
                "\"res2\" TEXT," + // 17: res2
                "\"res3\" TEXT," + // 18: res3
                "\"download\" INTEGER NOT NULL ," + // 19: download
                "\"img_url\" TEXT," + // 20: imgUrl
                "\"is_vip\" INTEGER NOT NULL ," + // 21: isVip
                "\"res_type\" TEXT," + // 22: resType
                "\"coll_type\" INTEGER NOT NULL ," + // 23: collType
                "\"create_time\" INTEGER NOT NULL ," + // 24: createTime
                "\"play_prog\" INTEGER NOT NULL ," + // 25: playProg
                "\"downloading_nums\" INTEGER NOT NULL ," + // 26: downloadingNums
                "\"video_url\" TEXT," + // 27: videoUrl
                "\"video_id\" INTEGER NOT NULL ," + // 28: videoId
                "\"audio_url\" TEXT," + // 29: audioUrl
                "\"a_id\" INTEGER NOT NULL ," + // 30: aId
                "\"acol_id\" INTEGER NOT NULL ," + // 31: aColId
                "\"vcol_id\" INTEGER NOT NULL ," + // 32: vColId
                "\"video_infos\" TEXT," + // 33: videoInfosJsonStr
                "\"vip\" INTEGER NOT NULL ," + // 34: Vip
                "\"vipfree\" INTEGER NOT NULL ," + // 35: Vipfree
                "\"buytype\" INTEGER NOT NULL ," + // 36: Buytype
                "\"price\" INTEGER NOT NULL ," + // 37: Price
                "\"vprice\" INTEGER NOT NULL );"); // 38: Vprice
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an error. With true it is
        // a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWN_COLL_DATA\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectRecord entity) {
        // Null strings below are skipped rather than bound. Clearing first resets every parameter
        // to NULL, so a reused statement cannot carry the previous entity's value into a skipped
        // slot.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, so on insert SQLite picks the next AUTOINCREMENT
        // row id. updateKeyAfterInsert then writes that id back to the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Columns are filled by position from the entity's getters, whatever the column names are.
        // Here parameter 2, the parent_id column, receives getTitle. readEntity must use the
        // matching setter, setTitle, for the same position.
        String parentId = entity.getTitle();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        // Primitive getters are always bound, because their columns are NOT NULL. Parameter 3 is
        // the UNIQUE RID column, so an insert that repeats an existing getType value violates the
        // constraint.
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getItemId());

        String name = entity.getThumbnail();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String uname = entity.getArtist();
        if (uname != null) {
            stmt.bindString(6, uname);
        }

        String album = entity.getDescription();
        if (album != null) {
            stmt.bindString(7, album);
        }

        String artist = entity.getTag();
        if (artist != null) {
            stmt.bindString(8, artist);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
        // Parameters 10 to 12 fill duration, playcnt and request_type. readEntity reads playcnt
        // back with getLong into setUpdateTime, which keeps the full long range.
        stmt.bindLong(10, entity.getSequence());
        stmt.bindLong(11, entity.getUpdateTime());
        stmt.bindLong(12, entity.getStatus());

        String searchKey = entity.getLocalPath();
        if (searchKey != null) {
            stmt.bindString(13, searchKey);
        }
        stmt.bindLong(14, entity.getPlayCount());
        stmt.bindLong(15, entity.getDuration());
        stmt.bindLong(16, entity.getSize());

        String res1 = entity.getExtra();
        if (res1 != null) {
            stmt.bindString(17, res1);
        }

        String res2 = entity.getRemark();
        if (res2 != null) {
            stmt.bindString(18, res2);
        }

        String res3 = entity.getSubCategory();
        if (res3 != null) {
            stmt.bindString(19, res3);
        }
        // Parameter 20 is the download column. After the download column, the text column img_url
        // follows at parameter 21.
        stmt.bindLong(20, entity.getRank());

        String imgUrl = entity.getCoverUrl();
        if (imgUrl != null) {
            stmt.bindString(21, imgUrl);
        }
        stmt.bindLong(22, entity.getFlag());

        String resType = entity.getExt();
        if (resType != null) {
            stmt.bindString(23, resType);
        }
        // Parameters 24 to 27 fill coll_type, create_time, play_prog and downloading_nums.
        // create_time is read back as a long at offset 24, so getCollectTime's full value
        // survives.
        stmt.bindLong(24, entity.getPosition());
        stmt.bindLong(25, entity.getCollectTime());
        stmt.bindLong(26, entity.getEpisodeIndex());
        stmt.bindLong(27, entity.getProgress());

        String videoUrl = entity.getLocalFile();
        if (videoUrl != null) {
            stmt.bindString(28, videoUrl);
        }
        stmt.bindLong(29, entity.getState());
        String audioUrl = entity.getDownloadUrl();
        if (audioUrl != null) {
            stmt.bindString(30, audioUrl);
        }
        stmt.bindLong(31, entity.getQuality());
        stmt.bindLong(32, entity.getDownloadProgress());
        stmt.bindLong(33, entity.getDownloadStatus());

        // Parameter 34 is video_infos, column ordinal 33. A null string leaves it NULL, and
        // readEntity turns that back into null.
        String jsonInfo = entity.getVideoInfos();
        if (jsonInfo != null) {
            stmt.bindString(34, jsonInfo);
        }
        // Parameters 35 to 39 are the last five columns, vip through vprice. Each is NOT NULL and
        // always bound, with getExtraOne to getExtraFive in that order.
        stmt.bindLong(35, entity.getExtraOne());
        stmt.bindLong(36, entity.getExtraTwo());
        stmt.bindLong(37, entity.getExtraThree());
        stmt.bindLong(38, entity.getExtraFour());
        stmt.bindLong(39, entity.getExtraFive());
    }

    /**
     * This is the same binding done against Android's SQLiteStatement instead of greenDAO's
     * DatabaseStatement. Any change to a column's position or getter must be made here too, or the
     * two write paths will store different layouts.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectRecord entity) {
        stmt.clearBindings();

        // The null-id handling is the same as in the other overload: an unbound parameter 1 lets
        // SQLite assign the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String parentId = entity.getTitle();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getItemId());

        String name = entity.getThumbnail();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String uname = entity.getArtist();
        if (uname != null) {
            stmt.bindString(6, uname);
        }

        String album = entity.getDescription();
        if (album != null) {
            stmt.bindString(7, album);
        }

        String artist = entity.getTag();
        if (artist != null) {
            stmt.bindString(8, artist);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
        stmt.bindLong(10, entity.getSequence());
        stmt.bindLong(11, entity.getUpdateTime());
        stmt.bindLong(12, entity.getStatus());

        String searchKey = entity.getLocalPath();
        if (searchKey != null) {
            stmt.bindString(13, searchKey);
        }
        stmt.bindLong(14, entity.getPlayCount());
        stmt.bindLong(15, entity.getDuration());
        stmt.bindLong(16, entity.getSize());

        String res1 = entity.getExtra();
        if (res1 != null) {
            stmt.bindString(17, res1);
        }

        String res2 = entity.getRemark();
        if (res2 != null) {
            stmt.bindString(18, res2);
        }

        String res3 = entity.getSubCategory();
        if (res3 != null) {
            stmt.bindString(19, res3);
        }
        stmt.bindLong(20, entity.getRank());

        String imgUrl = entity.getCoverUrl();
        if (imgUrl != null) {
            stmt.bindString(21, imgUrl);
        }
        stmt.bindLong(22, entity.getFlag());

        String resType = entity.getExt();
        if (resType != null) {
            stmt.bindString(23, resType);
        }
        stmt.bindLong(24, entity.getPosition());
        stmt.bindLong(25, entity.getCollectTime());
        stmt.bindLong(26, entity.getEpisodeIndex());
        stmt.bindLong(27, entity.getProgress());
        // Parameter 28, video_url, comes from getLocalFile. Parameter 30, audio_url, comes from
        // getDownloadUrl, which is read back with setDownloadUrl.
        String videoUrl = entity.getLocalFile();
        if (videoUrl != null) {
            stmt.bindString(28, videoUrl);
        }
        stmt.bindLong(29, entity.getState());
        String audioUrl = entity.getDownloadUrl();
        if (audioUrl != null) {
            stmt.bindString(30, audioUrl);
        }
        stmt.bindLong(31, entity.getQuality());
        stmt.bindLong(32, entity.getDownloadProgress());
        stmt.bindLong(33, entity.getDownloadStatus());

        String jsonInfo = entity.getVideoInfos();
        if (jsonInfo != null) {
            stmt.bindString(34, jsonInfo);
        }
        stmt.bindLong(35, entity.getExtraOne());
        stmt.bindLong(36, entity.getExtraTwo());
        stmt.bindLong(37, entity.getExtraThree());
        stmt.bindLong(38, entity.getExtraFour());
        stmt.bindLong(39, entity.getExtraFive());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row. It is 0 for a plain query
        // and larger when other columns come first. A NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }


    /**
     * @inheritdoc
     */
    @Override
    public CollectRecord readEntity(Cursor cursor, int offset) {
        // The constructor arguments are positional and follow column order 0 to 38. Text columns
        // are null-checked, so NULL becomes null instead of whatever getString returns. For
        // example, with offset 5, video_infos (ordinal 33) is read from cursor position 38.
        CollectRecord entity = new CollectRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // parentId
                cursor.getInt(offset + 2), // rid
                cursor.getLong(offset + 3), // uid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uname
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // album
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // artist
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
                cursor.getInt(offset + 9), // duration
                cursor.getLong(offset + 10), // playcnt
                cursor.getInt(offset + 11), // requestType
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // searchKey
                cursor.getInt(offset + 13), // childNum
                cursor.getInt(offset + 14), // isMusic
                cursor.getInt(offset + 15), // fileSize
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // res1
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // res2
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // res3
                cursor.getInt(offset + 19), // download
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // imgUrl
                cursor.getInt(offset + 21), // isVip
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // resType
                cursor.getInt(offset + 23), // collType
                cursor.getLong(offset + 24), // createTime
                cursor.getInt(offset + 25), // playProg
                cursor.getInt(offset + 26), // downloadingNums
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // videoUrl
                cursor.getInt(offset + 28), // videoId
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // audioUrl
                cursor.getInt(offset + 30), // aId
                cursor.getInt(offset + 31), // aColId
                cursor.getInt(offset + 32), // vColId
                cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // jsonInfo
                cursor.getInt(offset + 34), // vip
                cursor.getInt(offset + 35), // vipfree
                cursor.getInt(offset + 36), // buytype
                cursor.getInt(offset + 37), // price
                cursor.getInt(offset + 38) // vprice
        );
        // A new object is returned for each call. To reuse an existing instance, use the overload
        // that takes an entity.
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CollectRecord entity, int offset) {
        // Refills an existing entity in place. Each setter mirrors the getter that bindValues used
        // at the same position, so a record written and read back keeps its values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Offset 2 is RID, read as int into setType. That matches parameter 3, which was bound
        // from getType.
        entity.setType(cursor.getInt(offset + 2));
        entity.setItemId(cursor.getLong(offset + 3));
        entity.setThumbnail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArtist(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSequence(cursor.getInt(offset + 9));
        // Offset 10 is playcnt, declared long.class. It is read with getLong so setUpdateTime gets
        // the full value that bindValues wrote.
        entity.setUpdateTime(cursor.getLong(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setLocalPath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPlayCount(cursor.getInt(offset + 13));
        entity.setDuration(cursor.getInt(offset + 14));
        entity.setSize(cursor.getInt(offset + 15));
        entity.setExtra(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRemark(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSubCategory(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRank(cursor.getInt(offset + 19));
        entity.setCoverUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setFlag(cursor.getInt(offset + 21));
        entity.setExt(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setPosition(cursor.getInt(offset + 23));
        entity.setCollectTime(cursor.getLong(offset + 24));
        entity.setEpisodeIndex(cursor.getInt(offset + 25));
        entity.setProgress(cursor.getInt(offset + 26));

        entity.setLocalFile(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setState(cursor.getInt(offset + 28));
        entity.setDownloadUrl(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setQuality(cursor.getInt(offset + 30));
        entity.setDownloadProgress(cursor.getInt(offset + 31));
        entity.setDownloadStatus(cursor.getInt(offset + 32));
        // Offset 33 is video_infos. A NULL column sets null, matching the unbound parameter 34
        // that bindValues leaves for a null getVideoInfos.
        entity.setVideoInfos(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        // Offsets 34 to 38 are vip, vipfree, buytype, price and vprice. They are read as int into
        // setExtraOne to setExtraFive, the reverse of parameters 35 to 39.
        entity.setExtraOne(cursor.getInt(offset + 34));
        entity.setExtraTwo(cursor.getInt(offset + 35));
        entity.setExtraThree(cursor.getInt(offset + 36));
        entity.setExtraFour(cursor.getInt(offset + 37));
        entity.setExtraFive(cursor.getInt(offset + 38));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(CollectRecord entity, long rowId) {
        // greenDAO passes the row id SQLite assigned on insert. Storing it on the entity makes the
        // next save of the same object update that row instead of inserting a new one.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CollectRecord entity) {
        // A null entity yields null here instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(CollectRecord entity) {
        // There is no null check, so the entity must not be null. A record whose id is still null
        // counts as not yet inserted.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing rows of this table by their _id key.
        return true;
    }

}
