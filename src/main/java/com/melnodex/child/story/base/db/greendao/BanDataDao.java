/*
 * Maps FavoriteRecord objects to rows of the BAN_DATA SQLite table through greenDAO's AbstractDao,
 * which calls these methods when it inserts, updates and loads. createTable and dropTable manage
 * the schema. Both bindValues overloads copy entity fields into statement parameters in column
 * order, and readKey and the two readEntity methods copy cursor columns back, starting at a
 * caller-given offset. updateKeyAfterInsert stores the row id SQLite generates. The Properties
 * ordinals, the column order in CREATE TABLE, the bind positions (ordinal + 1) and the cursor
 * offsets must stay in step, so a new column means editing all of them together.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.FavoriteRecord;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class BanDataDao extends org.greenrobot.greendao.AbstractDao<FavoriteRecord, Long> {

	/**
	 * The same literal is repeated inside the SQL strings of createTable and dropTable, so
	 * renaming the table means editing all three.
	 */
	public static final String TABLENAME = "BAN_DATA";


	/**
	 * Each Property's first argument is its ordinal, which equals both the column's position in
	 * CREATE TABLE and the cursor offset readEntity reads it from. The last argument is the real
	 * column name used in generated SQL. Id is the only property flagged as primary key, and it
	 * maps to "_id".
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property ParentId = new Property(1, String.class, "parentId", false, "parent_id");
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
		public final static Property Download = new Property(16, int.class, "download", false, "download");
		public final static Property ImgUrl = new Property(17, String.class, "imgUrl", false, "img_url");
		public final static Property IsVip = new Property(18, int.class, "isVip", false, "is_vip");
		public final static Property ResType = new Property(19, String.class, "resType", false, "res_type");
		public final static Property CreateTime = new Property(20, long.class, "createTime", false, "create_time");
	}


	public BanDataDao(org.greenrobot.greendao.internal.DaoConfig config) {
		super(config);
	}
	
	public BanDataDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
		// With true the statement becomes CREATE TABLE IF NOT EXISTS "BAN_DATA", and an existing
		// table is left with whatever schema it already has; with false an existing table makes
		// execSQL fail.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// Object-typed fields go to nullable TEXT columns, while every primitive field goes to an
		// INTEGER NOT NULL column. RID is also UNIQUE, and since bindValues writes getType() into
		// it, inserting two records with the same type value violates the constraint.
		db.execSQL("CREATE TABLE " + constraint + "\"BAN_DATA\" (" +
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
				"\"download\" INTEGER NOT NULL ," + // 16: download
				"\"img_url\" TEXT," + // 17: imgUrl
				"\"is_vip\" INTEGER NOT NULL ," + // 18: isVip
				"\"res_type\" TEXT," + // 19: resType
				"\"create_time\" INTEGER NOT NULL );"); // 20: createTime
	}

	/** Drops the underlying database table. */
	public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
		// Without IF EXISTS, dropping a table that is not there makes execSQL throw.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BAN_DATA\"";
		db.execSQL(sql);
	}
	
	@Override
	protected final void bindValues(SQLiteStatement stmt, FavoriteRecord entity) {
		// Statements can be reused across entities, so clearing first makes every parameter
		// skipped below stay NULL instead of keeping the previous entity's value.
		stmt.clearBindings();
 
		// A null id leaves parameter 1 NULL, so SQLite's AUTOINCREMENT picks the row id, which
		// updateKeyAfterInsert then copies back. A non-null id is written as given.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		// Local names follow the columns, not the getters: parent_id stores getTitle(), RID stores
		// getType(), uid stores getDuration(), and so on. readEntity uses the same pairing, so a
		// record written here reads back with the same field values.
		String parentId = entity.getTitle();
		if (parentId != null) {
			stmt.bindString(2, parentId);
		}
		// Primitive getters are bound without a null check, matching the NOT NULL columns. The
		// position is the property ordinal plus one, because SQLite parameters are 1-based: Rid
		// has ordinal 2 and goes to position 3.
		stmt.bindLong(3, entity.getType());
		stmt.bindLong(4, entity.getDuration());
 
		String name = entity.getPic();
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
		stmt.bindLong(17, entity.getStatus());
 
		String imgUrl = entity.getUrl();
		if (imgUrl != null) {
			stmt.bindString(18, imgUrl);
		}
		stmt.bindLong(19, entity.getFlag());
 
		String resType = entity.getExtraInfo();
		if (resType != null) {
			stmt.bindString(20, resType);
		}
		stmt.bindLong(21, entity.getCreateTime());
	}

	/**
	 * Same bindings as the SQLiteStatement overload in the same positions; the base class may call
	 * either, so both must change together.
	 */
	@Override
	protected final void bindValues(DatabaseStatement stmt, FavoriteRecord entity) {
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
				stmt.bindLong(4, entity.getDuration());
 
		String name = entity.getPic();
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
				stmt.bindLong(17, entity.getStatus());
 
		String imgUrl = entity.getUrl();
		if (imgUrl != null) {
			stmt.bindString(18, imgUrl);
		}
				stmt.bindLong(19, entity.getFlag());
 
		String resType = entity.getExtraInfo();
		if (resType != null) {
			stmt.bindString(20, resType);
		}
				stmt.bindLong(21, entity.getCreateTime());
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}
	
	@Override
	public Long getKey(FavoriteRecord entity) {
		// A null entity yields a null key instead of failing.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override    
	public boolean hasKey(FavoriteRecord entity) {
        return entity.getId() != null;
	}

	@Override
	protected final Long updateKeyAfterInsert(FavoriteRecord entity, long rowId) {
		// rowId is the id SQLite assigned on insert; storing it lets later updates and deletes
		// find this row through getKey.
		entity.setId(rowId);
		return rowId;
	}
	
	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Column 0 is _id, so the key sits exactly at offset.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    
	
    /** @inheritdoc */
    @Override
    public FavoriteRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, with nullable TEXT columns checked by isNull and NOT
        // NULL integers read directly. With offset 3 the id comes from cursor column 3 and
        // createTime from column 23. The trailing comments name columns, not the constructor's
        // parameters.
        FavoriteRecord entity = new FavoriteRecord(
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
			cursor.getInt(offset + 16), // download
			cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // imgUrl
			cursor.getInt(offset + 18), // isVip
			cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // resType
			cursor.getLong(offset + 20) // createTime
		);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavoriteRecord entity, int offset) {
        // Fills an existing instance instead of building one, using the same column-to-setter
        // pairing that bindValues uses in reverse, for example column 2 (RID) into setType.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setDuration(cursor.getLong(offset + 3));
        entity.setPic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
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
        entity.setStatus(cursor.getInt(offset + 16));
        entity.setUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setFlag(cursor.getInt(offset + 18));
        entity.setExtraInfo(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCreateTime(cursor.getLong(offset + 20));
     }
    
}
