package com.gallavia.base.storage.db.sheets;

import com.gallavia.base.bean.CopiableBean;
import com.gallavia.base.bean.KSong;

/**
 * 播放清单实体表
 */

public class SongPlaySheet extends CopiableBean {

    /**
     * Unlike the download tables, this one has a numeric id next to mid.
     */
    private Long id;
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
    /**
     * Not in the constructor, so a freshly built instance starts unselected; isSelected() turns
     * the null into false.
     */
    private Boolean isSelected;//是否选中，多选使用

    /**
     * isSelected is left out on purpose here, so it is not one of the loaded columns and starts
     * null on every load.
     */
    public SongPlaySheet(Long id, String mid, String banzou_mid, String album_name, String album_cover, Long createAt, String singer, String lrcpath, String name, String lrctype, String album_mid, String path, Integer haslrc, String singerpic, Long size) {
        this.id = id;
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
    }

    public SongPlaySheet() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBanzou_mid() {
        return banzou_mid;
    }

    public void setBanzou_mid(String banzou_mid) {
        this.banzou_mid = banzou_mid;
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

    public void setPath(String path) {
        this.path = path;
    }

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

    public Long getSize() {
        // Returns 0L for an unset size; the other getters that default a Long write plain 0.
        return size == null ? 0L : size;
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

    public Long getCreateAt() {
        // An unset createAt reads as 0, so unsaved or legacy rows sort first when ordered by time.
        return createAt == null ? 0 : createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }


    /**
     * A null flag reads as false, so callers never have to unbox a null.
     */
    public Boolean isSelected() {
        return isSelected == null ? false : isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public String getAlbum_cover() {
        return album_cover;
    }

    public void setAlbum_cover(String album_cover) {
        this.album_cover = album_cover;
    }

    /**
     * Only copyTo is applied; unlike SongDownloadSheet.toKSong no type is set, so KSong keeps
     * whatever its own default is.
     */
    public KSong toKSong() {
        KSong kSong = new KSong();
        this.copyTo(kSong);
        return kSong;
    }
}
