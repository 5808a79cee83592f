/*
 * A smaller flat record of a favorited resource, mapped to and from CommonBean much like
 * FavoriteItem but without size, ordering, lock, group or video-list fields. fromBean stamps
 * createTime with the current time and stores the resType key in extraInfo, and toBean reads that
 * key back through VideoSource.fromKey. Here episodes pairs with CommonBean.method and total with
 * CommonBean.total, where FavoriteItem uses childCount and playMode. toBeanList wraps each
 * converted bean in a BeanItem.
 */
package com.melnodex.child.story.collect;

import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoSource;

import java.util.List;

public class FavoriteRecord {
    private Long id;
    private String title;
    private int type;
    private long duration;
    private String pic;
    private String author;
    private String thumb;
    private String banner;
    private String summary;
    private int level;
    private long playCount;
    private int episodes;
    private String tags;
    private int pageNum;
    /**
     * Paired with CommonBean.total in both conversions.
     */
    private int total;
    private int rank;
    private int status;
    private String url;
    /**
     * Stored as 1 or 0 by fromBean; toBean treats only 1 as true.
     */
    private int flag;
    /**
     * Holds the key of the bean's resType, read back by VideoSource.fromKey.
     */
    private String extraInfo;
    private long createTime;

    /**
     * Positional constructor assigning each parameter to the field of the same name.
     */
    public FavoriteRecord(Long id, String title, int type, long duration, String pic, String author, String thumb, String banner, String summary, int level, long playCount, int episodes, String tags, int pageNum, int total, int rank, int status, String url, int flag, String extraInfo, long createTime) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.duration = duration;
        this.pic = pic;
        this.author = author;
        this.thumb = thumb;
        this.banner = banner;
        this.summary = summary;
        this.level = level;
        this.playCount = playCount;
        this.episodes = episodes;
        this.tags = tags;
        this.pageNum = pageNum;
        this.total = total;
        this.rank = rank;
        this.status = status;
        this.url = url;
        this.flag = flag;
        this.extraInfo = extraInfo;
        this.createTime = createTime;
    }

    /**
     * Builds a CommonBean from the record. id and createTime are not copied, and collected is not
     * set here, unlike FavoriteItem.toBean.
     */
    public static CommonBean toBean(FavoriteRecord record) {
        CommonBean cb = new CommonBean();
        cb.title = record.title;
        cb.resourceId = record.type;
        cb.image = record.pic;
        cb.smallImage = record.thumb;
        cb.banner = record.banner;
        cb.description = record.summary;
        cb.level = record.level;
        cb.playCount = record.playCount;
        // episodes travels through CommonBean.method, not childCount. fromBean reads it back from
        // that same field, so the pair round-trips.
        cb.method = record.episodes;
        cb.extraTag = record.tags;
        cb.pageNum = record.pageNum;
        cb.total = record.total;
        cb.rank = record.rank;
        cb.resType = VideoSource.fromKey(record.extraInfo);
        // Narrows the long duration to int, so only values within int range come back unchanged.
        cb.totalTime = (int) record.duration;
        cb.authorName = record.author;
        cb.status = record.status;
        cb.url = record.url;
        cb.flag = (record.flag == 1);
        return cb;
    }

    /**
     * Converts records in order, each wrapped in a BeanItem. A null or empty input gives an empty
     * list, never null.
     */
    public static FilterableList<BeanItem> toBeanList(List<FavoriteRecord> records) {
        final FilterableList<BeanItem> beanItems = new FilterableList<>();
        if (records == null || records.size() <= 0) {
            return beanItems;
        }
        for (FavoriteRecord record : records) {
            beanItems.add(new BeanItem(toBean(record)));
        }
        return beanItems;
    }

    /**
     * id is left null, and bean.resType must be non-null because getKey is called on it.
     */
    public static FavoriteRecord fromBean(CommonBean bean) {
        FavoriteRecord record = new FavoriteRecord();
        record.title = bean.title;
        record.type = bean.resourceId;
        record.pic = bean.image;
        record.thumb = bean.smallImage;
        record.banner = bean.banner;
        record.summary = bean.description;
        record.level = bean.level;
        record.playCount = bean.playCount;
        record.episodes = bean.method;
        record.tags = bean.extraTag;
        record.pageNum = bean.pageNum;
        record.total = bean.total;
        record.rank = bean.rank;
        record.extraInfo = bean.resType.getKey();
        record.duration = bean.totalTime;
        record.author = bean.authorName;
        record.status = bean.status;
        record.url = bean.url;
        record.flag = (bean.flag ? 1 : 0);
        // The favorite time is the moment of conversion, not a value from the bean.
        record.createTime = System.currentTimeMillis();
        return record;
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

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setEpisodes(int episodes) {
        this.episodes = episodes;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBanner() {
        return banner;
    }

    public int getPageNum() {
        return pageNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public int getLevel() {
        return level;
    }

    public int getRank() {
        return rank;
    }

    public Long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getTotal() {
        return total;
    }

    public int getFlag() {
        return flag;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public long getPlayCount() {
        return playCount;
    }

    public int getEpisodes() {
        return episodes;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getType() {
        return type;
    }

    public String getTags() {
        return tags;
    }

    public long getDuration() {
        return duration;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public FavoriteRecord() {
    }
}
