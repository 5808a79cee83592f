/*
 * Converts one JSON object from the content feed into a CommonBean and back again. parse reads the
 * fields with defaults and falls back to a second key for several of them (url then downurl,
 * duration then dur, tracks then total, artist then uname, starpic then navpic). It passes many
 * picture and media links through VideoUtils.joinUrl with the parser's baseUrl. serialize writes a
 * subset of those fields back under the keys parse reads. Each parser keeps its own baseUrl, set
 * through forBaseUrl or setBaseUrl before parse.
 */
package com.melnodex.child.story.data.parser2;

import android.text.TextUtils;

import com.melnodex.child.story.access.AesCipher;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.link.LinkBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.gson.VideoInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

public class CommonBeanParser implements JsonCodec<CommonBean> {

    /**
     * getInstance and forBaseUrl each return their own parser, so parsing on separate threads
     * with different base URLs keeps them apart.
     */
    private static CommonBeanParser instance = new CommonBeanParser();

    /**
     * Prefix handed to every VideoUtils.joinUrl call in parse. getInstance leaves it null, and
     * MediaPageParser passes an empty string.
     */
    private String baseUrl;

    public static CommonBeanParser getInstance() {
        // Returns a parser with no base URL.
        return forBaseUrl(null);
    }

    /**
     * Each call builds a new parser, so the base URL set here is not seen by any other parser.
     */
    public static CommonBeanParser forBaseUrl(String baseUrl) {
        CommonBeanParser parser = new CommonBeanParser();
        parser.setBaseUrl(baseUrl);
        return parser;
    }

    // from json object to bean
    @Override
    public CommonBean parse(JSONObject json) throws JSONException {
        // A null object gives null, but any other object yields a bean even when none of the keys
        // are present.
        if (json == null)
            return null;
        CommonBean bean = new CommonBean();
        bean.title = JsonUtil.getString(json, "name", "");
        // The "url" key is tried first. When the raw value stays empty, "downurl" is used, and
        // that is the key serialize writes the URL to.
        bean.setUrl(VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "url", "")));
        if (StringUtils.isEmpty(bean.getRawUrl()))
            bean.setUrl(VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "downurl", "")));
        bean.resourceId = JsonUtil.getInt(json, "id", 0);
        bean.uid = JsonUtil.getInt(json, "uid", 0);
        bean.authorName = JsonUtil.getString(json, "uname", "");
        bean.userAvatar = JsonUtil.getString(json, "uavatar", "");
        bean.method = JsonUtil.getInt(json, "method", 0);
        // The play count defaults to 10, not 0.
        bean.playCount = JsonUtil.getLong(json, "playcnt", 10L);
        //播放时长单位为毫秒
        bean.totalTime = (int) (JsonUtil.getDouble(json, "duration", 0.0) * 1000);
        if (bean.totalTime <= 0)
            bean.totalTime = (int) (JsonUtil.getDouble(json, "dur", 0.0) * 1000);
        bean.artist = JsonUtil.getString(json, "artist", "");
        // This relies on authorName having been read from "uname" above, so the two reads must
        // keep this order.
        if (StringUtils.isEmpty(bean.artist))
            bean.artist = bean.authorName;
        bean.album = JsonUtil.getString(json, "album", "");
        bean.isMusic = JsonUtil.getInt(json, "ismusic", 0);
        bean.downloadSize = JsonUtil.getInt(json, "filesize", 0);
        bean.score = JsonUtil.getString(json, "score", "7.8");
        bean.createTime = JsonUtil.getLong(json, "ctime", 0L);
        bean.childCount = JsonUtil.getInt(json, "tracks", 0);
        // A "tracks" value of 0 falls back to "total", which is the only one of the two keys
        // serialize writes.
        if (bean.childCount == 0)
            bean.childCount = JsonUtil.getInt(json, "total", 0);
        bean.image = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "pic", ""));
        bean.horizontalPic = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "pic_h", ""));
        bean.verticalPic = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "pic_v", ""));
        bean.gifImage = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "gif", ""));
        bean.banner = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "banner", ""));
        bean.adSource = JsonUtil.getString(json, "adsrc", "");
        // Any value above 0 counts as true, so 2 gives true and 0 or a negative number gives
        // false.
        bean.clickOnce = JsonUtil.getInt(json, "clickonce", 0) > 0;
        bean.webUrl = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "weburl", ""));
        bean.price = JsonUtil.getInt(json, "price", 0);
        bean.originalPrice = JsonUtil.getInt(json,"originalprice",0);
        bean.sales = JsonUtil.getInt(json, "sales", 0);
        bean.fixed = JsonUtil.getString(json, "fixed", "");
        bean.packageName = JsonUtil.getString(json, "pkgname", "");
        bean.gType = JsonUtil.getInt(json, "gtype", 0);
        bean.description = JsonUtil.getString(json, "desc", "");
        bean.version = JsonUtil.getInt(json, "ver", 0);
        bean.viewStyle = JsonUtil.getInt(json, "viewstyle", 1);
        bean.openType = JsonUtil.getInt(json, "opentype", 1);
        bean.vip = JsonUtil.getInt(json, "vip", 0) > 0;
        bean.showVip = JsonUtil.getInt(json, "showvip", 0) > 0;

        // A missing "restype" maps through VideoSource.fromKey as "melnodex", the same key
        // serialize writes for a null type.
        final String restypeKey = JsonUtil.getString(json, "restype", "melnodex");
        bean.resType = VideoSource.fromKey(restypeKey);
        // For this source the URL chosen above is replaced by "playkey". The current raw URL is
        // the default, so it is kept when there is no "playkey".
        if (VideoSource.Youku.equals(bean.resType)) {
            bean.setUrl(JsonUtil.getString(json, "playkey", bean.getRawUrl()));
        }
        bean.tvYear = JsonUtil.getString(json, "tvYear", "");
        bean.area = JsonUtil.getString(json, "area", "");
        bean.lang = JsonUtil.getString(json, "lang", "");
        bean.contentType = JsonUtil.getInt(json, "contentType", 0);
        // The default of 1 makes an item count as ended unless "isend" says otherwise.
        bean.isEnd = JsonUtil.getInt(json, "isend", 1) > 0;
        // Here json.getString and json.getInt are called directly, so a "hasseq" that is not
        // numeric throws JSONException out of parse. With neither key present, the search key is
        // the title read from "name".
        if (json.has("searchkey")) {
            bean.searchKey = json.getString("searchkey");
        } else if (json.has("hasseq")) {
            bean.searchKey = json.getInt("hasseq") + "";
        } else {
            bean.searchKey = bean.title;
        }
        bean.starPic = JsonUtil.getString(json, "starpic", "");
        if (StringUtils.isEmpty(bean.starPic)) {
            bean.starPic = JsonUtil.getString(json, "navpic", "");
        }
        bean.navBg = JsonUtil.getString(json, "navbg", "");
        // The join runs after the "navpic" fallback, so either source gets the base URL. navBg is
        // stored without a join.
        bean.starPic = VideoUtils.joinUrl(baseUrl, bean.starPic);

        bean.parentPid = JsonUtil.getInt(json, "pid", 0);
        bean.albumId = JsonUtil.getInt(json, "albumid", 0);
        bean.position = JsonUtil.getInt(json, "position", 0);
        bean.snapshot = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "snapshot", ""));
        bean.snapWidth = JsonUtil.getInt(json, "snapwidth", 0);
        bean.snapHeight = JsonUtil.getInt(json, "snapheight", 0);
        bean.audioId = JsonUtil.getInt(json, "audioid", 0);
        bean.width = JsonUtil.getInt(json, "width", 0);
        bean.height = JsonUtil.getInt(json, "height", 0);
        bean.shareCount = JsonUtil.getInt(json, "share", 0);
        bean.praiseCount = JsonUtil.getInt(json, "praise", 0);
        bean.adUrl = JsonUtil.getString(json, "adurl", "");
        bean.adTitle = JsonUtil.getString(json, "adtitle", "");
        bean.adId = JsonUtil.getString(json, "adid", "");
        bean.adIcon = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "adicon", ""));
        bean.adType = JsonUtil.getInt(json, "adtype", 0);
        bean.videoId = JsonUtil.getInt(json, "videoid", 0);
        bean.videoUrl = JsonUtil.getString(json, "video", "");
        bean.ytId = JsonUtil.getString(json, "ytid", "");
        // audioId is assigned again here from "aid", and this later value is the one the bean
        // keeps. serialize writes it under "aid".
        bean.audioId = JsonUtil.getInt(json, "aid", 0);
        bean.audioUrl = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "audio", ""));

        bean.audioCollectionId = JsonUtil.getInt(json, "acolid", 0);
        bean.videoCollectionId = JsonUtil.getInt(json, "vcolid", 0);
        // "vip" is read a second time as a plain number. The boolean vip above is true for any
        // value above 0, while vipLevel keeps the number itself.
        bean.vipLevel = JsonUtil.getInt(json, "vip", 0);
        bean.vipFree = JsonUtil.getInt(json, "vipfree", 0);
        bean.buyType = JsonUtil.getInt(json, "buytype", 0);
        bean.price = JsonUtil.getInt(json, "price", 0);
        // Both prices default to the price just read. For example, "price" 300 with no "vprice" or
        // "oriprice" gives vipPrice 300 and originalPrice 300, replacing the "originalprice" value
        // read earlier.
        bean.vipPrice = JsonUtil.getInt(json, "vprice", bean.price);
        bean.originalPrice = JsonUtil.getInt(json, "oriprice", bean.price);
        bean.rootId = JsonUtil.getInt(json, "rootid", 0);
        bean.origin = JsonUtil.getInt(json, "ori", 0);
        bean.cdnLyricUrl = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "cdnlrcx", ""));
        bean.cdnDocUrl = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "cdndoc", ""));
        bean.largeImage = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "limage", ""));
        bean.tags = JsonUtil.getInt(json, "tags", 0);
        bean.categoryId = JsonUtil.getInt(json, "catid", 0);
        bean.categoryPicUrl = VideoUtils.joinUrl(baseUrl, JsonUtil.getString(json, "cpic", ""));
        bean.seriesName = JsonUtil.getStringValue(json, "sname");
        bean.banList = JsonUtil.getInt(json, "banlist", 0);
        bean.nname = JsonUtil.getStringValue(json, "nname");
        bean.lockState = JsonUtil.getInt(json, "lock", 0);
        bean.trialUrl = VideoUtils.joinUrl(baseUrl, JsonUtil.getStringValue(json, "trial"));
        final String gameUrl = JsonUtil.getString(json, "game_url", "");
        // A non-empty "game_url" replaces every URL chosen earlier, including one from "playkey".
        if (!TextUtils.isEmpty(gameUrl)) {
            bean.setUrl(VideoUtils.joinUrl(baseUrl, gameUrl));
            if (bean.vip) {   //只有vip才会解密游戏地址
                String urlVal = AesCipher.decryptWithFallback(gameUrl);
                // An empty result from the decryption leaves the undecrypted, joined game URL in
                // place.
                if (!TextUtils.isEmpty(urlVal))
                    bean.setUrl(VideoUtils.joinUrl(baseUrl, urlVal));
            }
        }

        // Every exception in this block is swallowed. Because plist, link and bundle share one
        // try, a failure while reading plist also leaves link and extras unset.
        try {
            JSONArray array = JsonUtil.getJSONArray(json, "plist");
            if (array != null) {
                List<VideoInfo> plist = GsonHelper.getGson().fromJson(
                        array.toString(), new TypeToken<List<VideoInfo>>() {
                        }.getType());

                // The cast depends on Gson building an ArrayList for a List type. A
                // ClassCastException here would fall into the catch below.
                bean.videoList = (ArrayList<VideoInfo>) plist;
                //插播信息的文件路径再做一次补全
                if (bean.videoList != null && bean.videoList.size() > 0){
                    for (VideoInfo info : bean.videoList) {
                        // Each inserted clip's URL gets the same base URL as the bean's own links.
                        info.setUrl(VideoUtils.joinUrl(baseUrl, info.getUrl()));
                    }
                }
            }

            String link = JsonUtil.getStringValue(json, "link");
            if (!TextUtils.isEmpty(link)) {
                // "link" holds a JSON string nested inside the object rather than a JSON object.
                // It is decoded with Gson, matching the way serialize writes it.
                LinkBean linkBean = GsonHelper.getGson().fromJson(link, LinkBean.class);
                bean.link = linkBean;
                //保存完对象后再做路径补全
                if (bean.link != null){
                    linkBean.setUrl(VideoUtils.joinUrl(baseUrl, linkBean.getUrl()));
                    linkBean.setPic(VideoUtils.joinUrl(baseUrl, linkBean.getPic()));
                }
            }

            JSONObject bundleJO = JsonUtil.getJSONObject(json, "bundle");
            if (bundleJO != null) {
                bean.extras = JsonBundles.toBundle(bundleJO);
            }
        } catch (Exception e) {
        }

        // This sort uses VideoInfo's natural ordering. It runs after the try, so an exception here
        // is not swallowed and reaches the caller.
        Collections.sort(bean.videoList);
        return bean;
    }

    // from bean to json object
    @Override
    public JSONObject serialize(CommonBean bean) {
        // Keys are put into a HashMap, so a later put with the same key replaces an earlier one,
        // as happens with "vip" and "price" below.
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", bean.title);
        //序列化的时候仍然用原始的url
        params.put("downurl", bean.getRawUrl());
        params.put("id", bean.resourceId);
        params.put("method", bean.method);
        params.put("playcnt", bean.playCount);
        // Milliseconds go back to seconds as a double, so 12500 becomes 12.5, which parse
        // multiplies back to 12500.
        params.put("duration", bean.totalTime * 1.0 / 1000);
        params.put("artist", bean.artist);
        params.put("album", bean.album);
        params.put("ismusic", bean.isMusic);
        params.put("filesize", bean.downloadSize);
        params.put("score", bean.score);

        params.put("total", bean.childCount);

        params.put("pic", bean.image);
        params.put("gif", bean.gifImage);
        params.put("adsrc", bean.adSource);
        params.put("clickonce", bean.clickOnce ? 1 : 0);
        params.put("weburl", bean.webUrl);

        params.put("price", bean.price);
        params.put("originalprice", bean.originalPrice);
        params.put("sales", bean.sales);
        params.put("fixed", bean.fixed);

        params.put("viewstyle", bean.viewStyle);
        params.put("opentype", bean.openType);
        params.put("pkgname", bean.packageName);
        // The raw URL is also written as "game_url". On a second parse that value replaces the URL
        // again, and a decryption of it is attempted when vip is set.
        params.put("game_url", bean.getRawUrl());
        params.put("gtype", bean.gType);
        params.put("desc", bean.description);
        params.put("ver", bean.version);

        params.put("searchkey", bean.searchKey);

        // A null resource type is written as the same "melnodex" key parse uses as its default.
        params.put("restype", bean.resType == null ? "melnodex" : bean.resType.getKey());

        params.put("tvYear", bean.tvYear);
        params.put("area", bean.area);
        params.put("lang", bean.lang);
        params.put("contentType", bean.contentType);
        //是否是vip
        params.put("vip", bean.vip ? 1 : 0);
        params.put("showvip", bean.showVip ? 1 : 0);

        params.put("uid", bean.uid);
        params.put("uname", bean.authorName);
        params.put("uavatar", bean.userAvatar);
        params.put("position", bean.position);
        params.put("snapshot", bean.snapshot);
        params.put("videoid", bean.videoId);
        params.put("video", bean.videoUrl);
        params.put("aid", bean.audioId);
        params.put("audio", bean.audioUrl);
        params.put("acolid", bean.audioCollectionId);
        params.put("vcolid", bean.videoCollectionId);
        // This replaces the 0 or 1 written under "vip" above with vipLevel. parse derives both vip
        // (value above 0) and vipLevel from this one number.
        params.put("vip", bean.vipLevel);
        params.put("vipfree", bean.vipFree);
        params.put("buytype", bean.buyType);
        params.put("price", bean.price);
        params.put("vprice", bean.vipPrice);
        // originalPrice is written under both "originalprice" and "oriprice". parse reads
        // "oriprice" last, so that key decides the value.
        params.put("oriprice", bean.originalPrice);
        params.put("rootid", bean.rootId);
        params.put("ori", bean.origin);
        params.put("tags", bean.tags);
        params.put("catid", bean.categoryId);
        params.put("cpic", bean.categoryPicUrl);
        params.put("sname", bean.seriesName);
        params.put("banlist", bean.banList);
        params.put("nname", bean.nname);
        params.put("lock", bean.lockState);
        params.put("trial", bean.trialUrl);

        // The link is stored as a JSON string, which matches how parse reads "link".
        if (bean.link != null)
            params.put("link", GsonHelper.getGson().toJson(bean.link));

        // Fields such as pic_h, pic_v, banner, ctime and the bundle extras are not written, so a
        // round trip leaves them at parse's defaults.
        JSONObject json = new JSONObject(params);

        JSONArray list = new JSONArray();
        // "plist" is always written. It is an empty array when there is no video list.
        if (bean.videoList != null) {
            for (VideoInfo one : bean.videoList) {
                list.put(one.toJSONObject());
            }
        }

        try {
            json.put("plist", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * parse reads this field at every join, so changing it between parse calls changes the prefix
     * used for every later bean.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
