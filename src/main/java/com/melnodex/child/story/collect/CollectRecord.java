/*
 * Persists a collected or downloaded media entry as a flat row of plain fields and converts it to
 * and from the CommonBean used elsewhere. fromCommonBean builds a record from a bean, stamping
 * collectTime with the current clock and storing the caller's downloadState in position.
 * toCommonBean reads a record back, and toRecordList wraps each converted bean in a BeanItem whose
 * count is that same position. The video list travels as a Gson JSON string in videoInfos, the
 * boolean flag as 0 or 1, and the resource type as a VideoSource key in ext.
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

public class CollectRecord {
    /**
     * Kind codes numbered 1 to 4 as plain ints; only the integer is held, so a value compared
     * against these keeps its meaning only while the numbers stay the same.
     */
    public static final int COLL_TYPE_VIDEO_ING = 1;
    public static final int COLL_TYPE_VIDEO = 2;
    public static final int COLL_TYPE_AUDIO = 3;
    public static final int COLL_TYPE_GAME = 4;
    /**
     * Fixed string tags split by audio or video and by a plain or _user variant; anything matching
     * on them depends on the exact text.
     */
    public static final String FR_DOWN_AUDIO = "down_audio";
    public static final String FR_DOWN_AUDIO_USER = "down_audio_user";
    public static final String FR_DOWN_VIDEO = "down_video";
    public static final String FR_DOWN_VIDEO_USER = "down_video_user";

    /**
     * Row id, which neither converter sets or reads, so it comes only from the full constructor or
     * setId and stays null on records built by fromCommonBean.
     */
    private Long id;

    private String title;            // 标题
    /**
     * Exchanged with the bean's resourceId in both directions.
     */
    private int type;
    private long itemId;
    private String thumbnail;
    private String artist;
    private String description;
    private String tag;
    private String url;
    private int sequence;
    private long updateTime;
    private int status;

    private String localPath;      // 本地地址
    private int playCount;         // child_num: 已下载的子项数
    private int duration;          // 时长
    private int size;//文件大小

    /**
     * extra, remark and subCategory have no bean counterpart; fromCommonBean leaves them null and
     * toCommonBean drops them.
     */
    private String extra;
    private String remark;

    private String subCategory;

    private int rank;
    private String coverUrl;
    /**
     * Kept as an int; the boolean it stands for is rebuilt in toCommonBean and flattened back in
     * fromCommonBean.
     */
    private int flag;
    private String ext;
    /**
     * Set from the downloadState argument of fromCommonBean and read back by toRecordList as the
     * BeanItem count; toCommonBean itself does not copy it.
     */
    private int position;
    private long collectTime;
    /**
     * episodeIndex and progress are reachable only through the constructor and accessors; neither
     * converter copies them.
     */
    private int episodeIndex;
    private int progress;
    private String localFile;
    private int state;

    private String downloadUrl;
    private int quality;
    /**
     * Exchanged with the bean's percent field in both directions.
     */
    private int downloadProgress;
    private int downloadStatus;
    /**
     * Public JSON text of the bean's videoList, written by fromCommonBean and parsed back by
     * toCommonBean.
     */
    public String videoInfos; // JSON list of VideoInfo

    private int extraOne;
    private int extraTwo;
    private int extraThree;
    private int extraFour;
    private int extraFive;

    /**
     * Assigns every parameter to the field of the same name in declaration order, including id;
     * many neighbouring parameters share a type, so a shifted positional argument still compiles
     * but lands in the wrong field.
     */
    public CollectRecord(Long id, String title, int type, long itemId,
            String thumbnail, String artist, String description, String tag,
            String url, int sequence, long updateTime, int status,
            String localPath, int playCount, int duration, int size,
            String extra, String remark, String subCategory, int rank,
            String coverUrl, int flag, String ext, int position,
            long collectTime, int episodeIndex, int progress, String localFile,
            int state, String downloadUrl, int quality, int downloadProgress,
            int downloadStatus, String videoInfos, int extraOne, int extraTwo,
            int extraThree, int extraFour, int extraFive) {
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
        this.localFile = localFile;
        this.state = state;
        this.downloadUrl = downloadUrl;
        this.quality = quality;
        this.downloadProgress = downloadProgress;
        this.downloadStatus = downloadStatus;
        this.videoInfos = videoInfos;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
        this.extraFour = extraFour;
        this.extraFive = extraFive;
    }

    /**
     * Leaves every field at its default, ready for fromCommonBean or the setters to fill.
     */
    public CollectRecord() {
    }

    /**
     * Copies the record into a fresh CommonBean, renaming where the two differ: thumbnail becomes
     * smallImage, playCount childCount, duration totalTime, downloadProgress percent and extraOne
     * to extraFive become extOne to extFive. id, position, collectTime, episodeIndex, progress,
     * extra, remark and subCategory are not carried over.
     */
    public static CommonBean toCommonBean(CollectRecord r) {
        CommonBean item = new CommonBean();
        item.title = r.title;
        item.resourceId = r.type;
        item.smallImage = r.thumbnail;
        item.description = r.description;
        item.tag = r.tag;
        item.url = r.url;
        item.sequence = r.sequence;
        item.updateTime = r.updateTime;
        item.status = r.status;
        item.localPath = r.localPath;
        item.childCount = r.playCount;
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
        item.state = r.state;
        item.localFile = r.localFile;
        item.quality = r.quality;
        item.downloadUrl = r.downloadUrl;
        item.percent = r.downloadProgress;
        item.downloadStatus = r.downloadStatus;
        // The anonymous TypeToken subclass keeps the List of VideoInfo element type available at
        // runtime so Gson builds VideoInfo objects; a null videoInfos gives a null videoList.
        item.videoList = GsonHelper.getGson().fromJson(r.videoInfos, new TypeToken<List<VideoInfo>>() {
        }.getType());
        item.extOne = r.extraOne;
        item.extTwo = r.extraTwo;
        item.extThree = r.extraThree;
        item.extFour = r.extraFour;
        item.extFive = r.extraFive;
        return item;
    }

    /**
     * Returns an empty FilterableList, never null, when the input is null or empty. Otherwise each
     * record is converted with toCommonBean and wrapped in a BeanItem, in input order.
     */
    public static FilterableList<BeanItem> toRecordList(List<CollectRecord> recordList) {
        FilterableList<BeanItem> itemList = new FilterableList<BeanItem>();
        if (recordList == null || recordList.size() <= 0) {
            return itemList;
        }
        for (CollectRecord r : recordList) {
            BeanItem item = new BeanItem(toCommonBean(r));
            // Hands the record's position to the item as its count; for records made by
            // fromCommonBean this is the downloadState passed in.
            item.setCount(r.getPosition());
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Inverse of toCommonBean for the shared fields. id, extra, remark, subCategory, episodeIndex
     * and progress stay at their defaults. item and item.resType must be non-null, or the field
     * reads and the getKey call throw.
     */
    public static CollectRecord fromCommonBean(CommonBean item, int downloadState) {
        CollectRecord r = new CollectRecord();
        r.title = item.title;
        r.type = item.resourceId;
        r.thumbnail = item.smallImage;
        r.description = item.description;
        r.tag = item.tag;
        r.url = item.url;
        r.sequence = item.sequence;
        r.updateTime = item.updateTime;
        r.status = item.status;
        r.localPath = item.localPath;
        r.playCount = item.childCount;
        r.duration = item.totalTime;
        r.size = item.size;
        // Stores only the key, which toCommonBean turns back into a VideoSource with fromKey.
        r.ext = item.resType.getKey();
        r.itemId = item.itemId;
        r.artist = item.artist;
        r.rank = item.rank;
        r.coverUrl = item.coverUrl;
        // Writes 1 for true and 0 for false, the only values toCommonBean needs to tell apart.
        r.flag = item.flag ? 1 : 0;
        r.position = downloadState;
        // Milliseconds since the epoch at conversion time, so converting the same bean again gives
        // a later collectTime.
        r.collectTime = System.currentTimeMillis();

        r.state = item.state;
        r.localFile = item.localFile;
        r.quality = item.quality;
        r.downloadUrl = item.downloadUrl;
        r.downloadProgress = item.percent;
        r.downloadStatus = item.downloadStatus;
        // Serialised with the shared Gson instance so toCommonBean can parse it back with the same
        // element type.
        r.videoInfos = GsonHelper.getGson().toJson(item.videoList);
        r.extraOne = item.extOne;
        r.extraTwo = item.extTwo;
        r.extraThree = item.extThree;
        r.extraFour = item.extFour;
        r.extraFive = item.extFive;
        return r;
    }

    public String getSubCategory() {
        return this.subCategory;
    }

    public void setExtraTwo(int extraTwo) {
        this.extraTwo = extraTwo;
    }

    public String getExt() {
        return this.ext;
    }

    public void setExtraFive(int extraFive) {
        this.extraFive = extraFive;
    }

    public int getType() {
        return this.type;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public long getItemId() {
        return this.itemId;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getUrl() {
        return this.url;
    }

    public int getDownloadStatus() {
        return this.downloadStatus;
    }

    public int getState() {
        return this.state;
    }

    public String getVideoInfos() {
        return this.videoInfos;
    }

    public String getLocalFile() {
        return this.localFile;
    }

    public int getExtraOne() {
        return this.extraOne;
    }

    public int getExtraTwo() {
        return this.extraTwo;
    }

    public int getExtraFive() {
        return this.extraFive;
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

    public void setExtraThree(int extraThree) {
        this.extraThree = extraThree;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownloadProgress() {
        return this.downloadProgress;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns the same value as getQuality.
     */
    public int getQualityValue() {
        return this.quality;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return this.description;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTag() {
        return this.tag;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getExtraThree() {
        return this.extraThree;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getPlayCount() {
        return this.playCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return this.position;
    }

    public void setEpisodeIndex(int episodeIndex) {
        this.episodeIndex = episodeIndex;
    }

    public long getCollectTime() {
        return this.collectTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getRank() {
        return this.rank;
    }

    public void setExtraFour(int extraFour) {
        this.extraFour = extraFour;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getSize() {
        return this.size;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getId() {
        return this.id;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getEpisodeIndex() {
        return this.episodeIndex;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getExtraFour() {
        return this.extraFour;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return this.status;
    }

    public void setVideoInfos(String videoInfos) {
        this.videoInfos = videoInfos;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setExtraOne(int extraOne) {
        this.extraOne = extraOne;
    }
}
