/*
 * Maps CollectRecordV2 objects to rows of the SQLite table DOWN_DATA through greenDAO's
 * AbstractDao, with a nullable Long _id as the key. createTable and dropTable manage the schema.
 * The Properties ordinals, the CREATE TABLE column order, the 1-based parameter positions in both
 * bindValues overloads and the cursor offsets in both readEntity methods all describe the same 46
 * columns, so they must change together. On write, bindValues fills a prepared statement and
 * updateKeyAfterInsert stores the new row id back in the entity; on read, readKey and readEntity
 * turn a cursor row into a key or an entity. Column names and entity accessor names differ, so the
 * real pairing lives only in the bind and read methods.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.CollectRecordV2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DOWN_DATA".
*/
public class DownDataDao extends AbstractDao<CollectRecordV2, Long> {

    /**
     * Must stay equal to the quoted table name in createTable and dropTable, which spell it out
     * instead of using this constant.
     */
    public static final String TABLENAME = "DOWN_DATA";

    /**
     * Properties of the DOWN_DATA entity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's zero-based position, which is also the cursor offset
         * read in readEntity and one less than the parameter index in bindValues. Id is the only
         * property whose primary-key flag is true.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * parent_id is written from getTitle and read back through setTitle, so a query on
         * ParentId matches the entity's title value.
         */
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "parent_id");
        /**
         * RID is UNIQUE and NOT NULL in createTable and is filled from getType, so two rows cannot
         * share one getType value; a plain insert of a duplicate fails with a SQLite constraint
         * error.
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
        public final static Property DownType = new Property(23, int.class, "downType", false, "down_type");
        public final static Property CreateTime = new Property(24, long.class, "createTime", false, "create_time");

        public final static Property Prog = new Property(25, int.class, "prog", false, "prog");
        /**
         * Down_state keeps the underscore of its column name; the column is filled from
         * getProgress.
         */
        public final static Property Down_state = new Property(26, int.class, "down_state", false, "down_state");
        public final static Property Episode = new Property(27, int.class, "episode", false, "episode");
        public final static Property PlayProg = new Property(28, int.class, "playProg", false, "play_prog");
        public final static Property VideoUrl = new Property(29, String.class, "videoUrl", false, "video_url");
        public final static Property VideoId = new Property(30, int.class, "videoId", false, "video_id");
        public final static Property AudioUrl = new Property(31, String.class, "audioUrl", false, "audio_url");
        public final static Property AId = new Property(32, int.class, "aId", false, "a_id");
        public final static Property AColId = new Property(33, int.class, "aColId", false, "acol_id");

        public final static Property VColId = new Property(34, int.class, "vColId", false, "vcol_id");
        public final static Property Ver = new Property(35, int.class, "ver", false, "ver");
        public final static Property Gtype = new Property(36, int.class, "gtype", false, "gtype");
        /**
         * Maps to the nullable TEXT column video_infos, filled from getVideoInfos.
         */
        public final static Property VideoInfosJsonStr = new Property(37, String.class, "videoInfosJsonStr", false, "video_infos");
        public final static Property Vip = new Property(38, int.class, "vip", false, "vip");
        public final static Property Vipfree = new Property(39, int.class, "vipfree", false, "vipfree");
        public final static Property Buytype = new Property(40, int.class, "buytype", false, "buytype");
        public final static Property Price = new Property(41, int.class, "price", false, "price");
        public final static Property Vprice = new Property(42, int.class, "vprice", false, "vprice");

        /**
         * Ori, Lock and Oriprice are the last three columns and take getExtraEight, getExtraNine
         * and getExtraTen.
         */
        public final static Property Ori = new Property(43, int.class, "ori", false, "ori");
        public final static Property Lock = new Property(44, int.class, "lock", false, "lock");
        public final static Property Oriprice = new Property(45, int.class, "oriprice", false, "oriprice");
    }


    /**
     * Builds the DAO from greenDAO's table configuration only, with no DaoSession.
     */
    public DownDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the owning DaoSession to AbstractDao.
     */
    public DownDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "DOWN_DATA", so
        // running it on a database that already has the table does nothing; with false, SQLite
        // raises an error if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here sets the ordinals used everywhere else. _id uses AUTOINCREMENT, so
        // SQLite never reuses an id after deletes. Every INTEGER column except _id is NOT NULL,
        // which matches bindValues binding those unconditionally and readEntity reading them
        // without isNull checks.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWN_DATA\" (" +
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
                "\"down_type\" INTEGER NOT NULL ," + // 23: downType
                "\"create_time\" INTEGER NOT NULL ," + // 24: createTime
                "\"prog\" INTEGER NOT NULL ," + // 25: prog
                "\"down_state\" INTEGER NOT NULL ," + // 26: down_state
                "\"episode\" INTEGER NOT NULL ," + // 27: episode
                "\"play_prog\" INTEGER NOT NULL ," + // 28: playProg
                "\"video_url\" TEXT," + // 29: videoUrl
                "\"video_id\" INTEGER NOT NULL ," + // 30: videoId
                "\"audio_url\" TEXT," + // 31: audioUrl
                "\"a_id\" INTEGER NOT NULL ," + // 32: aId
                "\"acol_id\" INTEGER NOT NULL ," + // 33: aColId
                "\"vcol_id\" INTEGER NOT NULL ," + // 34: vColId
                "\"ver\" INTEGER NOT NULL ," + // 35: ver
                "\"gtype\" INTEGER NOT NULL ," + // 36: gtype
                "\"video_infos\" TEXT," + // 37: videoInfosJsonStr
                "\"vip\" INTEGER NOT NULL ," + // 38: vip
                "\"vipfree\" INTEGER NOT NULL ," + // 39: vipfree
                "\"buytype\" INTEGER NOT NULL ," + // 40: buytype
                "\"price\" INTEGER NOT NULL ," + // 41: price
                "\"vprice\" INTEGER NOT NULL ," + // 42: vprice
                "\"ori\" INTEGER NOT NULL ," + // 43: ori
                "\"lock\" INTEGER NOT NULL ," + // 44: lock
                "\"oriprice\" INTEGER NOT NULL );"); // 45: oriprice
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the SQL is DROP TABLE IF EXISTS "DOWN_DATA", which succeeds even when
        // the table is absent; every row is lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWN_DATA\"";
        db.execSQL(sql);
    }

    /**
     * Binding overload for Android's own SQLiteStatement; the DatabaseStatement overload below
     * must bind exactly the same values at the same positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectRecordV2 entity) {
        // Prepared statements are reused between entities, and SQLite keeps old bindings across
        // executions. Clearing first makes every skipped null parameter go in as SQL NULL instead
        // of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so the insert writes NULL into the AUTOINCREMENT
        // key and SQLite picks the next id. For example, if the largest id ever used is 7, the row
        // gets 8 and updateKeyAfterInsert copies 8 into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Parameter n fills column n-1 of createTable; here parameter 2 is parent_id, filled from
        // the entity's title.
        String parentId = entity.getTitle();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        // RID receives getType and uid receives getItemId; RID's UNIQUE constraint makes the
        // insert fail when another row already has the same type value.
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getItemId());

        // Columns name, uname, album and artist (parameters 5 to 8) take the thumbnail, artist,
        // description and tag values; each string is bound only when non-null.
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
        // Traced example: parameter 10 is column 9, duration, and receives getSequence. readEntity
        // later reads offset + 9 back into setSequence, so the value round-trips.
        stmt.bindLong(10, entity.getSequence());
        stmt.bindLong(11, entity.getUpdateTime());
        stmt.bindLong(12, entity.getStatus());

        String searchKey = entity.getLocalPath();
        if (searchKey != null) {
            stmt.bindString(13, searchKey);
        }
        // Parameters 14 to 16 fill child_num, is_music and file_size from play count, duration and
        // size.
        stmt.bindLong(14, entity.getPlayCount());
        stmt.bindLong(15, entity.getDuration());
        stmt.bindLong(16, entity.getSize());

        // res1, res2 and res3 hold the extra, remark and sub-category strings.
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

        // download takes getRank, is_vip takes getFlag, and down_type (parameter 24) takes
        // getPosition.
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
        // create_time is filled from getCollectTime, and readEntity reads it with getLong, so the
        // full value is kept.
        stmt.bindLong(25, entity.getCollectTime());
        // prog, down_state, episode and play_prog take episode index, progress, extra-eleven and
        // play state, in that order.
        stmt.bindLong(26, entity.getEpisodeIndex());
        stmt.bindLong(27, entity.getProgress());
        stmt.bindLong(28, entity.getExtraEleven());
        stmt.bindLong(29, entity.getPlayState());

        String video_url = entity.getLocalFile();
        if (video_url != null) {
            stmt.bindString(30, video_url);
        }

        // video_id takes getState, and audio_url (parameter 32) takes the download URL.
        stmt.bindLong(31, entity.getState());
        String audio_url = entity.getDownloadUrl();
        if (audio_url != null) {
            stmt.bindString(32, audio_url);
        }

        // a_id, acol_id and vcol_id take quality, download progress and download status code.
        stmt.bindLong(33, entity.getQuality());
        stmt.bindLong(34, entity.getDownloadProgress());
        stmt.bindLong(35, entity.getDownloadStatusCode());

        // ver and gtype take extra-one and extra-two.
        stmt.bindLong(36, entity.getExtraOne());
        stmt.bindLong(37, entity.getExtraTwo());

        String video_infos = entity.getVideoInfos();
        if (video_infos != null) {
            stmt.bindString(38, video_infos);
        }

        // Parameters 39 to 46 fill vip through oriprice with extra-three through extra-ten; 46 is
        // the last parameter because the table has columns 0 to 45.
        stmt.bindLong(39, entity.getExtraThree());
        stmt.bindLong(40, entity.getExtraFour());
        stmt.bindLong(41, entity.getExtraFive());
        stmt.bindLong(42, entity.getExtraSix());
        stmt.bindLong(43, entity.getExtraSeven());
        stmt.bindLong(44, entity.getExtraEight());
        stmt.bindLong(45, entity.getExtraNine());
        stmt.bindLong(46, entity.getExtraTen());
    }
    
    /**
     * Overload for greenDAO's DatabaseStatement wrapper. Its body repeats the overload above line
     * for line, so any column change has to be made in both.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectRecordV2 entity) {
        // Cleared for the same reason as above: a reused statement would otherwise keep a prior
        // entity's strings where this entity has null.
        stmt.clearBindings();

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
        stmt.bindLong(28, entity.getExtraEleven());
        stmt.bindLong(29, entity.getPlayState());
        String video_url = entity.getLocalFile();
        if (video_url != null) {
            stmt.bindString(30, video_url);
        }

        stmt.bindLong(31, entity.getState());
        String audio_url = entity.getDownloadUrl();
        if (audio_url != null) {
            stmt.bindString(32, audio_url);
        }

        stmt.bindLong(33, entity.getQuality());
        stmt.bindLong(34, entity.getDownloadProgress());
        stmt.bindLong(35, entity.getDownloadStatusCode());

        stmt.bindLong(36, entity.getExtraOne());
        stmt.bindLong(37, entity.getExtraTwo());

        String video_infos = entity.getVideoInfos();
        if (video_infos != null) {
            stmt.bindString(38, video_infos);
        }

        stmt.bindLong(39, entity.getExtraThree());
        stmt.bindLong(40, entity.getExtraFour());
        stmt.bindLong(41, entity.getExtraFive());
        stmt.bindLong(42, entity.getExtraSix());
        stmt.bindLong(43, entity.getExtraSeven());
        stmt.bindLong(44, entity.getExtraEight());
        stmt.bindLong(45, entity.getExtraNine());
        stmt.bindLong(46, entity.getExtraTen());

    }

    /**
     * offset is the cursor index where this table's columns start, 0 for a plain query on
     * DOWN_DATA. The key is column 0, _id, and a NULL there yields a null key rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /**
     * Builds a new entity from the row starting at offset, passing all 46 columns in order to the
     * CollectRecordV2 constructor. _id and the TEXT columns are checked with isNull, so SQL NULL
     * becomes Java null; the NOT NULL integer columns are read directly.
     */
    @Override
    public CollectRecordV2 readEntity(Cursor cursor, int offset) {
        CollectRecordV2 entity = new CollectRecordV2(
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
            cursor.getInt(offset + 23), // downType
            cursor.getLong(offset + 24), // createTime
            cursor.getInt(offset + 25), // prog
            cursor.getInt(offset + 26), // down_state
            cursor.getInt(offset + 27), // episode
            cursor.getInt(offset + 28), // playProg
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), //video_url
            cursor.getInt(offset + 30), // videoId
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // audioUrl
            cursor.getInt(offset + 32), // aId
            cursor.getInt(offset + 33), // aColId
            cursor.getInt(offset + 34), // vColId
            cursor.getInt(offset + 35), // ver
            cursor.getInt(offset + 36), // gtype

            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), //video_infos
            cursor.getInt(offset + 38), // vip
            cursor.getInt(offset + 39), // vipfree
            cursor.getInt(offset + 40), // buytype
            cursor.getInt(offset + 41), // price
            cursor.getInt(offset + 42), // vprice
            cursor.getInt(offset + 43), // ori
            cursor.getInt(offset + 44), // lock
            cursor.getInt(offset + 45) // oriprice
        );
        return entity;
    }
     
    /**
     * Overwrites an existing entity from the row instead of allocating one. Each setter reads the
     * column whose bindValues parameter index is one higher; for example, setExtraEleven reads
     * offset + 27, the episode column that bindValues filled at parameter 28.
     */
    @Override
    public void readEntity(Cursor cursor, CollectRecordV2 entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setItemId(cursor.getLong(offset + 3));
        entity.setThumbnail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArtist(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // offset + 9 is duration and offset + 10 is playcnt, the columns bound from getSequence
        // and getUpdateTime; playcnt is read with getLong, as its Property is typed long.
        entity.setSequence(cursor.getInt(offset + 9));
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
        // create_time is read as a long, matching the long-typed CreateTime property.
        entity.setCollectTime(cursor.getLong(offset + 24));
        entity.setEpisodeIndex(cursor.getInt(offset + 25));
        entity.setProgress(cursor.getInt(offset + 26));
        entity.setExtraEleven(cursor.getInt(offset + 27));
        entity.setPlayState(cursor.getInt(offset + 28));

        // video_url and audio_url are nullable TEXT and go to setLocalFile and setDownloadUrl.
        entity.setLocalFile(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setState(cursor.getInt(offset + 30));
        entity.setDownloadUrl(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setQuality(cursor.getInt(offset + 32));
        entity.setDownloadProgress(cursor.getInt(offset + 33));
        entity.setDownloadStatusCode(cursor.getInt(offset + 34));
        entity.setExtraOne(cursor.getInt(offset + 35));
        entity.setExtraTwo(cursor.getInt(offset + 36));

        // video_infos is the only nullable column from 32 to 45, so it alone gets an isNull check
        // in this run.
        entity.setVideoInfos(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setExtraThree(cursor.getInt(offset + 38));
        entity.setExtraFour(cursor.getInt(offset + 39));
        entity.setExtraFive(cursor.getInt(offset + 40));
        entity.setExtraSix(cursor.getInt(offset + 41));
        entity.setExtraSeven(cursor.getInt(offset + 42));
        entity.setExtraEight(cursor.getInt(offset + 43));
        entity.setExtraNine(cursor.getInt(offset + 44));
        // oriprice, column 45, is the last column. A new column needs a setter here, an argument
        // above, parameter 47 in both bindValues, a Property and a CREATE TABLE entry.
        entity.setExtraTen(cursor.getInt(offset + 45));
    }
    
    /**
     * Called after an insert with the row id SQLite returned. Storing it in the entity lets later
     * update or delete calls find the row through getKey, and the same value is returned as the
     * key.
     */
    @Override
    protected final Long updateKeyAfterInsert(CollectRecordV2 entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CollectRecordV2 entity) {
        // Returns null both for a null entity and for one not yet inserted, whose id is still
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CollectRecordV2 entity) {
        // Unlike getKey it does not check entity for null, so a null argument throws
        // NullPointerException. A non-null entity has a key once an insert has set its id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Constant true; greenDAO consults it when deciding whether to write keys back into
        // entities after insert, which this DAO does through updateKeyAfterInsert.
        return true;
    }
    
}
