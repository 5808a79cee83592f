/*
 * Stores a collected entry as a flat row of fields and converts it to and from CommonBean, reusing
 * several fields under other bean names: title holds the bean's parentId, thumbnail the bean's
 * title and status the bean's method. fromCommonBean and toCommonBean pair the fields the same way
 * in both directions. On the way in, collectTime is stamped with the current clock. The video list
 * travels as a Gson JSON string, flag as 1 or 0 and the resource type as a VideoSource key.
 * toRecordList wraps each converted bean in a BeanItem.
 */
package com.melnodex.child.story.collect;

import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.gson.VideoInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CollectRecordV2 {
    /**
     * Row id; neither converter sets or reads it, so it comes only from the full constructor or
     * setId.
     */
    private Long id;

    private String title;            // parent_id column: the id of the album or collection
    private int type;
    private long itemId;
    /**
     * Carries the bean's title in both converters; the bean's smallImage is never written from
     * this class.
     */
    private String thumbnail;
    private String artist;
    private String description;
    private String tag;
    private String url;
    private int sequence;
    private long updateTime;
    /**
     * Paired with the bean's method field rather than its status.
     */
    private int status;

    private String localPath;      // 本地地址
    private int playCount;         // 播放次数
    private int duration;          // 时长
    private int size;//文件大小

    private String extra;
    private String remark;

    /**
     * extra, remark and subCategory are untouched by both converters.
     */
    private String subCategory;

    private int rank;
    private String coverUrl;
    private int flag;
    private String ext;
    /**
     * Neither written by fromCommonBean nor read by toCommonBean or toRecordList; only the
     * constructor and setPosition set it.
     */
    private int position;
    private long collectTime;

    private int episodeIndex;
    /**
     * progress, extraEleven and playState are reachable only through the constructor and
     * accessors; neither converter copies them.
     */
    private int progress;
    private int extraEleven;
    private int playState;

    private String localFile;
    private int state;
    private String downloadUrl;
    private int quality;
    private int downloadProgress;
    /**
     * Exchanged with the bean's downloadStatus.
     */
    private int downloadStatusCode;

    /**
     * extraOne and extraTwo pair with the bean's auxOne and auxTwo, not with its ext fields.
     */
    private int extraOne;
    private int extraTwo;
    /**
     * Public JSON text of the bean's videoList, written by fromCommonBean and parsed back by
     * toCommonBean.
     */
    public String videoInfos; // JSON list of VideoInfo
    /**
     * extraThree to extraSeven map to the bean's extOne to extFive in order, but extraEight,
     * extraNine and extraTen map to extSeven, extEight and extSix. Both converters use this same
     * pairing, so changing it in one without the other moves values between fields on a round
     * trip.
     */
    private int extraThree;
    private int extraFour;
    private int extraFive;
    private int extraSix;
    private int extraSeven;
    private int extraEight;
    private int extraNine;
    private int extraTen;

    /**
     * Assigns every parameter to the field of the same name. The parameters follow field
     * declaration order, with videoInfos placed between extraTwo and extraThree, and many
     * neighbours share a type, so a shifted positional argument compiles but lands in the wrong
     * field.
     */
    public CollectRecordV2(Long id, String title, int type, long itemId, String thumbnail, String artist, String description, String tag,
                           String url, int sequence, long updateTime, int status, String localPath, int playCount, int duration, int size,
                           String extra, String remark, String subCategory, int rank, String coverUrl, int flag, String ext, int position,
                           long collectTime, int episodeIndex, int progress, int extraEleven, int playState, String localFile, int state,
                           String downloadUrl, int quality, int downloadProgress, int downloadStatusCode, int extraOne, int extraTwo,
                           String videoInfos, int extraThree, int extraFour, int extraFive, int extraSix, int extraSeven, int extraEight,
                           int extraNine, int extraTen) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.itemId = itemId;
        this.thumbnail = thumbnail;
        this.artist = artist;
        this.description = description;
        this.tag = tag;
        this.url = url;
        this.sequence = sequence;
        this.updateTime = updateTime;
        this.status = status;
        this.localPath = localPath;
        this.playCount = playCount;
        this.duration = duration;
        this.size = size;
        this.extra = extra;
        this.remark = remark;
        this.subCategory = subCategory;
        this.rank = rank;
        this.coverUrl = coverUrl;
        this.flag = flag;
        this.ext = ext;
        this.position = position;
        this.collectTime = collectTime;
        this.episodeIndex = episodeIndex;
        this.progress = progress;
        this.extraEleven = extraEleven;
        this.playState = playState;
        this.localFile = localFile;
        this.state = state;
        this.downloadUrl = downloadUrl;
        this.quality = quality;
        this.downloadProgress = downloadProgress;
        this.downloadStatusCode = downloadStatusCode;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.videoInfos = videoInfos;
        this.extraThree = extraThree;
        this.extraFour = extraFour;
        this.extraFive = extraFive;
        this.extraSix = extraSix;
        this.extraSeven = extraSeven;
        this.extraEight = extraEight;
        this.extraNine = extraNine;
        this.extraTen = extraTen;
    }

    /**
     * Leaves every field at its default for fromCommonBean or the setters to fill.
     */
    public CollectRecordV2() {
    }

    /**
     * Fills a fresh CommonBean using the pairing described on the fields. id, extra, remark,
     * subCategory, position, collectTime, progress, extraEleven and playState are not carried
     * over.
     */
    public static CommonBean toCommonBean(CollectRecordV2 r) {
        CommonBean item = new CommonBean();
        item.parentId = r.title;
        item.resourceId = r.type;
        item.title = r.thumbnail;
        item.description = r.description;
        item.tag = r.tag;
        item.url = r.url;
        item.sequence = r.sequence;
        item.updateTime = r.updateTime;
        item.method = r.status;
        item.localPath = r.localPath;
        item.playCount = r.playCount;
        item.totalTime = r.duration;
        item.size = r.size;
        // Rebuilds the source value from the key that fromCommonBean stored with getKey.
        item.resType = VideoSource.fromKey(r.ext);
        // The long id is cast to int, so an id outside the int range keeps only its low 32 bits.
        item.itemId = (int) r.itemId;
        item.artist = r.artist;
        item.rank = r.rank;
        item.coverUrl = r.coverUrl;
        // Only a stored 1 reads as true; 0, 2 or any other number reads as false.
        item.flag = r.flag == 1 ? true : false;
        // The record's episodeIndex feeds the bean's episodeId, and fromCommonBean reverses it.
        item.episodeId = r.episodeIndex;
        item.state = r.state;
        item.localFile = r.localFile;
        item.quality = r.quality;
        item.downloadUrl = r.downloadUrl;
        item.percent = r.downloadProgress;
        item.downloadStatus = r.downloadStatusCode;
        item.auxOne = r.extraOne;
        item.auxTwo = r.extraTwo;
        // The anonymous TypeToken subclass keeps the List of VideoInfo element type at runtime for
        // Gson; a null videoInfos gives a null videoList.
        item.videoList = GsonHelper.getGson().fromJson(r.videoInfos, new TypeToken<List<VideoInfo>>() {
        }.getType());
        item.extOne = r.extraThree;
        item.extTwo = r.extraFour;
        item.extThree = r.extraFive;
        item.extFour = r.extraSix;
        item.extFive = r.extraSeven;
        item.extSeven = r.extraEight;
        item.extEight = r.extraNine;
        item.extSix = r.extraTen;
        return item;
    }

    /**
     * Returns an empty FilterableList, never null, for null or empty input; otherwise it builds
     * one BeanItem per record in input order. Unlike CollectRecord.toRecordList, it sets no count
     * on the items.
     */
    public static FilterableList<BeanItem> toRecordList(List<CollectRecordV2> recordList) {
        FilterableList<BeanItem> itemList = new FilterableList<BeanItem>();
        if (recordList == null || recordList.size() <= 0) {
            return itemList;
        }
        for (CollectRecordV2 r : recordList) {
            BeanItem item = new BeanItem(toCommonBean(r));
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Inverse of toCommonBean for the paired fields, plus collectTime. The bean and its resType
     * must be non-null, since the field reads and the getKey call would throw otherwise. Fields
     * without a bean counterpart stay at their defaults.
     */
    public static CollectRecordV2 fromCommonBean(CommonBean item) {
        CollectRecordV2 r = new CollectRecordV2();
        r.title = item.parentId;
        r.type = item.resourceId;
        r.thumbnail = item.title;
        r.description = item.description;
        r.tag = item.tag;
        r.url = item.url;
        r.sequence = item.sequence;
        r.updateTime = item.updateTime;
        r.status = item.method;
        r.localPath = item.localPath;
        // The bean's playCount is cast to int here, so a value the int cannot hold exactly is
        // narrowed.
        r.playCount = (int) item.playCount;
        r.duration = item.totalTime;
        r.size = item.size;
        r.ext = item.resType.getKey();
        r.itemId = item.itemId;
        r.artist = item.artist;
        r.rank = item.rank;
        r.coverUrl = item.coverUrl;
        // Writes 1 for true and 0 for false, matching the test in toCommonBean.
        r.flag = item.flag ? 1 : 0;
        // Milliseconds since the epoch at conversion time, so converting the same bean again gives
        // a later collectTime.
        r.collectTime = System.currentTimeMillis();

        r.episodeIndex = item.episodeId;
        r.state = item.state;
        r.localFile = item.localFile;
        r.quality = item.quality;
        r.downloadUrl = item.downloadUrl;
        r.downloadProgress = item.percent;
        r.downloadStatusCode = item.downloadStatus;

        r.extraOne = item.auxOne;
        r.extraTwo = item.auxTwo;
        // Serialised with the shared Gson instance so toCommonBean can read it back with the same
        // element type.
        r.videoInfos = GsonHelper.getGson().toJson(item.videoList);
        r.extraThree = item.extOne;
        r.extraFour = item.extTwo;
        r.extraFive = item.extThree;
        r.extraSix = item.extFour;
        r.extraSeven = item.extFive;
        // Mirrors toCommonBean, where extraEight fills extSeven and extraTen fills extSix, so a
        // value survives a round trip in the same bean field.
        r.extraEight = item.extSeven;
        r.extraNine = item.extEight;
        r.extraTen = item.extSix;
        return r;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getExtraSix() {
        return this.extraSix;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public int getEpisodeIndex() {
        return this.episodeIndex;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getStatus() {
        return this.status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getSubCategory() {
        return this.subCategory;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getExt() {
        return this.ext;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return this.type;
    }

    public void setDownloadStatusCode(int downloadStatusCode) {
        this.downloadStatusCode = downloadStatusCode;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setExtraOne(int extraOne) {
        this.extraOne = extraOne;
    }

    public long getItemId() {
        return this.itemId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setVideoInfos(String videoInfos) {
        this.videoInfos = videoInfos;
    }

    public String getUrl() {
        return this.url;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public int getDownloadStatusCode() {
        return this.downloadStatusCode;
    }

    public void setExtraThree(int extraThree) {
        this.extraThree = extraThree;
    }

    public int getExtraOne() {
        return this.extraOne;
    }

    public void setExtraFour(int extraFour) {
        this.extraFour = extraFour;
    }

    public int getState() {
        return this.state;
    }

    public void setExtraSeven(int extraSeven) {
        this.extraSeven = extraSeven;
    }

    public String getVideoInfos() {
        return this.videoInfos;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getLocalFile() {
        return this.localFile;
    }

    public int getExtraThree() {
        return this.extraThree;
    }

    public int getExtraFour() {
        return this.extraFour;
    }

    public int getExtraSeven() {
        return this.extraSeven;
    }

    public int getQuality() {
        return this.quality;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Same effect as setQuality.
     */
    public void resetQuality(int quality) {
        this.quality = quality;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The parameter is written into downloadUrl and leaves the url field untouched.
     */
    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    public int getDownloadProgress() {
        return this.downloadProgress;
    }

    public void setExtraFive(int extraFive) {
        this.extraFive = extraFive;
    }

    /**
     * Returns the same value as getQuality.
     */
    public int getQualityValue() {
        return this.quality;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getDescription() {
        return this.description;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public String getTag() {
        return this.tag;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getExtraFive() {
        return this.extraFive;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPlayCount() {
        return this.playCount;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getCollectTime() {
        return this.collectTime;
    }

    public void setExtraEleven(int extraEleven) {
        this.extraEleven = extraEleven;
    }

    public int getPosition() {
        return this.position;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setExtraTwo(int extraTwo) {
        this.extraTwo = extraTwo;
    }

    public int getRank() {
        return this.rank;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getExtraEleven() {
        return this.extraEleven;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return this.size;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getExtraTwo() {
        return this.extraTwo;
    }

    public void setExtraNine(int extraNine) {
        this.extraNine = extraNine;
    }

    public Long getId() {
        return this.id;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setExtraEight(int extraEight) {
        this.extraEight = extraEight;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setExtraTen(int extraTen) {
        this.extraTen = extraTen;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getExtraNine() {
        return this.extraNine;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public int getExtraEight() {
        return this.extraEight;
    }

    public int getExtraTen() {
        return this.extraTen;
    }

    public String getTitle() {
        return this.title;
    }

    public int getPlayState() {
        return this.playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setExtraSix(int extraSix) {
        this.extraSix = extraSix;
    }

    public void setEpisodeIndex(int episodeIndex) {
        this.episodeIndex = episodeIndex;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
