/*
 * Keeps the app's settings in static fields that the rest of the program reads directly. They come
 * from two sources: device, build and screen values gathered by init, and a server config JSON.
 * fetchConfig first applies the JSON cached in Prefs, then requests a fresh copy; a usable
 * response is applied, cached and announced with a sticky ConfigUpdatedEvent, while an error or a
 * response with no JSON makes fetchDefaultConfig retry against two fixed hosts on a pool thread.
 * applyConfig sets the top-level values and hands each sub-block to its config object, with the
 * "ad" block going to parseAdConfig. Cache reads and writes happen only in the main process.
 */
package com.melnodex.child.story.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.melnodex.child.story.config.bean.AdBannerBean;
import com.melnodex.child.story.config.bean.AdNativeBean;
import com.melnodex.child.story.config.bean.AdVSplashBean;
import com.melnodex.child.story.config.bean.SetCheckBean;
import com.melnodex.child.story.data.manager.MineTabManager;
import com.melnodex.child.story.data.manager.QuitAdManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.ConfigUpdatedEvent;
import com.melnodex.child.story.gson.GradeConfigBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.util.AppInstallUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import lib.common.base.util.Prefs;
import com.melnodex.core.thread.ThreadPool;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

/**
 * Description : 配置文件，主要从服务器拉取广告信息、是否开启广告等配置
 */
public class AppConfig {
    /**
     * Prefs key under which the last accepted server config JSON is stored and from which
     * fetchConfig reads it back on the next start.
     */
    private static final String CONFIG_CACHE_KEY = "DUO_CONFIG_JSON";
    public static final String KEY_GRADE_CONFIG = "DUO_CONFIG_GRADE_JSON";

    /**
     * 播放内核：1:melnodex 2:ali
     */
    public static int PLAYER_TYPE;
    public static String FLAVOR;
    public static String DUOID;

    public static boolean SHOW_STAR_P;

    /**
     * These config objects are created once and later filled in place by their parse or
     * loadFromJson methods, so each keeps its previous values whenever the server JSON leaves its
     * block out.
     */
    public static SplashAdConfig SPLASH_AD_CONF = new SplashAdConfig();
    public static ContactConfig ABOUT_CONF = new ContactConfig();
    public static ServerConfig SERVER_CONF = new ServerConfig();
    public static TaoDuoConfig TAO_DUO_CONF = new TaoDuoConfig();
    public static ShareConfig SHARE_CONF = new ShareConfig(); //分享设置
    public static VipConfig VIP_CONF = new VipConfig(); //vip设置
    public static UpdateConfig UPDATE_CONF = new UpdateConfig(); //应用更新配置

    public static VideoPlayConfig VIDEO_PLAY_CONF = new VideoPlayConfig(); //视频播放模块配置

    public static AdPlatformIds APP_ID_CONF = new AdPlatformIds(); //接入的广告平台appid

    public static int MAIN_TAB_TYPE = 0;

    public static boolean SHARE_VIP_OPEN = true;

    public static boolean AD_ENABLE = true;

    ///自定义关于我们的内容
    public static String CUSTOM_ABOUT = "";

    /**
     * 隐私协议的版本号
     */
    public static int PRIVACY_VER;

    /**
     * 发送AppList
     */
    public static boolean SEND_APP_LIST = false;

    /**
     * 听儿歌是否显示图片
     */
    public static boolean IS_MUSIC_PIC_ENABLE = true;
    /**
     * 是否支持视频播放历史
     */
    public static boolean VIDEO_RECENT_OPEN = true;

    /**
     * 换肤
     */
    public static SkinConfig SKIN_CONF = new SkinConfig();

    /**
     * Replaced as a whole by Gson from the "grade" string; an empty or unparseable value keeps the
     * previous bean.
     */
    public static GradeConfigBean GRADE_CONFIG_BEAN = new GradeConfigBean();

    /**
     * 是否开启分享
     */
    public static boolean IS_SHARE_OPEN = true;

    /**
     * 是否开启设置
     */
    public static boolean IS_OPEN_SETTINGS = true;

    /**
     * 首页视频历史item个数
     */
    public static int VIDEO_HOME_HIS_COUNT = 2;

    public static String VIP_HINT;

    public static long SESSION_TIME;

    public static boolean USE_VIDEO_CACHE;
    ///刷新数据的天数，
    public static int FRESH_DAY;

    /**
     * Never assigned by this class; parseAdConfig writes only VSPLASH_AD_CONF_NEW.
     */
    @Deprecated
    public static AdVSplashBean VSPLASH_AD_CONF = new AdVSplashBean();

    public static AdVSplashBean VSPLASH_AD_CONF_NEW = new AdVSplashBean();

    public static SetCheckBean SEC_CHECK_CONF = new SetCheckBean();

    //banner
    public static AdBannerBean BANNER_AD_CONF = new AdBannerBean();

    //游戏banner
    public static com.melnodex.child.story.config.bean.GameBannerBean GAME_BANNER = new com.melnodex.child.story.config.bean.GameBannerBean();

    //原生
    public static AdNativeBean NATIVE_AD_CONF = new AdNativeBean();


    /**
     * Values for PLAYER_TYPE; applyConfig falls back to PLAYER_ALI, which is what isNativePlayer
     * tests for.
     */
    public static final int PLAYER_MELNODEX = 1;
    public static final int PLAYER_ALI = 2;

    /**
     * 读取配置
     */
    public static void refresh() {
        // Only the main process reads and writes the cached config, so other processes start from
        // defaults and rely on the network result alone.
        final boolean display = AppInstallUtils.isMainProcess();
        fetchConfig(display);
    }


    /**
     * 拉取网络或缓存的配置，并更新到内存中
     */
    public static void fetchConfig(final boolean display) {
        // Applied before the request so cached values are in place while the network call is
        // pending; in a non-main process readCache returns "" and nothing is applied.
        String cacheJson = readCache(CONFIG_CACHE_KEY, display);
        if (!StringUtils.isEmpty(cacheJson)) {
            // The true passed here reaches applyConfig as its upload flag, not as a display flag.
            applyCachedJson(cacheJson, true);
        }
        RequestParams params = BabyApi.config();
        // Both the first callback and the RemoteCallback apply and cache a non-null JSON and then
        // post the sticky event; only the RemoteCallback path and the error callback fall back to
        // fetchDefaultConfig.
        RequestFactory.newJsonObjectRequest().execute(params, new RequestCallbacks.SimpleCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject jo) {
                 // A null result skips applying and caching but still posts the event below.
                 if (jo != null) {
                    saveCache(CONFIG_CACHE_KEY, jo.toString(), display);
                    applyConfig(jo, true);
                }
                EventBus.getDefault().postSticky(new ConfigUpdatedEvent());
            }
        }, true, new RequestCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                // applyConfig returns false only for a null object, so the fallback runs when the
                // response carried no JSON; the event below is posted before that fallback fetch
                // has finished.
                if (!applyConfig(json, false)) {
                    fetchDefaultConfig(display);
                } else {
                    saveCache(CONFIG_CACHE_KEY, json.toString(), display);
                }
                EventBus.getDefault().postSticky(new ConfigUpdatedEvent());
            }

            @Override
            public void onNoResult() {

            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ApiError err) {
                // No ConfigUpdatedEvent is posted on this path, and fetchDefaultConfig does not
                // post one either.
                fetchDefaultConfig(display);
            }
        });
    }

    /**
     * Reads the "ad" block. The JSON-object sub-blocks (appids, splash, quitad, minetab) update
     * existing holders in place, while the string-valued sub-blocks below are deserialised by Gson
     * into new beans that replace the static fields.
     */
    private static void parseAdConfig(JSONObject jo, boolean display) {
        // A missing "enable" counts as 1, so ads stay on unless the server sends another value
        // such as 0.
        AppConfig.AD_ENABLE = JsonUtil.getInt(jo, "enable", 1) == 1;//默认开启广告

        JSONObject tmp = JsonUtil.getJSONObject(jo, "appids");
        if (null != tmp) {
            APP_ID_CONF.loadFromJson(tmp);
        }

        tmp = JsonUtil.getJSONObject(jo, "splash");
        if (null != tmp) {
            SPLASH_AD_CONF.parse(tmp);
        }


        tmp = JsonUtil.getJSONObject(jo, "quitad");
        if (null != tmp) {
            QuitAdManager.getInstance().update(tmp, display);
        }

        tmp = JsonUtil.getJSONObject(jo, "minetab");
        if (null != tmp) {
            MineTabManager.getInstance().update(tmp);
        }

        // These keys share one try: an exception on one of them, for example a malformed "vsp",
        // skips the keys after it (banner, native, gbanner), which keep their previous beans.
        try {
            String json = JsonUtil.getString(jo, "seccheck");
            if (!TextUtils.isEmpty(json)) {
                SEC_CHECK_CONF = GsonHelper.getGson().fromJson(json, SetCheckBean.class);
            }

            json = JsonUtil.getString(jo, "vsp");
            if (!TextUtils.isEmpty(json)) {
                VSPLASH_AD_CONF_NEW = GsonHelper.getGson().fromJson(json, AdVSplashBean.class);
                VSPLASH_AD_CONF_NEW.init();
            }

            json = JsonUtil.getString(jo, "banner");
            if (!TextUtils.isEmpty(json)) {
                BANNER_AD_CONF = GsonHelper.getGson().fromJson(json, AdBannerBean.class);
                BANNER_AD_CONF.init();
            }

            json = JsonUtil.getString(jo, "native");
            if (!TextUtils.isEmpty(json)) {
                NATIVE_AD_CONF = GsonHelper.getGson().fromJson(json, AdNativeBean.class);
                NATIVE_AD_CONF.init();
            }

            json = JsonUtil.getString(jo, "gbanner");
            if (!TextUtils.isEmpty(json)) {
                GAME_BANNER = GsonHelper.getGson().fromJson(json, com.melnodex.child.story.config.bean.GameBannerBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取本地缓存的配置，是一个json格式
     *
     * @param keyCode key
     * @param display true,读取存储的配置
     * @return 配置的jsonstring
     */
    private static String readCache(String keyCode, boolean display) {
        if (!display) {
            return "";
        }
        return Prefs.getString(keyCode);
    }

    /**
     * 应用缓存的json配置
     */
    static boolean applyCachedJson(String cacheJson, final boolean display) {
        // Returns false for empty input or text that is not a JSON object; otherwise it returns
        // whatever applyConfig returns.
        if (!StringUtils.isEmpty(cacheJson)) {
            try {
                JSONObject jo = new JSONObject(cacheJson);
                return applyConfig(jo, display);
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * 解析拉取到的配置，更新到内存中
     */
    private static boolean applyConfig(JSONObject jo, boolean upload) {
        // This is the only false result: past this check the method returns true even if a block
        // throws, because the outer catch swallows the exception and simply skips the blocks after
        // it.
        if (null == jo) {
            return false;
        }
        try {
            // Each scalar below is rewritten on every call, so a key missing from the JSON resets
            // its field to the default shown (for example PLAYER_TYPE back to PLAYER_ALI), not to
            // its previous value.
            MAIN_TAB_TYPE = JsonUtil.getInt(jo, "mainTab", 0);
            CUSTOM_ABOUT = JsonUtil.getStringOrDefault(jo, "custom_about", "");
            SHARE_VIP_OPEN = (JsonUtil.getInt(jo, "sharevip", 0) == 1);

            // 发送app列表
            SEND_APP_LIST = (JsonUtil.getInt(jo, "applist", 0) == 1);
            // 听儿歌内容是否显示图片
            IS_MUSIC_PIC_ENABLE = (JsonUtil.getInt(jo, "musicpic", 1) == 1);
            // 视频播放历史
            VIDEO_RECENT_OPEN = (JsonUtil.getInt(jo, "videorecent", 1) == 1);

            IS_SHARE_OPEN = (JsonUtil.getInt(jo, "open_share", 1) == 1);

            USE_VIDEO_CACHE = (JsonUtil.getInt(jo, "usevideocache", 0) == 1);

            PLAYER_TYPE = (JsonUtil.getInt(jo, "playertype", PLAYER_ALI));

            FRESH_DAY = JsonUtil.getInt(jo, "freshday", 1);

            VIP_HINT = JsonUtil.getString(jo, "viphint");

            PRIVACY_VER = JsonUtil.getInt(jo, "privacyver", 0);

            // Defaults to 300 * 1000 = 300000 when "sessiontime" is absent.
            SESSION_TIME = JsonUtil.getLong(jo, "sessiontime", 300 * 1000);

            SHOW_STAR_P = (JsonUtil.getInt(jo, "showstarp", 0) == 1);

            //是否开启设置
            IS_OPEN_SETTINGS = (JsonUtil.getInt(jo, "open_settings", 1) == 1);

            FLAVOR = JsonUtil.getString(jo, "flavor");

            VIDEO_HOME_HIS_COUNT = JsonUtil.getInt(jo, "video_home_his_count", 2);

            // Has its own try so that a bad "grade" value keeps the previous GRADE_CONFIG_BEAN and
            // does not stop the blocks after it.
            try {
                //grade
                String grade = JsonUtil.getString(jo, "grade");
                if (!TextUtils.isEmpty(grade)) {
                    GRADE_CONFIG_BEAN = GsonHelper.getGson().fromJson(grade, GradeConfigBean.class);
                }
            } catch (Exception e) {

            }

            JSONObject tmp = JsonUtil.getJSONObject(jo, "about");
            if (null != tmp) {
                ABOUT_CONF.loadFromJson(tmp);
            }

            tmp = JsonUtil.getJSONObject(jo, "server");
            if (null != tmp) {
                SERVER_CONF.parse(tmp);
            }


            tmp = JsonUtil.getJSONObject(jo, "taodd");
            if (null != tmp) {
                TAO_DUO_CONF.parse(tmp);
            }

            tmp = JsonUtil.getJSONObject(jo, "share");
            if (null != tmp) {
                SHARE_CONF.parse(tmp);
            }

            tmp = JsonUtil.getJSONObject(jo, "vip");
            if (null != tmp) {
                VIP_CONF.parse(tmp);
            }

            // The upload flag is passed on only here and, through parseAdConfig, to the
            // QuitAdManager update.
            tmp = JsonUtil.getJSONObject(jo, "dev");
            if (null != tmp) {
                UserManager.getInstance().updateDeviceInfo(tmp, upload);
            }

            tmp = JsonUtil.getJSONObject(jo, "updatev1");
            if (null != tmp) {
                UPDATE_CONF.loadFromJson(tmp);
            }

            tmp = JsonUtil.getJSONObject(jo, "skin");
            if (null != tmp) {
                SKIN_CONF.parse(tmp);
            }

            tmp = JsonUtil.getJSONObject(jo, "videoplay");
            if (null != tmp) {
                VIDEO_PLAY_CONF.parse(tmp);
            }

            // Parsed last, so an exception in any earlier block leaves the ad settings unchanged.
            tmp = JsonUtil.getJSONObject(jo, "ad");

            if (null != tmp) {
                parseAdConfig(tmp, upload);
            }
        } catch (Exception ex) {

        }
        return true;
    }


    /**
     * 保存解析后的配置json
     */
    static void saveCache(String key, String value, boolean display) {
        // Like readCache, this does nothing outside the main process.
        if (!display) {
            return;
        }
        Prefs.putString(key, value);
    }


    /**
     * 拉取默认的服务器配置
     */
    private static void fetchDefaultConfig(final boolean display) {
        // The requests below use the synchronous HttpClient.syncRequest, so they run on a pool
        // thread rather than the caller's.
        ThreadPool.execute(ThreadPool.ThreadPriority.IMMEDIATELY, new Runnable() {

            @Override
            public void run() {
                String[] defIp = {ServerConfig.DEF_IP_1, ServerConfig.DEF_IP_2};
                String jsonStr = null;
                // Tries DEF_IP_1 and then DEF_IP_2, stopping at the first response that parses as
                // a JSON object; an empty or invalid response moves on to the next host, and if
                // both fail nothing is applied or cached.
                for (int i = 0; i < 2; i++) {
                    RequestParams config = BabyApi.configRequest(defIp[i]);
                    jsonStr = HttpClient.syncRequest(config);
                    // The false here is applyConfig's upload flag; display only decides whether
                    // the result is cached.
                    boolean ret = applyCachedJson(jsonStr, false);
                    if (ret) {
                        saveCache(CONFIG_CACHE_KEY, jsonStr, display);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Application context and the device, build and screen values read at start (init).
     */
    public static Context CONTEXT;
    public static String ANDROID_ID = "";
    public static String IMEI = "";
    public static String DEVICE_ID = "";
    public static String UMENG_CHANNEL = "";
    public static String ACTIVE_UMENG_CHANNEL = "";
    public static String INSTALL_SOURCE = "";
    public static String VERSION_CODE = "";
    public static String VERSION_NAME = "";
    public static int VERSION;
    public static int TARGET_SDK_VER;
    public static boolean TEST_AD = false;
    public static int WIDTH;
    public static int HEIGHT;
    public static int FULL_WIDTH;
    public static int FULL_HEIGHT;
    private static final String KEY_ACTIVE_CHANNEL = "active_umeng_channel";

    public static void init(Context context) {
        // Keeps the application context, so the static reference never holds an Activity.
        CONTEXT = context.getApplicationContext();
        // A null ANDROID_ID becomes "", and DEVICE_ID copies it.
        ANDROID_ID = Settings.Secure.getString(CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (ANDROID_ID == null) {
            ANDROID_ID = "";
        }
        DEVICE_ID = ANDROID_ID;
        try {
            PackageManager pm = CONTEXT.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(CONTEXT.getPackageName(), 0);
            VERSION_CODE = String.valueOf(pi.versionCode);
            VERSION_NAME = pi.versionName == null ? "" : pi.versionName;
            VERSION = pi.versionCode;
            // Meta-data is requested so that the manifest's UMENG_CHANNEL entry can be read;
            // without that entry UMENG_CHANNEL stays "", and if the package lookup throws, the
            // version fields keep their defaults.
            ApplicationInfo ai = pm.getApplicationInfo(CONTEXT.getPackageName(), PackageManager.GET_META_DATA);
            TARGET_SDK_VER = ai.targetSdkVersion;
            if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
                UMENG_CHANNEL = String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // INSTALL_SOURCE is always the channel of the running build, while ACTIVE_UMENG_CHANNEL
        // below can differ from it.
        INSTALL_SOURCE = UMENG_CHANNEL;
        // The channel of the first start is kept for good.
        ACTIVE_UMENG_CHANNEL = Prefs.getString(KEY_ACTIVE_CHANNEL);
        if (StringUtils.isEmpty(ACTIVE_UMENG_CHANNEL)) {
            ACTIVE_UMENG_CHANNEL = UMENG_CHANNEL;
            Prefs.putString(KEY_ACTIVE_CHANNEL, ACTIVE_UMENG_CHANNEL);
        }
        initScreenMetrics(CONTEXT);
    }

    /**
     * WIDTH/HEIGHT: the usable screen in portrait; FULL_*: the whole display in landscape.
     */
    public static void initScreenMetrics(Context context) {
        // Example: a 1080x2340 app area gives WIDTH 1080 and HEIGHT 2340 in either orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
        HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
        DisplayMetrics real = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // The real metrics also count the system bars, so a 1080x2400 panel gives FULL_WIDTH
            // 2400 and FULL_HEIGHT 1080; without a WindowManager the app-area metrics are used
            // instead.
            wm.getDefaultDisplay().getRealMetrics(real);
        } else {
            real = dm;
        }
        FULL_WIDTH = Math.max(real.widthPixels, real.heightPixels);
        FULL_HEIGHT = Math.min(real.widthPixels, real.heightPixels);
    }

    public static boolean isFullScreen(Context context) {
        // Landscape counts as full screen, and a null context gives false.
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when the display still has the full-screen size saved before.
     */
    public static boolean isRealSizeMatch(Context context, int width, int height) {
        // Re-reads the metrics first, so this call also refreshes WIDTH, HEIGHT and the FULL_*
        // fields.
        initScreenMetrics(context);
        return FULL_WIDTH == width && FULL_HEIGHT == height;
    }

    public static boolean isVideoPlayEnabled() {
        // Reads VideoPlayConfig's "dplayyk" value, not PLAYER_TYPE.
        return VIDEO_PLAY_CONF.isUseYkPlayer();
    }

    public static boolean isNativePlayer() {
        // Also true when the config omitted "playertype", since applyConfig defaults it to
        // PLAYER_ALI.
        return PLAYER_TYPE == PLAYER_ALI;
    }

    public static boolean isVideoCacheEnabled() {
        return USE_VIDEO_CACHE;
    }

    public static String getStringById(int resId) {
        // CONTEXT is set by init, which must have run before this call.
        return CONTEXT.getString(resId);
    }
}
