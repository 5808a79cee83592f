/*
 * Song record with identity, artist, album, media and lyric paths, plus a timestamp ts. The three
 * "WithCacheParam" getters pass a stored path together with ts to PathUtils.addCacheParam, while
 * the plain getters return the raw path. getLyricType turns the free-form lrctype string into a
 * LyricType. toSongPlaySheet copies this song's properties into a new SongPlaySheet through the
 * inherited copyTo. The type, localpath and recent-play flag are transient, so Java serialization
 * and Gson's default settings skip them.
 */
package com.gallavia.base.bean;

import android.text.TextUtils;

import com.gallavia.base.bean.enums.LyricType;
import com.gallavia.base.utils.PathUtils;
import com.gallavia.base.storage.db.sheets.SongPlaySheet;

public class KSong extends CopiableBean {


    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getLrcpath() {
        return lrcpath;
    }

    /**
     * Pairs lrcpath with ts through PathUtils.addCacheParam. Use getLrcpath when the unmodified
     * path is needed.
     */
    public String getLrcpathWithCacheParam() {
        return PathUtils.addCacheParam(lrcpath,ts);
    }


    public void setLrcpath(String lrcpath) {
        this.lrcpath = lrcpath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getLrctype() {
        return lrctype;
    }

    public void setLrctype(String lrctype) {
        this.lrctype = lrctype;
    }

    public String getAlbum_mid() {
        return album_mid;
    }

    public void setAlbum_mid(String album_mid) {
        this.album_mid = album_mid;
    }

    public String getPath() {
        return path;
    }

    /**
     * Same pairing as the lyric path, applied to path with ts.
     */
    public String getPathWithCacheParam(){
        return PathUtils.addCacheParam(path,ts);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getHaslrc() {
        return haslrc;
    }

    public void setHaslrc(int haslrc) {
        this.haslrc = haslrc;
    }

    public String getSingerpic() {
        return singerpic;
    }

    public void setSingerpic(String singerpic) {
        this.singerpic = singerpic;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public String getAlbum_cover() {
        return album_cover;
    }

    public void setAlbum_cover(String album_cover) {
        this.album_cover = album_cover;
    }

    public int getHaslct() {
        return haslct;
    }

    public void setHaslct(int haslct) {
        this.haslct = haslct;
    }

    public String getLctpath() {
        return lctpath;
    }

    public void setLctpath(String lctpath) {
        this.lctpath = lctpath;
    }

    public String getBanzou_mid() {
        return banzou_mid;
    }

    public void setBanzou_mid(String banzou_mid) {
        this.banzou_mid = banzou_mid;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    /**
     * Same pairing as the lyric path, applied to lctpath with ts.
     */
    public String getLctpathWithCacheParam(){
        return PathUtils.addCacheParam(lctpath,ts);
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean isNeedUpdateRecentPlaySheet() {
        return isNeedUpdateRecentPlaySheet;
    }

    public void setNeedUpdateRecentPlaySheet(boolean needUpdateRecentPlaySheet) {
        isNeedUpdateRecentPlaySheet = needUpdateRecentPlaySheet;
    }

    /**
     * Compares lrctype after lowercasing it. For example, "LRC" and "lrc" both give LRC. A null or
     * empty string, or any unlisted value such as "ksc", gives NONE.
     */
    public LyricType getLyricType() {
        if (TextUtils.isEmpty(getLrctype())) {
            return LyricType.NONE;
        }

        // Lowercasing makes the match case-insensitive. Unmatched strings fall through the default
        // branch to the NONE return below.
        switch (getLrctype().toLowerCase()) {
            case "txt":
                return LyricType.TXT;
            case "lrc":
                return LyricType.LRC;
            case "lrcx":
                return LyricType.LRCX;
            default:
                break;
        }

        return LyricType.NONE;
    }


    private String mid;
    private String name;
    private String singer;
    private String singerpic;
    private String album_name;
    private String album_mid;
    private String album_cover;
    private String path;
    private String lrctype;
    private String lrcpath;
    private String lctpath;
    /**
     * Both flags are plain ints with no range check here. The lyric path itself is what
     * getLyricType consults, through lrctype.
     */
    private int haslct;
    private int haslrc;
    private String banzou_mid;
    /**
     * Used as the cache parameter for every "WithCacheParam" getter. When it is unset it stays at
     * the default 0.
     */
    private long ts;
    private long size;
    /**
     * A new song starts as TYPE_NETWORK (2) until setType marks it TYPE_LOCAL (1). Being
     * transient, it is left out of Java serialization and Gson output.
     */
    private transient int type = TYPE_NETWORK;
    private transient String localpath;
    /**
     * Transient runtime flag, reachable only through its getter and setter. It starts false.
     */
    private transient boolean isNeedUpdateRecentPlaySheet;


    /**
     * The two values that the type field takes in this class.
     */
    public static final transient int TYPE_LOCAL = 1;
    public static final transient int TYPE_NETWORK = 2;


    /**
     * Builds an empty SongPlaySheet and fills it through copyTo. A failed copy is swallowed, so
     * the sheet comes back with whatever fields were copied and defaults for the rest.
     */
    public SongPlaySheet toSongPlaySheet() {
        SongPlaySheet songPlaySheet = new SongPlaySheet();
        copyTo(songPlaySheet);


        return songPlaySheet;

    }
}
