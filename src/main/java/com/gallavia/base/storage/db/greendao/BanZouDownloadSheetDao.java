/*
 * greenDAO mapping between BanZouDownloadSheet entities and the bz_download_sheet SQLite table,
 * keyed by the text column mid. Properties fixes each field's ordinal and column name. createTable
 * declares the columns in that same order. The two bindValues methods write fields at ordinal + 1,
 * and both readEntity forms read them back at offset + ordinal. Because all four depend on one
 * column order, adding or moving a field means changing Properties, the CREATE statement, both
 * binders and both readers together. Null fields are left unbound and stored as SQL NULL, and NULL
 * columns read back as null wrapper values.
 */
package com.gallavia.base.storage.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.gallavia.base.storage.db.sheets.BanZouDownloadSheet;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BanZouDownloadSheetDao extends AbstractDao<BanZouDownloadSheet, String> {

    /**
     * Must match the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "bz_download_sheet";

    /**
     * Properties of entity BanZouDownloadSheet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes its cursor ordinal, Java type, field name, primary-key flag and
         * column name. Mid is the only one flagged true, so it serves as the key for queries.
         */
        public final static Property Mid = new Property(0, String.class, "mid", true, "mid");
        public final static Property Singer = new Property(1, String.class, "singer", false, "singer");
        public final static Property Lrcpath = new Property(2, String.class, "lrcpath", false, "lrcpath");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Lrctype = new Property(4, String.class, "lrctype", false, "lrctype");
        public final static Property Lctpath = new Property(5, String.class, "lctpath", false, "lctpath");
        public final static Property Album_mid = new Property(6, String.class, "album_mid", false, "album_mid");
        public final static Property Path = new Property(7, String.class, "path", false, "path");
        public final static Property Haslrc = new Property(8, Integer.class, "haslrc", false, "haslrc");
        public final static Property Singerpic = new Property(9, String.class, "singerpic", false, "singerpic");
        public final static Property Size = new Property(10, Long.class, "size", false, "size");
        public final static Property Ts = new Property(11, Long.class, "ts", false, "ts");
        public final static Property Hassong = new Property(12, Integer.class, "hassong", false, "hassong");
        public final static Property Songpath = new Property(13, String.class, "songpath", false, "songpath");
        public final static Property Songsize = new Property(14, Long.class, "songsize", false, "songsize");
        /**
         * The column name differs from the field name here, and likewise for OriginLocalPath. Raw
         * SQL must use local_path, while QueryBuilder resolves it through this Property.
         */
        public final static Property LocalPath = new Property(15, String.class, "localPath", false, "local_path");
        public final static Property OriginLocalPath = new Property(16, String.class, "originLocalPath", false, "origin_local_path");
        /**
         * This column keeps its camel-case name, unlike local_path and origin_local_path.
         */
        public final static Property CreateAt = new Property(17, Long.class, "createAt", false, "createAt");
    }


    public BanZouDownloadSheetDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This form ties the DAO to a DaoSession. The other form takes only the config.
     */
    public BanZouDownloadSheetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // again on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here follows the Property ordinals. Because mid is TEXT PRIMARY KEY NOT
        // NULL, every row needs a non-null mid, and inserting a duplicate mid hits the key
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"bz_download_sheet\" (" + //
                "\"mid\" TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "\"singer\" TEXT," + // 1: singer
                "\"lrcpath\" TEXT," + // 2: lrcpath
                "\"name\" TEXT," + // 3: name
                "\"lrctype\" TEXT," + // 4: lrctype
                "\"lctpath\" TEXT," + // 5: lctpath
                "\"album_mid\" TEXT," + // 6: album_mid
                "\"path\" TEXT," + // 7: path
                "\"haslrc\" INTEGER," + // 8: haslrc
                "\"singerpic\" TEXT," + // 9: singerpic
                "\"size\" INTEGER," + // 10: size
                "\"ts\" INTEGER," + // 11: ts
                "\"hassong\" INTEGER," + // 12: hassong
                "\"songpath\" TEXT," + // 13: songpath
                "\"songsize\" INTEGER," + // 14: songsize
                "\"local_path\" TEXT," + // 15: localPath
                "\"origin_local_path\" TEXT," + // 16: originLocalPath
                "\"createAt\" INTEGER);"); // 17: createAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"bz_download_sheet\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BanZouDownloadSheet entity) {
        // Clearing first matters because null fields are skipped below. Without it, a reused
        // statement would keep the previous entity's value in those slots instead of NULL.
        stmt.clearBindings();
 
        // Bind indexes are 1-based: mid, ordinal 0, goes to index 1, and createAt, ordinal 17,
        // goes to index 18.
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(1, mid);
        }
 
        String singer = entity.getSinger();
        if (singer != null) {
            stmt.bindString(2, singer);
        }
 
        String lrcpath = entity.getLrcpath();
        if (lrcpath != null) {
            stmt.bindString(3, lrcpath);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String lrctype = entity.getLrctype();
        if (lrctype != null) {
            stmt.bindString(5, lrctype);
        }
 
        String lctpath = entity.getLctpath();
        if (lctpath != null) {
            stmt.bindString(6, lctpath);
        }
 
        String album_mid = entity.getAlbum_mid();
        if (album_mid != null) {
            stmt.bindString(7, album_mid);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }
 
        // Numeric wrappers are widened into bindLong, so an Integer such as haslrc = 1 is stored
        // as INTEGER 1.
        Integer haslrc = entity.getHaslrc();
        if (haslrc != null) {
            stmt.bindLong(9, haslrc);
        }
 
        String singerpic = entity.getSingerpic();
        if (singerpic != null) {
            stmt.bindString(10, singerpic);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(11, size);
        }
 
        Long ts = entity.getTs();
        if (ts != null) {
            stmt.bindLong(12, ts);
        }
 
        Integer hassong = entity.getHassong();
        if (hassong != null) {
            stmt.bindLong(13, hassong);
        }
 
        String songpath = entity.getSongpath();
        if (songpath != null) {
            stmt.bindString(14, songpath);
        }
 
        Long songsize = entity.getSongsize();
        if (songsize != null) {
            stmt.bindLong(15, songsize);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(16, localPath);
        }
 
        String originLocalPath = entity.getOriginLocalPath();
        if (originLocalPath != null) {
            stmt.bindString(17, originLocalPath);
        }
 
        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(18, createAt);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BanZouDownloadSheet entity) {
        // Same binding on the platform SQLiteStatement. It must stay index-for-index in step with
        // the DatabaseStatement version above.
        stmt.clearBindings();
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(1, mid);
        }
 
        String singer = entity.getSinger();
        if (singer != null) {
            stmt.bindString(2, singer);
        }
 
        String lrcpath = entity.getLrcpath();
        if (lrcpath != null) {
            stmt.bindString(3, lrcpath);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String lrctype = entity.getLrctype();
        if (lrctype != null) {
            stmt.bindString(5, lrctype);
        }
 
        String lctpath = entity.getLctpath();
        if (lctpath != null) {
            stmt.bindString(6, lctpath);
        }
 
        String album_mid = entity.getAlbum_mid();
        if (album_mid != null) {
            stmt.bindString(7, album_mid);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }
 
        Integer haslrc = entity.getHaslrc();
        if (haslrc != null) {
            stmt.bindLong(9, haslrc);
        }
 
        String singerpic = entity.getSingerpic();
        if (singerpic != null) {
            stmt.bindString(10, singerpic);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(11, size);
        }
 
        Long ts = entity.getTs();
        if (ts != null) {
            stmt.bindLong(12, ts);
        }
 
        Integer hassong = entity.getHassong();
        if (hassong != null) {
            stmt.bindLong(13, hassong);
        }
 
        String songpath = entity.getSongpath();
        if (songpath != null) {
            stmt.bindString(14, songpath);
        }
 
        Long songsize = entity.getSongsize();
        if (songsize != null) {
            stmt.bindLong(15, songsize);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(16, localPath);
        }
 
        String originLocalPath = entity.getOriginLocalPath();
        if (originLocalPath != null) {
            stmt.bindString(17, originLocalPath);
        }
 
        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(18, createAt);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the first entity column. The offset is where this entity's columns begin
        // in the cursor row, so it is nonzero when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BanZouDownloadSheet readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the ordinals. A NULL column yields null rather than 0,
        // keeping "not stored" distinct from zero for the Integer and Long fields.
        BanZouDownloadSheet bz_download_sheet = new BanZouDownloadSheet( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // singer
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lrcpath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lrctype
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lctpath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // album_mid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // path
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // haslrc
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // singerpic
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // size
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // ts
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // hassong
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // songpath
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // songsize
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // localPath
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // originLocalPath
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // createAt
        );
        return bz_download_sheet;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BanZouDownloadSheet entity, int offset) {
        // Refills an existing entity in place from the same column positions used by the
        // constructor form.
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSinger(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLrcpath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLrctype(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLctpath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAlbum_mid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHaslrc(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSingerpic(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSize(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setTs(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setHassong(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setSongpath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSongsize(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setLocalPath(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOriginLocalPath(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCreateAt(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(BanZouDownloadSheet entity, long rowId) {
        // The key is the text mid, not SQLite's rowid, so the generated rowId is not used and the
        // entity's own mid is returned.
        return entity.getMid();
    }

    /**
     * Returns the primary key of the given entity, or null if the entity is null.
     */
    @Override
    public String getKey(BanZouDownloadSheet entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getMid();
        } else { 
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override    
    public boolean hasKey(BanZouDownloadSheet entity) {
        // Unlike getKey, this dereferences the entity directly, so it expects a non-null argument.
        return entity.getMid() != null;
    }
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows of this table.
        return true;
    }
    

}
