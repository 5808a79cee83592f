package com.gallavia.base.storage.db.sheets;

import com.gallavia.base.bean.CopiableBean;
import com.gallavia.base.bean.KSong;

/**
 * 歌曲下载表
 */

public class SongDownloadSheet extends CopiableBean {
    private String mid;
    private String banzou_mid;
    private String album_name;//专辑名字
    private String album_cover;//专辑封面
    private Long createAt;//时间
    private String singer;//歌手
    private String lrcpath;
    private String name;
    private String lrctype;
    private String album_mid;
    private String path;
    private Integer haslrc;
    private String singerpic;
    private Long size;
    private String localpath;
    private Integer downloadStatus;//下载状态

    /**
     * createAt sits fifth here, between album_cover and singer, unlike in BanZouDownloadSheet
     * where it comes last.
     */
    public SongDownloadSheet(String mid, String banzou_mid, String album_name, String album_cover, Long createAt, String singer, String lrcpath, String name, String lrctype, String album_mid, String path, Integer haslrc, String singerpic, Long size, String localpath, Integer downloadStatus) {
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
        this.localpath = localpath;
        this.downloadStatus = downloadStatus;
    }

    public SongDownloadSheet() {
    }


    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getBanzou_mid() {
        return banzou_mid;
    }

    public void setBanzou_mid(String banzou_mid) {
        this.banzou_mid = banzou_mid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Long getCreateAt() {
        // An unset createAt reads as 0, so such rows sort as oldest.
        return createAt == null ? 0 : createAt;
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
        // Null reads as 0, so unset and explicit 0 look the same to callers.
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
        // An unknown size reads as 0 instead of null.
        return size == null ? 0 : size;
    }

    public void setSize(Long size) {
        this.size = size;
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

    public Integer getDownloadStatus() {
        // Unset downloadStatus reads as 0, the same as an explicit 0.
        return downloadStatus == null ? 0 : downloadStatus;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * The fields are copied by copyTo, then type is set to 1 afterwards so the copy cannot
     * overwrite it; SongPlaySheet.toKSong does not set the type.
     */
    public KSong toKSong() {
        KSong song =new KSong();
        copyTo(song);
        song.setType(1);
        return song;
    }
}
