/*
 * Maps DefaultCoverPicker objects to rows of the CHILD_DATA SQLite table through greenDAO's
 * AbstractDao, in the same way as the other DAO in this package. Both bindValues overloads write
 * fields at parameter position ordinal + 1, and the two readEntity methods read them back from
 * cursor columns starting at offset. A null id lets SQLite assign one, and updateKeyAfterInsert
 * writes it back into the entity.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.DefaultCoverPicker;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class ChildDataDao extends org.greenrobot.greendao.AbstractDao<DefaultCoverPicker, Long> {

	public static final String TABLENAME = "CHILD_DATA";


	/**
	 * Ordinals match CREATE TABLE column order and the cursor offsets used by readEntity. Id is
	 * the only primary key property, stored in "_id".
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property CreateTimeMil = new Property(1, long.class, "createTimeMil", false, "CREATE_TIME_MIL");
		public final static Property Age = new Property(2, int.class, "age", false, "age");
		public final static Property Sex = new Property(3, int.class, "sex", false, "sex");
		public final static Property Name = new Property(4, String.class, "name", false, "name");
		public final static Property BirthdayYear = new Property(5, int.class, "birthdayYear", false, "birthday_year");
		public final static Property BirthdayMonth = new Property(6, int.class, "birthdayMonth", false, "birthday_month");
		public final static Property ImgIndex = new Property(7, int.class, "imgIndex", false, "img_index");
	}


	public ChildDataDao(org.greenrobot.greendao.internal.DaoConfig config) {
		super(config);
	}
	
	public ChildDataDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// CREATE_TIME_MIL is UNIQUE and NOT NULL. bindValues fills it from getUid(), so two
		// entities with the same uid value cannot both be inserted.
		db.execSQL("CREATE TABLE " + constraint + "\"CHILD_DATA\" (" +
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"CREATE_TIME_MIL\" INTEGER NOT NULL UNIQUE ," + // 1: createTimeMil
				"\"age\" INTEGER NOT NULL ," + // 2: age
				"\"sex\" INTEGER NOT NULL ," + // 3: sex
				"\"name\" TEXT," + // 4: name
				"\"birthday_year\" INTEGER NOT NULL ," + // 5: birthdayYear
				"\"birthday_month\" INTEGER NOT NULL ," + // 6: birthdayMonth
				"\"img_index\" INTEGER NOT NULL );"); // 7: imgIndex
	}

	/** Drops the underlying database table. */
	public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHILD_DATA\"";
		db.execSQL(sql);
	}
	
	@Override
	protected final void bindValues(SQLiteStatement stmt, DefaultCoverPicker entity) {
		// Clearing stops a NULL-skipped name or id from keeping the previous entity's binding on a
		// reused statement.
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// Column pairing goes by code, not by name: CREATE_TIME_MIL gets getUid(), age gets
		// getRank(), sex gets getTotal(), name gets getTitle(), birthday_year gets getIndex(),
		// birthday_month gets getPageSize() and img_index gets getCount().
		stmt.bindLong(2, entity.getUid());
		stmt.bindLong(3, entity.getRank());
		stmt.bindLong(4, entity.getTotal());
 
		String name = entity.getTitle();
		if (name != null) {
			stmt.bindString(5, name);
		}
		stmt.bindLong(6, entity.getIndex());
		stmt.bindLong(7, entity.getPageSize());
		stmt.bindLong(8, entity.getCount());
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, DefaultCoverPicker entity) {
		// Mirrors the SQLiteStatement overload position for position; keep both in step.
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
				stmt.bindLong(2, entity.getUid());
				stmt.bindLong(3, entity.getRank());
				stmt.bindLong(4, entity.getTotal());
 
		String name = entity.getTitle();
		if (name != null) {
			stmt.bindString(5, name);
		}
				stmt.bindLong(6, entity.getIndex());
				stmt.bindLong(7, entity.getPageSize());
				stmt.bindLong(8, entity.getCount());
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}
	
	@Override
	public Long getKey(DefaultCoverPicker entity) {
		// A null entity yields a null key rather than an exception.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override    
	public boolean hasKey(DefaultCoverPicker entity) {
        return entity.getId() != null;
	}

	@Override
	protected final Long updateKeyAfterInsert(DefaultCoverPicker entity, long rowId) {
		// Stores the SQLite-assigned row id so later updates and deletes address this row.
		entity.setId(rowId);
		return rowId;
	}
	
	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    
	
    /** @inheritdoc */
    @Override
    public DefaultCoverPicker readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order, and only id and name are null-checked because
        // the rest are NOT NULL. With offset 0, column 7 (img_index) becomes the last argument.
        DefaultCoverPicker entity = new DefaultCoverPicker(
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.getLong(offset + 1), // createTimeMil
			cursor.getInt(offset + 2), // age
			cursor.getInt(offset + 3), // sex
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
			cursor.getInt(offset + 5), // birthdayYear
			cursor.getInt(offset + 6), // birthdayMonth
			cursor.getInt(offset + 7) // imgIndex
		);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DefaultCoverPicker entity, int offset) {
        // Writes each column back through the setter that bindValues read it from, so a saved
        // entity reloads with the same field values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.getLong(offset + 1));
        entity.setRank(cursor.getInt(offset + 2));
        entity.setTotal(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIndex(cursor.getInt(offset + 5));
        entity.setPageSize(cursor.getInt(offset + 6));
        entity.setCount(cursor.getInt(offset + 7));
     }
    
}
