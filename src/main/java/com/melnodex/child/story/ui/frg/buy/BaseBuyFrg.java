/*
 * Hosts a web purchase page in a WebView and links it to native actions. onCreate reads the origin
 * arguments and builds currentUrl from getUrl, or the getVipConfig override, plus device, channel,
 * version, status-bar height and subclass parameters. It also registers for pay results and
 * account events, and loadData then opens that URL. Links the page opens go to UrlSchemeHandler,
 * whose callback dispatches by method name to back, pay, login, share, play and other handlers;
 * names it does not know go to onUnknownMethod. Subclasses supply the URL, the pay flow and
 * buildUrl, which refreshUser loads to pass user state into the page.
 */
package com.melnodex.child.story.ui.frg.buy;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.data.parser2.UrlSchemeHandler;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.listener.StoryLoadListener;
import com.melnodex.child.story.buy.PayHelper;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.buy.BaseBuyActivity;
import com.melnodex.child.story.ui.activity.play.PlayLauncher;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.DuoWebViewFrg;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.FromParams;
import com.melnodex.child.story.ui.view.dialog.LoginPopup;
import com.melnodex.child.story.ui.view.dialog.VipTipDialog;
import com.melnodex.child.story.util.DensityUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import base.lib.app.callback.ErrorCallback;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 购买页面基类
 *
 */
public abstract class BaseBuyFrg extends LoadableFrg implements FromParams {
    /**
     * Built once in onCreate and loaded by loadData; it stays null when both getUrl and
     * getVipConfig return empty.
     */
    private String currentUrl;

    protected WebView webView;


    /**
     * Origin values come from the argument keys frm, frmrid, frmpid and frmRootid; a default is
     * kept when its key is absent.
     */
    protected String fromSource = "unknown";
    protected int fromRid = 0;
    protected int fromPid = 0;
    protected int fromRootId = 0;


    /**
     * resumed is true between onResume and onPause. pendingSync records a pay success that arrived
     * while the fragment was not resumed, so onResume can close the page then.
     */
    private boolean resumed = false;
    private boolean pendingSync = false;

    /**
     * Returns the status bar height converted to dp from the platform dimen resource. It falls
     * back to 39 when there is no host activity or resources, when the resource id is not found,
     * or on any exception.
     */
    private int getStatusBarHeight() {
        int getStatusBarHeight = 39;
        try {
            if (getHostActivity() == null
                    || getHostActivity().getResources() == null) {
                return getStatusBarHeight;
            }
            int resourceId = getHostActivity().getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                getStatusBarHeight = getHostActivity().getResources()
                        .getDimensionPixelSize(resourceId);
                getStatusBarHeight = DensityUtil.pxToDp(getStatusBarHeight);
            }
        } catch (Exception e) {

        }
        return getStatusBarHeight;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) view.findViewById(R.id.webview_window);
        final WebSettings settings = webView.getSettings();
        // JavaScript must be on for the javascript: URLs that refreshUser loads through buildUrl
        // to run.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // File access and file-URL access are turned off; below KitKat, the listed JavaScript
        // interfaces are also removed from the WebView.
        settings.setAllowFileAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSavePassword(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // Clears the cache each time the view is created, so cached data from an earlier visit is
        // not reused.
        webView.clearCache(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page load pushes user state again when needsRefreshOnLoad is
                // true, which is the default.
                if (needsRefreshOnLoad()) {
                    refreshUser();
                }
                // Only the first finish, while the state is not yet 2, sets state 2 and keeps the
                // WebView invisible for 500 ms before showing it. Later finishes skip this.
                if (getState() != 2) {
                    setState(2);
                    webView.setVisibility(View.INVISIBLE);
                    EventCenter.getInstance().postDelayed(500, new EventCenter.HubTask() {
                        @Override
                        public void call() {
                            webView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // A scale change shows the page at once, without the 500 ms delay.
                setState(2);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When handle returns false the URL is loaded in this same WebView. The method
                // always returns true, so the WebView never loads the URL on its own.
                if (!UrlSchemeHandler.handle(url, new UrlSchemeHandler.UrlCallback() {
                    @Override
                    public void onSchemeParam(String method, String value) {
                        // An empty method name is ignored.
                        if (TextUtils.isEmpty(method)) {
                            return;
                        }
                        switch (method) {
                            case "back":

                                goBack();
                                break;
                            case "pay":
                                pay(value);
                                break;
                            case "login":
                                login();
                                break;
                            case "w2c_open_webview":
                                openWebView(value);
                                break;
                            case "open_market":
                                openMarket(value);
                                break;
                            case "play":
                                play(value);
                                break;
                            case "w2c_share":
                                share(value);
                                break;
                            case "jumpPage":
                                jumpPage(value);
                                break;
                            default:
                                onUnknownMethod(method);
                                break;
                        }
                    }
                })) {
                    Logger.d("buyweb", "shouldOverrideUrlLoading::" + url);
                    view.loadUrl(url);// 其他的URL则在网页内跳转
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        return view;
    }

    /**
     * Expects JSON like {"id":5} and switches the main tab to video with that id, which defaults
     * to 0, then closes the activity. Bad JSON is only printed.
     */
    private void jumpPage(String value) {
        try {
            JSONObject object = new JSONObject(value);
            int id = JsonUtil.getInt(object, "id", 0);
            FragmentNavigator.switchMainTab(getActivity(), KidsMode.VIDEO, id);
            getActivity().finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goBack() {
        // Inside a dedicated host activity, closing it leaves the page; otherwise only this
        // fragment is popped.
        if (getActivity() instanceof ContainerActivity || getActivity() instanceof BaseBuyActivity) {
            getActivity().finish();
        } else {
            FragmentNavigator.popCurrentFragment();
        }
    }

    /**
     * Reads title, desc, imgUrl, link, strategy, way and name from a JSON object; name defaults to
     * "buyvip". An unknown or missing way leaves shareMedia null. Any parse failure, including a
     * non-object value failing the cast, is swallowed.
     */
    private void share(String value) {
        try {
            JSONObject o = (JSONObject) new JSONTokener(value).nextValue();
            String title = o.optString("title");
            String content = o.optString("desc");
            String imgUrl = o.optString("imgUrl");
            String link = o.optString("link");
            int strategy = JsonUtil.getInt(o, "strategy", 0);
            String way = JsonUtil.getString(o, "way", "");
            String name = JsonUtil.getString(o, "name", "");
            if (StringUtils.isEmpty(name)) {
                name = "buyvip";
            }
            SHARE_MEDIA shareMedia = null;
            if ("wxc".equals(way)) {
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if ("wxf".equals(way)) {
                shareMedia = SHARE_MEDIA.WEIXIN;
            } else if ("qq".equals(way)) {
                shareMedia = SHARE_MEDIA.QQ;
            } else if ("weibo".equals(way)) {
                shareMedia = SHARE_MEDIA.SINA;
            } else if ("qqz".equals(way)) {
                shareMedia = SHARE_MEDIA.QZONE;
            }
            ShareHelper.shareWebWithOptions(getHostActivity(), title, content, imgUrl, link, name, strategy, shareMedia);
        } catch (Exception e) {
        }
    }

    private void pay(String value) {
        // Logs the click with the subclass's source tag before handing the raw value to
        // payForGoods.
        ShareHelper.onEventWithLabel("ev_pay_click", getSourceTag());
        payForGoods(value);
    }

    /**
     * Shows the login popup. After a login, if the user has VIP, a VipTipDialog is shown whose
     * success binds the device. The callback always returns null.
     */
    private void login() {
        LoginPopup popup = LoginPopup.getInstance(getHostActivity());
        popup.setCallback(new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser param, Object extra) {
                if (UserManager.getInstance().hasVip()) {
                    VipTipDialog.getInstance(new ErrorCallback() {
                        @Override
                        public void success() {
                            UserManager.getInstance().bindDevice();
                        }

                        @Override
                        public void onError(int code) {

                        }
                    }).showInCenter(webView);
                }
                return null;
            }
        });
        popup.showInCenter(webView);
    }

    private void openWebView(String value) {
        try {
            JSONObject o = (JSONObject) new JSONTokener(value).nextValue();
            String title = o.optString("title");
            String link = o.optString("link");
            // Opens the given link in a DuoWebViewFrg that replaces the main fragment in
            // app_child_layout.
            FragmentNavigator.replaceMainFragment(R.id.app_child_layout, DuoWebViewFrg.newInstance(title, link));
        } catch (Exception e) {
        }
    }

    private void openMarket(String value) {
        try {
            JSONObject json = new JSONObject(value);
            // The package name comes from "pname", defaulting to empty.
            String appPackageName = JsonUtil.getString(json, "pname", "");
            NativeInteraction.OpenMarket(appPackageName);
        } catch (Exception e) {
        }
    }

    private void play(String value) {
        try {
            JSONObject json = new JSONObject(value);
            int method = JsonUtil.getInt(json, "method", 0);
            // Methods 27 and 28 build a CommonBean from the JSON and open it, unless vip is 2 or
            // more. Method 16 launches playback by pid and rid. Any other method does nothing.
            if (method == 27 || method == 28) {
                int vip = JsonUtil.getInt(json, "vip", 0);
                if (vip >= 2)
                    return;
                CommonBean bean = new CommonBean();
                bean.resourceId = JsonUtil.getInt(json, "id", 0);
                bean.title = JsonUtil.getString(json, "name", "");
                bean.gType = JsonUtil.getInt(json, "gtype", 0);
                bean.version = JsonUtil.getInt(json, "ver", 0);
                bean.origin = JsonUtil.getInt(json, "ori", 0);
                bean.setUrl(JsonUtil.getString(json, "url", ""));
                bean.image = JsonUtil.getString(json, "pic", "");
                bean.price = JsonUtil.getInt(json, "price", 0);
                // vprice and oriprice fall back to price: {"method":27,"price":30} gives vipPrice
                // 30 and originalPrice 30.
                bean.vipPrice = JsonUtil.getInt(json, "vprice", bean.price);
                bean.originalPrice = JsonUtil.getInt(json, "oriprice", bean.price);


                CommonBean sourceBean = new CommonBean();
                // Marks the opened item as coming from "buyvip".
                sourceBean.framePath = "buyvip";

                FeedItemActions.openBean(bean, sourceBean, getHostActivity());
            } else if (method == 16) {
                int pid = JsonUtil.getInt(json, "pid", 0);
                int rid = JsonUtil.getInt(json, "rid", 0);
                PlayLauncher.launchCommon(getHostActivity(), pid, rid, fromSource, fromRootId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected abstract String getSourceTag();

    protected abstract void payForGoods(String value);


    protected abstract String getUrl();

    /**
     * Maps MI_ALI to Ali and MI_WX to Wx; every other channel, and null, passes through unchanged.
     */
    protected PayChannel convertPayType(PayChannel type) {

        PayChannel channel = type;
        if (type == PayChannel.MI_ALI) {
            channel = PayChannel.Ali;
        } else if (type == PayChannel.MI_WX) {
            channel = PayChannel.Wx;
        }
        return channel;

    }

    protected abstract String getVipConfig();

    /**
     * Default returns an empty string; subclasses return the URL or script that carries user
     * state.
     */
    protected String buildUrl(DuoUser user) {
        return "";
    }

    protected boolean needsRefreshOnLoad() {
        return true;
    }

    protected void refreshUser() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // Nothing is loaded when no user is logged in or the user is offline.
        if (user == null || !user.isOnline())
            return;
        webView.loadUrl(buildUrl(user));
    }

    @Override
    public void loadData() {
        // Does nothing until createContentView2 has created the WebView.
        if (webView != null) {
            webView.loadUrl(currentUrl);
        }
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        // Auto loading is off; the page is loaded through loadData.
        return false;
    }

    /**
     * 未知脚本事件
     */
    protected void onUnknownMethod(String method) {
    }

    /**
     * Hook for subclasses to add query parameters; it runs before "&protected=1" is appended.
     */
    protected String appendParams(String url) {
        return url;
    }

    protected StoryLoadListener payObserver = new StoryLoadListener() {
        @Override
        public void onStoryDataLoaded(String url, int way, int totalSize, int pageToken) {
        }

        @Override
        public void onStoryChanged(PayChannel payChannel, final boolean success) {

            if (success) {

                // Ali payments, or payments while the fragment is resumed, close the page after
                // 200 ms. Otherwise pendingSync defers the close to onResume.
                if (payChannel == PayChannel.Ali || resumed) {
                    EventCenter.getInstance().postDelayed(200, new EventCenter.HubTask() {
                        @Override
                        public void call() {
                            goBack();
                        }
                    });
                } else {
                    pendingSync = true;
                }
                // The toast and the "<channel>_suc" event fire on success in both branches;
                // failure logs "<channel>_failed".
                ToastUtil.showLong("支付成功，正在同步信息");
                ShareHelper.onEventWithKeyValue("buy_vip_result", getSourceTag(), payChannel.toString() + "_suc");
            } else {
                ToastUtil.show("支付未完成");
                ShareHelper.onEventWithKeyValue("buy_vip_result", getSourceTag(), payChannel.toString() + "_failed");
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("frm")) {
                this.fromSource = bundle.getString("frm");
            }
            if (bundle.containsKey("frmrid")) {
                this.fromRid = bundle.getInt("frmrid");
            }
            if (bundle.containsKey("frmpid")) {
                this.fromPid = bundle.getInt("frmpid");
            }
            if (bundle.containsKey("frmRootid")) {
                this.fromRootId = bundle.getInt("frmRootid");
            }
            // Runs only when arguments exist, after the origin fields are set, so subclasses can
            // read them.
            onParseArguments();
        }

        Logger.d("TAG", "BaseBuyFrg frm: " + fromSource + " frmRid: " + fromRid);

        // A non-empty getVipConfig replaces getUrl. With a base ending in "?", the result is base
        // + "did=<id>&channel=..&ver=..&height=..", then the subclass parameters, then
        // "&protected=1".
        currentUrl = getUrl();
        String config = getVipConfig();
        if (!StringUtils.isEmpty(config)) {
            currentUrl = config;
        }
        if (!StringUtils.isEmpty(currentUrl)) {
            if (currentUrl.endsWith("?")) {
                currentUrl = currentUrl + "did=" + AppConfig.ANDROID_ID;
            } else {
                currentUrl = currentUrl + "&did=" + AppConfig.ANDROID_ID;
            }

            currentUrl = currentUrl + "&channel=" + AppConfig.UMENG_CHANNEL;
            currentUrl = currentUrl + "&ver=" + AppConfig.VERSION;

            // gameid is added only for the two study sources when fromRid is positive.
            if (("study_click".equals(fromSource) || "study_inner".equals(fromSource))) {
                if (fromRid > 0) {
                    currentUrl = currentUrl + "&gameid=" + fromRid;
                }
            }
            currentUrl = currentUrl + "&height=" + getStatusBarHeight();

            currentUrl = appendParams(currentUrl);
            currentUrl = currentUrl + "&protected=1";
        }

        // Registered here and unregistered in onDestroy, so pay results and account events reach
        // the fragment for its whole life.
        EventCenter.getInstance().register(EventType.OBSERVER_PAY, payObserver);
        EventBus.getDefault().register(this);
        ShareHelper.onEventWithKeyValue("entry_vip_src", getSourceTag(), fromSource);
    }

    protected void onParseArguments() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventCenter.getInstance().unregister(EventType.OBSERVER_PAY, payObserver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(AccountEvents.PaySuccessEvent event) {
        refreshUser();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Loginout(AccountEvents.UserLogoutEvent event) {
        refreshUser();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A deferred pay success closes the page once and is then cleared; otherwise
        // PayHelper.syncPending decides whether to close it.
        if (pendingSync) {
            goBack();
            pendingSync = false;
        } else {
            if (PayHelper.syncPending()) {
                goBack();
            }
        }
    }
}
