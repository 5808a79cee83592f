/*
 * Holds one song record as a bean: identifiers, name, singer, album, lyric and file paths, size
 * and time values, each with a getter and setter. Four numeric getters turn a stored null into 0,
 * so callers can unbox them without a null check. toKSong hands the fields to the inherited copyTo
 * to build a KSong.
 */
package com.gallavia.base.storage.db.sheets;

import com.gallavia.base.bean.CopiableBean;
import com.gallavia.base.bean.KSong;

public class SongRecentPlaySheet extends CopiableBean {

    /**
     * Takes every field in one call, but the argument order differs from the field order below, so
     * match arguments by name, not by position.
     */
    public SongRecentPlaySheet(String mid, String banzou_mid, String album_name, String album_cover, Long createAt, String singer, String lrcpath, String name, String lrctype, String album_mid, String path, Integer haslrc, String singerpic, Long size, Long ts) {
        this.mid = mid;
        this.banzou_mid = banzou_mid;
        this.album_name = album_name;
        this.album_cover = album_cover;
        this.createAt = createAt;
        this.singer = singer;
        this.lrcpath = lrcpath;
        this.name = name;
        this.lrctype = lrctype;
        this.album_mid = album_mid;
        this.path = path;
        this.haslrc = haslrc;
        this.singerpic = singerpic;
        this.size = size;
        this.ts = ts;
    }

    public String getBanzou_mid() {
        return banzou_mid;
    }

    public void setBanzou_mid(String banzou_mid) {
        this.banzou_mid = banzou_mid;
    }

    /**
     * Leaves every field null; the numeric getters still return 0 until those fields are set.
     */
    public SongRecentPlaySheet() {

    }

    private String mid;
    private String banzou_mid;
    private Long createAt;
    private String singer;
    private String lrcpath;
    private String name;
    private String lrctype;
    private String album_mid;
    private String path;
    private Integer haslrc;
    private String singerpic;
    private Long size;
    private String album_name;
    private Long ts;
    private String album_cover;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Long getCreateAt() {
        // A null createAt yields 0 rather than null; the ternary promotes to long, so the field is
        // unboxed only when it is non-null.
        return createAt ==null?0:createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getLrcpath() {
        return lrcpath;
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

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getHaslrc() {
        // Same null-to-0 rule as getCreateAt; the raw field can still hold null, which the setter
        // allows.
        return haslrc == null ? 0 : haslrc;
    }

    public void setHaslrc(Integer haslrc) {
        this.haslrc = haslrc;
    }

    public String getSingerpic() {
        return singerpic;
    }

    public void setSingerpic(String singerpic) {
        this.singerpic = singerpic;
    }

    public Long getSize() {
        return size == null ? 0 : size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public Long getTs() {
        return ts ==null?0:ts;
    }

    /**
     * Overloaded with setTs(Long) below; a primitive argument binds here, while null or a boxed
     * Long binds to the other version.
     */
    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getAlbum_cover() {
        return album_cover;
    }

    public void setAlbum_cover(String album_cover) {
        this.album_cover = album_cover;
    }

    public KSong toKSong() {
        KSong kSong = new KSong();
        copyTo(kSong);
        // Type is set after copyTo, so whatever copyTo writes, the returned KSong always carries
        // type 1.
        kSong.setType(1);
        return kSong;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }
}
