/*
 * Maps SongDownloadSheet objects to and from rows of the song_download_sheet SQLite table through
 * greenDAO's AbstractDao, keyed by the text column mid. Properties fixes each field's ordinal and
 * column name. createTable lays out the columns in that same order. bindValues writes an entity's
 * fields into 1-based statement slots, and the readEntity methods read them back from 0-based
 * cursor positions shifted by an offset. All four must agree: the property at ordinal n is cursor
 * position offset+n and bind slot n+1. The key comes from the entity itself rather than from
 * SQLite's rowid.
 */
package com.gallavia.base.storage.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.gallavia.base.storage.db.sheets.SongDownloadSheet;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The String type argument is the key type, filled from mid. Lookups and updates by key therefore
 * depend on the value the caller set on the entity.
 */
public class SongDownloadSheetDao extends AbstractDao<SongDownloadSheet, String> {

    /**
     * createTable and dropTable build their SQL from their own quoted literal rather than from
     * this constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "song_download_sheet";

    /**
     * Properties of entity SongDownloadSheet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property whose primary-key flag is true. Ordinal 0 maps to cursor
         * position offset+0 and bind slot 1.
         */
        public final static Property Mid = new Property(0, String.class, "mid", true, "mid");
        public final static Property Banzou_mid = new Property(1, String.class, "banzou_mid", false, "banzou_mid");
        public final static Property Album_name = new Property(2, String.class, "album_name", false, "album_name");
        public final static Property Album_cover = new Property(3, String.class, "album_cover", false, "album_cover");
        /**
         * The Java name createAt differs from the column name create_at. Query conditions built
         * from this property use the column name.
         */
        public final static Property CreateAt = new Property(4, Long.class, "createAt", false, "create_at");
        public final static Property Singer = new Property(5, String.class, "singer", false, "singer");
        public final static Property Lrcpath = new Property(6, String.class, "lrcpath", false, "lrcpath");
        public final static Property Name = new Property(7, String.class, "name", false, "name");
        public final static Property Lrctype = new Property(8, String.class, "lrctype", false, "lrctype");
        public final static Property Album_mid = new Property(9, String.class, "album_mid", false, "album_mid");
        public final static Property Path = new Property(10, String.class, "path", false, "path");
        public final static Property Haslrc = new Property(11, Integer.class, "haslrc", false, "haslrc");
        public final static Property Singerpic = new Property(12, String.class, "singerpic", false, "singerpic");
        public final static Property Size = new Property(13, Long.class, "size", false, "size");
        public final static Property Localpath = new Property(14, String.class, "localpath", false, "localpath");
        /**
         * The column name keeps the camel case of the field, unlike create_at.
         */
        public final static Property DownloadStatus = new Property(15, Integer.class, "downloadStatus", false, "downloadStatus");
    }


    /**
     * Builds the DAO from its config alone, with no DaoSession passed to the superclass.
     */
    public SongDownloadSheetDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession to the superclass along with the config.
     */
    public SongDownloadSheetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS, so a repeat
        // call on an existing table does nothing. When it is false, SQLite raises an error if the
        // table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals. Because mid is declared
        // PRIMARY KEY NOT NULL, SQLite rejects a row whose mid slot was left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"song_download_sheet\" (" + //
                "\"mid\" TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "\"banzou_mid\" TEXT," + // 1: banzou_mid
                "\"album_name\" TEXT," + // 2: album_name
                "\"album_cover\" TEXT," + // 3: album_cover
                "\"create_at\" INTEGER," + // 4: createAt
                "\"singer\" TEXT," + // 5: singer
                "\"lrcpath\" TEXT," + // 6: lrcpath
                "\"name\" TEXT," + // 7: name
                "\"lrctype\" TEXT," + // 8: lrctype
                "\"album_mid\" TEXT," + // 9: album_mid
                "\"path\" TEXT," + // 10: path
                "\"haslrc\" INTEGER," + // 11: haslrc
                "\"singerpic\" TEXT," + // 12: singerpic
                "\"size\" INTEGER," + // 13: size
                "\"localpath\" TEXT," + // 14: localpath
                "\"downloadStatus\" INTEGER);"); // 15: downloadStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"song_download_sheet\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SongDownloadSheet entity) {
        // The statement is reused across entities, and a null field skips its bind call. Clearing
        // first makes that slot NULL instead of keeping the previous entity's value. For example,
        // if entity A had singer "x" and entity B has a null singer, B would be stored with "x"
        // without this call.
        stmt.clearBindings();
 
        String mid = entity.getMid();
        if (mid != null) {
            // The slot number is the property ordinal plus one, because SQLite bind indexes start
            // at 1.
            stmt.bindString(1, mid);
        }
 
        String banzou_mid = entity.getBanzou_mid();
        if (banzou_mid != null) {
            stmt.bindString(2, banzou_mid);
        }
 
        String album_name = entity.getAlbum_name();
        if (album_name != null) {
            stmt.bindString(3, album_name);
        }
 
        String album_cover = entity.getAlbum_cover();
        if (album_cover != null) {
            stmt.bindString(4, album_cover);
        }
 
        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(5, createAt);
        }
 
        String singer = entity.getSinger();
        if (singer != null) {
            stmt.bindString(6, singer);
        }
 
        String lrcpath = entity.getLrcpath();
        if (lrcpath != null) {
            stmt.bindString(7, lrcpath);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        String lrctype = entity.getLrctype();
        if (lrctype != null) {
            stmt.bindString(9, lrctype);
        }
 
        String album_mid = entity.getAlbum_mid();
        if (album_mid != null) {
            stmt.bindString(10, album_mid);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(11, path);
        }

        Integer haslrc = entity.getHaslrc();
        if (haslrc != null) {
            // The Integer is widened to long for binding. readEntity reads it back with getInt.
            stmt.bindLong(12, haslrc);
        }
 
        String singerpic = entity.getSingerpic();
        if (singerpic != null) {
            stmt.bindString(13, singerpic);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(14, size);
        }
 
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            stmt.bindString(15, localpath);
        }
 
        Integer downloadStatus = entity.getDownloadStatus();
        if (downloadStatus != null) {
            // The last slot is 16, which matches ordinal 15 and the sixteenth column of
            // createTable.
            stmt.bindLong(16, downloadStatus);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SongDownloadSheet entity) {
        // Same field-to-slot mapping as the DatabaseStatement overload, but for Android's
        // SQLiteStatement. Any column change must be made in both overloads.
        stmt.clearBindings();
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(1, mid);
        }
 
        String banzou_mid = entity.getBanzou_mid();
        if (banzou_mid != null) {
            stmt.bindString(2, banzou_mid);
        }
 
        String album_name = entity.getAlbum_name();
        if (album_name != null) {
            stmt.bindString(3, album_name);
        }
 
        String album_cover = entity.getAlbum_cover();
        if (album_cover != null) {
            stmt.bindString(4, album_cover);
        }
 
        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(5, createAt);
        }
 
        String singer = entity.getSinger();
        if (singer != null) {
            stmt.bindString(6, singer);
        }
 
        String lrcpath = entity.getLrcpath();
        if (lrcpath != null) {
            stmt.bindString(7, lrcpath);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        String lrctype = entity.getLrctype();
        if (lrctype != null) {
            stmt.bindString(9, lrctype);
        }
 
        String album_mid = entity.getAlbum_mid();
        if (album_mid != null) {
            stmt.bindString(10, album_mid);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(11, path);
        }

        Integer haslrc = entity.getHaslrc();
        if (haslrc != null) {
            stmt.bindLong(12, haslrc);
        }
 
        String singerpic = entity.getSingerpic();
        if (singerpic != null) {
            stmt.bindString(13, singerpic);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(14, size);
        }
 
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            stmt.bindString(15, localpath);
        }
 
        Integer downloadStatus = entity.getDownloadStatus();
        if (downloadStatus != null) {
            stmt.bindLong(16, downloadStatus);
        }
    }

    /**
     * Reads only the key column, at offset+0. A NULL mid yields a null key.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code can read
        // rows in which these columns do not begin at position 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override    
    public SongDownloadSheet readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before being read, so a stored NULL becomes null in
        // the boxed field rather than a primitive value. The argument order must match both the
        // SongDownloadSheet constructor and the column order.
        SongDownloadSheet entity = new SongDownloadSheet( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // banzou_mid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // album_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // album_cover
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // createAt
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // singer
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lrcpath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lrctype
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // album_mid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // path
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // haslrc
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // singerpic
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // size
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // localpath
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // downloadStatus
        );
        // Returns a new instance on every call. The overload below fills an existing instance
        // instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SongDownloadSheet entity, int offset) {
        // Overwrites every field of the given instance, mid included, from the same column
        // positions used by the constructor-based readEntity.
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBanzou_mid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlbum_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAlbum_cover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateAt(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSinger(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLrcpath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLrctype(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAlbum_mid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // haslrc and downloadStatus are read with getInt to match their Integer fields, even
        // though they are bound with bindLong.
        entity.setHaslrc(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSingerpic(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSize(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setLocalpath(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDownloadStatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(SongDownloadSheet entity, long rowId) {
        // The rowId from the insert is ignored, because the key is the text mid, not SQLite's
        // rowid. The entity keeps the key it was inserted with.
        return entity.getMid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SongDownloadSheet entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SongDownloadSheet entity) {
        // An entity counts as having a key only when mid is non-null. An empty string still counts
        // as a key.
        return entity.getMid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that update operations are permitted for this entity.
        return true;
    }

}
