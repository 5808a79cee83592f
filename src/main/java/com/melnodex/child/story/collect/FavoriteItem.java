/*
 * Stores one favorited resource as flat fields and converts it to and from the shared CommonBean
 * model. fromBean copies the bean's fields, renaming several of them: resourceId becomes type,
 * playMode becomes total and the resType key becomes json. It also stamps the current time and
 * turns the video list into a JSON string. toBean reverses the mapping, rebuilds the list with
 * Gson and marks the bean as collected, and toBeanList applies toBean to a whole list, wrapping
 * each result in a BeanItem. id, ext, url and flag take part in neither conversion and are reached
 * only through the constructor and accessors.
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

public class FavoriteItem {

    public static final String FR_COLL_VIDEO = "coll_video";
    public static final String FR_COLL_AUDIO = "coll_audio";
    public static final String FR_COLL_PIC = "coll_pic";
    public static final String FR_COLL_PIC_LIST = "coll_pic_list";
    public static final String FR_COLL_STUDY = "coll_study";


    private Long id;
    private String name;
    /**
     * Holds CommonBean.resourceId in both conversions; its getter is getType2.
     */
    private int type;
    private long duration;
    /**
     * Receives CommonBean.image, while thumb below receives CommonBean.smallImage.
     */
    private String cover;
    /**
     * 作者
     */
    private String author;

    private String thumb;
    private String banner;
    /**
     * 简介
     */
    private String summary;

    /**
     * 难度
     */
    private int level;
    private long playCount;

    /**
     * Paired with CommonBean.childCount in both directions.
     */
    private int episodes;

    private String tags;
    /**
     * 当前页码
     */
    private int pageNum;
    /**
     * 总页数
     */
    private int total;
    /**
     * 播放排行
     */
    private int rank;

    /**
     * 扩展信息
     */
    private String ext;
    private String url;
    private String flag;
    private int status;
    private String playUrl;
    /**
     * fromBean writes 1 or 0 from bean.flag, and toBean turns only the value 1 back into true, so
     * any other stored value reads as false.
     */
    private int localFlag;
    /**
     * Holds the key of the bean's resType; toBean rebuilds the VideoSource from it with
     * VideoSource.fromKey.
     */
    private String json;
    /*
     * 收藏创建时间
     * */
    private long createTime;

    private int width;
    private int height;
    private int sortOrder;
    private int group;
    /**
     * Mirrors CommonBean.lockState in both conversions.
     */
    private int lock;
    /**
     * Gson JSON of the bean's video list. A null list is written as the text null and reads back
     * as null.
     */
    public String videoListJson;
    private int count;

    /**
     * Positional constructor taking every field in declaration order. title, pic, pageNumber,
     * extraInfo, w and h land in name, cover, pageNum, ext, width and height.
     */
    public FavoriteItem(Long id, String title, int type, long duration, String pic, String author, String thumb,
                        String banner, String summary, int level, long playCount, int episodes, String tags,
                        int pageNumber, int total, int rank, String extraInfo, String url, String flag,
                        int status, String playUrl, int localFlag, String json, long createTime, int w, int h,
                        int sortOrder, int group, int lock, String videoListJson, int count) {
        this.id = id;
        this.name = title;
        this.type = type;
        this.duration = duration;
        this.cover = pic;
        this.author = author;
        this.thumb = thumb;
        this.banner = banner;
        this.summary = summary;
        this.level = level;
        this.playCount = playCount;
        this.episodes = episodes;
        this.tags = tags;
        this.pageNum = pageNumber;
        this.total = total;
        this.rank = rank;
        this.ext = extraInfo;
        this.url = url;
        this.flag = flag;
        this.status = status;
        this.playUrl = playUrl;
        this.localFlag = localFlag;
        this.json = json;
        this.createTime = createTime;
        this.width = w;
        this.height = h;
        this.sortOrder = sortOrder;
        this.group = group;
        this.lock = lock;
        this.videoListJson = videoListJson;
        this.count = count;
    }

    /**
     * Builds a new item from a bean. id, ext, url and flag are not set here, so id is null in the
     * returned item.
     */
    public static FavoriteItem fromBean(CommonBean bean) {
        FavoriteItem record = new FavoriteItem();
        record.name = bean.title;
        record.type = bean.resourceId;
        record.cover = bean.image;
        record.thumb = bean.smallImage;
        record.banner = bean.banner;
        record.summary = bean.description;
        record.level = bean.level;
        record.playCount = bean.playCount;
        record.episodes = bean.childCount;
        record.tags = bean.extraTag;
        record.pageNum = bean.pageNum;
        record.total = bean.playMode;
        record.rank = bean.rank;
        // bean.resType must be non-null, since getKey is called on it directly.
        record.json = bean.resType.getKey();
        record.duration = bean.totalTime;
        record.author = bean.authorName;
        record.status = bean.status;
        record.playUrl = bean.url;
        record.localFlag = (bean.flag ? 1 : 0);
        // The favorite time is the moment of conversion, not any time carried by the bean.
        record.createTime = System.currentTimeMillis();
        record.width = bean.width;
        record.height = bean.height;
        record.sortOrder = bean.sortOrder;
        record.group = bean.group;
        record.lock = bean.lockState;
        // Serialized at this point, so later changes to bean.videoList do not reach the stored
        // string.
        record.videoListJson = GsonHelper.getGson().toJson(bean.videoList);
        record.count = bean.count;

        return record;
    }

    /**
     * Rebuilds a CommonBean from the stored fields. createTime, id, ext, url and flag are not
     * copied, and collected is always set to true.
     */
    public static CommonBean toBean(FavoriteItem item) {
        CommonBean bean = new CommonBean();
        bean.title = item.name;
        bean.resourceId = item.type;
        bean.image = item.cover;
        bean.smallImage = item.thumb;
        bean.banner = item.banner;
        bean.description = item.summary;
        bean.level = item.level;
        bean.playCount = item.playCount;
        bean.childCount = item.episodes;
        bean.extraTag = item.tags;
        bean.pageNum = item.pageNum;
        bean.playMode = item.total;
        bean.rank = item.rank;
        bean.resType = VideoSource.fromKey(item.json);
        // Narrows the long duration to int, so only values within int range come back unchanged.
        bean.totalTime = (int) item.duration;
        bean.authorName = item.author;
        bean.status = item.status;
        bean.url = item.playUrl;
        bean.flag = (item.localFlag == 1);
        bean.collected = true;
        // The anonymous TypeToken subclass keeps the generic type List<VideoInfo>, so Gson builds
        // VideoInfo elements instead of generic maps.
        bean.videoList = GsonHelper.getGson().fromJson(item.videoListJson,  new TypeToken<List<VideoInfo>>() {}.getType());
        bean.width = item.width;
        bean.height = item.height;
        bean.sortOrder = item.sortOrder;
        bean.group = item.group;
        bean.lockState = item.lock;
        bean.count = item.count;

        return bean;
    }

    /**
     * Converts a list in order, each item through toBean and then wrapped in a BeanItem. A null or
     * empty input gives an empty list, never null.
     */
    public static FilterableList<BeanItem> toBeanList(List<FavoriteItem> items) {
        final FilterableList<BeanItem> beanItems = new FilterableList<>();
        if (items == null || items.size() <= 0) {
            return beanItems;
        }
        for (FavoriteItem item : items) {
            beanItems.add(new BeanItem(toBean(item)));
        }
        return beanItems;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getVideoListJson() {
        return videoListJson;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLock() {
        return lock;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPageNum(int pageNumber) {
        this.pageNum = pageNumber;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLocalFlag(int localFlag) {
        this.localFlag = localFlag;
    }

    public void setCover(String pic) {
        this.cover = pic;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String title) {
        this.name = title;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setEpisodes(int episodes) {
        this.episodes = episodes;
    }

    public void setExt(String extraInfo) {
        this.ext = extraInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getThumb() {
        return this.thumb;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getBanner() {
        return this.banner;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getPageNum() {
        return this.pageNum;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getStatus() {
        return this.status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getLevel() {
        return this.level;
    }

    public void setVideoListJson(String videoListJson) {
        this.videoListJson = videoListJson;
    }

    public int getRank() {
        return this.rank;
    }

    public void setWidth(int w) {
        this.width = w;
    }

    public Long getId() {
        return this.id;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public String getPlayUrl() {
        return this.playUrl;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public int getTotal() {
        return this.total;
    }

    public int getLocalFlag() {
        return this.localFlag;
    }

    public String getCover() {
        return this.cover;
    }

    public int getCount() {
        return this.count;
    }

    public String getName() {
        return this.name;
    }

    public long getPlayCount() {
        return this.playCount;
    }

    public int getGroup() {
        return this.group;
    }

    public int getEpisodes() {
        return this.episodes;
    }

    public String getExt() {
        return this.ext;
    }

    public String getUrl() {
        return this.url;
    }

    public String getFlag() {
        return this.flag;
    }

    public String getJson() {
        return this.json;
    }

    public int getType2() {
        return this.type;
    }

    public String getTags() {
        return this.tags;
    }

    public long getDuration() {
        return this.duration;
    }

    public FavoriteItem() {
    }
}
