/*
 * Holds one play-history record as a flat set of fields and converts it to and from CommonBean.
 * fromBeanFull copies a bean's fields into a new record and adds the caller's type, subText and
 * position plus the current time. toBean turns the record back into a bean, rebuilding resType
 * from extraJson and videoList from videoListJson. toPlayItem and toPlayItems turn stored records
 * into BeanItem rows, choosing a path by type. They can also fill a caller-supplied map from an
 * integer id to a Playlist. A record whose type matches none of the three handled constants yields
 * no row.
 */
package com.melnodex.child.story.collect;

import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.gson.VideoInfo;
import com.melnodex.child.story.media.playlist.Playlist;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class PlayHistory {

    /**
     * Values for the type field. toPlayItem has a branch for VIDEO, AUDIO and VIDEO_SINGLE only,
     * so a record of HIS_TYPE_GAME, or of any other value, gives null there and is left out by
     * toPlayItems.
     */
    public static final int HIS_TYPE_VIDEO = 1;
    public static final int HIS_TYPE_AUDIO = 2;
    public static final int HIS_TYPE_GAME = 3;
    public static final int HIS_TYPE_VIDEO_SINGLE = 11;


    public static final String FR_HIS_VIDEO = "his_video";
    public static final String FR_HIS_AUDIO = "his_audio";
    public static final String FR_HIS_VIDEO_USER = "his_video_user";
    public static final String FR_HIS_AUDIO_USER = "his_audio_user";

    /**
     * Boxed so it can be null. Neither conversion reads or writes it; only the full constructor
     * and setRecordId set it.
     */
    private Long recordId;

    private String contentId;

    private int itemId;

    private long recordTime;

    private String title;

    private String coverUrl;

    private String subtitle;

    private String summary;

    private String mediaUrl;

    private int category;

    private long fileSize;

    private int episodeNum;

    private String episodeTitle;

    private int sortOrder;

    private int quality;

    private int status;

    private String extraInfo;

    private String artist;

    private String label;

    private int progress;

    private String localPath;

    /**
     * Integer form of the bean's boolean favorite. fromBeanFull writes 1 or 0, and toBean treats
     * only 1 as true.
     */
    private int favorite;

    /**
     * Despite the name, this holds the key from bean.resType.getKey(), not JSON. toBean passes it
     * back through VideoSource.fromKey.
     */
    private String extraJson;

    /**
     * One of the HIS_TYPE_* constants. It picks the toPlayItem branch, and fromBean leaves it at
     * 0.
     */
    private int type;

    /**
     * In the audio branch this becomes the row's index and is compared against itemId to decide
     * whether subText is shown.
     */
    private int position;
    private String subText;
    /**
     * Set to System.currentTimeMillis() when fromBeanFull builds the record; toBean does not carry
     * it to the bean.
     */
    private long playedAt;
    private int episodeCount;

    private int groupId;

    private String detail;

    /**
     * Gson text of the bean's videoList, written by fromBeanFull and parsed again in toBean. It is
     * public, so it can be assigned without the setter.
     */
    public String videoListJson;

    private String posterUrl;
    private int duration;
    private String shareUrl;
    private int resolution;
    private int codec;
    private int channel;
    private int sampleRate;
    private int bitDepth;
    private int frameRate;
    private int rank;
    private int level;
    private int sourceType;

    private int chapter;
    private int subChapter;

    private boolean downloaded;

    private String lyrics;

    private String lyricsUrl;

    private int lyricsOffset;

    private String genre;

    private String keywords;

    private boolean autoPlay;

    private int pageIndex;

    private int pageSize;

    public PlayHistory() {
    }

    /**
     * Takes every field positionally. The argument order is not the declaration order:
     * videoListJson comes after level and before sourceType, so check each position when adding a
     * field.
     */
    public PlayHistory(Long recordId, String contentId, int itemId, long recordTime, String title, String coverUrl, String subtitle, String summary, String mediaUrl, int category, long fileSize, int episodeNum, String episodeTitle, int sortOrder, int quality, int status, String extraInfo, String artist, String label, int progress, String localPath, int favorite, String extraJson, int type, int position, String subText, long playedAt, int episodeCount, int groupId, String detail, String posterUrl, int duration, String shareUrl, int resolution, int codec, int channel, int sampleRate, int bitDepth, int frameRate, int rank, int level, String videoListJson, int sourceType, int chapter, int subChapter, boolean downloaded, String lyrics, String lyricsUrl, int lyricsOffset, String genre, String keywords, boolean autoPlay, int pageIndex, int pageSize) {
        this.recordId = recordId;
        this.contentId = contentId;
        this.itemId = itemId;
        this.recordTime = recordTime;
        this.title = title;
        this.coverUrl = coverUrl;
        this.subtitle = subtitle;
        this.summary = summary;
        this.mediaUrl = mediaUrl;
        this.category = category;
        this.fileSize = fileSize;
        this.episodeNum = episodeNum;
        this.episodeTitle = episodeTitle;
        this.sortOrder = sortOrder;
        this.quality = quality;
        this.status = status;
        this.extraInfo = extraInfo;
        this.artist = artist;
        this.label = label;
        this.progress = progress;
        this.localPath = localPath;
        this.favorite = favorite;
        this.extraJson = extraJson;
        this.type = type;
        this.position = position;
        this.subText = subText;
        this.playedAt = playedAt;
        this.episodeCount = episodeCount;
        this.groupId = groupId;
        this.detail = detail;
        this.posterUrl = posterUrl;
        this.duration = duration;
        this.shareUrl = shareUrl;
        this.resolution = resolution;
        this.codec = codec;
        this.channel = channel;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.frameRate = frameRate;
        this.rank = rank;
        this.level = level;
        this.videoListJson = videoListJson;
        this.sourceType = sourceType;
        this.chapter = chapter;
        this.subChapter = subChapter;
        this.downloaded = downloaded;
        this.lyrics = lyrics;
        this.lyricsUrl = lyricsUrl;
        this.lyricsOffset = lyricsOffset;
        this.genre = genre;
        this.keywords = keywords;

        this.autoPlay = autoPlay;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }


    /**
     * Leaves type at 0, which no toPlayItem branch accepts. A record made this way needs setType
     * before it can become a row.
     */
    public static PlayHistory fromBean(CommonBean bean) {
        return fromBeanWithType(bean, 0);
    }

    /**
     * Same as fromBeanFull with a null subText and position 0.
     */
    public static PlayHistory fromBeanWithType(CommonBean bean, int type) {
        return fromBeanFull(bean, type, null, 0);
    }

    /**
     * Builds a new record from bean and never changes the bean. type, subText and position come
     * from the caller rather than the bean, and playedAt is stamped with the current time.
     * recordId, extraInfo, artist, label and episodeCount are left at their defaults.
     */
    public static PlayHistory fromBeanFull(CommonBean bean, int type, String subText, int position) {
        PlayHistory item = new PlayHistory();
        item.contentId = bean.parentId;
        item.itemId = bean.resourceId;
        item.title = bean.title;
        item.subtitle = bean.subtitle;
        item.summary = bean.description;
        item.mediaUrl = bean.mediaUrl;
        item.category = bean.categoryId;
        item.fileSize = bean.downloadSize;
        item.episodeNum = bean.episodeNum;
        item.episodeTitle = bean.episodeTitle;
        item.sortOrder = bean.sortOrder;
        item.quality = bean.quality;
        item.status = bean.status;
        // Stores the resource type by its key so toBean can rebuild it with VideoSource.fromKey.
        // bean.resType must not be null here.
        item.extraJson = bean.resType.getKey();
        item.recordTime = bean.recordTime;
        item.coverUrl = bean.coverUrl;
        item.progress = bean.progress;
        item.localPath = bean.localPath;
        // Turns the boolean into the 1/0 form that toBean reads back.
        item.favorite = bean.favorite ? 1 : 0;
        item.type = type;
        item.position = position;
        item.subText = subText;
        item.playedAt = System.currentTimeMillis();

        item.groupId = bean.groupId;
        item.detail = bean.detail;

        item.duration = bean.totalTime;
        item.posterUrl = bean.posterUrl;
        item.resolution = bean.resolution;
        item.shareUrl = bean.shareUrl;
        item.codec = bean.codec;
        item.channel = bean.channel;
        item.sourceType = bean.sourceType;
        // The list is stored as JSON text so that one string field can carry it; toBean parses it
        // with a matching element type.
        item.videoListJson = GsonHelper.getGson().toJson(bean.videoList);
        item.sampleRate = bean.sampleRate;
        item.bitDepth = bean.bitDepth;
        item.frameRate = bean.frameRate;
        item.rank = bean.rank;
        item.level = bean.level;


        item.chapter = bean.chapter;
        item.subChapter = bean.subChapter;
        item.downloaded = bean.downloaded;
        item.lyrics = bean.lyrics;
        item.lyricsUrl = bean.lyricsUrl;
        item.lyricsOffset = bean.lyricsOffset;
        item.genre = bean.genre;
        item.keywords = bean.keywords;
        item.autoPlay = bean.autoPlay;

        item.pageIndex = bean.pageIndex;
        item.pageSize = bean.pageSize;

        return item;
    }

    /**
     * Mirror of fromBeanFull: it creates a new CommonBean from the record's fields. type,
     * position, subText, playedAt, recordId, extraInfo, artist, label and episodeCount are not
     * carried over.
     */
    public static CommonBean toBean(PlayHistory item) {
        CommonBean bean = new CommonBean();
        bean.parentId = item.contentId;
        bean.resourceId = item.itemId;
        bean.title = item.title;
        bean.subtitle = item.subtitle;
        bean.description = item.summary;
        bean.mediaUrl = item.mediaUrl;
        bean.categoryId = item.category;
        // downloadSize is assigned through an int cast, so only sizes within the int range come
        // back unchanged. For example, 3,000,000,000 does not come back as the same number.
        bean.downloadSize = (int) item.fileSize;
        bean.episodeNum = item.episodeNum;
        bean.episodeTitle = item.episodeTitle;
        bean.sortOrder = item.sortOrder;
        bean.quality = item.quality;
        bean.status = item.status;
        // Turns the key stored by fromBeanFull back into a VideoSource.
        bean.resType = VideoSource.fromKey(item.extraJson);
        bean.recordTime = item.recordTime;
        bean.coverUrl = item.coverUrl;
        bean.progress = item.progress;
        bean.localPath = item.localPath;
        // Any value other than 1, such as 2 or -1, becomes false.
        bean.favorite = item.favorite == 1;

        bean.groupId = item.groupId;
        bean.detail = item.detail;

        bean.totalTime = item.duration;
        bean.posterUrl = item.posterUrl;
        bean.resolution = item.resolution;
        bean.shareUrl = item.shareUrl;
        bean.codec = item.codec;
        bean.channel = item.channel;
        bean.sampleRate = item.sampleRate;
        bean.bitDepth = item.bitDepth;
        bean.frameRate = item.frameRate;
        bean.rank = item.rank;
        bean.level = item.level;
        bean.sourceType = item.sourceType;
        // The anonymous TypeToken subclass records the full generic type List<VideoInfo>, so Gson
        // builds VideoInfo elements instead of generic maps.
        bean.videoList = GsonHelper.getGson().fromJson(item.videoListJson, new TypeToken<List<VideoInfo>>() {
        }.getType());


        bean.chapter = item.chapter;
        bean.subChapter = item.subChapter;
        bean.downloaded = item.downloaded;
        bean.lyrics = item.lyrics;
        bean.lyricsUrl = item.lyricsUrl;
        bean.lyricsOffset = item.lyricsOffset;
        bean.genre = item.genre;
        bean.keywords = item.keywords;
        bean.autoPlay = item.autoPlay;

        bean.pageIndex = item.pageIndex;
        bean.pageSize = item.pageSize;

        return bean;
    }

    /**
     * Turns one record into a list row, or returns null for a null record or an unhandled type.
     * For VIDEO and VIDEO_SINGLE it may also put a Playlist into playlistMap, which the caller
     * keeps; a null map skips that step.
     */
    public static BeanItem toPlayItem(PlayHistory item, HashMap<Integer, Playlist> playlistMap) {
        if (item == null) {
            return null;
        }
        // Audio rows are built straight from the record. For example, title "Moon", subText "Ep
        // 3", itemId 5 and position 3 give the label "Moon Ep 3". With position 5 the subText is
        // replaced by "" and the label is "Moon " with a trailing space. A null subText is joined
        // as the text null.
        if (item.getType() == HIS_TYPE_AUDIO) {
            String subText = item.getSubText();
            if (item.getItemId() == item.getPosition()) {
                subText = "";
            }
            BeanItem playItem = new BeanItem(toBean(item), item.getTitle() + " " + subText, item.getType());
            // The row index comes from the stored position, not from where the row sits in the
            // list.
            playItem.setIndex(item.getPosition());
            return playItem;
        } else if (item.getType() == HIS_TYPE_VIDEO) {
            // Video rows need the playlist held by AudioRepository.Ins under the record's itemId.
            // If there is none, or it has no current entry, no row is made and the method falls
            // through to return null.
            Playlist playlist = AudioRepository.Ins.getPlaylist(item.getItemId());
            if (playlist != null && playlist.getCurrent() != null) {

                // The changes below are made to the bean returned by CommonBean.copy, taken from
                // the playlist's current entry. So the row shows that entry's data, not the fields
                // saved in the record.
                CommonBean bean = CommonBean.copy(playlist.getCurrent());

                // parentId is replaced with the record's itemId as a string, and localPath with
                // the record's own value.
                bean.parentId = "" + item.getItemId();
                bean.localPath = item.getLocalPath();

                if (playlistMap != null) {
                    // The key is the current entry's resourceId, which the row's tap looks up, not
                    // the history itemId. Two histories whose playlists share a current entry
                    // overwrite each other here, and a later put for the same key replaces the
                    // earlier playlist.
                    playlistMap.put(bean.resourceId, playlist);
                }
                // The label is the record's title, two spaces, then the current entry's title, for
                // example "Farm  Episode 4".
                return new BeanItem(bean, item.getTitle() + "  " + bean.title, item.getType());
            }
        } else if (item.getType() == HIS_TYPE_VIDEO_SINGLE) {
            // A single-video record is rebuilt from its own fields, since there is no repository
            // playlist to read from.
            CommonBean bean = toBean(item);
            bean.parentId = "" + item.getItemId();

            // The bean is wrapped in a one-element list so the same Playlist type can be used as
            // for series.
            FilterableList<CommonBean> singleVideoList = new FilterableList<>();
            singleVideoList.add(bean);

            if (playlistMap != null) {
                // The playlist gets an empty CommonBean and starting index 0, and it is keyed by
                // itemId. The VIDEO branch keys by the current entry's resourceId instead.
                Playlist playlist = new Playlist(new CommonBean(), singleVideoList,0);
                playlistMap.put(item.getItemId(), playlist);
            }

            // Unlike the other branches, the label is just the title.
            return new BeanItem(bean, item.getTitle(), item.getType());
        }
        // Reached for HIS_TYPE_GAME, for type 0 and other unknown types, and for a VIDEO record
        // with no usable playlist.
        return null;
    }

    /**
     * Never returns null: a null or empty input gives an empty list. Records run through
     * toPlayItem in order, so map entries with the same key end up holding the last one written.
     * Null rows are skipped, so the output can be shorter than the input.
     */
    public static FilterableList<BeanItem> toPlayItems(List<PlayHistory> items, HashMap<Integer, Playlist> playlistMap) {
        FilterableList<BeanItem> playItems = new FilterableList<>();
        if (items == null || items.size() == 0) {
            return playItems;
        }
        for (PlayHistory item : items) {
            BeanItem playItem = toPlayItem(item, playlistMap);
            if (playItem != null) {
                playItems.add(playItem);
            }
        }
        return playItems;
    }


    public int getPageIndex() {
        return pageIndex;
    }

    public void setSubChapter(int subChapter) {
        this.subChapter = subChapter;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The value decides which toPlayItem branch handles the record, if any.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * The only way to set recordId besides the full constructor.
     */
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getLyricsUrl() {
        return lyricsUrl;
    }

    /**
     * toBean treats only 1 as favorite.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getContentId() {
        return contentId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getRank() {
        return rank;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setLyricsUrl(String lyricsUrl) {
        this.lyricsUrl = lyricsUrl;
    }

    public String getArtist() {
        return artist;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getLabel() {
        return label;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public String getExtraJson() {
        return extraJson;
    }

    /**
     * Read back through an int cast in toBean.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * For VIDEO records this is the repository playlist key, and for VIDEO_SINGLE records the
     * playlistMap key.
     */
    public int getItemId() {
        return itemId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setEpisodeNum(int episodeNum) {
        this.episodeNum = episodeNum;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getDetail() {
        return detail;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    /**
     * The value is passed to VideoSource.fromKey in toBean, so it should be a key produced by
     * getKey.
     */
    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    public String getKeywords() {
        return keywords;
    }

    /**
     * Changing this changes which playlist a video record resolves to, and whether an audio record
     * shows its subText.
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getChannel() {
        return channel;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public int getDuration() {
        return duration;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }


    /**
     * Returns the public field, which may also have been assigned directly.
     */
    public String getVideoListJson() {
        return videoListJson;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getCodec() {
        return codec;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getResolution() {
        return resolution;
    }

    public int getBitDepth() {
        return bitDepth;
    }


    public String getSubtitle() {
        return subtitle;
    }

    public int getLevel() {
        return level;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Returns the same resolution field as getResolution.
     */
    public int getResolutionCopy() {
        return resolution;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Same value as getGenre.
     */
    public String getGenreValue() {
        return genre;
    }

    /**
     * toBean parses this text as a list of VideoInfo.
     */
    public void setVideoListJson(String videoListJson) {
        this.videoListJson = videoListJson;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * Same value as getAutoPlay.
     */
    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getGenre() {
        return genre;
    }

    /**
     * Same value as getDownloaded.
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getLyricsOffset() {
        return lyricsOffset;
    }

    public void setCodec(int codec) {
        this.codec = codec;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public int getPosition() {
        return position;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Writes the same resolution field as setResolution.
     */
    public void setResolutionLevel(int resolution) {
        this.resolution = resolution;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public long getPlayedAt() {
        return playedAt;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Writes the same genre field as setGenre.
     */
    public void setGenreAlt(String genre) {
        this.genre = genre;
    }

    public int getCategory() {
        return category;
    }

    public void setLyricsOffset(int lyricsOffset) {
        this.lyricsOffset = lyricsOffset;
    }

    public int getStatus() {
        return status;
    }

    /**
     * In audio rows this becomes the row index and is compared with itemId.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getChapter() {
        return chapter;
    }

    /**
     * Shown after the title in audio rows unless itemId equals position.
     */
    public void setSubText(String subText) {
        this.subText = subText;
    }

    public int getSubChapter() {
        return subChapter;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getType() {
        return type;
    }

    /**
     * fromBeanFull sets this only when it creates a record; later conversions neither read nor
     * change it.
     */
    public void setPlayedAt(long playedAt) {
        this.playedAt = playedAt;
    }

    /**
     * May be null, since neither conversion assigns it.
     */
    public Long getRecordId() {
        return recordId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getQuality() {
        return quality;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }
}
