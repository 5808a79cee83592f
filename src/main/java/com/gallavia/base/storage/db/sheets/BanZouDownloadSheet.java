package com.gallavia.base.storage.db.sheets;

import com.gallavia.base.bean.CopiableBean;
import com.gallavia.base.utils.PathUtils;

/**
 * 伴奏下载表
 */

public class BanZouDownloadSheet extends CopiableBean {
    private String mid;
    private String singer;
    private String lrcpath;
    private String name;
    private String lrctype;
    private String album_mid;
    private String path;
    private Integer haslrc;
    private String singerpic;
    private Long size;
    private Long ts;
    private String lctpath;
    private Integer hassong;
    private String songpath;
    private Long songsize;
    private String localPath;//本地路径
    private String originLocalPath;//本地路径

    /**
     * Arguments run in a different order from the field list (lctpath comes after lrctype here,
     * createAt last), so callers must follow this signature and not the declaration order.
     */
    public BanZouDownloadSheet(String mid, String singer, String lrcpath, String name, String lrctype, String lctpath, String album_mid, String path, Integer haslrc, String singerpic, Long size, Long ts, Integer hassong, String songpath, Long songsize, String localPath, String originLocalPath, Long createAt) {
        this.mid = mid;
        this.singer = singer;
        this.lrcpath = lrcpath;
        this.name = name;
        this.lrctype = lrctype;
        this.lctpath = lctpath;
        this.album_mid = album_mid;
        this.path = path;
        this.haslrc = haslrc;
        this.singerpic = singerpic;
        this.size = size;
        this.ts = ts;
        this.hassong = hassong;
        this.songpath = songpath;
        this.songsize = songsize;
        this.localPath = localPath;
        this.originLocalPath = originLocalPath;
        this.createAt = createAt;
    }

    public BanZouDownloadSheet() {
    }

    /**
     * Declared apart from the other fields but set by the full constructor like them.
     */
    private Long createAt;



    public String getLctpath() {
        return lctpath;
    }

    public void setLctpath(String lctpath) {
        this.lctpath = lctpath;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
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

    /**
     * A null haslrc reads as 0, so a caller cannot tell unset from an explicit 0.
     */
    public Integer getHaslrc() {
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

    /**
     * Null size reads as 0; the field itself keeps the null, so it is written back as null.
     */
    public Long getSize() {
        return size == null ? 0 : size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    /**
     * An unset ts reads as 0, and getSongpathWithCacheParam passes the raw field, not this value.
     */
    public Long getTs() {
        return ts == null ? 0 : ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public Integer getHassong() {
        return hassong == null ? 0 : hassong;
    }

    public void setHassong(Integer hassong) {
        this.hassong = hassong;
    }

    public String getSongpath() {
        return songpath;
    }

    public void setSongpath(String songpath) {
        this.songpath = songpath;
    }

    public Long getSongsize() {
        return songsize == null ? 0 : songsize;
    }

    public void setSongsize(Long songsize) {
        this.songsize = songsize;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getOriginLocalPath() {
        return originLocalPath;
    }

    public void setOriginLocalPath(String originLocalPath) {
        this.originLocalPath = originLocalPath;
    }

    /**
     * Passes the raw ts field, which may be null, not the 0 from getTs.
     */
    public String getSongpathWithCacheParam() {
        return PathUtils.addCacheParam(songpath,ts);
    }

    public Long getCreateAt() {
        // An unset createAt reads as 0, which sorts before any set time.
        return createAt == null ? 0 : createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }
}
