/*
 * Holds one media item's catalogue, pricing, VIP, lock, download-progress and playback data as
 * mostly public fields. Items come in four ways: from a server JSON object (fromJson), from a
 * Bundle (fromBundle), from a Parcel (CREATOR), or from the small Builder. They go out through
 * buildBundle/toBundle and writeToParcel, and each of these carries only a subset of the fields.
 * Playback addresses are resolved on demand: getUrl and getVideoInfo pick an entry from videoList
 * by quality, and getBaseUrl is the fallback, which for VIP items decrypts url and caches the
 * result in vipUrl. updateProgress keeps private sampling state between calls to derive percent
 * and speed.
 */
package com.melnodex.child.story.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.child.story.access.AesCipher;
import com.melnodex.child.story.data.link.LinkBean;
import com.melnodex.child.story.gson.VideoInfo;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.ui.util.ShortcutInitializer;
import lib.common.base.io.StorageUtils;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class CommonBean implements Parcelable {

    /**
     * Wall-clock millisecond time of the last speed sample taken by updateProgress; 0 means no
     * baseline has been recorded yet.
     */
    private long lastTime;
    /**
     * Rate derived by updateProgress in position units per second, and changed elsewhere only
     * through setSpeed. It is private, so copy does not carry it over.
     */
    private int speed;
    /**
     * Position value stored at the last speed sample; together with lastTime it forms the baseline
     * for the next speed calculation.
     */
    private int lastProgress;

    @Override
    public int describeContents() {
        return 0;
    }


    public String parentId;

    public int resourceId;
    public long createTime;
    public int parentPid;
    public String extraInfo;
    public String subtitle;
    public String extraTitle;

    public String title;
    public String album;
    /**
     * Starts as an empty string, but the Parcel constructor can replace it with null.
     */
    public String description = "";
    public String url;
    public String vipUrl;
    public int trackIndex;
    public long playCount;
    public int method;

    public String searchKey;

    /**
     * Defaults to -1 rather than 0, so a freshly built bean can be told apart from one whose state
     * was set to 0.
     */
    public int state = -1;
    public boolean isLocal;
    public boolean checked = false;
    public boolean hidden;

    public String extraImage;
    public String image;
    public String smallImage;
    public String extraData;
    public String extraText;

    public String gifImage;
    public String extraTag;
    public String extraTagTwo;
    public String extraNote;
    public int sortOrder;
    public int extraCount;
    public int childCount;
    public int playMode;
    public int totalTime;
    public int downloadSize;
    public int percent;
    public String framePath;
    public int rootId;
    public String extraPath;
    public String webUrl;
    public int sourceType;
    public int sizeLevel;
    public int flags;
    public String catName;

    public int viewStyle;


    public int sortWeight;
    public boolean isVisible;
    public String extraLabel;
    public String extraSubLabel;

    public int gType;
    public int version;
    public String nameHint;
    public String nameAlt;
    public String keywordHint;
    public String authorName;
    public String score;
    public boolean isFree;
    public boolean vip;
    public boolean pending = false;

    public int sortIndex = 0;
    public int position = 0;
    public int pageIndex = 0;

    public boolean isNew = false;
    public int listIndex = 0;
    public int loadCount = 0;

    public String coverUrl;
    public String thumbUrl;
    public String bigImageUrl;
    public String smallIconUrl;

    public int waitCount;

    public int videoId;
    public String videoUrl;

    public int audioId;
    public String audioUrl;

    public int audioCollectionId;
    public int videoCollectionId;

    public int vipLevel;
    public int vipFree;
    public int buyType;
    public int price;
    public int vipPrice;
    public int originalPrice;
    public boolean showVip = false;
    /**
     * Starts empty, but fromBundle and the Parcel constructor can set it to null when no list was
     * stored; every URL method checks for null before looping.
     */
    public ArrayList<VideoInfo> videoList = new ArrayList<>();
    public int origin;
    public String cdnLyricUrl;
    public String cdnDocUrl;
    public String largeImage;
    public int tags;

    public String parentImageUrl;
    public String parentName;

    public int categoryId;
    public String categoryPicUrl;
    public String seriesName;
    public boolean saveAlbumId;
    public int banList;
    public int lockState;

    public String trialUrl;
    public int episodeId;

    public String remark;
    public String note;
    /**
     * Neither writeToParcel nor buildBundle writes this field, so it is lost when the bean crosses
     * a Parcel or Bundle.
     */
    public Bundle extras;
    public int extraValue;

    //来源
    public VideoSource resType = VideoSource.Melnodex;

    /**
     * Consulted by hasLink, openLink, closeLink and isLinkOpen; it is not parceled or bundled.
     */
    public LinkBean link;

    // Fields read and written by the parsers, the stored records and the lists.
    public String adIcon;
    /**
     * Neither writeToParcel nor buildBundle writes anything in this block (adIcon through buyTag);
     * copy still duplicates these fields because they are public.
     */
    public String adId;
    public String adSource;
    public String adTitle;
    public int adType;
    public String adUrl;
    public int albumId;
    public String area;
    public String artist;
    public boolean autoPlay;
    public int auxOne;
    public int auxTwo;
    public String banner;
    public int bitDepth;
    public String category;
    public int channel;
    public int chapter;
    public boolean clickOnce;
    public int codec;
    public boolean collected;
    public int contentType;
    public int count;
    public String displayName;
    public String downloadUrl;
    public boolean downloaded;
    public int episodeNum;
    public String episodeTitle;
    public int extOne;
    public int extTwo;
    public int extThree;
    public int extFour;
    public int extFive;
    public int extSix;
    public int extSeven;
    public int extEight;
    public int extraFlag;
    public int extraType;
    public boolean favorite;
    public String fixed;
    public boolean flag;
    public int frameRate;
    public String genre;
    public int group;
    public int groupId;
    public int height;
    public String horizontalPic;
    public String idText;
    public boolean isEnd;
    public int isMusic;
    public int itemId;
    public int itemType;
    public String keywords;
    public String lang;
    public int level;
    public int listMode;
    public String localPath;
    public String lyrics;
    public int lyricsOffset;
    public String lyricsUrl;
    public boolean mDloadError;
    public String mediaUrl;
    public String navBg;
    public String nname;
    public int openType;
    public String packageName;
    public int pageNum;
    public int pageSize;
    public String posterUrl;
    public int praiseCount;
    public int progress;
    public int quality;
    public int rank;
    public long recordTime;
    public int resolution;
    public int sales;
    public int sampleRate;
    public int sequence;
    public int shareCount;
    public String shareUrl;
    public int size;
    public int snapHeight;
    public int snapWidth;
    public String snapshot;
    public String srcPage;
    public int srcPos;
    public String starPic;
    public int status;
    public int subChapter;
    public String tag;
    public String tvYear;
    public int type;
    public int uid;
    public long updateTime;
    public String userAvatar;
    public String verticalPic;
    public int width;
    public int total;
    public String detail;
    public String localFile;
    public int downloadStatus;
    public String action;
    public String buyInfo;
    public String buyPath;
    public String buyProductId;
    public int buyState;
    public int buyStatus;
    public String buyUrl;
    public int cacheIncluded;
    public int cacheState;
    public int cacheUrlType;
    public int cat;
    public int chargeType;
    public int collCount;
    public int collectType;
    public int collectionCount;
    public int encryptLevel;
    public int feedType;
    public String from;
    public int fromType;
    public String headerImgUrl;
    public String headerTitle;
    public boolean hideAfterClick;
    public int homeStyle;
    public String iconUrl;
    public boolean isLiked;
    public boolean isPraised;
    public String key;
    public String language;
    public String linkUrl;
    public int listType;
    public String lyricUrl;
    public String mMD5;
    public int openMode;
    public int ownerId;
    public String pageName;
    public int payType;
    public int playState;
    public boolean playing;
    public int priceType;
    public String region;
    public String releaseDate;
    public int screenType;
    public String shopType;
    public String shoppingIconUrl;
    public String sourceCategoryId;
    public int sourceCode;
    public int sourceId;
    public int srcType;
    public int subType;
    public String verticalImgUrl;
    public int videoOrientation;
    public String videoType;
    public int vipFlag;
    public String ytId;
    public int initialCount;
    public int buyTag;

    /**
     * Returns false for null; otherwise any vipLevel other than 1 counts as not VIP, so vipLevel 2
     * also returns true.
     */
    public static boolean isNotVip(CommonBean bean) {
        return bean != null && bean.vipLevel != 1;
    }

    /**
     * Both a positive videoId and a non-empty videoUrl are needed; an id of 0 with a URL still
     * gives false.
     */
    public static boolean hasVideo(CommonBean bean) {
        if (bean == null)
            return false;
        return bean.videoId > 0 && !TextUtils.isEmpty(bean.videoUrl);
    }

    /**
     * Same rule as hasVideo, applied to audioId and audioUrl.
     */
    public static boolean canCastToAudio(CommonBean bean) {
        if (bean == null)
            return false;
        return bean.audioId > 0 && !TextUtils.isEmpty(bean.audioUrl);
    }

    /**
     * Any nonzero lockState counts as locked, including negative values.
     */
    public static boolean isLocked(CommonBean bean) {
        return bean != null && bean.lockState != 0;
    }

    /**
     * Copies each public field by reflection into a new bean. The copy is shallow: videoList,
     * link, extras and mediaInfo end up as the same objects in both beans. The private
     * speed-sampling fields are not copied, so the copy starts with no speed or baseline. A field
     * whose set fails is printed and skipped, and the loop continues.
     */
    public static CommonBean copy(CommonBean org) {
        if (org == null) {
            return null;
        }
        CommonBean target = new CommonBean();
        Field[] orgFields = org.getClass().getFields();
        for (Field field : orgFields) {
            field.setAccessible(true);
            try {
                Object obj = field.get(org);
                field.set(target, obj);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    public CommonBean() {
        isLocal = false;
    }

    /**
     * fromBundle uses this constructor; fields not passed in keep their declared defaults.
     */
    public CommonBean(int resourceId, int method, String title, String searchKey) {
        this.resourceId = resourceId;
        this.method = method;
        this.title = title;
        if (searchKey != "")
            this.searchKey = searchKey;
        isLocal = false;
    }

    /**
     * Returns the url of the first videoList entry whose getVc() is 1, whatever its quality. If
     * there is no such entry, or the list is null or empty, it uses getBaseUrl. For example, with
     * entries of vc 0, 1 and 1 it returns the second entry's url.
     */
    public String getPlayUrl() {
        if (videoList == null || videoList.size() == 0)
            return getBaseUrl();
        for (int i = 0; i < videoList.size(); i++) {
            VideoInfo info = videoList.get(i);
            if (info.getVc() == 1) {
                return info.getUrl();
            }
        }
        return getBaseUrl();
    }

    public int getSpeed() {
        return speed;
    }


    /**
     * Reverses buildBundle key for key. A missing int key reads as 0, a missing string as null,
     * and a missing "plist" leaves videoList null. Any Throwable thrown while reading turns the
     * whole result into null rather than a partly filled bean. A Score that was empty when bundled
     * comes back as "8.3", because buildBundle substitutes it.
     */
    public static CommonBean fromBundle(final Bundle bundle) {
        if (bundle == null)
            return null;
        try {
            CommonBean bean = new CommonBean(bundle.getInt("Rid"),
                    bundle.getInt("Method"), bundle.getString("Title"),
                    bundle.getString("SearchKey"));
            bean.album = bundle.getString("Album");
            bean.framePath = bundle.getString("FrmPath");
            bean.webUrl = bundle.getString("WebUrl");
            // buildBundle later calls getKey() on this value, so it must not be null if the bean
            // is bundled again.
            bean.resType = VideoSource.fromKey(bundle.getString("ResType"));
            bean.url = bundle.getString("Url");
            bean.vip = bundle.getBoolean("IsVIP");
            bean.version = bundle.getInt("Ver");
            bean.childCount = bundle.getInt("ChildNum");
            bean.image = bundle.getString("Img");
            bean.smallImage = bundle.getString("ImgS");
            bean.gifImage = bundle.getString("Gif");
            bean.score = bundle.getString("Score");
            bean.rootId = bundle.getInt("RootId");
            // Only overwritten when the key is present; otherwise the field keeps its current
            // value.
            if (bundle.containsKey("ViewStyle"))
                bean.viewStyle = bundle.getInt("ViewStyle");
            bean.gType = bundle.getInt("Gtype");
            bean.playCount = bundle.getLong("PlayCount");

            bean.videoId = bundle.getInt("VideoId");
            bean.videoUrl = bundle.getString("Video");

            bean.audioId = bundle.getInt("AId");
            bean.audioUrl = bundle.getString("Audio");

            bean.audioCollectionId = bundle.getInt("AColId");
            bean.videoCollectionId = bundle.getInt("VColId");

            bean.vipLevel = bundle.getInt("Vip");
            bean.vipFree = bundle.getInt("VipFree");
            bean.buyType = bundle.getInt("BuyType");

            bean.price = bundle.getInt("Price");
            bean.vipPrice = bundle.getInt("VPrice");
            bean.originalPrice = bundle.getInt("OriPrice");
            bean.showVip = bundle.getBoolean("ShowVIP");

            bean.videoList = bundle.getParcelableArrayList("plist");
            bean.origin = bundle.getInt("Ori");
            bean.cdnLyricUrl = bundle.getString("CdnLrcx");
            bean.cdnDocUrl = bundle.getString("CdnDoc");
            bean.largeImage = bundle.getString("LargeImage");

            bean.parentId = bundle.getString("ParentId");
            bean.tags = bundle.getInt("Tags");
            bean.parentImageUrl = bundle.getString("PImgUrl");
            bean.parentName = bundle.getString("PName");
            bean.categoryId = bundle.getInt("CatId");
            bean.categoryPicUrl = bundle.getString("CPic");
            bean.seriesName = bundle.getString("SName");
            // This flag travels only through the Bundle path; writeToParcel and the Parcel
            // constructor skip it.
            bean.saveAlbumId = bundle.getBoolean("SaveAlbumId");
            bean.banList = bundle.getInt("Banlist");
            bean.lockState = bundle.getInt("Lock");
            bean.trialUrl = bundle.getString("Trial");
            bean.episodeId = bundle.getInt("Epid");
            return bean;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns true for every argument, null included.
     */
    public static boolean isValid(CommonBean bean) {
        return true;
    }

    /**
     * Builds a bean from a server JSON object, substituting defaults for absent keys. The title
     * falls back to a fixed literal, and album and searchKey fall back to empty strings. Any
     * Throwable is printed and makes the result null. A null object returns null without logging.
     */
    public static CommonBean fromJson(JSONObject jObject) {
        if (jObject == null) {
            return null;
        }
        try {
            CommonBean bean = new CommonBean();
            bean.resourceId = JsonUtil.getInt(jObject, "id", 0);
            bean.method = JsonUtil.getInt(jObject, "method", 0);
            bean.title = JsonUtil.getString(jObject, "name", "童谣乐园");
            bean.album = JsonUtil.getString(jObject, "album", "");
            bean.searchKey = JsonUtil.getString(jObject, "searchKey", "");
            // When "restype" is missing, the default key "melnodex" is passed to
            // VideoSource.fromKey.
            bean.resType = VideoSource.fromKey(JsonUtil.getString(jObject, "restype", "melnodex"));
            bean.viewStyle = JsonUtil.getInt(jObject, "viewstyle", 0);
            bean.parentPid = JsonUtil.getInt(jObject, "pid", 0);
            int price = JsonUtil.getInt(jObject, "price", 0);
            bean.price = price;
            // The VIP price defaults to the plain price. For example, {"price":30} gives price 30
            // and vipPrice 30.
            bean.vipPrice = JsonUtil.getInt(jObject, "vprice", price);

            String imgCdn = JsonUtil.getString(jObject, "cdnhost", "");


            String imgUrl = VideoUtils.joinUrl(imgCdn, JsonUtil.getString(jObject, "pic", ""));
            bean.image = imgUrl;

            // "tracks" takes priority; "total" is read only when tracks is 0 or absent. For
            // example, tracks 0 and total 12 gives childCount 12.
            int trackCount = JsonUtil.getInt(jObject, "tracks", 0);
            bean.childCount = trackCount;
            if (trackCount == 0) {
                bean.childCount = JsonUtil.getInt(jObject, "total", 0);
            }

            bean.gType = JsonUtil.getInt(jObject, "gtype", 0);
            bean.version = JsonUtil.getInt(jObject, "ver", 0);
            bean.origin = JsonUtil.getInt(jObject, "ori", 0);
            String url = JsonUtil.getString(jObject, "url", "");
            bean.setUrl(url);
            bean.originalPrice = JsonUtil.getInt(jObject, "oriprice", bean.price);
            // One JSON value feeds two fields. For example, "vip":2 gives vip true and vipLevel 2,
            // and isNotVip still reports true because it tests vipLevel against exactly 1.
            bean.vip = JsonUtil.getInt(jObject, "vip", 0) > 0;
            bean.vipLevel = JsonUtil.getInt(jObject, "vip", 0);

            // A non-empty "game_url" replaces the "url" value read above, joined onto the same
            // cdnhost prefix as the image.
            String vipPath = JsonUtil.getString(jObject, "game_url", "");
            if (!TextUtils.isEmpty(vipPath)) {
                String vipUrl = VideoUtils.joinUrl(imgCdn, vipPath);
                bean.setUrl(vipUrl);
                // For VIP items the raw game_url is decrypted. A non-empty result, joined to the
                // CDN host, overrides the url; an empty result leaves the plain joined game_url in
                // place.
                if (bean.vip) {
                    String realUrl = AesCipher.decryptWithFallback(vipPath);
                    if (!TextUtils.isEmpty(realUrl)) {
                        realUrl = VideoUtils.joinUrl(imgCdn, realUrl);
                        bean.setUrl(realUrl);
                    }
                }
            }
            return bean;
        } catch (Throwable tr) {
            tr.printStackTrace();
            return null;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    protected CommonBean(Parcel in) {
        parentId = in.readString();
        resourceId = in.readInt();
        createTime = in.readLong();
        parentPid = in.readInt();
        extraInfo = in.readString();
        subtitle = in.readString();
        extraTitle = in.readString();
        title = in.readString();
        album = in.readString();
        description = in.readString();
        url = in.readString();
        vipUrl = in.readString();
        trackIndex = in.readInt();
        playCount = in.readLong();
        method = in.readInt();
        searchKey = in.readString();
        state = in.readInt();
        isLocal = in.readByte() != 0;
        checked = in.readByte() != 0;
        hidden = in.readByte() != 0;
        extraImage = in.readString();
        image = in.readString();
        extraData = in.readString();
        extraText = in.readString();
        gifImage = in.readString();
        extraTag = in.readString();
        extraTagTwo = in.readString();
        extraNote = in.readString();
        sortOrder = in.readInt();
        extraCount = in.readInt();
        childCount = in.readInt();
        playMode = in.readInt();
        totalTime = in.readInt();
        downloadSize = in.readInt();
        percent = in.readInt();
        framePath = in.readString();
        rootId = in.readInt();
        extraPath = in.readString();
        webUrl = in.readString();
        sourceType = in.readInt();
        sizeLevel = in.readInt();
        flags = in.readInt();
        catName = in.readString();
        viewStyle = in.readInt();
        sortWeight = in.readInt();
        isVisible = in.readByte() != 0;
        extraLabel = in.readString();
        extraSubLabel = in.readString();
        gType = in.readInt();
        version = in.readInt();
        nameHint = in.readString();
        nameAlt = in.readString();
        keywordHint = in.readString();
        authorName = in.readString();
        score = in.readString();
        isFree = in.readByte() != 0;
        vip = in.readByte() != 0;
        pending = in.readByte() != 0;
        sortIndex = in.readInt();
        position = in.readInt();
        pageIndex = in.readInt();
        isNew = in.readByte() != 0;
        listIndex = in.readInt();
        loadCount = in.readInt();
        coverUrl = in.readString();
        thumbUrl = in.readString();
        bigImageUrl = in.readString();
        smallIconUrl = in.readString();
        waitCount = in.readInt();
        videoId = in.readInt();
        videoUrl = in.readString();
        audioId = in.readInt();
        audioUrl = in.readString();
        audioCollectionId = in.readInt();
        videoCollectionId = in.readInt();
        vipLevel = in.readInt();
        vipFree = in.readInt();
        buyType = in.readInt();
        price = in.readInt();
        vipPrice = in.readInt();
        originalPrice = in.readInt();
        showVip = in.readByte() != 0;
        // Pairs with writeTypedList. A null list written there comes back as null here, not as an
        // empty list.
        videoList = in.createTypedArrayList(VideoInfo.CREATOR);
        origin = in.readInt();
        cdnLyricUrl = in.readString();
        cdnDocUrl = in.readString();
        largeImage = in.readString();
        tags = in.readInt();
        parentImageUrl = in.readString();
        parentName = in.readString();
        categoryId = in.readInt();
        categoryPicUrl = in.readString();
        seriesName = in.readString();
        banList = in.readInt();
        lockState = in.readInt();
        trialUrl = in.readString();
        episodeId = in.readInt();
    }

    public static final Creator<CommonBean> CREATOR = new Creator<CommonBean>() {
        @Override
        public CommonBean createFromParcel(Parcel in) {
            return new CommonBean(in);
        }

        @Override
        public CommonBean[] newArray(int size) {
            return new CommonBean[size];
        }
    };

    /**
     * Passes the bean's own framePath and rootId, so the reassignments inside buildBundle leave
     * them unchanged.
     */
    public Bundle toBundle() {
        return buildBundle(framePath, rootId);
    }

    /**
     * Writes the Bundle keys that fromBundle reads back. As a side effect it stores frmPath and
     * rootId into this bean before writing them. The initial capacity of 12 is only a sizing hint;
     * the Bundle grows to hold all the entries.
     */
    public Bundle buildBundle(String frmPath, int rootId) {
        Bundle bundle = new Bundle(12);
        bundle.putInt("Rid", resourceId);
        bundle.putInt("Method", method);
        bundle.putString("Title", title);
        bundle.putString("SearchKey", searchKey);
        bundle.putString("Album", album);
        bundle.putString("WebUrl", webUrl);
        // Calls getKey() on resType, so a null resType makes this method throw.
        bundle.putString("ResType", resType.getKey());
        bundle.putString("Url", url);
        bundle.putString("Img", image);
        bundle.putString("ImgS", smallImage);
        bundle.putString("Gif", gifImage);
        // The substitution happens only in the Bundle; the score field itself stays empty.
        bundle.putString("Score", StringUtils.isEmpty(score) ? "8.3" : score);
        framePath = frmPath;
        bundle.putString("FrmPath", frmPath);
        bundle.putBoolean("IsVIP", vip);
        bundle.putInt("Ver", version);
        bundle.putInt("ChildNum", childCount);
        this.rootId = rootId;
        bundle.putInt("RootId", rootId);
        bundle.putInt("ViewStyle", viewStyle);

        bundle.putInt("Gtype", gType);
        bundle.putLong("PlayCount", playCount);

        bundle.putInt("VideoId", videoId);
        bundle.putString("Video", videoUrl);

        bundle.putInt("AId", audioId);
        bundle.putString("Audio", audioUrl);

        bundle.putInt("AColId", audioCollectionId);
        bundle.putInt("VColId", videoCollectionId);

        bundle.putInt("Vip", vipLevel);
        bundle.putInt("VipFree", vipFree);

        bundle.putInt("BuyType", buyType);
        bundle.putInt("Price", price);
        bundle.putInt("VPrice", vipPrice);
        bundle.putInt("OriPrice", originalPrice);
        bundle.putBoolean("ShowVIP", showVip);
        bundle.putParcelableArrayList("plist", videoList);
        bundle.putInt("Ori", origin);
        bundle.putString("CdnLrcx", cdnLyricUrl);
        bundle.putString("CdnDoc", cdnDocUrl);

        bundle.putString("LargeImage", largeImage);
        bundle.putString("ParentId", parentId);
        bundle.putInt("Tags", tags);
        bundle.putString("PImgUrl", parentImageUrl);
        bundle.putString("PName", parentName);
        bundle.putInt("CatId", categoryId);
        bundle.putString("CPic", categoryPicUrl);
        bundle.putString("SName", seriesName);
        bundle.putBoolean("SaveAlbumId", saveAlbumId);
        bundle.putInt("Banlist", banList);
        bundle.putInt("Lock", lockState);
        bundle.putString("Trial", trialUrl);
        bundle.putInt("Epid", episodeId);
        return bundle;
    }


    /**
     * Fills only resourceId, createTime, method, title, viewStyle, rootId and framePath;
     * everything else keeps the CommonBean defaults. The title starts as an empty string rather
     * than null.
     */
    public static class Builder {
        private int resourceId;
        private long createTime;
        private int method;
        private String title = "";
        private int viewStyle;
        private int rootId;
        private String framePath;

        public CommonBean build() {
            CommonBean bean = new CommonBean();
            bean.resourceId = resourceId;
            bean.createTime = createTime;
            bean.method = method;
            bean.title = title;
            bean.viewStyle = viewStyle;
            bean.rootId = rootId;
            bean.framePath = framePath;
            return bean;
        }

        public Builder setFramePath(String frmPath) {
            this.framePath = frmPath;
            return this;
        }

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder setResourceId(final int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setRootId(final int rootId) {
            this.rootId = rootId;
            return this;
        }

        public Builder setTitle(final String title) {
            this.title = title;
            return this;
        }

        public Builder setCreateTime(final long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setViewStyle(int viewStyle) {
            this.viewStyle = viewStyle;
            return this;
        }
    }

    /**
     * Derives percent, and at most every 200 ms speed, from a position measured in the same unit
     * as totalTime. With totalTime 0 it returns at once and leaves percent unchanged. A call with
     * no baseline only records position and time. While the item is in progress, percent is
     * clamped to 1..99. For example, totalTime 2000 and position 500 give 25, and position 0 gives
     * 1.
     */
    public void updateProgress(int position) {
        if (totalTime == 0)
            return;
        int p = 0;
        // A position of 0 is stored as the baseline but fails the lastProgress > 0 test, so the
        // next call records the baseline again instead of computing speed.
        if (lastProgress > 0 && lastTime > 0) {
            long sub = System.currentTimeMillis() - lastTime;
            // Samples closer together than 200 ms keep the old speed and baseline but still update
            // percent. For example, lastProgress 1000, position 5000 and sub 400 give 4000 / 400 *
            // 1000 = 10000 per second.
            if (sub >= 200) {
                speed = (int) ((position - lastProgress) / sub * 1000);
                lastTime = System.currentTimeMillis();
                lastProgress = position;
            }
            p = (int) (position * 100f / Math.max(1, totalTime));
            p = Math.min(99, Math.max(1, p));
        } else {
            lastTime = System.currentTimeMillis();
            lastProgress = position;
            p = (int) (position * 100f / Math.max(1, totalTime));
            p = Math.min(99, Math.max(1, p));
        }
        percent = p;

        // 100 is reported only when the position has reached totalTime. For example, position 2000
        // of 2000 computes 100, is clamped to 99, and is then raised to 100.
        if (position >= totalTime && percent == 99)
            percent = 100;
    }

    /**
     * Does nothing when link is null; unlike openLink, it does not check whether the link is
     * enabled.
     */
    public void closeLink() {
        if (link == null)
            return;
        link.setOpen(false);
    }

    /**
     * Ignores zero and negative values, so the last positive speed stays in place.
     */
    public void setSpeed(int speed) {
        if (speed > 0)
            this.speed = speed;
    }

    /**
     * Opens the link only when hasLink holds, meaning it is non-null and enabled.
     */
    public void openLink() {
        if (!hasLink()) {
            return;
        }
        link.setOpen(true);
    }

    /**
     * For VIP items the address goes into vipUrl, which getBaseUrl then returns as is without
     * decrypting url.
     */
    public void setPlayUrl(String url) {
        if (vip) {
            vipUrl = url;
        } else {
            this.url = url;
        }
    }

    /**
     * Resolves with the play-quality limit, not the download-quality limit.
     */
    public String getDefaultUrl() {
        return getUrl(true);
    }

    /**
     * Scans videoList in stored order and returns the first entry whose quality code is at or
     * below the configured play or download limit and whose url is non-empty. List order therefore
     * decides ties. Returns null for a null or empty list or when nothing matches.
     */
    public VideoInfo getVideoInfo(boolean isPlay) {
        if (videoList == null || videoList.size() == 0)
            return null;
        int vq = isPlay ? ShortcutInitializer.getPlayQuality() : ShortcutInitializer.getDownloadQuality();
        for (int i = 0; i < videoList.size(); i++) {
            VideoInfo info = videoList.get(i);
            if (info.getVq() <= vq && !TextUtils.isEmpty(info.getUrl())) {
                return info;
            }

        }
        return null;
    }

    /**
     * Falls back to trialUrl when the resolved address is null or empty; trialUrl itself may also
     * be null.
     */
    public String getPlayableUrl() {
        String url = getDefaultUrl();
        if (TextUtils.isEmpty(url)) {
            return trialUrl;
        }
        return url;
    }

    /**
     * Uses the same selection rule as getVideoInfo but returns the address, falling back to
     * getBaseUrl. For example, with a limit of 2 and entries of quality 3, 2 and 1, the second
     * entry's url is returned.
     */
    public String getUrl(boolean isPlay) {
        if (videoList == null || videoList.size() == 0)
            return getBaseUrl();
        int vq = isPlay ? ShortcutInitializer.getPlayQuality() : ShortcutInitializer.getDownloadQuality();
        for (int i = 0; i < videoList.size(); i++) {
            VideoInfo info = videoList.get(i);
            if (info.getVq() <= vq && !TextUtils.isEmpty(info.getUrl())) {
                return info.getUrl();
            }

        }
        return getBaseUrl();
    }

    /**
     * Returns -1 when getVideoInfo finds no entry.
     */
    public int getVideoQuality(boolean isPlay) {
        VideoInfo info = getVideoInfo(isPlay);
        if (info != null)
            return info.getVq();
        return -1;
    }

    /**
     * For VIP beans, decrypts url the first time it is needed and caches the result in vipUrl. If
     * decryption gives an empty value, the raw url is returned, and vipUrl stays empty, so
     * decryption is attempted again on the next call. Non-VIP beans return url directly.
     */
    public String getBaseUrl() {
        if (vip) {
            if (StringUtils.isEmpty(vipUrl)) {
                vipUrl = AesCipher.decryptWithFallback(url);
            }
            if (TextUtils.isEmpty(vipUrl))
                return url;
            else
                return vipUrl;
        }
        return url;
    }

    /**
     * Reports the vc code of the entry chosen by the quality rule, or -1 when there is none. This
     * can differ from the entry getPlayUrl picks by vc.
     */
    public int getVideoType(boolean isPlay) {
        VideoInfo info = getVideoInfo(isPlay);
        if (info != null) {
            return info.getVc();
        }
        return -1;
    }

    /**
     * Clamped again on read because percent is a public field and can be assigned directly with
     * any value.
     */
    public int getPercent() {
        return Math.min(100, Math.max(0, percent));
    }

    public void setPercent(int percent) {
        this.percent = Math.min(100, Math.max(0, percent));
    }

    /**
     * Returns null until a positive speed exists; otherwise it formats the size per second with
     * StorageUtils.formatSize.
     */
    public String getSpeedText() {
        if (speed <= 0)
            return null;
        return String.format("%s/s", StorageUtils.formatSize(speed));
    }


    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the stored field as is, bypassing VIP decryption and videoList selection.
     */
    public String getRawUrl() {
        return url;
    }


    /**
     * Not parceled, bundled or included in any of the factory methods.
     */
    public PlayerContracts.PlayerCallback mediaInfo = null;

    public boolean hasLink() {
        return link != null && link.isEnable();
    }

    public boolean isLinkOpen() {
        return hasLink() && link.isOpen();
    }

    /**
     * Marks a bean as a recommendation when its from field equals the LinkBean.FROM_LINK constant.
     */
    public boolean isRecommend() {
        return LinkBean.FROM_LINK.equals(from);
    }

    @Override
    public String toString() {
        String s = "tableid = " + resourceId + "; title = " + title + "; count = "
                + playCount + "; imageurl = " + image + " ;";
        return s;
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them; the two must be
     * changed together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parentId);
        dest.writeInt(resourceId);
        dest.writeLong(createTime);
        dest.writeInt(parentPid);
        dest.writeString(extraInfo);
        dest.writeString(subtitle);
        dest.writeString(extraTitle);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(vipUrl);
        dest.writeInt(trackIndex);
        dest.writeLong(playCount);
        dest.writeInt(method);
        dest.writeString(searchKey);
        dest.writeInt(state);
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(extraImage);
        dest.writeString(image);
        dest.writeString(extraData);
        dest.writeString(extraText);
        dest.writeString(gifImage);
        dest.writeString(extraTag);
        dest.writeString(extraTagTwo);
        dest.writeString(extraNote);
        dest.writeInt(sortOrder);
        dest.writeInt(extraCount);
        dest.writeInt(childCount);
        dest.writeInt(playMode);
        dest.writeInt(totalTime);
        dest.writeInt(downloadSize);
        dest.writeInt(percent);
        dest.writeString(framePath);
        dest.writeInt(rootId);
        dest.writeString(extraPath);
        dest.writeString(webUrl);
        dest.writeInt(sourceType);
        dest.writeInt(sizeLevel);
        // this.flags refers to the field, because the method's flags parameter shadows it.
        dest.writeInt(this.flags);
        dest.writeString(catName);
        dest.writeInt(viewStyle);
        dest.writeInt(sortWeight);
        dest.writeByte((byte) (isVisible ? 1 : 0));
        dest.writeString(extraLabel);
        dest.writeString(extraSubLabel);
        dest.writeInt(gType);
        dest.writeInt(version);
        dest.writeString(nameHint);
        dest.writeString(nameAlt);
        dest.writeString(keywordHint);
        dest.writeString(authorName);
        dest.writeString(score);
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeByte((byte) (pending ? 1 : 0));
        dest.writeInt(sortIndex);
        dest.writeInt(position);
        dest.writeInt(pageIndex);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeInt(listIndex);
        dest.writeInt(loadCount);
        dest.writeString(coverUrl);
        dest.writeString(thumbUrl);
        dest.writeString(bigImageUrl);
        dest.writeString(smallIconUrl);
        dest.writeInt(waitCount);
        dest.writeInt(videoId);
        dest.writeString(videoUrl);
        dest.writeInt(audioId);
        dest.writeString(audioUrl);
        dest.writeInt(audioCollectionId);
        dest.writeInt(videoCollectionId);
        dest.writeInt(vipLevel);
        dest.writeInt(vipFree);
        dest.writeInt(buyType);
        dest.writeInt(price);
        dest.writeInt(vipPrice);
        dest.writeInt(originalPrice);
        dest.writeByte((byte) (showVip ? 1 : 0));
        dest.writeTypedList(videoList);
        dest.writeInt(origin);
        dest.writeString(cdnLyricUrl);
        dest.writeString(cdnDocUrl);
        dest.writeString(largeImage);
        dest.writeInt(tags);
        dest.writeString(parentImageUrl);
        dest.writeString(parentName);
        dest.writeInt(categoryId);
        dest.writeString(categoryPicUrl);
        dest.writeString(seriesName);
        dest.writeInt(banList);
        dest.writeInt(lockState);
        dest.writeString(trialUrl);
        dest.writeInt(episodeId);
    }

}
