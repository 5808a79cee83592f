/*
 * Builds RequestParams objects and a few plain URL strings for the app's HTTP calls: content
 * lists, search, user and social actions, login, payment and data-plan endpoints. Read requests go
 * through getRequest, cachedRequestDefault or cachedRequest into buildParams. buildParams appends
 * "&grade=<sex>_<ageIndex>" from ChildGrade and the shared device and user query from
 * commonParams, and can set a cache key, expiry and type. Write requests put their fields into a
 * JSONObject and pass it to buildRequest, which sends it encrypted in a "data" form field next to
 * an "act" field. Endpoint URLs come from mutable static host fields that setDomain rebuilds
 * together, and builders read them at call time.
 */
package com.melnodex.child.story.api;

import android.os.Build;
import android.text.TextUtils;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.LoginPlatform;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.access.AesCipher;
import com.melnodex.child.story.ui.util.AppStartup;
import com.melnodex.child.story.ui.util.child.ChildGrade;
import com.melnodex.child.story.share.ShareHelper;

import lib.common.base.codec.Base64Helper;
import lib.base.core.crypto.CryptoHelper;
import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;
import base.core.app.util.SimInfo;
import com.melnodex.base.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * All members are static, so the host fields below are shared by the whole process, and any later
 * setDomain call affects every builder that runs after it.
 */
public class BabyApi {
    // Settable at start through the system properties story.log.host and story.api.domain (host[:port]).
    public static String BASE_LOG_HOST = System.getProperty("story.log.host", "http://log.ergeduoduo.com");
    /**
     * Holds only the domain, without a scheme. BASE_HOST_NEW and the endpoint fields are computed
     * from it once at class load, so assigning this field directly leaves them stale; setDomain
     * rebuilds them all.
     */
    public static String DOMAIN_NEW = System.getProperty("story.api.domain", "api.ergeduoduo.com");
    /**
     * Always uses plain http, whatever domain is configured.
     */
    public static String BASE_HOST_NEW = "http://" + DOMAIN_NEW;

    /**
     * These https page addresses are final and carry their own host, so setDomain never changes
     * them.
     */
    public static final String USER_AGREE = "https://bb.ergeduoduo.com/baby/private_policy/erge_user_protocol.html";
    public static final String BUY_ALBUM_WEB = "https://www.ergeduoduo.com/baby/v1/pay/pages/erge/buyalbum.php?";
    public static final String BUY_VIP_WEB = "https://www.ergeduoduo.com/baby/v1/pay/pages/erge/buyvipv3.php?";
    public static final String BUY_COIN_WEB = "https://www.ergeduoduo.com/baby/v1/pay/pages/erge/buycoin.php?";
    public static final String BUY_ALBUM_STUDY = "https://www.ergeduoduo.com/baby/v1/pay/pages/erge/buyalbum.php?";

    /**
     * Only privacyArUrl reads these two; it picks one according to the install channel.
     */
    private static final String PRIVACY_AR_URL = "https://www.ergeduoduo.com/baby/private_policy/erge_ar.html";
    private static final String PRIVACY_AR_TT_URL = "https://www.ergeduoduo.com/baby/private_policy/erge_ar_tt.html";

    public static final String BUY_VIP_MIGU = "https://www.ergeduoduo.com/baby/v1/pay/pages/erge/migu/vip.php";
    /**
     * Derived from BASE_HOST_NEW at class load and reassigned in setDomain. BB_URL, BB_V1_URL and
     * FLOW_URL end with "?", so callers append "type=..." or "act=..." directly. USERS_URL,
     * MIGU_URL and IMUSIC_URL have no query mark, so callers add their own "?act=" or "?action=".
     */
    private static String BB_URL = BASE_HOST_NEW + "/baby/bb.php?";
    private static String BB_V1_URL = BASE_HOST_NEW + "/baby/v1/bb.php?";
    private static String USERS_URL = BASE_HOST_NEW + "/baby/v1/users/userv2.php";
    private static String MIGU_URL = BASE_HOST_NEW + "/baby/v1/users/migu.php";
    private static String IMUSIC_URL = BASE_HOST_NEW + "/baby/v1/users/imusic.php";
    private static String FLOW_URL = BASE_HOST_NEW + "/baby/flowpkg.php?";
    /**
     * Fixed host that setDomain leaves alone. It already carries a query, so buildShareUrl and
     * getPicAlbumUrl append their fields with "&".
     */
    private static final String MY_ALBUMS_URL = "https://musicalbum.shoujiduoduo.com/malbum/serv/myalbums.php?needstory=1";

    /**
     * Defaults used by cachedRequestDefault: an expiry of 60 * 60 = 3600 and cache type 6, both
     * passed unchanged to RequestParams.
     */
    private static int DEFAULT_CACHE_EXPIRE = 60 * 60;
    private static int DEFAULT_CACHE_TYPE = 6;

    /**
     * The full URL includes the BB_V1_URL host, but the cache key and request body are the bare
     * query. After buildParams adds the grade, the key becomes
     * "type=hotkey&interver=5&grade=<sex>_<age>", and the same key applies whatever the host is.
     */
    public static RequestParams hotKeys() {
        StringBuilder param = new StringBuilder();
        param.append("type=hotkey");
        param.append("&interver=").append(5);
        String base = BB_V1_URL + param.toString();
        String url = param.toString();
        return cachedRequestDefault(base, url, url);
    }

    /**
     * Cached with expiry 60 and type 20 instead of the defaults. For page 2 of size 20 the key
     * starts "?act=gethotlist&pg=2&ps=20&interver=2", and buildParams then appends the grade.
     */
    public static RequestParams hotList(int pageno, int page_count) {
        StringBuilder param = new StringBuilder();
        param.append("?act=gethotlist");
        param.append("&pg=").append(pageno);
        param.append("&ps=").append(page_count);
        param.append("&interver=").append(2);
        String url = USERS_URL + param.toString();
        return cachedRequest(url, param.toString(), 60, 20, param.toString());
    }

    /**
     * Same shape and caching as hotList; only the act value differs.
     */
    public static RequestParams newList(int pageno, int page_count) {
        StringBuilder param = new StringBuilder();
        param.append("?act=getnewlist");
        param.append("&pg=").append(pageno);
        param.append("&ps=").append(page_count);
        param.append("&interver=").append(2);
        String url = USERS_URL + param.toString();
        return cachedRequest(url, param.toString(), 60, 20, param.toString());
    }

    /**
     * Uses the default cache settings, and the bare query, starting with "?", serves as both key
     * and body.
     */
    public static RequestParams staruser(int pageno, int page_count) {
        StringBuilder param = new StringBuilder();
        param.append("?act=getstaruser");
        param.append("&pg=").append(pageno);
        param.append("&ps=").append(page_count);
        String url = USERS_URL + param.toString();
        return cachedRequestDefault(url, param.toString(), param.toString());
    }

    /**
     * When userId is the signed-in user's uid, the request goes through getRequest, which sets no
     * cache key, expiry or type. Any other uid, or no signed-in user at all, gets a cached request
     * with expiry 60 and type 20.
     */
    public static RequestParams userInfo(long userId) {
        StringBuilder param = new StringBuilder();
        param.append("?act=getinfo");
        param.append("&uid=").append(userId);
        DuoUser user = UserManager.getInstance().getCurrentUser();
        boolean isSelf = user != null && user.getUid() == userId;
        String url = USERS_URL + param.toString();
        if (isSelf) {
            return getRequest(url);
        }
        return cachedRequest(url, param.toString(), 60, 20, param.toString());
    }

    /**
     * pid follows "pid=" directly, so pid 7 gives "?act=getsvtags&pid=7"; default cache settings.
     */
    public static RequestParams svTags(int pid) {
        StringBuilder param = new StringBuilder();
        param.append("?act=getsvtags&pid=");
        param.append(pid);
        String url = USERS_URL + param.toString();
        return cachedRequestDefault(url, param.toString(), param.toString());
    }

    /**
     * Cached with the defaults, keyed by the bare "?act=svinfo&id=..." query plus grade.
     */
    public static RequestParams svInfo(int id) {
        StringBuilder param = new StringBuilder();
        param.append("?act=svinfo");
        param.append("&id=").append(id);
        String url = USERS_URL + param.toString();
        return cachedRequestDefault(url, param.toString(), param.toString());
    }

    /**
     * Built through getRequest, so no cache key or body is set; id goes straight into the query.
     */
    public static RequestParams checkQuery(int id) {
        return getRequest(USERS_URL + "?act=checkquery&id=" + id);
    }

    /**
     * Unlike the other JSON calls here, this one calls buildRequest with an interval of 60 instead
     * of postRequest's 0. As with every JSON builder in this class, any exception while building
     * makes it return null.
     */
    public static RequestParams verifyCode(String phone) {
        Map<String, Object> data = new HashMap<>();
        data.put("phone", phone);
        data.put("prod", AppConfig.VERSION_NAME);
        try {
            JSONObject json = new JSONObject(data);
            return buildRequest(withCommonParams(USERS_URL + "?act=verifycode"), "verifycode", 60, json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns null for a null user. uid and this device's ANDROID_ID are always sent; openId,
     * unionId and imei go into the JSON only when non-empty.
     */
    public static RequestParams destroyUser(DuoUser user) {
        if (user == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("uid", user.getUid());
        data.put("did", AppConfig.ANDROID_ID);
        if (!TextUtils.isEmpty(user.getOpenId())) {
            data.put("openId", user.getOpenId());
        }
        if (!TextUtils.isEmpty(user.getUnionId())) {
            data.put("unionId", user.getUnionId());
        }
        if (!StringUtils.isEmpty(AppConfig.IMEI)) {
            data.put("imei", AppConfig.IMEI);
        }
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=destroy"), "destroy", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns null for a null user. openId, unionId, name and icon are put as they are, even when
     * empty. platform is added only when it is set, and prod carries the version name, not the
     * install source.
     */
    public static RequestParams regUser(DuoUser user) {
        if (user == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("openId", user.getOpenId());
        data.put("unionId", user.getUnionId());
        data.put("did", AppConfig.ANDROID_ID);
        if (!StringUtils.isEmpty(AppConfig.IMEI)) {
            data.put("imei", AppConfig.IMEI);
        }
        data.put("name", user.getName());
        data.put("icon", user.getIcon());
        if (user.getPlatform() != null) {
            data.put("platform", user.getPlatform().toString());
        }
        data.put("prod", AppConfig.VERSION_NAME);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=reg"), "reg", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The device id comes from the caller, not from AppConfig.
     */
    public static RequestParams queryDevice(String id) {
        Map<String, Object> data = new HashMap<>();
        data.put("did", id);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=dev"), "dev", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The caller's map is serialized as given, so its keys alone decide which fields the server
     * receives.
     */
    public static RequestParams updateInfo(HashMap<String, Object> data) {
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=upinfo"), "upinfo", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * VIP 绑定
     *
     * @param userId
     * @param did
     * @return
     */
    public static RequestParams bindVip(long userId, String did) {
        // The query says action=bind, but the act form field is "bindvip"; both reach the server.
        Map<String, Object> data = new HashMap<>();
        data.put("uid", userId);
        data.put("did", did);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=bind"), "bindvip", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 兑换码兑换
     */
    public static RequestParams exchange(long uid, String code) {
        // uid is the caller's, while did is always this device's ANDROID_ID.
        Map<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("code", code);
        data.put("did", AppConfig.ANDROID_ID);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=exchange"), "exchange", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Needs a signed-in user and returns null without one. cover is sent only for a non-empty pic.
     */
    public static RequestParams makeAlbum(String title, String pic) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("uid", user.getUid());
        data.put("name", title);
        if (!StringUtils.isEmpty(pic)) {
            data.put("cover", pic);
        }
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=mkalbum"), "mkalbum", json.toString());
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * 上传音频作品
     *
     * @param title   作品名
     * @param pic
     * @param tags    作品的标签
     * @param albumId 专辑 id, 为 0 时不上传
     * @param bos
     * @param srctype
     * @param effect  音效 id
     * @param accId   伴奏的id
     * @return
     */
    public static RequestParams uploadAudio(String title, String pic, String tags, long albumId, String bos, int srctype, int effect, int accId) {
        // Returns null when no user is signed in. uid is always sent, and openId and unionId only
        // when non-empty. An albumId of 0 leaves albumid out of the JSON, and prod here is
        // INSTALL_SOURCE rather than the version name that regUser sends.
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("uid", user.getUid());
        if (!TextUtils.isEmpty(user.getOpenId())) {
            data.put("openId", user.getOpenId());
        }
        if (!TextUtils.isEmpty(user.getUnionId())) {
            data.put("unionId", user.getUnionId());
        }
        data.put("name", title);
        data.put("tag", tags);
        if (!StringUtils.isEmpty(pic)) {
            data.put("cover", pic);
        }
        if (albumId != 0) {
            data.put("albumid", albumId);
        }
        data.put("bos", bos);
        data.put("srctype", srctype);
        data.put("effectid", effect);
        data.put("bzid", accId);
        data.put("prod", AppConfig.INSTALL_SOURCE);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=upload"), "upload", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 上传视频作品
     *
     * @param title    作品名
     * @param pic      视频封面地址
     * @param bos
     * @param duration 时长
     * @param tags     作品的标签
     * @return
     */
    public static RequestParams uploadVideo(String title, String pic, String bos, int duration, String tags) {
        // Follows the same identity rules as uploadAudio and also adds duration. cover is sent
        // only for a non-empty pic.
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("uid", user.getUid());
        if (!TextUtils.isEmpty(user.getOpenId())) {
            data.put("openId", user.getOpenId());
        }
        if (!TextUtils.isEmpty(user.getUnionId())) {
            data.put("unionId", user.getUnionId());
        }
        data.put("name", title);
        data.put("duration", duration);
        data.put("tag", tags);
        data.put("prod", AppConfig.INSTALL_SOURCE);
        if (!StringUtils.isEmpty(pic)) {
            data.put("cover", pic);
        }
        data.put("bos", bos);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=upvideo"), "upvideo", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * When uid is the signed-in user, mine is 1 and the request is uncached. Otherwise mine is 0
     * and the list is cached with expiry 60 and type 20, so the mine flag is part of that key.
     */
    public static RequestParams albumStoryList(long uid, long id, int pageno, int page_count) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        boolean isSelf = user != null && user.getUid() == uid;
        StringBuilder param = new StringBuilder();
        param.append("?act=getslist");
        param.append("&pg=").append(pageno);
        param.append("&ps=").append(page_count);
        param.append("&albumid=").append(id);
        param.append("&mine=").append(isSelf ? 1 : 0);
        String url = USERS_URL + param.toString();
        if (isSelf) {
            return getRequest(url);
        }
        return cachedRequest(url, param.toString(), 60, 20, param.toString());
    }

    /**
     * mine is always 1 here, whatever uid is. Only the caching choice depends on whether uid
     * belongs to the signed-in user.
     */
    public static RequestParams myAlbumList(long uid, int pageno, int page_count) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        boolean isSelf = user != null && user.getUid() == uid;
        StringBuilder param = new StringBuilder();
        param.append("?act=getalist");
        param.append("&pg=").append(pageno);
        param.append("&ps=").append(page_count);
        param.append("&uid=").append(uid);
        param.append("&mine=").append(1);
        String url = USERS_URL + param.toString();
        if (isSelf) {
            return getRequest(url);
        }
        return cachedRequest(url, param.toString(), 60, 20, param.toString());
    }

    /**
     * Uses the same self/other split as albumStoryList: mine=1 and no cache for the signed-in
     * user, mine=0 and a 60-second type-20 cache for anyone else.
     */
    public static RequestParams homeList(long uid, int pageno, int page_count) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        boolean isSelf = user != null && user.getUid() == uid;
        StringBuilder param = new StringBuilder();
        param.append("?act=gethomelist");
        param.append("&pg=").append(pageno);
        param.append("&ps=").append(page_count);
        param.append("&uid=").append(uid);
        param.append("&mine=").append(isSelf ? 1 : 0);
        String url = USERS_URL + param.toString();
        if (isSelf) {
            return getRequest(url);
        }
        return cachedRequest(url, param.toString(), 60, 20, param.toString());
    }

    /**
     * Passes type 101; delWorksVideo passes 1001. That value is the only difference between the
     * two requests.
     */
    public static RequestParams delWorks(long albumId) {
        return delWorksRequest(101, albumId);
    }

    public static RequestParams delWorksVideo(long albumId) {
        return delWorksRequest(1001, albumId);
    }

    /**
     * Returns null when no user is signed in. openId is put even when empty, while unionId needs a
     * value. The id to delete is sent as rid.
     */
    public static RequestParams delWorksRequest(int type, long id) {

        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("uid", user.getUid());
        data.put("openId", user.getOpenId());
        if (!TextUtils.isEmpty(user.getUnionId())) {
            data.put("unionId", user.getUnionId());
        }
        data.put("rid", id);
        data.put("type", type);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=delworks"), "delworks", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Shared tail of every JSON call. The url is used as given, so callers add common params
     * beforehand when they want them. interval goes to setIntervalSeconds. The form carries act
     * plus data, where data is param encrypted by AesCipher.encryptWithDefaultKey. No grade, cache
     * key or common params are added here, unlike in buildParams.
     */
    private static RequestParams buildRequest(String url, String action, int interval, String param) {
        RequestParams rp = new RequestParams();
        rp.setBaseUrl(url);
        rp.setIntervalSeconds(interval);
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("act", action));
        String data = AesCipher.encryptWithDefaultKey(param);
        values.add(new BasicNameValuePair("data", data));
        rp.setParams(values);
        return rp;
    }

    /**
     * Used by every JSON write except verifyCode, and always passes an interval of 0.
     */
    private static RequestParams postRequest(String url, String action, String param) {
        return buildRequest(url, action, 0, param);
    }

    /**
     * Always uncached through getRequest, whether or not uid belongs to the signed-in user.
     */
    public static RequestParams likeList(long uid, int pageno, int page_count) {

        StringBuilder param = new StringBuilder();
        param.append("?act=svlikelist");
        param.append("&uid=").append(uid);
        param.append("&pg=").append(pageno);
        param.append("&ps=").append(page_count);

        String url = USERS_URL + param.toString();
        return getRequest(url);
    }

    /**
     * Like likeList, always uncached, with uid and paging in the query.
     */
    public static RequestParams worksList(long uid, int pageno, int page_count) {

        StringBuilder param = new StringBuilder();
        param.append("?act=svworkslist");
        param.append("&uid=").append(uid);
        param.append("&pg=").append(pageno);
        param.append("&ps=").append(page_count);

        String url = USERS_URL + param.toString();
        return getRequest(url);
    }

    /**
     * isFans picks fanslist or followlist. The signed-in user's own list is uncached, while anyone
     * else's uses the default cache settings keyed by the bare query.
     */
    public static RequestParams followList(long uid, boolean isFans, int pageno, int page_count) {
        StringBuilder param = new StringBuilder();
        if (isFans) {
            param.append("?act=fanslist");
        } else {
            param.append("?act=followlist");
        }
        param.append("&uid=").append(uid);
        param.append("&pg=").append(pageno);
        param.append("&ps=").append(page_count);

        String url = USERS_URL + param.toString();
        if(isSelf(uid)){
            return getRequest(url);
        }else {
            return cachedRequestDefault(url, param.toString(), param.toString());
        }
    }

    /**
     * Returns false when no user is signed in; followList is its only caller.
     */
    private static boolean isSelf(long uid) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        return user != null && user.getUid() == uid;
    }

    /**
     * uid is sent as fuid and tuid as the target, with isFollow mapped to 1 or 0. openId and
     * unionId come from the signed-in user rather than from uid, and are left out when absent. The
     * query uses "?act=" where most user calls above use "?action=".
     */
    public static RequestParams follow(long uid, long tuid, boolean isFollow) {
        Map<String, Object> data = new HashMap<>();
        data.put("fuid", uid);
        data.put("tuid", tuid);
        data.put("isfollow", isFollow ? 1 : 0);
        DuoUser wxUser = UserManager.getInstance().getCurrentUser();
        if (wxUser != null && !TextUtils.isEmpty(wxUser.getOpenId())) {
            data.put("openId", wxUser.getOpenId());
        }
        if (wxUser != null && !TextUtils.isEmpty(wxUser.getUnionId())) {
            data.put("unionId", wxUser.getUnionId());
        }
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?act=follow"), "follow", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * time is URL-encoded with the platform default charset. An id of 0 sends neither aid nor vid;
     * otherwise isAlbum chooses between them. refresh carries notify as given, and the request is
     * uncached.
     */
    public static RequestParams followFeeds(long uid, String time, long id, boolean isAlbum, int notify) {

        StringBuilder param = new StringBuilder();
        param.append("?act=followfeeds");
        param.append("&uid=").append(uid);
        if (!TextUtils.isEmpty(time)) {
            param.append("&time=").append(URLEncoder.encode(time));
        }
        if (id != 0) {
            if (isAlbum) {
                param.append("&aid=").append(id);
            } else {
                param.append("&vid=").append(id);
            }
        }
        param.append("&refresh=").append(notify);
        String url = USERS_URL + param.toString();
        return getRequest(url);
    }

    /**
     * like becomes praise 1 or 0; sid is sent as vid.
     */
    public static RequestParams praise(long uid, int sid, boolean like) {
        Map<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("vid", sid);
        data.put("praise", like ? 1 : 0);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?act=praise"), "praise", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    // 咪咕登录接口
    public static RequestParams loginMigu(String phone, String unionId) {
        Map<String, Object> data = new HashMap<>();
        data.put("phone", phone);
        data.put("unionId", unionId);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(MIGU_URL + "?act=login"), "login", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    // 获取播放 url
    public static RequestParams playUrl(String unionId, String contentId) {
        // unionId is sent under the key token and contentId under cid.
        Map<String, Object> data = new HashMap<>();
        data.put("token", unionId);
        data.put("cid", contentId);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(MIGU_URL + "?act=playurl"), "playurl", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The flow calls build plain GET queries on FLOW_URL. Because it ends with "?", "act=..."
     * follows directly, and buildParams then adds "&grade=..." and the common params. phone and
     * code are appended without URL-encoding.
     */
    public static RequestParams activate(String mobile, String code) {
        String did = AppConfig.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        param.append("act=active");
        param.append("&phone=").append(mobile);
        param.append("&randkey=").append(code);
        param.append("&did=").append(did);
        return getRequest(FLOW_URL + param.toString());
    }

    /**
     * imsi is read from SimInfo each time this is called and appended as returned.
     */
    public static RequestParams order(String mobile) {
        String imsi = SimInfo.getImsi();
        String did = AppConfig.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        param.append("act=order");
        param.append("&phone=").append(mobile);
        param.append("&imsi=").append(imsi);
        param.append("&did=").append(did);
        return getRequest(FLOW_URL + param.toString());
    }

    /**
     * Like order but without imsi; phone and device id only.
     */
    public static RequestParams activeOrder(String mobile) {
        String did = AppConfig.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        param.append("act=activeorder");
        param.append("&phone=").append(mobile);
        param.append("&did=").append(did);
        return getRequest(FLOW_URL + param.toString());
    }

    /**
     * Same fields as activate, under act=subscribe.
     */
    public static RequestParams subscribe(String mobile, String code) {
        String did = AppConfig.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        param.append("act=subscribe");
        param.append("&phone=").append(mobile);
        param.append("&randkey=").append(code);
        param.append("&did=").append(did);
        return getRequest(FLOW_URL + param.toString());
    }

    /**
     * Identifies the subscription by phone number and device id.
     */
    public static RequestParams unsubscribe(String mobile) {
        String did = AppConfig.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        param.append("act=unsubscribe");
        param.append("&phone=").append(mobile);
        param.append("&did=").append(did);
        return getRequest(FLOW_URL + param.toString());
    }


    /**
     * status is passed through as given; no cache key is set.
     */
    public static RequestParams reportFlow(String mobile, int status) {
        String did = AppConfig.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        param.append("act=report");
        param.append("&phone=").append(mobile);
        param.append("&status=").append(status);
        param.append("&did=").append(did);
        return getRequest(FLOW_URL + param.toString());
    }

    /**
     * Uncached query with phone and device id.
     */
    public static RequestParams flowQuery(String mobile) {
        String did = AppConfig.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        param.append("act=flowquery");
        param.append("&phone=").append(mobile);
        param.append("&did=").append(did);
        return getRequest(FLOW_URL + param.toString());
    }

    /**
     * The data plan of this phone (the operator's server knows the phone by its mobile network):
     * code, this month's check state, today's and this month's use.
     */
    public static RequestParams flowStatus(String operator) {
        // operator is appended as given, and the device id always comes from AppConfig.
        StringBuilder param = new StringBuilder();
        param.append("act=status");
        param.append("&operator=").append(operator);
        param.append("&did=").append(AppConfig.ANDROID_ID);
        return getRequest(FLOW_URL + param.toString());
    }

    /**
     * Uses the same act as unsubscribe but is keyed by operator instead of a phone number, so the
     * server gets no phone field.
     */
    public static RequestParams unsubscribeFlow(String operator) {
        StringBuilder param = new StringBuilder();
        param.append("act=unsubscribe");
        param.append("&operator=").append(operator);
        param.append("&did=").append(AppConfig.ANDROID_ID);
        return getRequest(FLOW_URL + param.toString());
    }


    /**
     * 用户登录
     *
     * @param user
     * @return
     */
    public static RequestParams loginUser(DuoUser user) {
        // Returns null for a null user. uid and device id are always sent; unionId, openId and
        // imei only when non-empty.
        if (user == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("uid", user.getUid());
        if (!TextUtils.isEmpty(user.getUnionId())) {
            data.put("unionId", user.getUnionId());
        }
        if (!TextUtils.isEmpty(user.getOpenId())) {
            data.put("openId", user.getOpenId());
        }
        data.put("did", AppConfig.ANDROID_ID);
        if (!StringUtils.isEmpty(AppConfig.IMEI)) {
            data.put("imei", AppConfig.IMEI);
        }
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=login"), "login", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取资源的相关信息
     *
     * @param rid id
     * @param method 类型
     * @return
     */
    public static RequestParams resInfo(int[] rid, int method) {
        // Joins the ids with commas: {3, 7, 9} gives "ids=3,7,9", and an empty array gives "ids=".
        // With a signed-in user, uid, openId and a non-empty unionId are added to the query, and
        // since the query is also the cache key, each user gets separate cache entries.
        StringBuilder param = new StringBuilder();
        param.append("type=resinfo");
        String ids = "";
        for (int i = 0; i < rid.length; i++) {
            if (i == 0) {
                ids += rid[i];
            } else {
                ids += "," + rid[i];
            }
        }
        param.append("&ids=").append(ids);
        param.append("&method=").append(method);
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            param.append("&uid=").append(user.getUid());
            if (!TextUtils.isEmpty(user.getUnionId())) {
                param.append("&unionId=").append(user.getUnionId());
            }
            param.append("&openId=").append(user.getOpenId());
        }

        return cachedRequestDefault(BB_V1_URL + param.toString(), param.toString(), param.toString());
    }

    /**
     * Sets only the base URL: no grade, common params, cache key or body.
     */
    public static RequestParams newRequest(String url) {
        RequestParams rp = new RequestParams();
        rp.setBaseUrl(url);
        return rp;
    }

    /**
     * 支付鉴权
     *
     * @return
     */
    public static RequestParams checkPayment(String thirdId) {
        // PAY_URL is used without withCommonParams, so payment calls carry no common query params
        // on the URL; all their fields travel in the encrypted data.
        Map<String, Object> data = new HashMap<>();
        data.put("tid", thirdId);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(PAY_URL, "check", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 创建订单
     *
     * @param channel 支付通道
     * @param uid     用户id
     * @param openId
     * @param gid     商品id
     * @param buyer
     * @return
     */
    public static RequestParams orderRequest(PayChannel channel, long uid, String openId, long[] gid, String buyer,
                                             String strFrm, int frmRid, int frmPid, int frmRootId, int refCount, int giftType, int giftMethod) {
        // channel and gid must be non-null, because both are read before the try. A single gid is
        // sent as a number, several as the array. uid > 0 sends uid plus the signed-in user's
        // unionId when set; otherwise the device id is sent, which is what orderGroup gets by
        // passing -1.
        Map<String, Object> data = new HashMap<>();
        data.put("channel", channel.toString());
        if (gid.length == 1) {
            data.put("gid", gid[0]);
        } else {
            data.put("gid", gid);
        }
        // The grade is "<sex>_<ageIndex>" from ChildGrade, the same value buildParams appends to
        // read requests.
        data.put("grade", ChildGrade.getChosenSex() + "_" + ChildGrade.getChosenAgeIndex());
        if (uid > 0) {
            data.put("uid", uid);
            DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user != null && !TextUtils.isEmpty(user.getUnionId())) {
                data.put("unionId", user.getUnionId());
            }
        } else {
            data.put("did", AppConfig.ANDROID_ID);
        }
        if (!TextUtils.isEmpty(openId)) {
            data.put("openId", openId);
        }
        if (!StringUtils.isEmpty(AppConfig.IMEI)) {
            data.put("imei", AppConfig.IMEI);
        }
        data.put("frm", strFrm);
        data.put("frmrid", frmRid);
        data.put("frmpid", frmPid);
        data.put("frmrootid", frmRootId);
        data.put("buyer", buyer);

        // count is sent only for refCount > 0, and gtype with method only for giftType > 0, so
        // orderSingle's zeros leave all three out.
        if (refCount > 0) {
            data.put("count", refCount);
        }
        if (giftType > 0) {
            data.put("gtype", giftType);
            data.put("method", giftMethod);
        }
        data.put("prod", AppConfig.INSTALL_SOURCE);
        try {
            JSONObject json = new JSONObject(data);
            String url = PAY_URL;
            return postRequest(url, "order", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 创建订单
     *
     * @param channel 支付通道
     * @param uid     用户id
     * @param openId
     * @param gid     商品id
     * @param buyer
     * @param strFrm
     * @return
     */
    public static RequestParams orderSingle(PayChannel channel, long uid, String openId, long gid, String buyer,
                                            String strFrm, int frmRid, int frmPid, int frmRootId) {
        // Wraps the one id in an array, and orderRequest then sends it as a plain number. Zeros
        // for refCount, giftType and giftMethod omit count, gtype and method.
        long[] gids = {gid};
        return orderRequest(channel, uid, openId, gids, buyer, strFrm, frmRid, frmPid, frmRootId, 0, 0, 0);
    }

    public static RequestParams orderGroup(PayChannel channel, long gid, String buyer,
                                           String strFrm, int frmRid) {
        // A uid of -1 takes the device-id branch of orderRequest, and the empty openId is skipped;
        // the from-fields after frmRid are 0.
        long[] gids = {gid};
        return orderRequest(channel, -1, "", gids, buyer, strFrm, frmRid, 0, 0, 0, 0, 0);

    }

    /**
     * 反馈校验支付鉴权的请求
     *
     * @param receipt 支付鉴权数据
     * @return
     */
    public static RequestParams verifyPayment(String receipt) {
        // receipt is encrypted exactly as given, not wrapped in JSON, and posted to PAY_URL
        // without common params.
        return postRequest(PAY_URL, "verify", receipt);
    }

    public static RequestParams consumeVip() {
        // Uses a fixed host that setDomain does not change. The device id is appended raw, and the
        // request is uncached.
        String did = AppConfig.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        param.append("http://bb.ergeduoduo.com/baby/sharevip.php");
        param.append("?act=consume");
        param.append("&did=" + did);
        return getRequest(param.toString());
    }


    public static RequestParams customShare() {
        // The cache key is only the path and query, without the host, so it stays the same after
        // setDomain while the URL follows the current host.
        String did = AppConfig.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        param.append("/baby/sharevip.php");
        param.append("?act=customshare");
        param.append("&did=" + did);
        return cachedRequestDefault(BASE_HOST_NEW+param.toString(), param.toString(), param.toString());
    }

    public static RequestParams customWxApp() {
        // Same path as customShare but without a device id, so all devices share one cache key.
        StringBuilder param = new StringBuilder();
        param.append("/baby/sharevip.php");
        param.append("?act=customwxapp");
        return cachedRequestDefault(BASE_HOST_NEW+param.toString(), param.toString(), param.toString());
    }

    /**
     * Initialized from BASE_HOST_NEW, which is declared and set earlier in the class. setDomain
     * reassigns it along with the other endpoints.
     */
    private static String PAY_URL = BASE_HOST_NEW + "/baby/v1/pay/payv2.php";

    /**
     * 创建免密支付
     *
     * @param force
     * @return
     */
    public static RequestParams csign(PayChannel channel, String openId, boolean force) {
        // openId is sent under cid and force as a JSON boolean, together with the grade.
        Map<String, Object> data = new HashMap<>();
        data.put("cid", openId);
        data.put("force", force);
        data.put("channel", channel.toString());
        data.put("grade", ChildGrade.getChosenSex() + "_" + ChildGrade.getChosenAgeIndex());
        try {
            JSONObject json = new JSONObject(data);
            String url = PAY_URL;
            return postRequest(url, "csign", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * @param unionId
     * @param frm
     * @param rid
     * @param pid
     * @param rootId
     */
    public static RequestParams orderFrom(String unionId, String frm, int rid, int pid, int rootId) {
        // Posts to IMUSIC_URL with act=order. unionId is put as given and imei only when
        // non-empty.
        Map<String, Object> data = new HashMap<>();
        data.put("unionId", unionId);
        data.put("frm", frm);
        data.put("frmrid", rid);
        data.put("frmpid", pid);
        data.put("frmrootid", rootId);
        data.put("grade", ChildGrade.getChosenSex() + "_" + ChildGrade.getChosenAgeIndex());
        if (!StringUtils.isEmpty(AppConfig.IMEI)) {
            data.put("imei", AppConfig.IMEI);
        }
        data.put("prod", AppConfig.INSTALL_SOURCE);
        try {
            JSONObject json = new JSONObject(data);
            String url = IMUSIC_URL;
            return postRequest(withCommonParams(url + "?act=order"), "order", json.toString());
        } catch (Exception e) {
        }
        return null;
    }

    public static RequestParams openOrder(String productId) {
        // productId is sent under the key order.
        Map<String, Object> data = new HashMap<>();
        data.put("order", productId);
        try {
            JSONObject json = new JSONObject(data);
            String url = IMUSIC_URL;
            return postRequest(withCommonParams(url + "?act=open"), "open", json.toString());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 手机号登录
     *
     * @param phone
     * @param code
     * @param unionId 为空表示新手机号登录，非空表示用当前已存在用户绑定手机号
     */
    public static RequestParams phoneLogin(String phone, String code, String unionId) {
        // A null or empty unionId selects the action reg; otherwise the action is bindphone and
        // unionId is included. The chosen action appears both in the query and as the act field,
        // and platform is always PHONE. phoneRegister reaches the reg branch by passing null.
        boolean isBindPhone = !TextUtils.isEmpty(unionId);
        String action = isBindPhone ? "bindphone" : "reg";
        Map<String, Object> data = new HashMap<>();
        data.put("phone", phone);
        data.put("vcode", code);
        if (isBindPhone) {
            data.put("unionId", unionId);
        }
        data.put("did", AppConfig.ANDROID_ID);
        if (!StringUtils.isEmpty(AppConfig.IMEI)) {
            data.put("imei", AppConfig.IMEI);
        }
        data.put("platform", LoginPlatform.PHONE.toString());
        data.put("prod", AppConfig.VERSION_NAME);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=" + action), action, json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 校验 token 登录
     */
    public static RequestParams verifyLogin(String phone, String unionId, String token) {
        // Before building, reports the event ev_verify_id with the label "null" or "notNull",
        // depending on whether token is empty. The phone argument is sent as phoneToken and token
        // as verifyId. The reg or bindphone choice follows the same unionId rule as phoneLogin.
        ShareHelper.onEventWithLabel("ev_verify_id",TextUtils.isEmpty(token)?"null":"notNull");
        boolean isBindPhone = !TextUtils.isEmpty(unionId);
        String action = isBindPhone ? "bindphone" : "reg";
        Map<String, Object> data = new HashMap<>();
        data.put("phoneToken", phone);
        data.put("verifyId", token);
        if (isBindPhone) {
            data.put("unionId", unionId);
        }
        data.put("did", AppConfig.ANDROID_ID);
        if (!StringUtils.isEmpty(AppConfig.IMEI)) {
            data.put("imei", AppConfig.IMEI);
        }
        data.put("platform", LoginPlatform.PHONE.toString());
        data.put("prod", AppConfig.VERSION_NAME);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=" + action), action, json.toString());
        } catch (Exception e) {

        }
        return null;

    }

    /**
     * Passing null for unionId always selects the reg action.
     */
    public static RequestParams verifyRegister(String phone, String token) {
        return verifyLogin(phone, null, token);
    }

    /**
     * 手机号注册
     *
     * @param phone
     * @param code
     * @return
     */
    public static RequestParams phoneRegister(String phone, String code) {
        return phoneLogin(phone, code, null);
    }

    @Deprecated
    public static RequestParams unsubscribeTest() {
        // Sends a fixed phone value to the IMUSIC_URL unsubscribe act.
        Map<String, Object> data = new HashMap<>();
        data.put("phone", "13800000000");
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(IMUSIC_URL + "?act=unsubscribe"), "unsubscribe", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 查询 mdn
     *
     * @param unionId
     * @return
     */
    public static RequestParams queryMdn(String unionId) {
        // Posts unionId alone to IMUSIC_URL with act=querymdn.
        Map<String, Object> data = new HashMap<>();
        data.put("unionId", unionId);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(IMUSIC_URL + "?act=querymdn"), "querymdn", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 登录接口
     *
     * @param token
     * @param isBind
     * @param unionId
     * @return
     */
    public static RequestParams loginRequest(String token, boolean isBind, String unionId) {
        // Passes an empty frm and zero ids, so with isBind true the open call still carries
        // from-fields, and with false the update call omits them.
        return updateRequest(token, isBind, unionId, "", 0, 0, 0);
    }

    /**
     * 登录更新接口
     *
     * @param token
     * @param isBind  true 为 open，false 为 update
     * @param unionId
     * @param frm
     * @param rid
     * @param pid
     * @param rootPid
     * @return
     */
    public static RequestParams updateRequest(String token, boolean isBind, String unionId, String frm, int rid, int pid, int rootPid) {
        // The from-fields are added only when isBind is true. isBind also picks open or update,
        // and that action appears both in the MIGU_URL query and as the act field. prod is
        // INSTALL_SOURCE.
        Map<String, Object> data = new HashMap<>();
        data.put("unionId", unionId);
        data.put("token", token);
        if (isBind) {
            data.put("frm", frm);
            data.put("frmrid", rid);
            data.put("frmpid", pid);
            data.put("frmrootid", rootPid);
        }
        data.put("grade", ChildGrade.getChosenSex() + "_" + ChildGrade.getChosenAgeIndex());
        if (!StringUtils.isEmpty(AppConfig.IMEI)) {
            data.put("imei", AppConfig.IMEI);
        }
        data.put("prod", AppConfig.INSTALL_SOURCE);

        String action = isBind ? "open" : "update";
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(MIGU_URL + "?act=" + action), action, json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * @param rid
     * @return
     */
    public static RequestParams uvideoShare(int rid) {
        // Sends rid under the key id with action uvideoshare.
        Map<String, Object> data = new HashMap<>();
        data.put("id", rid);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(USERS_URL + "?action=uvideoshare"), "uvideoshare", json.toString());
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * The empty cache key and body make buildParams set only the base URL, with grade and common
     * params; cache expiry and type stay unset.
     */
    private static RequestParams getRequest(String url) {
        return cachedRequestDefault(url, "", "");
    }

    /**
     * Passes false, so the appended query includes ver=1. baseUrl must already contain "?",
     * because commonParams begins with "&".
     */
    public static String withCommonParams(String baseUrl) {
        return withCommonParams(baseUrl, false);
    }

    /**
     * Uncached GET on BB_URL, so the query is "type=appupdate" followed by the grade and common
     * params.
     */
    public static RequestParams appUpdate() {
        return getRequest(BB_URL + "type=appupdate");
    }

    /**
     * id is appended as given, without encoding.
     */
    public static RequestParams mineRec(String id) {
        return getRequest(BB_V1_URL + "type=minerec" + "&id=" + id);
    }

    public static String privacyArUrl() {
        // Returns the alternate page only when UMENG_CHANNEL equals the channel string compared
        // here; any other channel, including null, gets PRIVACY_AR_URL.
        return TextUtils.equals(AppConfig.UMENG_CHANNEL, "toutiao") ? PRIVACY_AR_TT_URL : PRIVACY_AR_URL;
    }

    public static String redirectUrl(String oriUrl) {
        // The bytes of oriUrl, in the platform default charset, are Base64-encoded by Base64Helper
        // and sent as oriurl. Common params with ver=1 follow, the result is logged, and
        // HttpClient.buildUrl produces the final string; no grade is added.
        byte[] bytes = oriUrl.getBytes();
        String url = BB_V1_URL + "type=geturl&redirect=1&oriurl=" +
                new String(Base64Helper.encode(bytes, bytes.length));
        url = url + commonParams(false);
        Logger.d("urldebug", "!!!new url::" + url);
        return HttpClient.buildUrl(url);
    }

    /**
     * Same as cachedRequest with the 3600 expiry and type 6 defaults.
     */
    private static RequestParams cachedRequestDefault(String baseUrl, String url, String params) {
        return cachedRequest(baseUrl, url, DEFAULT_CACHE_EXPIRE, DEFAULT_CACHE_TYPE, params);
    }


    /**
     * Uses BB_URL rather than BB_V1_URL. resourceId goes in as collectid, and the bare query
     * serves as both key and body.
     */
    private static RequestParams pictureListRequest(CommonBean bean, int pageIndex, int pageSize) {
        final StringBuilder params = new StringBuilder();
        params.append("type=").append("getpicturelist");
        params.append("&collectid=").append(bean.resourceId);
        params.append("&interver=").append(5);
        params.append("&page=").append(pageIndex);
        params.append("&pagesize=").append(pageSize);
        String baseUrl = BB_URL + params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, url);
    }

    /**
     * Same as pictureListRequest but sends resourceId as rid with type getpicturestory.
     */
    private static RequestParams pictureStoryRequest(CommonBean bean, int pageIndex, int pageSize) {
        final StringBuilder params = new StringBuilder();
        params.append("type=").append("getpicturestory");
        params.append("&rid=").append(bean.resourceId);
        params.append("&interver=").append(5);
        params.append("&page=").append(pageIndex);
        params.append("&pagesize=").append(pageSize);
        String baseUrl = BB_URL + params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, url);
    }

    /**
     * appendList writes the whole BB_V1_URL address into params, so base URL, cache key and body
     * are all the full URL. The login fields it adds make the key differ by user and VIP state.
     */
    public static RequestParams listRequest(int cid, int pageno, int pageSize) {
        final StringBuilder params = new StringBuilder();
        appendList(params, cid, pageno, pageSize);
        String baseUrl = params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, url);
    }

    private static void appendList(StringBuilder params, int pid, int pg, int pagesize) {
        appendListParams(params, pid, pg, pagesize, true);
    }

    /**
     * Writes the full BB_V1_URL list query into params. interver is 3 when
     * AccessHelper.isLazyChannel() is true and 4 otherwise. Identity and VIP fields are added only
     * when needLogin is set.
     */
    private static void appendListParams(StringBuilder params, int pid, int pg, int pagesize, boolean needLogin) {
        params.append(BB_V1_URL).append("type=list");
        params.append("&pid=").append(pid);
        params.append("&pg=").append(pg);
        params.append("&ps=").append(pagesize);
        if (AccessHelper.isLazyChannel()) {
            params.append("&interver=3");
        } else {
            params.append("&interver=4");
        }

        if (needLogin) {
            DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                // uid, openId and unionId are appended even when empty, so they are part of the
                // cache key.
                params.append("&uid=").append(user.getUid());
                params.append("&openId=").append(user.getOpenId());
                params.append("&unionId=").append(user.getUnionId());
            }
            // This check does not depend on a signed-in user. With VIP allowed, a VIP user gets
            // viptype=1 (plus unionvip when > 0), and anyone else, including nobody signed in,
            // gets viptype=2 with the device id.
            if (UserManager.getInstance().canUseVip()) {
                params.append("&vip=").append(1);
                if (user != null && user.isVip()) {
                    params.append("&viptype=").append(1);
                    if(user.getUnionVip() > 0){
                        params.append("&unionvip=").append(user.getUnionVip());
                    }
                } else {
                    params.append("&viptype=").append(2);
                    params.append("&did=").append(AppConfig.ANDROID_ID);
                }
            }
        }

    }

    /**
     * Builds the same request as navList: list params without login fields, plus listtype=nav.
     */
    public static RequestParams navListAlt(int hotId, int pg, int pagesize) {
        final StringBuilder params = new StringBuilder();
        appendListParams(params, hotId, pg, pagesize, false);
        params.append("&listtype=nav");
        return cachedRequestDefault(params.toString(), params.toString(), params.toString());
    }

    /**
     * Leaves out identity and VIP fields, so every user shares the cache entry for a given list
     * and page.
     */
    public static RequestParams navList(int hotId, int pg, int pagesize) {
        final StringBuilder params = new StringBuilder();
        appendListParams(params, hotId, pg, pagesize, false);
        params.append("&listtype=nav");
        return cachedRequestDefault(params.toString(), params.toString(), params.toString());
    }

    /**
     * isGame adds isgame=1 and cid > 0 adds catid. With isGame false and cid 0, the result matches
     * listRequest for the same pid, page and size.
     */
    public static RequestParams buildList(int pid, int pg, int pagesize, boolean isGame, int cid) {
        final StringBuilder params = new StringBuilder();
        appendList(params, pid, pg, pagesize);
        if (isGame) {
            params.append("&isgame=1");
        }
        if (cid > 0) {
            params.append("&catid=" + cid);
        }
        return cachedRequestDefault(params.toString(), params.toString(), params.toString());
    }

    /**
     * Passes cid 0, so no catid is sent.
     */
    public static RequestParams listWithGame(int pid, int pg, int pagesize, boolean isGame) {
        return buildList(pid, pg, pagesize, isGame, 0);
    }

    /**
     * Passes isGame false, so only catid, when positive, is added.
     */
    public static RequestParams listWithCategory(int pid, int pg, int pagesize, int cid) {
        return buildList(pid, pg, pagesize, false, cid);
    }

    public static RequestParams listWithCache(int pid, int pg, int pagesize) {
        final StringBuilder params = new StringBuilder();
        // A pid of 0 or below falls back to 121. "v2" is appended only to the cache key, before
        // the grade, so these entries never share a key with listRequest's for the same list.
        appendList(params, pid > 0 ? pid : 121, pg, pagesize);
        return cachedRequestDefault(params.toString(), params.toString() + "v2", params.toString());
    }

    public static RequestParams listAlt49(int pg, int pagesize) {
        final StringBuilder params = new StringBuilder();
        // Fixed pid 49 without login fields, so the cache entry is shared by all users.
        appendListParams(params, 49, pg, pagesize, false);
        return cachedRequestDefault(params.toString(), params.toString(), params.toString());
    }


    /**
     * bean must be non-null. Its resourceId becomes pid, and no login fields are added.
     */
    public static RequestParams beanList(CommonBean bean, int pg, int pagesize) {
        final StringBuilder params = new StringBuilder();
        appendListParams(params, bean.resourceId, pg, pagesize, false);
        return cachedRequestDefault(params.toString(), params.toString(), params.toString());
    }

    public static RequestParams beanListAlt(CommonBean bean, int pg, int pagesize) {
        // Delegates unchanged to beanList.
        return beanList(bean, pg, pagesize);
    }

    public static RequestParams listWithType(int pid, int pg, int pagesize) {
        // Delegates to listWithCategory with cid 0, which ends up as the same request as
        // listRequest.
        return listWithCategory(pid, pg, pagesize, 0);
    }

    /**
     * Cached with the defaults, keyed by the bare BB_V1_URL query. An id of 0 is never sent.
     */
    public static RequestParams kalaokList(int id, int pg, int pagesize) {
        final StringBuilder params = new StringBuilder();
        params.append("type=kalaok");
        // 仅第 0 页带上 id
        if (id != 0 && pg == 0) {
            params.append("&id=").append(id);
        }
        params.append("&pg=").append(pg);
        params.append("&ps=").append(pagesize);
        String baseUrl = BB_V1_URL + params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, url);
    }

    /**
     * Returns null for a null bean. Methods 15, 1, 21/100, 19 and 18 go to dedicated builders;
     * every other method builds a BB_URL query in the switch, followed by the shared interver and
     * paging fields. For example, method 3 with page 0 and size 20 gives
     * "type=gethotkey&interver=5&page=0&pagesize=20".
     */
    public static RequestParams listByBean(CommonBean bean, int pageno, int pageSize) {
        if (bean == null) {
            return null;
        }
        int pid = bean.resourceId;
        int type = bean.method;

        // Method 15 goes through listWithType, which builds the same request as method 1's
        // listRequest.
        if (type == 15) {
            return listWithType(pid, pageno, pageSize);
        } else if (type == 1) {
            return listRequest(pid, pageno, pageSize);
        } else if (type == 21 || type == 100) {
            return beanList(bean, pageno, pageSize);
        } else if (type == 19) {
            return pictureStoryRequest(bean, pageno, pageSize);
        } else if (type == 18) {
            return pictureListRequest(bean, pageno, pageSize);
        }

        final StringBuilder params = new StringBuilder();
        switch (bean.method) {
            case 0:
                params.append("type=getcate&cateid=").append(bean.resourceId);
                break;
            case 3:
                params.append("type=").append("gethotkey");
                break;
            case 26:
                params.append("type=getnav&parentType=").append(bean.resourceId);
                break;
            case 5:
                params.append("type=").append("getlist");
                params.append("&listid=").append(15).append("&hotsong=1");
                break;
            case 6:
                params.append("type=").append("getlist");
                params.append("&listid=").append(68).append("&hotstory=1");
                break;
            case 12:
                params.append("type=getcate&cateid=").append(bean.resourceId);
                break;
            case 13:
                // The title is URL-encoded as UTF-8 into sort. If encoding throws, for example on
                // a null title, sort is left out and the request is still built.
                params.append("type=").append("getlist&collection=1");
                try {
                    String name = URLEncoder.encode(bean.title, "UTF-8");
                    params.append("&sort=").append(name);
                } catch (Exception e) {

                }
                break;
            // Method 33 gets "search" from searchType's default. The keyword is
            // CryptoHelper.encode(title), then URL-encoded; on an exception, whatever was already
            // appended is kept.
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                try {
                    params.append("type=").append("searchv2");
                    params.append("&searchtype=").append(searchType(bean.method));
                    params.append("&keyword=");
                    params.append(URLEncoder.encode(CryptoHelper.encode(bean.title), "UTF-8"));
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }
        // Every switch branch, including default, gets these trailing fields, so the query is also
        // the cache key for each page.
        params.append("&interver=").append(5);
        params.append("&page=").append(pageno).append("&pagesize=").append(pageSize);

        String baseUrl = BB_URL + params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, url);
    }

    /**
     * 29 to 32 and 34 have their own names; any other value, including 33, yields "search".
     */
    private static String searchType(int type) {
        switch (type) {
            case 29:
                return "hotkey";
            case 30:
                return "push";
            case 31:
                return "history";
            case 32:
                return "input";
            case 34:
                return "tips";
            default:
                return "search";
        }
    }

    /**
     * A null or empty shareUrl falls back to MY_ALBUMS_URL. A URL ending in "?" gets
     * "ddsrc=erge_ar" directly, and any other gets "&ddsrc=erge_ar". dduid is added only for a
     * non-empty duoId. ddut is wx or qq for those platforms and dd for any other, including null.
     * No common params are added.
     */
    public static String buildShareUrl(String shareUrl, String duoId, LoginPlatform platform) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.isEmpty(shareUrl) ? MY_ALBUMS_URL : shareUrl);
        if (sb.toString().endsWith("?")) {
            sb.append("ddsrc=").append("erge_ar");
        } else {
            sb.append("&ddsrc=").append("erge_ar");
        }
        sb.append("&dddid=").append(AppConfig.DEVICE_ID);
        if (!StringUtils.isEmpty(duoId)) {
            sb.append("&dduid=").append(duoId);
        }
        String ut = "dd";
        if (platform == LoginPlatform.WEIXIN) {
            ut = "wx";
        } else if (platform == LoginPlatform.QQ) {
            ut = "qq";
        }
        sb.append("&ddut=").append(ut);
        return sb.toString();
    }

    /**
     * Every piece starts with "&", so the caller's URL must already hold a query. A false
     * withVersion adds ver=1, so true omits it. userid, imei, user and flavor are added only when
     * present, while prod, corp, source, sdkv and protect=1 are always added. Values are not
     * URL-encoded.
     */
    public static String commonParams(boolean withVersion) {
        StringBuilder param = new StringBuilder();
        param.append("&prod=").append(AppConfig.VERSION_NAME);
        param.append("&corp=").append("melnodex");
        param.append("&source=").append(AppConfig.INSTALL_SOURCE);
        if (!TextUtils.isEmpty(AppConfig.DUOID)) {
            param.append("&duoid=").append(AppConfig.DUOID);
        }
        param.append("&sdkv=").append(Build.VERSION.SDK_INT);
        if(!withVersion){
            param.append("&ver=1");
        }
        // androidid is sent only after the stored boolean preference key_pricavy has been set to
        // true.
        if (Prefs.getBoolean("key_pricavy", false)) {
            param.append("&androidid=").append(AppConfig.ANDROID_ID);
        }
        //用户id
        if (UserManager.getInstance().getCurrentUser() != null) {
            param.append("&userid=").append(UserManager.getInstance().getCurrentUser().getUid());
        }
        //imei 为空时不传
        if (!TextUtils.isEmpty(AppConfig.IMEI)) {
            param.append("&imei=").append(AppConfig.IMEI);
        }
        if (!TextUtils.isEmpty(AppConfig.DEVICE_ID)) {
            param.append("&user=").append(AppConfig.DEVICE_ID);
        }
        if (!TextUtils.isEmpty(AppConfig.FLAVOR)) {
            param.append("&flavor=").append(AppConfig.FLAVOR);
        }
        param.append("&protect=").append(1);
        return param.toString();
    }

    /**
     * A true hasVersion omits ver=1; withCommonParams(String) passes false.
     */
    public static String withCommonParams(String baseUrl, boolean hasVersion) {
        return baseUrl + commonParams(hasVersion);
    }

    /**
     * Puts the grade into the cache key and keeps ver=1 in the URL.
     */
    private static RequestParams cachedRequest(String baseUrl, String url, int cacheExpire, int cacheType, String params) {
        return cachedRequestWithFlag(baseUrl, url, cacheExpire, cacheType, params, true);
    }

    /**
     * Uses the default cache settings with the grade in the key, but passes hasVersion true, so
     * ver=1 is omitted.
     */
    private static RequestParams buildParamsWithGrade(String baseUrl, String url, String params) {
        return buildParams(baseUrl, url, DEFAULT_CACHE_EXPIRE, DEFAULT_CACHE_TYPE, params, true, true);
    }

    /**
     * appendGrade decides only whether the cache key carries the grade; the URL and body always
     * get it.
     */
    private static RequestParams cachedRequestWithFlag(String baseUrl, String url, int cacheExpire, int cacheType, String params, boolean appendGrade) {
        return buildParams(baseUrl, url, cacheExpire, cacheType, params, appendGrade, false);
    }

    /**
     * Trace for svInfo(5): baseUrl "...userv2.php?act=svinfo&id=5" does not end with "?", so
     * "&grade=<sex>_<age>" is added, then the common params. The key becomes
     * "?act=svinfo&id=5&grade=<sex>_<age>", and so does the body. A base ending in "?" gets
     * "grade=..." without the "&".
     */
    private static RequestParams buildParams(String baseUrl, String cacheKey, int cacheExpire, int cacheType, String params, boolean appendGrade, boolean hasVersion) {
        RequestParams rp = new RequestParams();
        StringBuilder param = new StringBuilder();
        if (baseUrl != null && !baseUrl.endsWith("?")) {
            param.append("&");
        }
        String grade = "grade=" + (ChildGrade.getChosenSex() + "_" + ChildGrade.getChosenAgeIndex());
        param.append(grade);
        rp.setBaseUrl(withCommonParams(baseUrl + param.toString(), hasVersion));
        // Cache expiry and type are set only together with a non-empty key, so getRequest calls
        // leave them at RequestParams' own values.
        if (!StringUtils.isEmpty(cacheKey)) {
            rp.setUrl(cacheKey + (appendGrade ? param.toString() : ""));
            rp.setCacheExpire(cacheExpire);
            rp.setCacheType(cacheType);
        }
        if (!StringUtils.isEmpty(params)) {
            // The body always gets the grade, even when appendGrade keeps it out of the key, as in
            // mainTab.
            rp.setRequestBody(params + param.toString());
        }
        return rp;
    }

    /**
     * keyword is appended as given, without URL-encoding, and also forms the cache key.
     */
    public static RequestParams keyTips(String keyword) {
        final StringBuilder params = new StringBuilder();
        params.append("type=").append("keytips");
        params.append("&keyword=").append(keyword);
        String baseUrl = BB_V1_URL + params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, url);
    }

    /**
     * Cached with expiry 60 and type 30, keyed by the "?act=dsvideo..." query plus grade.
     */
    public static RequestParams dsVideoList(int pageno, int page_count, int pid) {
        final StringBuilder params = new StringBuilder();
        params.append("?act=dsvideo");
        params.append("&pg=").append(pageno);
        params.append("&ps=").append(page_count);
        params.append("&pid=").append(pid);
        String baseUrl = USERS_URL + params.toString();
        String url = params.toString();
        return cachedRequest(baseUrl, url, 60, 30, params.toString());
    }

    /**
     * isVip is sent as toggle. The full URL, including the host, serves as both key and body.
     */
    public static RequestParams personal(int isVip) {
        final StringBuilder params = new StringBuilder();
        params.append(BB_V1_URL);
        params.append("type=personal");
        params.append("&toggle=" + isVip);
        String baseUrl = params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, params.toString());
    }

    /**
     * Like personal, the full URL is the key, so setDomain changes which cache entry is used.
     */
    public static RequestParams quitAd(){
        final StringBuilder params = new StringBuilder();
        params.append(BB_V1_URL);
        params.append("type=quitad");
        String baseUrl = params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, params.toString());
    }

    /**
     * Same construction as quitAd with type minead.
     */
    public static RequestParams minAd(){
        final StringBuilder params = new StringBuilder();
        params.append(BB_V1_URL);
        params.append("type=minead");
        String baseUrl = params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, params.toString());
    }

    /**
     * Bare query as key and body, so the entry is the same whatever the host is.
     */
    public static RequestParams storyBz(int pageno, int page_count) {
        final StringBuilder params = new StringBuilder();
        params.append("type=storybz");
        params.append("&pg=").append(pageno);
        params.append("&ps=").append(page_count);
        String baseUrl = BB_V1_URL + params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, url);
    }

    /**
     * 首页底部活动入口判断
     */
    public static RequestParams mainTab() {
        // appendGrade false keeps the grade out of the cache key, so all grades share one cached
        // entry, although the URL and body still carry the grade.
        final StringBuilder params = new StringBuilder();
        params.append("type=").append("maintab");
        params.append("&interver=").append(4);
        String base = BB_V1_URL + params.toString();
        String url = params.toString();
        return cachedRequestWithFlag(base, url, DEFAULT_CACHE_EXPIRE, DEFAULT_CACHE_TYPE, url, false);
    }

    /**
     * AppStartup.APP_INIT_TIME is part of both the URL and the key, so the key changes whenever
     * that value does. Cached with expiry 60 * 60 and type 1.
     */
    public static RequestParams radio(int cid, int pageno, int pagesize) {
        final StringBuilder params = new StringBuilder();
        params.append(BB_V1_URL);
        params.append("type=radio");
        params.append("&pid=" + cid);
        params.append("&pg=" + pageno);
        params.append("&ps=" + pagesize);
        params.append("&time=" + AppStartup.APP_INIT_TIME);
        String gradeUrl = params.toString();
        String baseUrl = gradeUrl;
        String url = gradeUrl;
        return cachedRequestWithFlag(baseUrl, url, 60 * 60, 1, url, true);

    }


    /**
     * extra is sent as method. With a signed-in user, openId and uid are appended even if empty,
     * and unionId only when set; the key therefore differs per user.
     */
    public static RequestParams buyList(int pageno, int pagesize, String extra) {
        final StringBuilder params = new StringBuilder();
        params.append("type=").append("buylist");
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            params.append("&openId=" + user.getOpenId());
            params.append("&uid=" + user.getUid());
            if (!TextUtils.isEmpty(user.getUnionId())) {
                params.append("&unionId=" + user.getUnionId());
            }
        }
        params.append("&method=" + extra);
        params.append("&pg=" + pageno);
        params.append("&ps=" + pagesize);

        String gradeUrl = params.toString();
        String baseUrl = BB_V1_URL + gradeUrl;
        String url = gradeUrl;
        return cachedRequestDefault(baseUrl, url, url);
    }

    /**
     * A null or empty domain is ignored. Otherwise every host-derived endpoint, including PAY_URL,
     * is rebuilt. BASE_LOG_HOST, the https page URLs, MY_ALBUMS_URL and the fixed hosts in
     * consumeVip and presentVipUrl stay unchanged. RequestParams built earlier keep their old
     * URLs.
     */
    public static void setDomain(String domain) {
        if (!StringUtils.isEmpty(domain)) {
            DOMAIN_NEW = domain;
            BASE_HOST_NEW = "http://" + DOMAIN_NEW;
            BB_URL = BASE_HOST_NEW + "/baby/bb.php?";
            USERS_URL = BASE_HOST_NEW + "/baby/v1/users/userv2.php";
            MIGU_URL = BASE_HOST_NEW + "/baby/v1/users/migu.php";
            IMUSIC_URL = BASE_HOST_NEW + "/baby/v1/users/imusic.php";
            BB_V1_URL = BASE_HOST_NEW + "/baby/v1/bb.php?";
            FLOW_URL = BASE_HOST_NEW + "/baby/flowpkg.php?";
            PAY_URL = BASE_HOST_NEW + "/baby/v1/pay/payv2.php";
        }
    }

    /**
     * Same type as getRecommend but without paging, keyed by the bare query.
     */
    public static RequestParams recAlbum(int rid) {
        final StringBuilder params = new StringBuilder();
        params.append("type=").append("recalbum");
        params.append("&id=").append(rid);
        params.append("&interver=").append(2);
        String gradeUrl = params.toString();
        String baseUrl = BB_V1_URL + gradeUrl;
        String url = gradeUrl;
        return cachedRequestDefault(baseUrl, url, url);
    }

    /**
     * Page 0 and method -1 make searchRequest omit both pg and method.
     */
    public static RequestParams search(String serch, int type) {
        return searchRequest(serch,type,0,-1);
    }
    /**
     * Returns null for a null or empty keyword, or when UTF-8 encoding is unsupported. The keyword
     * is transformed by CryptoHelper.encode, then URL-encoded. The query goes to BB_URL with
     * interver=7.
     */
    public static RequestParams searchV2(String serch, int type, int page, int page_size) {
        if (StringUtils.isEmpty(serch)) {
            return null;
        }
        final StringBuilder params = new StringBuilder();
        params.append("type=searchv2");
        params.append("&page=").append(page).append("&pagesize=").append(page_size);
        params.append("&interver=").append(7);
        params.append("&searchtype=").append(searchType(type));
        params.append("&keyword=");
        try {
            serch = CryptoHelper.encode(serch);
            params.append(URLEncoder.encode(serch, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        String baseUrl = BB_URL + params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, url);
    }

    /**
     * Returns null for a null or empty keyword. pg and method are sent only when method > 0. The
     * keyword is encoded as in searchV2, but the query goes to BB_V1_URL.
     */
    public static RequestParams searchRequest(String serch, int type,int page,int method) {
        if (StringUtils.isEmpty(serch)) {
            return null;
        }
        final StringBuilder params = new StringBuilder();
        params.append("type=search");
        if(method > 0){
            params.append("&pg=").append(page);
            params.append("&method=").append(method);
        }
        params.append("&searchtype=").append(searchType(type));
        params.append("&keyword=");
        try {
            serch = CryptoHelper.encode(serch);
            params.append(URLEncoder.encode(serch, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        String baseUrl = BB_V1_URL + params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, url);
    }

    public static RequestParams config() {
        // Uses the BASE_HOST_NEW current at call time, so it follows setDomain.
        return configRequest(BASE_HOST_NEW);
    }

    /**
     * host must be a scheme plus host without a trailing slash, because the path is appended
     * directly. The key is the query plus "_v2", then the grade; expiry is 60 and type 2.
     * Build.MODEL is appended without encoding.
     */
    public static RequestParams configRequest(String host){
        final StringBuilder params = new StringBuilder();
        params.append("type=config");
        params.append("&mobile=" + Build.MODEL);
        params.append("&interver=").append(3);
        String baseUrl = host + "/baby/v1/bb.php?";
        String gradeUrl = params.toString();
        baseUrl += gradeUrl;
        String url = params.toString();
        url += "_v2";
        return cachedRequest(baseUrl, url, 60,
                2, gradeUrl);
    }

    public static String presentVipUrl(String source){
        // Returns a plain string on a fixed host that setDomain does not change; the device id and
        // source are appended raw.
        return "http://bb.ergeduoduo.com/baby/pay/presentvip2.php?did="+AppConfig.ANDROID_ID+"&ddsrc="+source;
    }

    /**
     * Reads bean.resourceId, so bean must be non-null; adds paging to the recAlbum query.
     */
    public static RequestParams getRecommend(CommonBean bean, int pageno, int pageSize) {
        final StringBuilder params = new StringBuilder();
        params.append("type=").append("recalbum");
        params.append("&id=").append(bean.resourceId);
        params.append("&pg=").append(pageno);
        params.append("&ps=").append(pageSize);
        params.append("&interver=").append(2);
        String baseUrl = BB_V1_URL + params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, url);
    }

    /**
     * Default caching keyed by the bare query.
     */
    public static RequestParams getCartoonStarList(int pageno, int pageSize) {
        final StringBuilder params = new StringBuilder();
        params.append("type=").append("cartoonstar");
        params.append("&pg=").append(pageno);
        params.append("&ps=").append(pageSize);
        String baseUrl = BB_V1_URL + params.toString();
        String url = params.toString();
        return cachedRequestDefault(baseUrl, url, url);
    }

    /**
     * List params with login and VIP fields, plus collection=1; the full URL is the key.
     */
    public static RequestParams getCollectionItems(int id, int pageno, int pageSize) {
        final StringBuilder params = new StringBuilder();
        appendList(params, id, pageno, pageSize);
        params.append("&collection=1");
        return cachedRequestDefault(params.toString(), params.toString(), params.toString());
    }

    /**
     * offset and limit fill the pg and ps slots of appendList, and initialCount is sent as init.
     */
    public static RequestParams videoList(int pid, int offset, int limit, int initialCount) {
        final StringBuilder params = new StringBuilder();
        appendList(params, pid, offset, limit);
        params.append("&init=").append(initialCount);
        return cachedRequestDefault(params.toString(), params.toString(), params.toString());
    }

    /**
     * A null or empty url falls back to MY_ALBUMS_URL. uid is added when non-null and token when
     * non-empty, both with "&", followed by the common params with ver=1. No grade is added.
     */
    public static String getPicAlbumUrl(String url, Long uid, String token) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.isEmpty(url) ? MY_ALBUMS_URL : url);
        if (uid != null) {
            sb.append("&uid=").append(uid);
        }
        if (!StringUtils.isEmpty(token)) {
            sb.append("&token=").append(token);
        }
        return withCommonParams(sb.toString());
    }

    /**
     * opened becomes 1 or 0, and the JSON is posted to MIGU_URL with act=syncvip.
     */
    public static RequestParams syncMiguVip(String token, boolean opened, long uid) {
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        data.put("opened", opened ? 1 : 0);
        data.put("uid", uid);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(MIGU_URL + "?act=syncvip"), "syncvip", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Same token and opened handling as syncMiguVip; the order fields are passed through as given.
     */
    public static RequestParams syncMiguOrder(String token, boolean opened, long uid, String orderId, int skuType, int bizType, int payChannel) {
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        data.put("opened", opened ? 1 : 0);
        data.put("uid", uid);
        data.put("orderId", orderId);
        data.put("skuType", skuType);
        data.put("bizType", bizType);
        data.put("payChannel", payChannel);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(MIGU_URL + "?act=syncorder"), "syncorder", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Posts serviceId and uid to MIGU_URL with act=gettoken.
     */
    public static RequestParams getMiguToken(String serviceId, long uid) {
        Map<String, Object> data = new HashMap<>();
        data.put("serviceId", serviceId);
        data.put("uid", uid);
        try {
            JSONObject json = new JSONObject(data);
            return postRequest(withCommonParams(MIGU_URL + "?act=gettoken"), "gettoken", json.toString());
        } catch (Exception e) {

        }
        return null;
    }

}
