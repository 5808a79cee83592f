/*
 * Maps PlayHistory objects to rows of the SQLite table HIS_DATA through greenDAO's AbstractDao,
 * which calls the methods here when it inserts, updates, loads or deletes entities. The Properties
 * ordinals, the column order in createTable, the 1-based bind indexes in both bindValues methods
 * and the cursor offsets in both readEntity methods all describe the same 54 columns. Each
 * column's position is therefore shared state that all of them must keep in step. On insert,
 * bindValues fills the statement, SQLite may assign _id, and updateKeyAfterInsert copies that row
 * id back into the entity; on load, readKey and readEntity rebuild it from a cursor. createTable
 * must have run on a database before any other call touches the table.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.PlayHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HIS_DATA".
*/
public class HisDataDao extends AbstractDao<PlayHistory, Long> {

    /**
     * Unquoted table name; createTable and dropTable spell the name out as a quoted literal
     * instead of using this constant, so a rename has to change all three places.
     */
    public static final String TABLENAME = "HIS_DATA";

    /**
     * Properties of entity PlayHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. The ordinal equals the column's position in createTable and its cursor
         * offset in readEntity, and the bind index in bindValues is ordinal + 1: for Id, ordinal 0
         * means bind index 1 and cursor column offset + 0. Only Id is flagged as the primary key,
         * and its Long type lets it stay null before insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "parent_id");
        /**
         * Besides _id, RID is the only column with a UNIQUE constraint, so no two rows can share a
         * rid value; the column name is upper case here while the other columns are lower case.
         */
        public final static Property Rid = new Property(2, int.class, "rid", false, "RID");
        /**
         * uid, playcnt and create_time are the only long-typed non-key properties and are read
         * back with getLong; int-typed properties are read with getInt, so a stored value outside
         * int range cannot come back intact.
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
        public final static Property HisType = new Property(23, int.class, "hisType", false, "his_type");
        public final static Property ChildId = new Property(24, int.class, "childId", false, "child_id");
        public final static Property ChildName = new Property(25, String.class, "childName", false, "child_name");
        public final static Property CreateTime = new Property(26, long.class, "createTime", false, "create_time");
        public final static Property PlayProg = new Property(27, int.class, "playProg", false, "play_prog");
        public final static Property RootId = new Property(28, int.class, "rootId", false, "root_id");
        public final static Property Score = new Property(29, String.class, "score", false, "score");
        public final static Property VideoUrl = new Property(30, String.class, "videoUrl", false, "video_url");
        public final static Property VideoId = new Property(31, int.class, "videoId", false, "video_id");
        public final static Property AudioUrl = new Property(32, String.class, "audioUrl", false, "audio_url");
        public final static Property AId = new Property(33, int.class, "aId", false, "a_id");
        public final static Property AColId = new Property(34, int.class, "aColId", false, "acol_id");
        public final static Property VColId = new Property(35, int.class, "vColId", false, "vcol_id");
        public final static Property Vip = new Property(36, int.class, "vip", false, "vip");
        public final static Property Vipfree = new Property(37, int.class, "vipfree", false, "vipfree");
        public final static Property Buytype = new Property(38, int.class, "buytype", false, "buytype");
        public final static Property Price = new Property(39, int.class, "price", false, "price");
        public final static Property Vprice = new Property(40, int.class, "vprice", false, "vprice");
        /**
         * The field name and column name differ here (videoInfosJsonStr versus video_infos), so
         * raw SQL must use the column name while QueryBuilder code can pass this Property.
         */
        public final static Property VideoInfosJsonStr = new Property(41, String.class, "videoInfosJsonStr", false, "video_infos");
        public final static Property Ori = new Property(42, int.class, "ori", false, "ori");
        public final static Property Gtype = new Property(43, int.class, "gtype", false, "gtype");
        public final static Property Gver = new Property(44, int.class, "gver", false, "gver");
        /**
         * Booleans are stored in INTEGER NOT NULL columns as 1 or 0; ShowVip and SaveAlbumId, at
         * ordinals 45 and 51, are the only two boolean properties.
         */
        public final static Property ShowVip = new Property(45, boolean.class, "showVip", false, "showvip");
        public final static Property PImgUrl = new Property(46, String.class, "pImgUrl", false, "pimgurl");
        public final static Property PName = new Property(47, String.class, "pName", false, "pname");
        public final static Property Catid = new Property(48, int.class, "catid", false, "catid");
        public final static Property CPic = new Property(49, String.class, "cPic", false, "cpic");
        public final static Property Sname = new Property(50, String.class, "sname", false, "sname");
        public final static Property SaveAlbumId = new Property(51, boolean.class, "saveAlbumId", false, "savevalbumid");
        public final static Property Lock = new Property(52, int.class, "lock", false, "lock");
        public final static Property Oriprice = new Property(53, int.class, "oriprice", false, "oriprice");
    }


    /**
     * Builds the DAO from the table configuration alone, without passing a DaoSession to
     * AbstractDao.
     */
    public HisDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the owning DaoSession to AbstractDao along with the table configuration.
     */
    public HisDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when HIS_DATA already exists; with false, a second call fails because SQLite rejects
        // creating an existing table. An existing table is never altered, so a column added here
        // does not reach it unless the table is dropped and recreated.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns must stay in Properties ordinal order, because readEntity reads them by position
        // from offset. The nullable TEXT columns match the String properties that bindValues may
        // leave unbound. Every primitive property gets INTEGER NOT NULL, booleans included, and
        // bindValues binds those every time. AUTOINCREMENT on _id means a NULL id on insert makes
        // SQLite pick a rowid larger than any this table has held.
        db.execSQL("CREATE TABLE " + constraint + "\"HIS_DATA\" (" +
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
                "\"his_type\" INTEGER NOT NULL ," + // 23: hisType
                "\"child_id\" INTEGER NOT NULL ," + // 24: childId
                "\"child_name\" TEXT," + // 25: childName
                "\"create_time\" INTEGER NOT NULL ," + // 26: createTime
                "\"play_prog\" INTEGER NOT NULL ," + // 27: playProg
                "\"root_id\" INTEGER NOT NULL ," + // 28: rootId
                "\"score\" TEXT," + // 29: score
                "\"video_url\" TEXT," + // 30: videoUrl
                "\"video_id\" INTEGER NOT NULL ," + // 31: videoId
                "\"audio_url\" TEXT," + // 32: audioUrl
                "\"a_id\" INTEGER NOT NULL ," + // 33: aId
                "\"acol_id\" INTEGER NOT NULL ," + // 34: aColId
                "\"vcol_id\" INTEGER NOT NULL ," + // 35: vColId
                "\"vip\" INTEGER NOT NULL ," + // 36: vip
                "\"vipfree\" INTEGER NOT NULL ," + // 37: vipfree
                "\"buytype\" INTEGER NOT NULL ," + // 38: buytype
                "\"price\" INTEGER NOT NULL ," + // 39: price
                "\"vprice\" INTEGER NOT NULL ," + // 40: vprice
                "\"video_infos\" TEXT," + // 41: videoInfosJsonStr
                "\"ori\" INTEGER NOT NULL ," + // 42: ori
                "\"gtype\" INTEGER NOT NULL ," + // 43: gtype
                "\"gver\" INTEGER NOT NULL ," + // 44: gver
                "\"showvip\" INTEGER NOT NULL ," + // 45: showVip
                "\"pimgurl\" TEXT," + // 46: pImgUrl
                "\"pname\" TEXT," + // 47: pName
                "\"catid\" INTEGER NOT NULL ," + // 48: catid
                "\"cpic\" TEXT," + // 49: cPic
                "\"sname\" TEXT," + // 50: sname
                "\"savevalbumid\" INTEGER NOT NULL ," + // 51: saveAlbumId
                "\"lock\" INTEGER NOT NULL ," + // 52: lock
                "\"oriprice\" INTEGER NOT NULL );"); // 53: oriprice
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes SQLite raise an error through
        // execSQL; in both cases every stored history row is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIS_DATA\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayHistory entity) {
        // Statements are reused across inserts, so earlier values are cleared first; any parameter
        // not bound below, such as a null id or a null string, then goes to SQL as NULL rather
        // than a value left over from the previous entity.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL so SQLite's AUTOINCREMENT assigns _id; a non-null id
        // writes that exact row key.
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Every TEXT column below follows this pattern: bind only when non-null, otherwise rely on
        // clearBindings having left the slot NULL. The local variable is named after the column,
        // while the getter names the PlayHistory field that feeds it; for example, column 2
        // parent_id receives getContentId().
        String parentId = entity.getContentId();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        // Primitive getters are bound without checks because their columns are NOT NULL. Index 3
        // is the UNIQUE RID column, so storing a second entity with the same getItemId() value
        // breaks the constraint: a plain INSERT fails, while INSERT OR REPLACE deletes the older
        // row first.
        stmt.bindLong(3, entity.getItemId());
        stmt.bindLong(4, entity.getRecordTime());
 
        String name = entity.getTitle();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String uname = entity.getCoverUrl();
        if (uname != null) {
            stmt.bindString(6, uname);
        }
 
        String album = entity.getSubtitle();
        if (album != null) {
            stmt.bindString(7, album);
        }
 
        String artist = entity.getSummary();
        if (artist != null) {
            stmt.bindString(8, artist);
        }
 
        String url = entity.getMediaUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
        // bindLong widens int getters to long. Index 10 (duration) takes getCategory(), 11
        // (playcnt) takes getFileSize() and 12 (request_type) takes getEpisodeNum(), matching the
        // setters readEntity uses at offsets 9, 10 and 11.
        stmt.bindLong(10, entity.getCategory());
        stmt.bindLong(11, entity.getFileSize());
        stmt.bindLong(12, entity.getEpisodeNum());
 
        String searchKey = entity.getEpisodeTitle();
        if (searchKey != null) {
            stmt.bindString(13, searchKey);
        }
        stmt.bindLong(14, entity.getSortOrder());
        stmt.bindLong(15, entity.getQuality());
        stmt.bindLong(16, entity.getStatus());
 
        String res1 = entity.getExtraInfo();
        if (res1 != null) {
            stmt.bindString(17, res1);
        }
 
        String res2 = entity.getArtist();
        if (res2 != null) {
            stmt.bindString(18, res2);
        }
 
        String res3 = entity.getLabel();
        if (res3 != null) {
            stmt.bindString(19, res3);
        }
        stmt.bindLong(20, entity.getProgress());
 
        String imgUrl = entity.getLocalPath();
        if (imgUrl != null) {
            stmt.bindString(21, imgUrl);
        }
        stmt.bindLong(22, entity.getFavorite());
 
        String resType = entity.getExtraJson();
        if (resType != null) {
            stmt.bindString(23, resType);
        }
        stmt.bindLong(24, entity.getType());
        stmt.bindLong(25, entity.getPosition());
 
        String childName = entity.getSubText();
        if (childName != null) {
            stmt.bindString(26, childName);
        }
        stmt.bindLong(27, entity.getPlayedAt());
        stmt.bindLong(28, entity.getEpisodeCount());
        stmt.bindLong(29, entity.getGroupId());
 
        String score = entity.getDetail();
        if (score != null) {
            stmt.bindString(30, score);
        }
 
        String videoUrl = entity.getPosterUrl();
        if (videoUrl != null) {
            stmt.bindString(31, videoUrl);
        }
        stmt.bindLong(32, entity.getDuration());
 
        String audioUrl = entity.getShareUrl();
        if (audioUrl != null) {
            stmt.bindString(33, audioUrl);
        }
        // Indexes 34 through 41 (a_id to vprice) are eight consecutive NOT NULL int columns, each
        // bound from its own getter with no null check.
        stmt.bindLong(34, entity.getResolution());
        stmt.bindLong(35, entity.getCodec());
        stmt.bindLong(36, entity.getChannel());
        stmt.bindLong(37, entity.getSampleRate());
        stmt.bindLong(38, entity.getBitDepth());
        stmt.bindLong(39, entity.getFrameRate());
        stmt.bindLong(40, entity.getRank());
        stmt.bindLong(41, entity.getLevel());
 
        String videoInfosJsonStr = entity.getVideoListJson();
        if (videoInfosJsonStr != null) {
            stmt.bindString(42, videoInfosJsonStr);
        }
        stmt.bindLong(43, entity.getSourceType());
        stmt.bindLong(44, entity.getChapter());
        stmt.bindLong(45, entity.getSubChapter());
        // The boolean becomes 1L or 0L in the NOT NULL showvip column at index 46; readEntity
        // turns any non-zero stored value back into true.
        stmt.bindLong(46, entity.getDownloaded() ? 1L: 0L);
 
        String pImgUrl = entity.getLyrics();
        if (pImgUrl != null) {
            stmt.bindString(47, pImgUrl);
        }
 
        String pName = entity.getLyricsUrl();
        if (pName != null) {
            stmt.bindString(48, pName);
        }
        stmt.bindLong(49, entity.getLyricsOffset());
 
        String cPic = entity.getGenre();
        if (cPic != null) {
            stmt.bindString(50, cPic);
        }
 
        String sname = entity.getKeywords();
        if (sname != null) {
            stmt.bindString(51, sname);
        }
        // Same 1L/0L encoding for the savevalbumid column at index 52, filled from getAutoPlay().
        stmt.bindLong(52, entity.getAutoPlay() ? 1L: 0L);
        stmt.bindLong(53, entity.getPageIndex());
        // Index 54 is the last column, oriprice, giving one parameter per Properties entry, 54 in
        // all. A new column needs a bind here, in the other bindValues overload, and in both
        // readEntity methods.
        stmt.bindLong(54, entity.getPageSize());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayHistory entity) {
        // Same binding sequence as the SQLiteStatement overload, written against greenDAO's
        // Database abstraction. The two must list identical indexes and getters, or a row written
        // through one path would read back differently from one written through the other.
        stmt.clearBindings();
 
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String parentId = entity.getContentId();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        stmt.bindLong(3, entity.getItemId());
        stmt.bindLong(4, entity.getRecordTime());
 
        String name = entity.getTitle();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String uname = entity.getCoverUrl();
        if (uname != null) {
            stmt.bindString(6, uname);
        }
 
        String album = entity.getSubtitle();
        if (album != null) {
            stmt.bindString(7, album);
        }
 
        String artist = entity.getSummary();
        if (artist != null) {
            stmt.bindString(8, artist);
        }
 
        String url = entity.getMediaUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
        stmt.bindLong(10, entity.getCategory());
        stmt.bindLong(11, entity.getFileSize());
        stmt.bindLong(12, entity.getEpisodeNum());
 
        String searchKey = entity.getEpisodeTitle();
        if (searchKey != null) {
            stmt.bindString(13, searchKey);
        }
        stmt.bindLong(14, entity.getSortOrder());
        stmt.bindLong(15, entity.getQuality());
        stmt.bindLong(16, entity.getStatus());
 
        String res1 = entity.getExtraInfo();
        if (res1 != null) {
            stmt.bindString(17, res1);
        }
 
        String res2 = entity.getArtist();
        if (res2 != null) {
            stmt.bindString(18, res2);
        }
 
        String res3 = entity.getLabel();
        if (res3 != null) {
            stmt.bindString(19, res3);
        }
        stmt.bindLong(20, entity.getProgress());
 
        String imgUrl = entity.getLocalPath();
        if (imgUrl != null) {
            stmt.bindString(21, imgUrl);
        }
        stmt.bindLong(22, entity.getFavorite());
 
        String resType = entity.getExtraJson();
        if (resType != null) {
            stmt.bindString(23, resType);
        }
        stmt.bindLong(24, entity.getType());
        stmt.bindLong(25, entity.getPosition());
 
        String childName = entity.getSubText();
        if (childName != null) {
            stmt.bindString(26, childName);
        }
        stmt.bindLong(27, entity.getPlayedAt());
        stmt.bindLong(28, entity.getEpisodeCount());
        stmt.bindLong(29, entity.getGroupId());
 
        String score = entity.getDetail();
        if (score != null) {
            stmt.bindString(30, score);
        }
 
        String videoUrl = entity.getPosterUrl();
        if (videoUrl != null) {
            stmt.bindString(31, videoUrl);
        }
        stmt.bindLong(32, entity.getDuration());
 
        String audioUrl = entity.getShareUrl();
        if (audioUrl != null) {
            stmt.bindString(33, audioUrl);
        }
        stmt.bindLong(34, entity.getResolution());
        stmt.bindLong(35, entity.getCodec());
        stmt.bindLong(36, entity.getChannel());
        stmt.bindLong(37, entity.getSampleRate());
        stmt.bindLong(38, entity.getBitDepth());
        stmt.bindLong(39, entity.getFrameRate());
        stmt.bindLong(40, entity.getRank());
        stmt.bindLong(41, entity.getLevel());
 
        String videoInfosJsonStr = entity.getVideoListJson();
        if (videoInfosJsonStr != null) {
            stmt.bindString(42, videoInfosJsonStr);
        }
        stmt.bindLong(43, entity.getSourceType());
        stmt.bindLong(44, entity.getChapter());
        stmt.bindLong(45, entity.getSubChapter());
        stmt.bindLong(46, entity.getDownloaded() ? 1L: 0L);
 
        String pImgUrl = entity.getLyrics();
        if (pImgUrl != null) {
            stmt.bindString(47, pImgUrl);
        }
 
        String pName = entity.getLyricsUrl();
        if (pName != null) {
            stmt.bindString(48, pName);
        }
        stmt.bindLong(49, entity.getLyricsOffset());
 
        String cPic = entity.getGenre();
        if (cPic != null) {
            stmt.bindString(50, cPic);
        }
 
        String sname = entity.getKeywords();
        if (sname != null) {
            stmt.bindString(51, sname);
        }
        stmt.bindLong(52, entity.getAutoPlay() ? 1L: 0L);
        stmt.bindLong(53, entity.getPageIndex());
        stmt.bindLong(54, entity.getPageSize());
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it is read at offset + 0; checking
        // isNull first returns null for a NULL _id instead of whatever getLong yields for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * @inheritdoc
     */
    @Override
    public PlayHistory readEntity(Cursor cursor, int offset) {
        // Builds a new PlayHistory by passing the constructor 54 arguments in column order, so the
        // constructor's parameter order is part of the column contract. offset is where this
        // entity's columns start in the cursor row: with offset 5, parent_id is read from cursor
        // column 6 and oriprice from column 58. The id and TEXT columns are checked with isNull
        // first; NOT NULL primitive columns are read directly, and the two boolean columns as
        // getShort != 0.
        PlayHistory entity = new PlayHistory( //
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
            cursor.getInt(offset + 23), // hisType
            cursor.getInt(offset + 24), // childId
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // childName
            cursor.getLong(offset + 26), // createTime
            cursor.getInt(offset + 27), // playProg
            cursor.getInt(offset + 28), // rootId
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // score
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // videoUrl
            cursor.getInt(offset + 31), // videoId
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // audioUrl
            cursor.getInt(offset + 33), // aId
            cursor.getInt(offset + 34), // aColId
            cursor.getInt(offset + 35), // vColId
            cursor.getInt(offset + 36), // vip
            cursor.getInt(offset + 37), // vipfree
            cursor.getInt(offset + 38), // buytype
            cursor.getInt(offset + 39), // price
            cursor.getInt(offset + 40), // vprice
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // videoInfosJsonStr
            cursor.getInt(offset + 42), // ori
            cursor.getInt(offset + 43), // gtype
            cursor.getInt(offset + 44), // gver
            cursor.getShort(offset + 45) != 0, // showVip
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // pImgUrl
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // pName
            cursor.getInt(offset + 48), // catid
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // cPic
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // sname
            cursor.getShort(offset + 51) != 0, // saveAlbumId
            cursor.getInt(offset + 52), // lock
            cursor.getInt(offset + 53) // oriprice
        );
        return entity;
    }
     
    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PlayHistory entity, int offset) {
        // Overwrites every field of an existing PlayHistory from the row, using the same offsets
        // as the constructor version, so no earlier state of the instance survives the call.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Each setter pairs with the getter bindValues used at the same column; for example,
        // offset + 2 (RID) goes to setItemId, and bindValues read getItemId for bind index 3.
        entity.setItemId(cursor.getInt(offset + 2));
        entity.setRecordTime(cursor.getLong(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoverUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSubtitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSummary(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMediaUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCategory(cursor.getInt(offset + 9));
        // playcnt is read with getLong into setFileSize, while the int columns around it use
        // getInt, matching the long and int property types in Properties.
        entity.setFileSize(cursor.getLong(offset + 10));
        entity.setEpisodeNum(cursor.getInt(offset + 11));
        entity.setEpisodeTitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSortOrder(cursor.getInt(offset + 13));
        entity.setQuality(cursor.getInt(offset + 14));
        entity.setStatus(cursor.getInt(offset + 15));
        entity.setExtraInfo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setArtist(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLabel(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setProgress(cursor.getInt(offset + 19));
        entity.setLocalPath(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setFavorite(cursor.getInt(offset + 21));
        entity.setExtraJson(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setType(cursor.getInt(offset + 23));
        entity.setPosition(cursor.getInt(offset + 24));
        entity.setSubText(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setPlayedAt(cursor.getLong(offset + 26));
        entity.setEpisodeCount(cursor.getInt(offset + 27));
        entity.setGroupId(cursor.getInt(offset + 28));
        entity.setDetail(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setPosterUrl(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setDuration(cursor.getInt(offset + 31));
        entity.setShareUrl(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setResolution(cursor.getInt(offset + 33));
        entity.setCodec(cursor.getInt(offset + 34));
        entity.setChannel(cursor.getInt(offset + 35));
        entity.setSampleRate(cursor.getInt(offset + 36));
        entity.setBitDepth(cursor.getInt(offset + 37));
        entity.setFrameRate(cursor.getInt(offset + 38));
        entity.setRank(cursor.getInt(offset + 39));
        entity.setLevel(cursor.getInt(offset + 40));
        entity.setVideoListJson(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setSourceType(cursor.getInt(offset + 42));
        entity.setChapter(cursor.getInt(offset + 43));
        entity.setSubChapter(cursor.getInt(offset + 44));
        // Reads showvip as a short: the stored 1 gives true and 0 gives false, mirroring the 1L/0L
        // written at bind index 46.
        entity.setDownloaded(cursor.getShort(offset + 45) != 0);
        entity.setLyrics(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setLyricsUrl(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setLyricsOffset(cursor.getInt(offset + 48));
        entity.setGenre(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        entity.setKeywords(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        // savevalbumid is decoded the same way into setAutoPlay, mirroring bind index 52.
        entity.setAutoPlay(cursor.getShort(offset + 51) != 0);
        entity.setPageIndex(cursor.getInt(offset + 52));
        entity.setPageSize(cursor.getInt(offset + 53));
     }
    
    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(PlayHistory entity, long rowId) {
        // After an insert, rowId is the new row's _id. With rowId 42, setRecordId(42) updates the
        // entity and 42 is returned as its key, so getKey and hasKey reflect the insert
        // afterwards.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(PlayHistory entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PlayHistory entity) {
        // True once the entity has an id, whether the caller set it or updateKeyAfterInsert wrote
        // it; a fresh entity whose id is still null reports false.
        return entity.getRecordId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports PlayHistory instances as changeable in place, which fits the setters that
        // readEntity and updateKeyAfterInsert call on existing entities.
        return true;
    }
    
}
