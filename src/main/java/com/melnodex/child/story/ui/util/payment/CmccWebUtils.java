/*
 * Runs a singleton that keeps one WebView with a VIP page loaded and uses it for a
 * phone-number-based monthly membership. Before calling the page, it gets a token per service id
 * (the user's phone) from the backend and keeps it in a VipSession for 20 minutes. It calls the
 * page's JavaScript functions through javascript: URLs, and the page answers by navigating to a
 * scheme URL that UrlSchemeHandler decodes. The JSON "act" field then routes the answer to
 * service-check, VIP-query or open-VIP handling. The stateFlags bitmask set by startVip decides
 * what follows: opening CmCCActivity, syncing the backend, or polling the user record on a pool
 * thread until it matches the page's vipState.
 */
package com.melnodex.child.story.ui.util.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.data.parser2.UrlSchemeHandler;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.event.LoginSuccessEvent;
import com.melnodex.child.story.event.OperatorEvent;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.listener.StoryLoadListener;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.util.LoginHelper;
import com.melnodex.child.story.ui.widgets.LoadingDialog;
import com.melnodex.child.story.util.VipResCache;
import com.google.gson.reflect.TypeToken;

import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;
import base.core.app.util.SimInfo;
import com.melnodex.base.utils.ToastUtil;
import base.core.kit.func.Action;
import lib.common.core.utils.JsonUtil;
import com.melnodex.core.thread.ThreadPool;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton; its constructor registers it with EventBus and creates the WebView, so
 * the first getInstance call does both.
 */
public class CmccWebUtils {
    // 1 查询
    // 2 购买
    // 4 校验
    public static final int TYPE_QUERY = 1;
    /**
     * The type values are distinct bits so they can be OR-ed into stateFlags, e.g. TYPE_QUERY |
     * TYPE_BUY = 3, and the is*Flag helpers test them with &.
     */
    public static final int TYPE_BUY = 2;
    public static final int TYPE_CHECK = 4;
    private static final String TAG = "CmccWebUtils";
    // session 有效期20分钟
    private static final int SESSION_TIMEOUT_MILLIS = 20 * 60 * 1000;
    /**
     * Prefs key whose value is a JSON map from a user id string to the millisecond time that
     * user's opening succeeded.
     */
    private static final String MIGU_OPENED_KEY = "migu_opend";
    private WebView webView;
    /**
     * Bitmask of TYPE_* bits; startVip replaces it, openService adds TYPE_CHECK, and detachWebView
     * clears it to 0 so later page answers trigger no buy or sync step.
     */
    private int stateFlags = TYPE_QUERY;
    /**
     * Main-looper handler used for the delayed progress dismissal and the 200 ms delayed order
     * sync.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Result of the page's checkService per service id, true when the page reported suc == 1; a
     * missing key means the id has not been checked yet.
     */
    private HashMap<String, Boolean> checkedServices = new HashMap<>();
    /**
     * Service id of the last checkService call, set in loadCheckService so the asynchronous answer
     * can be stored under the right key.
     */
    private String currentServiceId = "";
    private boolean pageLoaded = false;
    /**
     * At most one action deferred until page load; a second startVipWhenReady before
     * onPageFinished replaces the first.
     */
    private Action pendingAction = null;
    /**
     * Once true, queryVipJs skips the page call and reuses the cached vipState; a
     * LoginSuccessEvent resets it.
     */
    private boolean vipQueried = false;
    /**
     * 页面返回的会员状态，1 表示已开通
     */
    private int vipState = 0;

    /**
     * Taken from App.getContext() in the constructor and used both to build the WebView and to
     * start CmCCActivity.
     */
    private Context context;
    private LoadingDialog progressDialog = null;

    /**
     * Current token session; null until the first token response, and set back to null when the
     * page reports an expired token or clearSession is called.
     */
    private VipSession session;

    /**
     * Acts on the cached vipState according to stateFlags, and both branches run when flags are 3.
     * In buy mode, a member gets a toast and the account sync, while a non-member gets
     * CmCCActivity, which hosts the WebView via getWebViewFor.
     */
    private void syncVipStatus() {
        if (isBuyFlag()) {
            if (vipState == 1) {
                ToastUtil.show("您已开通包月");
                syncAccountState();
            } else {
                openCmccActivity();
            }
        }
        // In query mode the local user is compared with the page; e.g. local isVip true (1)
        // against page vipState 0 differs, so the backend is told and polling starts, while equal
        // values do nothing.
        if (isQueryFlag()) {
            final DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user == null) {
                return;
            }
            if ((user.isVip() ? 1 : 0) != vipState) {
                boolean isMiguOpened = CmccWebUtils.getInstance().isMiguOpened(String.valueOf(user.getUid()));
                RequestParams params = BabyApi.syncMiguVip(session.token, isMiguOpened, user.getUid());
                RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        // Both the success and the error path set the local level to the page's
                        // vipState, so the local user follows the page whatever the backend
                        // answers.
                        user.setVipLevel(vipState);
                        Logger.debug("TAG", "result: " + result);
                    }

                    @Override
                    public void onNoResult() {

                    }
                }, error -> onSyncError(user, error), true, true);
                // Polling starts at once, without waiting for the POST above to return.
                postSyncTask();
            }
        }
    }

    /**
     * Builds the WebView and loads the VIP page; WebView must be created on the main thread, which
     * ensureWebView guarantees.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        webView = new WebView(context);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setBlockNetworkLoads(false);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes each load, including reloadVipPage, fetch the page again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        // File access stays off, and the three named JavaScript interfaces are removed, so page
        // script reaches no bridge object; results come back only through URL navigation.
        settings.setAllowFileAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // setMixedContentMode exists only from Lollipop; compatibility mode lets the HTTPS page
        // load some non-HTTPS subresources.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Logger.info(TAG, "set mix content");
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //设置字符编码
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
                Logger.debug("TAG", "webview message:" + message + " -- From line " + lineNumber +
                        " of " + sourceID);
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            // Fires for every finished load, so pageLoaded becomes true after the first one;
            // pendingAction is cleared after running so it runs only once.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("TAG", "onPageFinished: " + url);
                pageLoaded = true;
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.info(TAG, "onReceivedSslError: " + error.toString());
                // Cancelling makes a load with a certificate error fail instead of continuing.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final boolean ret = UrlSchemeHandler.handle(url, new UrlSchemeHandler.UrlCallback() {
                    @Override
                    public void onSchemeParam(String method, String param) {
                        Logger.debug("TAG", "method: " + method + "\n" + "param: " + param);

                        // Only the "migu/bjhy" method is acted on; its param is a JSON object with
                        // act, suc, vipState, resCode and resMsg.
                        if (TextUtils.equals(method, "migu/bjhy")) {
                            // Any answer from the page ends the progress dialog shown by
                            // queryVipJs.
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(param);
                                String act = JsonUtil.getString(jsonObject, "act");
                                int suc = JsonUtil.optInt(jsonObject, "suc", 0);
                                // This local shadows the field, so the field is written explicitly
                                // as CmccWebUtils.this.vipState below.
                                int vipState = JsonUtil.optInt(jsonObject, "vipState", 0);
                                String resCode = JsonUtil.optString(jsonObject, "resCode", "");
                                // For resCode "I9999" the page's resMsg, or a fallback text when
                                // it is empty, is shown and no act handling runs.
                                if (TextUtils.equals(resCode, "I9999")) {
                                    String resMsg = JsonUtil.optString(jsonObject, "resMsg", "");
                                    ToastUtil.show(!TextUtils.isEmpty(resMsg) ? resMsg : "开通失败");
                                    return;
                                }

                                if (TextUtils.equals(resCode, "999009")) {//token过期
                                    // Dropping the session makes requestToken fetch a new token;
                                    // the call is then retried: queryvip via startVip with the
                                    // current flags and no activity (so no dialog), checkService
                                    // via ensureChecked, which asks again only if the id is not
                                    // yet in checkedServices.
                                    session = null;
                                    if (TextUtils.equals(act, "queryvip")) {
                                        startVip(null, stateFlags);
                                    } else if (TextUtils.equals(act, "checkService")) {
                                        CmccWebUtils.this.ensureChecked(currentServiceId);
                                    }
                                    return;
                                }

                                if (TextUtils.equals(act, "checkService")) {
                                    if (!TextUtils.isEmpty(currentServiceId)) {
                                        ShareHelper.onEventWithLabel("phone_check_service", "" + suc);
                                        checkedServices.put(currentServiceId, suc == 1);
                                        // Both bits are set only when openService started this
                                        // check for a purchase, so the purchase resumes here: a
                                        // passed check fetches a token and queries the page with
                                        // no activity, and a failed one shows the not-check toast
                                        // and posts an OperatorEvent.
                                        if (isCheckFlag() && isBuyFlag()) {
                                            boolean canUse = checkedServices.get(currentServiceId);
                                            if (canUse) {
                                                requestAndOpen(currentServiceId, null);
                                            } else {
                                                ToastUtil.show(App.getContext().getString(R.string.not_check_service));
                                                EventBus.getDefault().post(new OperatorEvent(SimInfo.Operator.CMCC));
                                            }
                                        }
                                    }
                                } else if (TextUtils.equals(act, "queryvip")) {
                                    // Marked as queried even when suc is not 1; only a successful
                                    // answer updates vipState and runs syncVipStatus.
                                    vipQueried = true;
                                    if (suc == 1) {
                                        CmccWebUtils.this.vipState = vipState;
                                        syncVipStatus();
                                        if (CmccWebUtils.this.vipState == 0) {// 非会员时清除已开通标记
                                            removeMiguOpened();
                                        }
                                    }
                                } else if (TextUtils.equals(act, "openvip")) {
                                    // On a successful opening the local user becomes a member, the
                                    // update and pay events go out, the user is marked as opened,
                                    // and the order sync then runs 200 ms after a token is
                                    // available.
                                    if (vipState == 1) {
                                        DuoUser user = UserManager.getInstance().getCurrentUser();
                                        user.setVipLevel(1);
                                        // vip update
                                        EventBus.getDefault().post(new BuyEvents.VipUpdateEvent());
                                        // vip pay success
                                        notifyPayObserver(PayChannel.Migu, true);
                                        // account pay success
                                        EventBus.getDefault().post(new AccountEvents.PaySuccessEvent());
                                        // 标记用户已开通过
                                        saveMiguOpened(String.valueOf(user.getUid()));
                                        CmccWebUtils.this.vipState = 1;
                                        // The session here is the one whose token was used for the
                                        // page call, so its service id is reused and requestToken
                                        // returns the cached token while it is still valid.
                                        String serviceId = CmccWebUtils.this.session.serviceId;
                                        requestToken(serviceId, s -> queryUserDelayed(s));
                                    } else {
                                        String resMsg = JsonUtil.optString(jsonObject, "resMsg", "");
                                        ShareHelper.onEventWithLabel("open_miguvip_error", !TextUtils.isEmpty(resMsg) ? resMsg : "开通失败");
                                        notifyPayObserver(PayChannel.Migu, false);
                                    }
                                    // Runs after both success and failure: the WebView leaves its
                                    // parent, the hosting Activity finishes and the page loads
                                    // again.
                                    reloadVipPage();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON from the page is only printed; no state changes.
                                e.printStackTrace();
                            }
                        }
                    }

                    // The token argument is not used; queryUserVip reads session.token itself
                    // after the 200 ms delay.
                    private void queryUserDelayed(String token) {
                        mainHandler.postDelayed(this::queryUser, 200);
                    }

                    private void queryUser() {
                        queryUserVip();
                    }
                });
                if (!ret) {
                    Logger.debug("webdebug", "shouldOverrideUrlLoading::" + url);
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("https://www.kidsapp.example/baby/v1/pay/pages/songs/migu/vip.php");
    }

    /**
     * Decision tree: if OperatorChecker.isCmcc rejects the number, only buy mode reacts, with a
     * toast and an OperatorEvent. In buy mode a cached check result decides at once; otherwise
     * TYPE_CHECK is added and the page's answer continues the purchase. Outside buy mode it goes
     * straight to the token and the query.
     */
    private void openService(String serviceId, Activity activity) {
        if (OperatorChecker.isCmcc(serviceId, null)) {
            if (isBuyFlag()) {
                if (checkedServices.containsKey(serviceId)) {
                    boolean ret = checkedServices.get(serviceId);
                    if (ret) {
                        requestAndOpen(serviceId, activity);
                    } else {
                        ToastUtil.show(App.getContext().getString(R.string.not_check_service));
                        EventBus.getDefault().post(new OperatorEvent(SimInfo.Operator.CMCC));
                    }
                } else {
                    // E.g. flags 3 become 7, so the checkService handler sees both CHECK and BUY
                    // and calls requestAndOpen when the check passes.
                    stateFlags |= CmccWebUtils.TYPE_CHECK;
                    ensureChecked(serviceId);
                }
            } else {
                requestAndOpen(serviceId, activity);
            }
        } else {
            if (isBuyFlag()) {
                ToastUtil.show(App.getContext().getString(R.string.not_cmcc));
                EventBus.getDefault().post(new OperatorEvent(SimInfo.Operator.CMCC));
            }
        }
    }

    private void requestAndOpen(String serviceId, Activity activity) {
        // queryVipJs reads the service id, token and channel from session, so the page receives
        // what requestToken just stored.
        requestToken(serviceId, s -> queryVipJs(activity, s));
    }

    /**
     * Only CmCCActivity receives the shared WebView; any other caller gets null.
     */
    public WebView getWebViewFor(Activity activity) {
        if (activity instanceof CmCCActivity) {
            return webView;
        }
        return null;
    }

    /**
     * For an id not checked yet, this starts the asynchronous check and returns true; later calls
     * return the stored result.
     */
    public boolean checkService2(String serviceId) {
        if (!checkedServices.containsKey(serviceId)) {
            ensureChecked(serviceId);
            return true;
        }
        return checkedServices.get(serviceId);
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * Returns true when the user id is a key in the stored map, whatever its timestamp; an empty
     * pref or an empty id gives false.
     */
    public boolean isMiguOpened(String userId) {
        String val = Prefs.getString(MIGU_OPENED_KEY);
        if (TextUtils.isEmpty(val) || TextUtils.isEmpty(userId)) {
            return false;
        }
        HashMap<String, Long> item = GsonHelper.getGson().fromJson(val, new TypeToken<HashMap<String, Long>>() {
        }.getType());
        if (item.isEmpty()) {
            return false;
        }
        return item.containsKey(userId);
    }

    /**
     * Class-initialization holder: the instance is built on first getInstance call, and the JVM
     * runs that initialization once even under concurrent calls.
     */
    private static class InstanceHolder {
        private static final CmccWebUtils instance = new CmccWebUtils();
    }

    /**
     * Inner class, so each session belongs to the singleton; it holds what the page's JavaScript
     * functions take as their three arguments.
     */
    public class VipSession {
        private String serviceId;
        private String token;
        private String channel;

        private long createdAt;

        public VipSession(String serviceId, String token, String channel) {
            this.serviceId = serviceId;
            this.token = token;
            this.channel = channel;
            createdAt = System.currentTimeMillis();
        }

        /**
         * An empty argument skips the id match. The session must have all three fields and be
         * younger than 20 minutes; e.g. created at T and checked at T + 1,200,000 ms, the
         * difference equals the timeout, so it is already invalid.
         */
        public boolean isSessionValid(String serviceId) {
            if (!TextUtils.isEmpty(serviceId) && !TextUtils.equals(serviceId, this.serviceId)) {
                return false;
            }

            if (TextUtils.isEmpty(this.serviceId) || TextUtils.isEmpty(this.token)
                    || TextUtils.isEmpty(this.channel)) {
                return false;
            }
            if (createdAt <= 0) {
                return false;
            }
            if (System.currentTimeMillis() - createdAt >= SESSION_TIMEOUT_MILLIS) {
                return false;
            }
            return true;
        }
    }

    public static CmccWebUtils getInstance() {
        return InstanceHolder.instance;
    }

    private CmccWebUtils() {
        EventBus.getDefault().register(this);
        this.context = App.getContext();
        ensureWebView();
    }

    /**
     * If the singleton is first built off the main thread, creation is posted, and webView stays
     * null until it runs; methods that use webView check for null.
     */
    private void ensureWebView() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        if (uiHandler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
            initWebView();
        } else {
            uiHandler.post(this::initWebViewOnMain);
        }
    }

    private boolean isBuyFlag() {
        return (stateFlags & CmccWebUtils.TYPE_BUY) > 0;
    }

    private boolean isCheckFlag() {
        return (stateFlags & TYPE_CHECK) > 0;
    }

    private boolean isQueryFlag() {
        return (stateFlags & TYPE_QUERY) > 0;
    }

    private boolean hasValidSession(String serviceId) {
        return session != null && session.isSessionValid(serviceId);
    }

    /**
     * Runs on a pool thread via postSyncTask, because pollPayResult blocks with sleeps.
     */
    private void syncPayData() {
        pollPayResult();
    }

    /**
     * Uses the session's fields rather than the argument, and records currentServiceId so the
     * checkService answer is stored under the id that was sent.
     */
    private void loadCheckService(String serviceId) {
        if (webView != null) {
            currentServiceId = session.serviceId;
            String url = "javascript:checkService('" + session.serviceId + "','" + session.token + "','" + session.channel + "')";
            Logger.debug("TAG", "webview loadUrl: javascript:checkService");
            webView.loadUrl(url);
        }
    }

    private void onSyncError(DuoUser user, ApiError error) {
        user.setVipLevel(vipState);
        Logger.debug("TAG", "error:" + error.message);
    }

    /**
     * The first query goes to the page, whose answer reaches syncVipStatus through the scheme
     * callback; once vipQueried is true, syncVipStatus runs directly on the cached state. The
     * dialog is shown only in buy mode and only with a non-null activity.
     */
    private void queryVipJs(Activity activity, String serviceId) {
        if (webView != null && !vipQueried) {
            if (isBuyFlag()) {
                showProgress(activity);
            }
            String url = "javascript:queryVip('" + session.serviceId + "','" + session.token + "','" + session.channel + "')";
            Logger.debug("TAG", "webview loadUrl: javascript:queryVip");
            webView.loadUrl(url);
        } else {
            syncVipStatus();
        }
    }

    private void initWebViewOnMain() {
        initWebView();
    }

    private void openPayAction(Activity activity, int type) {
        startVip(activity, type);
    }

    private void dismissProgress() {
        dismissProgressDialog();
    }

    /**
     * Runs only outside query mode and only for a local non-member, because in query mode
     * syncVipStatus's query branch does the backend sync; both outcomes set the local level to 1.
     */
    private void syncAccountState() {
        final DuoUser user = UserManager.getInstance().getCurrentUser();
        if (!isQueryFlag() && user != null && !user.isVip()) {
            // The order fields come from startVipWithParams; if it was never called they keep
            // their defaults (null and 0).
            RequestParams params = BabyApi.syncMiguOrder(session.token, true, user.getUid(), orderId, skuType, bizType, payChannel);
            RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.RemoteCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    user.setVipLevel(1);
                    Logger.debug("TAG", "result: " + result);
                }

                @Override
                public void onNoResult() {

                }
            }, error -> {
                user.setVipLevel(1);
                Logger.debug("TAG", "error:" + error.message);
            }, true, true);

            postSyncTask();

        }
    }

    private void notifyPayObserver(final PayChannel channel, final boolean b) {
        // Dispatches an OBSERVER_PAY event whose callback reports the channel and the success flag
        // through onStoryChanged.
        EventCenter.getInstance().dispatch(EventType.OBSERVER_PAY, new EventCenter.EventCallback<StoryLoadListener>() {
            @Override
            public void call() {
                observer.onStoryChanged(channel, b);
            }
        });
    }

    /**
     * Sends the stored order details with the session token; the response is only logged, and the
     * user poll starts at once.
     */
    private void queryUserVip() {
        final DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        RequestParams params = BabyApi.syncMiguOrder(session.token, true, user.getUid(), orderId, skuType, bizType, payChannel);
        RequestFactory.newJsonObjectRequest().executePost(params, null, false,
                new RequestCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        Logger.debug("TAG", "result: " + result);
                    }

                    @Override
                    public void onNoResult() {

                    }
                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        Logger.debug("TAG", "error:" + (error != null ? error.message : "error"));
                    }
                }, true, true);
        postSyncTask();
    }

    /**
     * Read-modify-write of the JSON map; saving the same user again replaces the earlier
     * timestamp.
     */
    private void saveMiguOpened(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String val = Prefs.getString(MIGU_OPENED_KEY);
        HashMap<String, Long> item = new HashMap<>();
        if (!TextUtils.isEmpty(val)) {
            item = GsonHelper.getGson().fromJson(val, new TypeToken<HashMap<String, Long>>() {
            }.getType());
        }
        item.put(userId, System.currentTimeMillis());
        Prefs.putString(MIGU_OPENED_KEY, GsonHelper.getGson().toJson(item));
    }

    /**
     * With no activity no dialog is shown; the dialog closes itself after 5000 ms, and a user
     * cancel only shows a wait toast.
     */
    private void showProgress(Activity activity) {
        if (activity == null) {
            return;
        }
        progressDialog = new LoadingDialog(activity, 3);
        progressDialog.setMessageText("");
        progressDialog.setCancelableFlag(true);
        progressDialog.setCanceledOnTouchOutsideFlag(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ToastUtil.show("请稍候...");
            }
        });
        progressDialog.show();
        mainHandler.postDelayed(this::dismissProgress, 5000);
    }

    private void openCmccActivity() {
        if (context != null) {
            Intent intent = new Intent(context, CmCCActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the Activity start from the stored context, which need
            // not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Order details captured by startVipWithParams and sent by syncMiguOrder in syncAccountState
     * and queryUserVip.
     */
    private String orderId;
    private int bizType;
    private int skuType;
    private int payChannel;

    /**
     * Blocking poll of up to five attempts. Each attempt sleeps 500 + (5 - count) * 200 ms (500,
     * 700, 900, 1100, 1300 ms, 4500 ms in all), then fires an asynchronous userInfo request. The
     * map serves as a mutable counter shared with the callbacks.
     */
    private void pollPayResult() {
        final DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        final long uid = user.getUid();
        //同步5次服务器数据
        final HashMap<String, Integer> state = new HashMap<>();
        state.put("checkpay", 5);
        while (state.get("checkpay") > 0) {
            int count = state.get("checkpay");
            String l = "尝试同步服务数据：" + count;
            long pay_sync_html = 5;
            long tick_time = pay_sync_html - count;
            int delay_time = 500 + (int) (tick_time * 200);
            try {
                // An interrupt only cuts the current wait short; the attempt still runs.
                Thread.sleep(delay_time);
                if (state.get("checkpay") <= 0) {
                    return;
                }
            } catch (InterruptedException e) {
            }

            Logger.debug("pay", l);
            RequestParams params = BabyApi.userInfo(uid);
            RequestFactory.newJsonEntityRequest().executeRemoteOnly(params, new RequestCallbacks.EmptyCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    if (result == null) {
                        return;
                    }
                    int rt = JsonUtil.optInt(result, "retCode", 0);
                    if (rt == 200) {
                        DuoUser dUser = DuoUser.parseJson(result, true);
                        // A match means the backend's VIP flag equals the page's vipState; the
                        // counter goes to -1, which the post-sleep check and the loop condition
                        // treat as done, and the >= 0 guard keeps a later callback from applying
                        // the update again.
                        if (dUser.isVip() == (vipState == 1) && state.get("checkpay") >= 0) {
                            state.put("checkpay", -1);
                            UserManager.getInstance().getCurrentUser().setVipLevel(dUser.isVip() ? 1 : 0);
                            VipResCache.clearHttpCache();
                            EventBus.getDefault().post(new AccountEvents.PaySuccessEvent());
                            UserManager.getInstance().saveUser();
                        }
                    }
                }
            }, new RequestCallbacks.ErrorCallback() {
                @Override
                public void onError(ApiError error) {
                }
            });
            state.put("checkpay", count - 1);
        }
    }

    /**
     * Safe to call repeatedly: the dialog is dismissed once and the reference cleared.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void postSyncTask() {
        ThreadPool.execute(ThreadPool.ThreadPriority.NET, () -> syncPayData());
    }

    /**
     * Runs on the main thread after login; a user without a phone number is ignored. Otherwise the
     * page is queried again, keeping buy mode if it was set, e.g. flags 3 stay 3 while flags 1
     * stay 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBind(final LoginSuccessEvent args) {
        if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().getPhone())) {
            return;
        }
        vipQueried = false;
        int actionType = CmccWebUtils.TYPE_QUERY;
        if (CmccWebUtils.getInstance().isBuyFlag()) {
            actionType |= CmccWebUtils.TYPE_BUY;
        }
        CmccWebUtils.getInstance().startVip(null, actionType);
    }

    public void clearSession() {
        session = null;
    }

    /**
     * Replaces stateFlags entirely, dropping any TYPE_CHECK; the phone number is the service id,
     * and without one the login flow starts, after which onMsgBind resumes the query.
     */
    public void startVip(Activity activity, int type) {
        stateFlags = type;
        DuoUser dUser = UserManager.getInstance().getCurrentUser();
        String serviceId = dUser.getPhone();
        if (TextUtils.isEmpty(serviceId)) {
            new LoginHelper(activity, true, true);
        } else {
            openService(serviceId, activity);
        }
    }

    public void startVipWithParams(Activity activity, int type, String orderId, int skuType, int bizType, int payChannel) {
        this.orderId = orderId;
        this.skuType = skuType;
        this.bizType = bizType;
        this.payChannel = payChannel;
        startVip(activity, type);
    }

    /**
     * Before the first page load the call is deferred to onPageFinished, because the JavaScript
     * functions exist only once the page has loaded.
     */
    public void startVipWhenReady(Activity activity, int type) {
        if (pageLoaded) {
            startVip(activity, type);
        } else {
            pendingAction = () -> openPayAction(activity, type);
        }
    }

    /**
     * Removes only the current user's entry; with no stored map or no user id (uid 0) nothing is
     * written.
     */
    public void removeMiguOpened() {
        String val = Prefs.getString(MIGU_OPENED_KEY);
        if (TextUtils.isEmpty(val)) {
            return;
        }
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null || user.getUid() == 0) {
            return;
        }
        HashMap<String, Long> item = GsonHelper.getGson().fromJson(val, new TypeToken<HashMap<String, Long>>() {
        }.getType());
        item.remove(String.valueOf(user.getUid()));
        Prefs.putString(MIGU_OPENED_KEY, GsonHelper.getGson().toJson(item));
    }

    public void detachWebView() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            stateFlags = 0;
        }
    }

    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only while the WebView sits in a ViewGroup: it detaches it, finishes the hosting
     * Activity and reloads the page; a detached WebView is not reloaded.
     */
    public void reloadVipPage() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) parent;
                vp.removeView(webView);
                Context context = vp.getContext();
                if (context != null && context instanceof Activity) {
                    ((Activity) context).finish();
                }
                //重新加载一个新的
                webView.loadUrl("https://www.kidsapp.example/baby/v1/pay/pages/songs/migu/vip.php");
            }
        }
    }

    /**
     * No-op for an empty id or one already checked; otherwise a token is fetched and the page's
     * checkService runs, with the result arriving asynchronously in the scheme callback.
     */
    public void ensureChecked(final String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            return;
        }
        // 先检验service有效性
        if (!checkedServices.containsKey(serviceId)) {
            requestToken(serviceId, s -> loadCheckService(s));
        }
    }

    public interface TokenCallback {
        void onToken(String token);
    }

    /**
     * A session matching this service id and under 20 minutes old is reused without a request.
     * Otherwise the backend is asked; with no current user the callback is never called. The new
     * session replaces the old one even when it is incomplete, in which case an error toast
     * appears and the callback is not called.
     */
    public void requestToken(final String serviceId, final TokenCallback callback) {
        if (hasValidSession(serviceId)) {
            if (callback != null) {
                callback.onToken(session.token);
            }
            return;
        }
        final DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        RequestParams params = BabyApi.getMiguToken(serviceId, user.getUid());
        RequestFactory.newJsonObjectRequest().executePost(params, null, false,
                new RequestCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        Logger.debug("TAG", "result received");
                        String channel = JsonUtil.optString(result, "channel", "");
                        String token = JsonUtil.optString(result, "token", "");
                        session = new VipSession(serviceId, token, channel);
                        // Passing null skips the id match, since the id was just set; this checks
                        // only that token and channel are non-empty.
                        if (hasValidSession(null)) {
                            if (callback != null) {
                                callback.onToken(token);
                            }
                        } else {
                            ToastUtil.show(AppConfig.getStringById(R.string.error_token));
                        }
                    }

                    @Override
                    public void onNoResult() {
                    }
                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        ToastUtil.show(AppConfig.getStringById(R.string.error_token));
                        Logger.debug("TAG", "error:" + error.message);
                    }
                }, true, true);
    }

    /**
     * Calls the page's orderBJYH with the current session's service id, token and channel.
     */
    public void loadOrderYh() {
        if (webView != null) {
            String url = "javascript:orderBJYH('" + session.serviceId + "','" + session.token + "','" + session.channel + "')";
            webView.loadUrl(url);
        }
    }
}
