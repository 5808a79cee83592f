/*
 * Holds one recorded work's row as plain fields, filled either one by one through the setters or
 * all at once through the full constructor, whose parameters follow the field order. Most fields
 * are boxed types, so a value never set reads back as null; the int fields default to 0 instead.
 * isAddedVideo has two pairs of accessors over the same field, one boxed and one primitive.
 */
package com.gallavia.base.storage.db.sheets;

/**
 * A recorded song kept in the my_song_sheet table (see MySongSheetDao).
 */
public class MySongSheet {
    private String id;
    private String singer;
    private String singerpic;
    private String name;
    private String localPath;
    private String localIconPath;
    private Long size;
    private String mediaType;
    private String grade;
    private Float score;
    private Boolean isAddedVideo;
    private Long duration;
    private Long createAt;
    private String mBzId;
    /**
     * Primitive, so an unset value reads as 0 rather than null; the same holds for mRecordType and
     * mOnlineId.
     */
    private int mEffectId;
    private int mRecordType;
    private Boolean isVideo;
    private String firstFrameImagePath;
    private int mOnlineId;
    private String OnlineDesc;
    private String OnlineImg;

    /**
     * Leaves every object field null and every int field 0, for the setters to fill in afterwards.
     */
    public MySongSheet() {
    }

    /**
     * Arguments are taken by position, and several neighbours share a type (the String names and
     * paths, or size, duration and createAt as Long), so two swapped arguments still compile and
     * land in the wrong fields.
     */
    public MySongSheet(String id, String singer, String singerpic, String name, String localPath, String localIconPath, Long size, String mediaType, String grade, Float score, Boolean isAddedVideo, Long duration, Long createAt, String mBzId, int mEffectId, int mRecordType, Boolean isVideo, String firstFrameImagePath, int mOnlineId, String OnlineDesc, String OnlineImg) {
        this.id = id;
        this.singer = singer;
        this.singerpic = singerpic;
        this.name = name;
        this.localPath = localPath;
        this.localIconPath = localIconPath;
        this.size = size;
        this.mediaType = mediaType;
        this.grade = grade;
        this.score = score;
        this.isAddedVideo = isAddedVideo;
        this.duration = duration;
        this.createAt = createAt;
        this.mBzId = mBzId;
        this.mEffectId = mEffectId;
        this.mRecordType = mRecordType;
        this.isVideo = isVideo;
        this.firstFrameImagePath = firstFrameImagePath;
        this.mOnlineId = mOnlineId;
        this.OnlineDesc = OnlineDesc;
        this.OnlineImg = OnlineImg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSingerpic() {
        return singerpic;
    }

    public void setSingerpic(String singerpic) {
        this.singerpic = singerpic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalIconPath() {
        return localIconPath;
    }

    public void setLocalIconPath(String localIconPath) {
        this.localIconPath = localIconPath;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * Boxed, so unboxing a score that was never set into a float throws NullPointerException.
     */
    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    /**
     * Returns the boxed value, which may be null; isAddedVideo() gives a null-free view of the
     * same field.
     */
    public Boolean getIsAddedVideo() {
        return isAddedVideo;
    }

    /**
     * setAddedVideo writes this same field, so the two setters overwrite each other.
     */
    public void setIsAddedVideo(Boolean isAddedVideo) {
        this.isAddedVideo = isAddedVideo;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }

    /**
     * Accessor names capitalise the field's m prefix: mBzId is read through getMBzId.
     */
    public String getMBzId() {
        return mBzId;
    }

    public void setMBzId(String mBzId) {
        this.mBzId = mBzId;
    }

    public int getMEffectId() {
        return mEffectId;
    }

    public void setMEffectId(int mEffectId) {
        this.mEffectId = mEffectId;
    }

    public int getMRecordType() {
        return mRecordType;
    }

    public void setMRecordType(int mRecordType) {
        this.mRecordType = mRecordType;
    }

    /**
     * May be null when never set; unlike isAddedVideo, this flag has no accessor that maps null to
     * false.
     */
    public Boolean getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(Boolean isVideo) {
        this.isVideo = isVideo;
    }

    public String getFirstFrameImagePath() {
        return firstFrameImagePath;
    }

    public void setFirstFrameImagePath(String firstFrameImagePath) {
        this.firstFrameImagePath = firstFrameImagePath;
    }

    public int getMOnlineId() {
        return mOnlineId;
    }

    public void setMOnlineId(int mOnlineId) {
        this.mOnlineId = mOnlineId;
    }

    public String getOnlineDesc() {
        return OnlineDesc;
    }

    /**
     * The parameter has the same capitalised name as the field, so only the this. prefix makes
     * this assign the field.
     */
    public void setOnlineDesc(String OnlineDesc) {
        this.OnlineDesc = OnlineDesc;
    }

    public String getOnlineImg() {
        return OnlineImg;
    }

    public void setOnlineImg(String OnlineImg) {
        this.OnlineImg = OnlineImg;
    }

    /**
     * Treats null as false, so a row stored without the flag reads as not added: null gives false,
     * TRUE gives true.
     */
    public boolean isAddedVideo() {
        return isAddedVideo != null && isAddedVideo;
    }

    /**
     * Autoboxes the primitive, so after this call the field is no longer null and getIsAddedVideo
     * returns TRUE or FALSE.
     */
    public void setAddedVideo(boolean addedVideo) {
        this.isAddedVideo = addedVideo;
    }
}
