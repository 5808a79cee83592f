/*
 * Hosts a web page in a WebView inside LoadableFrg's state layout and bridges the page to native
 * features. The page URL and title come from newInstance or from the "title", "link" and "url"
 * arguments read in onCreate. LoadableFrg's tryLoadData calls loadData once the view exists, and
 * loadData then opens that URL. shouldOverrideUrlLoading routes custom scheme commands from the
 * page to sharing, opening a nested page or redeeming VIP, and hands any other command to
 * onJsCommand. The first finished page switches the fragment to the content state; onDestroy
 * blanks the page, and onPageFinished then ignores that blank page.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.parser2.UrlSchemeHandler;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.view.dialog.ExchangeVipPopup;
import com.umeng.socialize.bean.SHARE_MEDIA;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DuoWebViewFrg extends LoadableFrg {
    /**
     * Loaded in onDestroy to empty the page; onPageFinished returns early for it, so a destroyed
     * page never changes the state.
     */
    private static final String ABOUT_BLANK = "about:blank";

    /**
     * Empty until newInstance or onCreate sets it; loadData passes it to the WebView as is.
     */
    private String url = "";
    private String pageTitle = "  ";
    protected WebView webView = null;

    /**
     * Redeems points for VIP through a remote-only request. Success is a retCode of 200, and a
     * missing retCode reads as 0, so it counts as failure. On success the VIP time is stored and
     * the page gets the new score through its onReceive function: score 120 gives
     * "javascript:onReceive(120, 1)". A popup is then centred over the WebView.
     */
    private void redeemVipScore() {
        RequestParams params = BabyApi.consumeVip();
        RequestFactory.newJsonEntityRequest().executeRemoteOnly(params,
                new RequestCallbacks.EmptyCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        int ret = JsonUtil.getInt(result, "retCode", 0);
                        if (ret != 200) {
                            if (ret == 1001) {//兑换次数达到最大
                                ToastUtil.showShort("已经到达兑换最大次数，不能再兑换了～～");
                            } else {
                                ToastUtil.showShort("兑换失败");
                            }
                            return;
                        }

                        String vipTime = JsonUtil.getString(result, "viptime", "");
                        // -1 when the answer carries no score; it is still passed to the page as
                        // is.
                        int score = JsonUtil.getInt(result, "score", -1);
                        UserManager.getInstance().setVipTime(vipTime, 30);
                        webView.loadUrl("javascript:onReceive(" + score + ", 1)");
                        ExchangeVipPopup pop = new ExchangeVipPopup(getHostActivity());
                        pop.showInCenter(webView);

                        ShareHelper.onEventWithLabel("get_free_vip", "consume_score");
                    }
                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        ToastUtil.showShort("兑换失败");
                    }
                });
    }

    /**
     * Opens a nested page: the JSON param's "title" and "link" go to a new DuoWebViewFrg, which
     * replaces the main fragment in app_child_layout. Input that does not parse to a JSON object
     * throws and is dropped here with no message.
     */
    private void openWebViewFromJson(String json) {
        try {
            JSONTokener parser = new JSONTokener(json);
            JSONObject jSON = (JSONObject) parser.nextValue();
            FragmentNavigator.replaceMainFragment(R.id.app_child_layout,
                    DuoWebViewFrg.newInstance(jSON.optString("title"), jSON.optString("link")));
        } catch (Exception e) {

        }
    }

    /**
     * Shares a web link described by the JSON param ("title", "desc", "imgUrl", "link",
     * "strategy", "way"). The "way" code picks a SHARE_MEDIA channel; any other or missing code
     * leaves channelType null when it is passed to ShareHelper. Parse failures are dropped.
     */
    private void shareFromJson(String json) {
        try {
            JSONTokener parser = new JSONTokener(json);
            JSONObject jSON = (JSONObject) parser.nextValue();
            String title = jSON.optString("title");
            String desc = jSON.optString("desc");
            String imgUrl = jSON.optString("imgUrl");
            String url = jSON.optString("link");
            int strategy = JsonUtil.getInt(jSON, "strategy", 0);
            String way = JsonUtil.getString(jSON, "way", "");
            SHARE_MEDIA channelType = null;
            if ("wxc".equals(way)) {
                channelType = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if ("wxf".equals(way)) {
                channelType = SHARE_MEDIA.WEIXIN;
            } else if ("qq".equals(way)) {
                channelType = SHARE_MEDIA.QQ;
            } else if ("weibo".equals(way)) {
                channelType = SHARE_MEDIA.SINA;
            } else if ("qqz".equals(way)) {
                channelType = SHARE_MEDIA.QZONE;
            }

            ShareHelper.shareWebWithOptions(getHostActivity(), title, desc,
                    imgUrl, url, "musicalbum", strategy, channelType);
        } catch (Exception e) {

        }
    }

    /**
     * Sets the fields directly and also stores them as arguments, so onCreate, which reads the
     * arguments, ends with the same title and URL.
     */
    public static DuoWebViewFrg newInstance(String title, String url) {
        DuoWebViewFrg frg = new DuoWebViewFrg();
        frg.url = url;
        frg.pageTitle = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        // Kept under "link", not "url", so the page is restored as given: only a "url"
        // argument gets the did parameter.
        args.putString("link", url);
        frg.setArguments(args);
        return frg;
    }

    /**
     * Returning false makes LoadableFrg's tryLoadData load as soon as the view is created, instead
     * of waiting for the page to become visible.
     */
    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    /**
     * Replaces LoadableFrg's request-based load: nothing goes through buildRequest, and the
     * WebView just opens url. The null check covers calls made before createContentView2 has built
     * the view.
     */
    @Override
    public void loadData() {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View createContentView2(ViewGroup container) {
        LayoutInflater mInflater = getInflater();
        View v = mInflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) v.findViewById(R.id.webview_window);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSavePassword(false);
        // WebViews before KitKat register these JavaScript interfaces by default; they are removed
        // so page scripts cannot reach them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        webView.clearCache(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setVerticalScrollBarEnabled(false);
        webView.requestFocus(View.FOCUS_DOWN);

        // Takes focus on touch down and up so the WebView gets key input after a tap; returning
        // false leaves the touch itself to the WebView.
        webView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, android.view.MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // While the page has history, Back steps back in the WebView and consumes the key;
        // otherwise the key passes on.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) &&
                        webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The about:blank loaded in onDestroy ends here and must not touch the state.
                if (ABOUT_BLANK.equals(url)) {
                    return;
                }
                // Only the first finished page acts here: it switches to content but keeps the
                // WebView invisible for 500 ms before showing it. Later pages find the state
                // already set to content and skip this.
                if (getState() != STATE_CONTENT) {
                    setState(STATE_CONTENT);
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
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            // A zoom shows the content at once, even if the 500 ms delay after the first page has
            // not run out yet.
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                setState(STATE_CONTENT);
                webView.setVisibility(View.VISIBLE);
            }

            // Every URL is handled here and true is returned, so the WebView never loads on its
            // own. UrlSchemeHandler reports whether the URL was one of its command schemes; if so,
            // the callback dispatches the command. Otherwise only URLs starting with "http" are
            // loaded into this view, and anything else is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isHit = UrlSchemeHandler.handle(url, new UrlSchemeHandler.UrlCallback() {
                    @Override
                    public void onSchemeParam(String command, String param) {
                        if (command == null) {
                            return;
                        }
                        if (command.equals("w2c_share")) {
                            shareFromJson(param);
                        } else if (command.equals("w2c_open_webview")) {
                            openWebViewFromJson(param);
                        } else if (command.equals("w2c_receive_vip")) {
                            redeemVipScore();
                        } else {
                            // Commands this class does not know go to the subclass hook.
                            onJsCommand(command, param);
                        }
                    }
                });
                if (!isHit) {
                    Logger.d("webtrace", "shouldOverrideUrlLoading::" + url);
                    if (!StringUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header text follows the title each loaded page reports.
                titleView.setText(title);
            }
        });

        return v;
    }

    @Override
    public String getTitle() {
        return pageTitle;
    }

    /**
     * Reads "title" and "link" first, then lets a "url" argument override the link, with a did
     * parameter holding AppConfig.ANDROID_ID added. With ID standing for that value, "/page"
     * becomes "/page?did=ID", "/page?a=1" becomes "/page?a=1&did=ID", and "/page?" becomes
     * "/page?did=ID".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                pageTitle = bundle.getString("title");
            }
            if (bundle.containsKey("link")) {
                url = bundle.getString("link");
            }
            if (bundle.containsKey("url")) {
                url = bundle.getString("url");
                if (!StringUtils.isEmpty(url)) {
                    if (url.endsWith("?")) {
                        url += "did=" + AppConfig.ANDROID_ID;
                    } else if (url.contains("?")) {
                        url += "&did=" + AppConfig.ANDROID_ID;
                    } else {
                        url += "?did=" + AppConfig.ANDROID_ID;
                    }
                }
            }
        }
    }

    /**
     * Hook for scheme commands from the page other than w2c_share, w2c_open_webview and
     * w2c_receive_vip; the base body ignores them.
     */
    protected void onJsCommand(String command, String param) {
    }

    protected void onPageLoaded(WebView webview, String url) {
    }

    /**
     * Drops the key listener and replaces the page with about:blank before hiding the view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.setOnKeyListener(null);
            webView.loadUrl(ABOUT_BLANK);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Steps back through page history first. With no history, a ContainerActivity host is
     * finished, and any other host goes through LoadableFrg's onBack path.
     */
    @Override
    protected void onLeftButtonClick() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            super.onLeftButtonClick();
        }
    }
}
