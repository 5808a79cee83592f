/*
 * Holds the process-wide login and membership state: the signed-in user, device-level VIP and
 * auto-pay values, a temporary VIP value, and device score data. The Umeng social, Huawei and
 * phone login routes all end in sendLoginRequest, which replaces currentUser from the server
 * reply, persists it to Prefs under key_cur_user and broadcasts the change through
 * postUserChanged. init restores the saved user and the cached device VIP at startup, and
 * fetchDeviceInfo and updateDeviceInfo refresh device state from the server. The singleton
 * registers itself on EventBus in its constructor, so network-change events can retry the user and
 * device refreshes still pending in this run.
 */
package com.melnodex.child.story.data.user;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.PlaybackEvent;
import com.melnodex.child.story.media.cache.ProxyCacheManager;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.ui.util.LoginHelper;
import com.melnodex.child.story.ui.util.payment.CmccWebUtils;
import com.melnodex.child.story.ui.util.payment.OpeReporter;
import com.melnodex.child.story.ui.view.dialog.LoginPopup;
import com.melnodex.child.story.ui.view.dialog.PhoneLoginPopup;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;
import com.melnodex.base.utils.ToastUtil;
import lib.base.common.time.DateTime;
import lib.common.core.callback.Callback;
import lib.common.core.callback.JsonCallback;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理器
 */
public class UserManager {
    /**
     * Prefs keys for the cached device VIP and auto-pay ints; init reads them back, with VIP
     * defaulting to DEVICE_VIP_UNKNWON and auto-pay to 0.
     */
    private static final String DEVICE_VIP_KEY = "key_device_vip";
    private static final String DEVICE_AUTOPAY_KEY = "key_device_autopay";

    /**
     * Created eagerly when the class loads, which also registers it on EventBus through the
     * constructor.
     */
    private static UserManager instance = new UserManager();
    /**
     * Set only by a retCode 200 login reply; while it is false, a network-available event calls
     * refreshUser.
     */
    private static boolean userLoaded = false;        //本次启动 是否刷新过 user信息
    /**
     * Set by any fetchDeviceInfo reply or updateDeviceInfo call, even when the lookup fails; while
     * it is false, a network-available event calls fetchDeviceInfo.
     */
    private static boolean deviceChecked = false;     //本次启动 是否检查过设备信息
    private static String TAG = "UserMgr";
    public static final int DEVICE_VIP_UNKNWON = -1;
    /**
     * Static expiry string shared by updateDeviceInfo, fetchDeviceInfo and setVipTime and returned
     * by getVipTime; it is kept apart from the user's own VIP time.
     */
    private static String vipTime = "";

    private DuoUser currentUser = null;
    private int deviceVip = 0;               //设备Vip  0 无  1有  -1 缓存值, 需要请求更新可否使用
    /**
     * Counts toward hasVip when positive; setDeviceVip resets it to 0, and it is never persisted.
     */
    private static int tempVip = 0;                 //临时vip
    private int deviceAutoPay = 0;
    /**
     * Once true, init stops overwriting deviceVip and deviceAutoPay from Prefs, so the cache
     * cannot replace server values that updateDeviceInfo has already applied.
     */
    private static boolean deviceInfoLoaded = false;    //是否已经加载过设备数据

    /**
     * Changed only by updateDeviceInfo when isCurUser is false; more starts at 3 and falls back to
     * 3 when its key is absent.
     */
    private int score = 0;       //设备的金币
    private int more = 3;		 //是否有更多的功能

    private UserManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Returns with a toast and no callback when offline. On retCode 200 the passed user, if any,
     * is updated from the reply's user object; otherwise a new user is parsed from that object.
     * Any other retCode clears and persists an empty user, then shows an error.
     */
    private void sendLoginRequest(RequestParams params, final DuoUser user, final Callback<DuoUser> callback) {
        if (!NetworkStateUtil.isConnected2()) {
            ToastUtil.show("请检查网络状态");
            return;
        }
        try {
            sendRequest(params, new JsonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    int retCode = JsonUtil.getInt(json, "retCode", 0);
                    if (retCode == 200) {
                        userLoaded = true;

                        currentUser = user;
                        if (currentUser == null) {
                            // Phone routes pass a null user, so the reply alone builds
                            // currentUser.
                            currentUser = DuoUser.fromJsonObject(JsonUtil.getJSONObject(json, "user"));
                        } else {
                            currentUser.updateInfo(JsonUtil.getJSONObject(json, "user"));
                        }
                        if (currentUser != null) {
                            currentUser.setOnline(true);
                            saveUser();
                        }

                        // If the caller's callback returns anything non-null, the Migu auto-open
                        // step below is skipped; a null return lets it run.
                        Object handleResult = null;
                        if (callback != null) {
                            handleResult = callback.call(currentUser, json);
                        }
                        if (handleResult == null) { //不拦截 未打开咪咕的 自动打开功能，打开咪咕的 如果tk存在 自动再次打开一下
                            // When hasUnionFlagOne is true the opened marker is cleared first, but
                            // the next check still starts the VIP flow, because the flag alone
                            // satisfies it as long as openId is set.
                            if (currentUser != null && currentUser.hasUnionFlagOne()) {
                                CmccWebUtils.getInstance().removeMiguOpened();
                            }
                            if (currentUser != null && (currentUser.hasUnionFlagOne() || CmccWebUtils.getInstance().isMiguOpened(currentUser.getPhone()))
                                    && !TextUtils.isEmpty(currentUser.getOpenId())) {
                                CmccWebUtils.getInstance().startVipWhenReady(null, 1);
                            }
                        }
                        if (currentUser != null && !TextUtils.isEmpty(currentUser.getOpenId())) {
                            OpeReporter.getInstance().onLogin(currentUser.getPhone());
                        }
                        // Posted on both the success and the failure path, so listeners see either
                        // the new user or the cleared one.
                        postUserChanged();
                    } else {
                        currentUser = null;
                        saveUser();
                        postUserChanged();
                        if (retCode == 2001){
                            ToastUtil.show("当前帐号状态异常，登录设备过多，请联系客服");
                        }else {
                            // The error text falls back from msg to errCode, then to retCode. With
                            // an empty msg, errCode 0 and retCode 500, the toast reads 登录失败:500.
                            String error = "";
                            try {
                                error = JsonUtil.getString(json, "msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(error)) {
                                int errCode = JsonUtil.getInt(json, "errCode", 0);
                                error = errCode != 0 ? errCode + "" : retCode + "";
                            }

                            ToastUtil.showLong("登录失败:" + error);
                        }
                    }
                }

                // sendRequest only ever calls onSuccess, so transport errors and empty replies
                // show no toast.
                @Override
                public void onError(String errorMsg) {
                    ToastUtil.showLong("登录失败:" + errorMsg);
                }
            });
        } catch (Throwable e) {

        }

    }

    /**
     * 发送请求
     *
     * @param params   请求参数
     * @param callback 回调
     */
    private void sendRequest(final RequestParams params, final JsonCallback<JSONObject> callback) {
        // Posts params and passes the JSON reply to onSuccess only when it is non-null; the
        // no-result and ApiError paths end without notifying the callback.
        RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                if (json != null) {
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                }
            }

            @Override
            public void onNoResult() {
            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ApiError error) {
            }
        }, true, true);
    }

    /**
     * currentUser is cleared before the request, so the app reads as logged out while the request
     * runs. A null user does nothing.
     */
    private void login(final DuoUser user, final Callback<DuoUser> callback) {
        if (user == null) {
            return;
        }

        currentUser = null;
        RequestParams params = BabyApi.loginUser(user);
        sendLoginRequest(params, user, callback);
    }


    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Only QQ and WEIXIN map; other media give UNKNWON, never null.
     */
    private LoginPlatform toLoginPlatform(SHARE_MEDIA media) {
        switch (media) {
            case QQ:
                return LoginPlatform.QQ;
            case WEIXIN:
                return LoginPlatform.WEIXIN;
            default:
                return LoginPlatform.UNKNWON;
        }
    }

    /**
     * 男, 1 and m count as male; anything else, including null or an unknown value, counts as
     * female.
     */
    private Gender parseGender(String value) {
        if ("男".equals(value) || "1".equals(value) || "m".equals(value)) {
            return Gender.MALE;
        }
        return Gender.FEMALE;
    }

    /**
     * Reads user info for uid without logging in. A null JSON reply or a network error reaches
     * callback.onError, and a null callback means no request is sent.
     */
    public void fetchUser(long uid, final JsonCallback<DuoUser> callback) {
        if (callback == null) {
            return;
        }

        RequestParams params = BabyApi.userInfo(uid);
        RequestFactory.newJsonEntityRequest().executeRemoteOnly(params, new RequestCallbacks.EmptyCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject json) {
                if (json == null) {
                    callback.onError("null result");
                    return;
                }

                DuoUser ret = DuoUser.parseJson(json, true);
                callback.onSuccess(ret);
            }
        }, new RequestCallbacks.ErrorCallback() {

            @Override
            public void onError(ApiError error) {
                callback.onError("neterror");
            }
        });
    }

    /**
     * 初始化，尝试自动加载当前账号，如果存在账号，再次请求更新到最新信息
     */
    public void init(Context context) {
        // Cached values apply only before any server device data has arrived; -1 marks the device
        // VIP as unconfirmed.
        if (!deviceInfoLoaded) { //读取device是否是vip
            deviceVip = Prefs.getInt(DEVICE_VIP_KEY, DEVICE_VIP_UNKNWON);
            deviceAutoPay = Prefs.getInt(DEVICE_AUTOPAY_KEY, 0);
        }
        CmccWebUtils.getInstance(); // 初始化

        // Restores the user written by saveUser; the block below runs only when that parse yields
        // a user.
        currentUser = DuoUser.fromJsonString(Prefs.getString("key_cur_user", ""));

        if (currentUser != null) {
            currentUser.setOnline(true);
            String vipTime = currentUser.getVipTime();
            if (!StringUtils.isEmpty(vipTime)) {
                DateTime dateTime = new DateTime(vipTime);
                // When DateTime.compareToNow returns 0 for the saved VIP time, the restored VIP
                // level is set to 0.
                if (dateTime.compareToNow() == 0) {
                    currentUser.setVipLevel(0);
                }
            }
            // An offline start leaves userLoaded false, so onMsg_NetworkStateChanged refreshes the
            // user later.
            if (NetworkStateUtil.isConnected2()) {
                refreshUser(null);
            }
            postUserChanged();
        }
    }

    /**
     * Resets the media proxy cache and posts a sticky PaySuccessEvent, so subscribers that
     * register later still receive the latest account change.
     */
    public static void postUserChanged() {
        ProxyCacheManager.reset();
        EventBus.getDefault().postSticky(new AccountEvents.PaySuccessEvent());
    }

    //此处信息中包含了 score ，more,
    public void updateDeviceInfo(JSONObject json, boolean isCurUser) {
        // Marks device data as loaded and checked, so init no longer applies cached Prefs values
        // and network events skip fetchDeviceInfo.
        deviceInfoLoaded = true;
        deviceChecked = true;
        deviceVip = JsonUtil.getInt(json, "vip", 0);
        deviceAutoPay = JsonUtil.getInt(json, "autopay", 0);
        vipTime = JsonUtil.optString(json, "viptime", "");
        // score and more are taken only when the reply is for the device and not for the current
        // user.
        if (!isCurUser) {
            score = JsonUtil.getInt(json, "score", 0);
            more = JsonUtil.getInt(json, "more", 3);
        }
        Prefs.putInt(DEVICE_VIP_KEY, deviceVip);
        Prefs.putInt(DEVICE_AUTOPAY_KEY, deviceAutoPay);
        postUserChanged();
    }

    /**
     * Any non-positive value becomes -1, marking device VIP as unknown, while a positive value
     * stays; 0 becomes -1.
     */
    public void resetDeviceVip() {
        if (deviceVip <= 0) {
            deviceVip = DEVICE_VIP_UNKNWON;
        }
    }


    public boolean isDeviceAutoPay() {
        return deviceAutoPay > 0;
    }

    /**
     * -1 (unknown) counts as no VIP.
     */
    public boolean isDeviceVip() {
        return deviceVip > 0;
    }

    public boolean hasVip() {
        return deviceVip > 0 || tempVip > 0;
    }

    /**
     * True when there is device or temporary VIP, or when the logged-in user still has free quota.
     */
    public boolean hasScoreOrUser() {
        if (!hasVip() && !(currentUser != null && currentUser.getFreeQuota() > 0)) {
            return false;
        }
        return true;
    }

    public boolean isUserVip() {
        return currentUser != null && currentUser.isVip();
    }

    /**
     * Unlike hasVip, this also accepts a logged-in user whose isVip is true.
     */
    public boolean canUseVip() {
        if (!hasVip() && !(currentUser != null && currentUser.isVip())) {
            return false;
        }
        return true;
    }


    /**
     * Fetches the platform profile through Umeng, then logs in with a new DuoUser built from it.
     */
    public void loginWithShare(Activity activity, boolean isLogined, final SHARE_MEDIA shareMedia,
                               final Callback<DuoUser> callback) {
        UMShareAPI umShareAPI = UMShareAPI.get(activity);
        umShareAPI.getPlatformInfo(activity, shareMedia, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (map == null) {
                    return;
                }

                //获取到的用户信息
                LoginPlatform source = toLoginPlatform(shareMedia);
                Gender gender = Gender.MALE;
                String iconUrl = "";
                String openId = "";
                String unionId = "";
                String name = "";
                String key = null;
                // Only gender, name, iconurl, openid and unionid are read; other keys are ignored,
                // and gender stays MALE when it is absent.
                for (Object obj : map.keySet()) {
                    key = (String) obj;
                    if (StringUtils.isEmpty(key)) {
                        continue;
                    }
                    if (key.equals("gender")) {
                        gender = parseGender(map.get(key));
                    } else if (key.equals("name")) {
                        name = map.get(key);
                    } else if (key.equals("iconurl")) {
                        iconUrl = map.get(key);
                    } else if (key.equals("openid")) {
                        openId = map.get(key);
                    } else if (key.equals("unionid")) {
                        unionId = map.get(key);
                    }
                }

                // openId and name are both required; without them no login request is sent.
                if (StringUtils.isEmpty(openId) || StringUtils.isEmpty(name) || source == null) {
                    Logger.d(TAG, "id/name/source不能为空");
                    return;
                }
                //短时间内重复的回调直接忽略
                if (!TextUtils.isEmpty(unionId) && !ClickDebouncer.isAllowedWithin(unionId, 200L)) {
                    return;
                }
                // The login type is stored before the request, so it stays set even if the login
                // then fails.
                Prefs.putInt("SP_LOGIN_TYPE", source.getCode());

                Logger.d("TAG", "登录成功了：openId: " + openId +
                        " \n unionId: " + unionId +
                        " \n name: " + name +
                        " \n iconUrl: " + iconUrl);
                DuoUser user = new DuoUser(0, openId, unionId, name, shareMedia, gender, iconUrl, false, false);
                login(user, callback);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * 手机登录
     */
    public void loginWithPhone(String phone, String token, Callback<DuoUser> callback) {
        // Both phone and token must be non-empty; the user is built entirely from the server
        // reply.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(token)) {
            return;
        }
        Prefs.putInt("SP_LOGIN_TYPE", LoginPlatform.PHONE.getCode());
        currentUser = null;
        sendLoginRequest(BabyApi.phoneLogin(phone, token, null), null, callback);

    }


    /**
     * Re-sends the login for the current user without clearing it first, unlike login, so the user
     * stays visible while the request runs; a failure reply still clears it.
     */
    public void refreshUser( Callback<DuoUser> callback) {
        if (currentUser == null) {
            return;
        }
        RequestParams params = BabyApi.loginUser(currentUser);
        sendLoginRequest(params, currentUser, callback);
    }

    public void loginWithHuawei(final Callback<DuoUser> callback) {
        // Only retCode 0 with a non-null account logs in, and gender is fixed to FEMALE.
        HMSAgent.Hwid.signIn(true, new SignInHandler() {

            @Override
            public void onResult(int retCode, SignInHuaweiId signInHuaweiId) {
                if (retCode == 0 && signInHuaweiId != null) {
                    Logger.d(TAG, "登录成功=========");
                    DuoUser user = new DuoUser(0, signInHuaweiId.getOpenId(), signInHuaweiId.getUnionId(),
                            signInHuaweiId.getDisplayName(), LoginPlatform.HW, Gender.FEMALE, signInHuaweiId.getPhotoUrl(), false, false);
                    Prefs.putInt("SP_LOGIN_TYPE", LoginPlatform.HW.getCode());
                    login(user, callback);
                } else {
                    Logger.d(TAG, "登录---error: " + retCode);
                }
            }
        });
    }

    /**
     * Unlike loginWithPhone, only phone is required and token may be empty.
     */
    public void loginWithAccount(String phone, String token, Callback<DuoUser> callback) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Prefs.putInt("SP_LOGIN_TYPE", LoginPlatform.PHONE.getCode());
        currentUser = null;
        sendLoginRequest(BabyApi.phoneRegister(phone, token), null, callback);
    }

    /**
     * HW and XIAOMI users are cleared at once; other users are cleared only after Umeng's
     * deleteOauth completes, so an error or a cancel leaves them logged in. Both paths erase the
     * saved user and post UserLogoutEvent but do not call postUserChanged.
     */
    public void logout(final Activity activity) {
        if (currentUser == null) {
            return;
        }
        if (currentUser.getPlatform() == LoginPlatform.HW || currentUser.getPlatform() == LoginPlatform.XIAOMI) {
            Logger.d(TAG, "退出登录成功");
            currentUser.logout(activity);
            currentUser = null;

            Prefs.putString("key_cur_user", "");
            EventBus.getDefault().post(new AccountEvents.UserLogoutEvent());
        } else {
            SHARE_MEDIA shareMedia = currentUser.getPlatform().toShareMedia();
            UMShareAPI umShareAPI = UMShareAPI.get(activity);
            umShareAPI.deleteOauth(activity, shareMedia, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                    currentUser.logout(activity);
                    currentUser = null;

                    Prefs.putString("key_cur_user", "");
                    EventBus.getDefault().post(new AccountEvents.UserLogoutEvent());
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                }

            });
        }
    }

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * Stores currentUser.toString(), which init parses back; a null user is stored as an empty
     * string.
     */
    public void saveUser() {
        Prefs.putString("key_cur_user", currentUser == null ? "" : currentUser.toString());
    }


    /**
     * Not persisted; setDeviceVip clears it again.
     */
    public void setTempVip(int temVip) {
        tempVip = temVip;
    }

    /**
     * Also drops any temporary VIP and persists the new value, so a later init restores it.
     */
    public void setDeviceVip(int deviceVip) {
        this.deviceVip = deviceVip;
        UserManager.tempVip = 0;
        Prefs.putInt(DEVICE_VIP_KEY, deviceVip);
    }


    /**
     * true refreshes the logged-in user and does nothing when logged out; false queries device
     * info.
     */
    public void refreshAccount(boolean isLogin) {
        if (isLogin) {
            if (currentUser == null) { //未登录状态，不尝试刷新远程V数据
                return;
            } else {
                refreshUser(null);
            }
        } else {
            fetchDeviceInfo();
        }
    }


    /**
     * Marks the device as VIP in memory only, without persisting it. A non-empty vipTime replaces
     * the stored one; otherwise the stored time, or now when it is null, is moved with
     * DateTime.plus(86400, add) and formatted back.
     */
    public void setVipTime(String vipTime, int add) {
        deviceVip = 1;
        if (!StringUtils.isEmpty(vipTime)) {
            UserManager.vipTime = vipTime;
        } else {
            DateTime dateTime = UserManager.vipTime != null ? new DateTime(UserManager.vipTime) : new DateTime();
            DateTime resultDate = dateTime.plus(86400, add);
            UserManager.vipTime = resultDate.format();
        }
        postUserChanged();
    }

    /**
     * Requires a logged-in user whose canBind is true, and binds the account to this device's
     * ANDROID_ID.
     */
    public void bindDevice() {
        if (currentUser == null || !currentUser.canBind()) {
            return;
        }
        RequestParams params = BabyApi.bindVip(currentUser.getUid(), AppConfig.ANDROID_ID);
        try {
            RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.RemoteCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject json) {
                    int retCode = JsonUtil.getInt(json, "retCode", 0);
                    if (retCode == 200) {
                        ToastUtil.show("绑定成功");
                        JSONObject userJson = JsonUtil.getJSONObject(json, "user");
                        if (userJson != null) {
                            // vip defaults to 1 when the key is missing, and the user's VIP time
                            // is overwritten only when vip is positive.
                            int vip = JsonUtil.getInt(userJson, "vip", 1);
                            if (vip > 0) {
                                String vipTime = JsonUtil.optString(userJson, "viptime", "");
                                currentUser.setVipTime(vipTime);
                            }
                            //TODO deviceAutoPay 未处理
                            currentUser.setVipLevel(vip);
                            int autoPay = JsonUtil.getInt(userJson, "autopay", 0);
                            currentUser.setAutoPay(autoPay);
                        } else {
                            // A success reply without a user object only marks the user as bound.
                            currentUser.setBound(1);
                        }
                        // After binding, device VIP and temporary VIP are set to 0 and 0 is
                        // persisted, so VIP is then read from the user.
                        setDeviceVip(0);
                        postUserChanged();
                    } else {
                        ToastUtil.show("绑定失败");
                    }
                }

                @Override
                public void onNoResult() {
                }

            }, new RequestCallbacks.ErrorCallback() {
                @Override
                public void onError(ApiError error) {
                }

            }, true, true);
        } catch (Throwable e) {

        }
    }

    /**
     * Queries this device by ANDROID_ID. Any reply marks deviceChecked; a non-200 reply or a
     * missing dev object sets device VIP to 0, and a missing vip key inside dev gives -1.
     */
    public void fetchDeviceInfo() {
        RequestParams params = BabyApi.queryDevice(AppConfig.ANDROID_ID);
        try {
            RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.RemoteCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject json) {
                    deviceChecked = true;
                    int retCode = JsonUtil.getInt(json, "retCode", 0);
                    if (retCode == 200) {
                        JSONObject devJson = JsonUtil.getJSONObject(json, "dev");
                        if (devJson != null) {
                            int vip = JsonUtil.getInt(devJson, "vip", DEVICE_VIP_UNKNWON);
                            if (vip > 0) {
                                // vipTime is updated only for a positive vip, so a lapsed device
                                // keeps the previous string.
                                vipTime = JsonUtil.optString(devJson, "viptime", "");
                            }
                            // deviceAutoPay changes only in memory here, because setDeviceVip
                            // persists just the VIP value.
                            deviceAutoPay = JsonUtil.getInt(devJson, "autopay", 0);
                            setDeviceVip(vip);
                        } else {
                            setDeviceVip(0);
                        }
                    } else {
                        setDeviceVip(0);
                    }
                    postUserChanged();
                }

                @Override
                public void onNoResult() {
                }

            }, new RequestCallbacks.ErrorCallback() {
                @Override
                public void onError(ApiError error) {
                }

            }, true, true);
        } catch (Throwable e) {

        }
    }


    /**
     * 注销帐号
     */
    public void cancelAccount(Activity activity) {
        // Needs a logged-in user and a network connection. On retCode 200 the local logout runs,
        // then an AccountRefreshEvent is posted.
        if (currentUser == null) {
            return;
        }
        RequestParams params = BabyApi.destroyUser(currentUser);
        if (!NetworkStateUtil.isConnected2()) {
            ToastUtil.show("请检查网络状态");
            return;
        }
        try {
            sendRequest(params, new JsonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    int retCode = JsonUtil.getInt(json, "retCode", 0);
                    if (retCode == 200) {
                        // For a social user, logout clears state only after deleteOauth completes,
                        // so the toast and event can come before the user is cleared.
                        UserManager.this.logout(activity);
                        ToastUtil.showLong("已注销");
                        EventBus.getDefault().post(new AccountEvents.AccountRefreshEvent());
                    } else {
                        ToastUtil.showLong("注销失败，请重试");
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    ToastUtil.showLong("登录失败:" + errorMsg);
                }
            });
        } catch (Throwable e) {

        }

    }


    public DuoUser getCurrentUser() {
        return currentUser;
    }


    /**
     * 强制登录
     */
    public void requireLogin(Activity activity, Callback<DuoUser> callback) {
        // Calls back at once with a null tag when logged in; otherwise shows the login popup,
        // which receives the callback. A null activity or callback does nothing.
        if (callback == null || activity == null) {
            return;
        }

        final DuoUser curUser = currentUser;
        if (curUser != null) {
            callback.call(curUser, null);
            return;
        }

        LoginPopup loginPopup = LoginPopup.getInstance(activity);
        loginPopup.setCallback(callback);
        loginPopup.showInCenter(activity.getWindow().getDecorView());
    }


    /**
     * Acts only when the event's getMuted value is true, then repeats whichever of the user
     * refresh and the device lookup has not completed in this run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_NetworkStateChanged(PlaybackEvent.NetworkChangeEvent event) {
        boolean isNetworkAvailable = event.getMuted();
        event.getLooping();
        if (isNetworkAvailable) {
            if (!userLoaded) {
                UserManager.getInstance().refreshUser(null);
            }
            if (!deviceChecked) {
                UserManager.getInstance().fetchDeviceInfo();
            }
        }
    }


    public void requireLoginByChannel(final Activity activity, PayChannel channel, final Callback<DuoUser> callback) {
        requireLoginWithCallbacks(activity, channel, callback, callback);
    }

    /**
     * The already-logged-in callback gets Boolean.TRUE as its tag, which tells it apart from a
     * fresh login. MI_ALI and MI_WX turn on the popup's bind flow; the popup comes from
     * getInstance, so the flag is set on every call.
     */
    public void requireLoginWithCallbacks(Activity activity, PayChannel channel, Callback<DuoUser> alreadyCallback, Callback<DuoUser> callback) {
        if (alreadyCallback == null || callback == null || activity == null) {
            return;
        }

        final DuoUser curUser = currentUser;
        if (curUser != null) {
            alreadyCallback.call(curUser, Boolean.TRUE); //第二个参数，表示 是否是已登录状态
            return;
        }
        LoginPopup loginPopup = LoginPopup.getInstance(activity);
        loginPopup.setCallback(callback);
        if (channel == PayChannel.MI_ALI || channel == PayChannel.MI_WX) {
            loginPopup.setBindFlow(true);
        } else {
            loginPopup.setBindFlow(false);
        }

        loginPopup.showInCenter(activity.getWindow().getDecorView());
    }

    /**
     * Needs a logged-in user. If that user has no openId, the phone login popup is shown and, once
     * it calls back, the openId of currentUser at that moment is delivered; otherwise the openId
     * is delivered at once.
     */
    public void getToken(Activity activity, final Callback<String> callback) {
        if (currentUser == null || callback == null) {
            return;
        }
        final Callback<DuoUser> innerCallback = new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser duoUser, Object tag) {
                callback.call(currentUser.getOpenId(), null);
                return null;
            }
        };
        if (TextUtils.isEmpty(currentUser.getOpenId())) {
            if (activity == null) {
                return;
            }
            PhoneLoginPopup.show(activity, innerCallback, true);
        } else {
            callback.call(currentUser.getOpenId(), null);
        }
    }

    /**
     * When nobody is logged in, loginHelper must be non-null; its canLogin chooses between its own
     * login and the phone popup.
     */
    public void requireLoginWithHelper(Activity activity, LoginHelper loginHelper, Callback<DuoUser> alreadyCallback, Callback<DuoUser> callback) {
        if (alreadyCallback == null || callback == null || activity == null) {
            return;
        }

        final DuoUser curUser = currentUser;
        if (curUser != null) {
            alreadyCallback.call(curUser, Boolean.TRUE);
            return;
        }
        if (loginHelper.canLogin()) {
            loginHelper.login(callback);
        } else {
            PhoneLoginPopup.show(activity, callback, false);
        }
    }

    /**
     * 0 when nobody is logged in.
     */
    public int getUserLevel() {
        return currentUser != null ? currentUser.getVipLevel() : 0;
    }

    public String getVipTime() {
        return vipTime;
    }

    public int getMore() {
        return more;
    }

    public int getScore() {
        return score;
    }
}
