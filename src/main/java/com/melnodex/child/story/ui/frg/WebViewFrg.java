/*
 * Shows a web page in an embedded WebView and maps its loading onto the parent's load states: 1
 * when the main URL starts, 2 when any page finishes, 3 when the main URL fails. onCreate picks
 * the URL from commonBean.webUrl or a fixed default before the view exists. The content view is
 * inflated once and reused by createCustomView. Back key and left button first walk the web
 * history, and the right button leaves directly.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

import com.melnodex.base.utils.StringUtils;

public class WebViewFrg extends DuoLoadableFrg {
    private WebView webView;
    private View contentView;
    /**
     * Set in onCreate, before initWebView loads it; the callbacks compare against it to tell the
     * main page from other loads.
     */
    private String url;

    /**
     * Configures JavaScript, zoom and file and password settings, installs the page and key
     * listeners, then starts loading url.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View root) {
        webView = root.findViewById(R.id.tao_web);
        //设置WebView不跳到手机浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//在当前的webview中跳转到新的url
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                if (WebViewFrg.this.url.equals(url)) {
                    // Only the main URL moves the state to 1, so loads of other pages do not reset
                    // it.
                    setLoadState(1);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                setLoadState(2);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (WebViewFrg.this.url.equals(failingUrl)) {
                    setLoadState(3);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        //启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode only exists from API 21, hence the guard.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 页面安全
        settings.setAllowFileAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSavePassword(false);
        // 适配Android 4.4以下的Javascript安全漏洞
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // The state is 2 until loading starts, when onPageStarted moves it to 1.
        setLoadState(2);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back goes through web history only on key down and only when there is history;
                // returning false otherwise lets the host handle the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                if (WebViewFrg.this.url.equals(url)) {
                    setLoadState(1);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any finished page sets state 2, whether or not it is the main URL.
                setLoadState(2);
            }

            // 只在当前WebView中打开http链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Blank or non-"http" URLs (so "https" passes) are not loaded, and returning true
                // stops the WebView from loading anything itself.
                if (!StringUtils.isEmpty(url)) {
                    String route = url.trim();
                    if (!StringUtils.isEmpty(route)) {

                        if (route.startsWith("http")) {
                            view.loadUrl(url);
                        }
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Errors on sub-resources or other pages do not move the screen to state 3.
                if (WebViewFrg.this.url.equals(failingUrl)) {
                    setLoadState(3);
                }
            }
        });

        webView.loadUrl(url);

    }

    @Override
    protected View createCustomView(ViewGroup container) {
        // Inflated and set up only once, so the WebView and its history survive later calls.
        if (contentView == null) {
            contentView = getInflater().inflate(R.layout.fragment_tao, container, false);
            initWebView(contentView);
        }

        // A view may have only one parent, so it is detached from the old container before being
        // returned; adding it again would throw IllegalStateException.
        final ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        return contentView;
    }

    @Override
    protected void retryLoad() {
        // A retry reloads the same URL in the existing WebView.
        forceRefresh = false;
        webView.loadUrl(url);
    }

    @Override
    protected String getTitle() {
        // Falls back to a fixed title when there is no bean.
        return commonBean == null ? "淘多多" : commonBean.title;
    }

    @Override
    protected void onRightButtonReady() {
        rightButton.setStatusImage("icon_close");
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (commonBean != null) {
            url = commonBean.webUrl;
        }
        // An empty or missing webUrl falls back to a fixed default page.
        if (StringUtils.isEmpty(url)) {
            url = "http://temai.taobao.com/?pid=YOUR_TAOBAO_PID";
        }
    }

    @Override
    protected void onLeftButtonClick() {
        // Left steps back through web history and leaves the screen only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onLeftButtonClick();
        }
    }

    @Override
    protected void onRightButtonClick() {
        // The right button runs the parent's left-button action directly, skipping the web
        // history.
        super.onLeftButtonClick();
    }
}
