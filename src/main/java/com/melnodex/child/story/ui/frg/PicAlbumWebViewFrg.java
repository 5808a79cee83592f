/*
 * Hosts a web page in a WebView, taking its URL and title from the "url" and "title" arguments,
 * with JavaScript and DOM storage on. It adds a share prompt for the music album page.
 * onPageFinished sets onAlbumPage when the URL contains "/album.php". While that flag is set and
 * nothing has been shared, both a header back press (through the interceptor registered in
 * onCreate) and the left title button show a dialog offering to run the page's ddshare() script.
 * Every navigation passes through shouldOverrideUrlLoading. A "w2c_share" parameter from
 * UrlSchemeHandler starts a native share and sets shared. File chooser requests park their
 * callback on MainActivity.Instance and open a system image picker.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.parser2.UrlSchemeHandler;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.ui.util.UiUtils;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.StringUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PicAlbumWebViewFrg extends DuoLoadableFrg {
    private static final String TAG = "PicAlbumWebViewFrg";
    private static final String ABOUT_BLANK_URL = "about:blank";
    private WebView webView;
    private String url = "";
    /**
     * Set true when the first w2c_share payload arrives and never cleared in this class, so the
     * share prompt appears at most until one share has been attempted.
     */
    private boolean shared;
    private boolean onAlbumPage;     //正在看相册

    /**
     * Returned by getTitle; a missing "title" argument leaves it as whatever getString returns.
     */
    private String pageTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = this.getArguments();
        if (null != arguments) {
            this.url = arguments.getString("url");
            pageTitle = arguments.getString("title");
        }

        // The interceptor is stored on the MainHeaderController that belongs to the host activity.
        // onDestroy sets it back to null so later header back presses are not routed to this
        // destroyed fragment.
        MainHeaderController.getInstance(getHostActivity()).setBackInterceptor(new MainHeaderController.BackInterceptor() {
            @Override
            public boolean intercept() {
                return tryShowShareDialog();
            }
        });
    }

    /**
     * Returns true only when it has taken over the back action by showing the dialog; callers pop
     * the fragment only on false. Before createCustomView has set webView it returns false.
     * Example: on ".../album.php" with shared false, the dialog shows and it returns true; after a
     * share it returns false and the caller pops.
     */
    private boolean tryShowShareDialog() {
        if (webView == null){
            return false;
        }

        if (!shared && onAlbumPage){
            //只有在相册页并且没有分享时 才弹窗
            DialogBuilder.create(getHostActivity(),R.id.common_dialog)
                    .show("提示", "是否将音乐相册分享给好友呢？",
                            new DialogButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(null != webView) {
                                        // Confirm only asks the page to run its ddshare() function
                                        // and leaves the fragment open.
                                        webView.loadUrl("javascript:ddshare()");
                                    }
                                }
                            }), new DialogButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel completes the back action the dialog interrupted: it
                                    // steps back one web page if there is history, otherwise it
                                    // pops this fragment.
                                    if(webView.canGoBack()){
                                        webView.goBack();
                                    }else {
                                        FragmentNavigator.popCurrentFragment();
                                    }

                                }
                            }));


            return true;
        }

        return false;
    }

    @Override
    public final View createCustomView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) view.findViewById(R.id.webview_window);

        WebSettings webSetting = webView.getSettings();
        // JavaScript must stay enabled because the fragment calls ddshare() and jResume() through
        // javascript: URLs; the wide viewport with overview mode fits the page to the screen
        // width, and zoom is off.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(false);
        webSetting.setDomStorageEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // All file-URL access options are turned off, so pages loaded here cannot read local files
        // through file: URLs.
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setSavePassword(false);
        // Fix SearchBoxImpl vulnerability
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new View.OnTouchListener() {

            // Focus is requested on touch down and up so key events such as back reach the
            // WebView's key listener. Returning false lets the WebView still handle the touch
            // itself.
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through web history and consumes the key while history exists; with
                // no history it returns false so the fragment or activity handles back.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack(); //goBack()表示返回WebView的上一页面
                        return true;
                    }
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The about:blank that onDestroy loads also fires onPageFinished. Returning early
                // keeps that teardown load from clearing onAlbumPage, changing visibility or
                // calling jResume.
                if (ABOUT_BLANK_URL.equals(url)){
                    return;
                }

                // Recomputed on every finished page: ".../album.php?id=3" sets it true, and any
                // later page without "/album.php" sets it false again.
                if (!StringUtils.isEmpty(url) && url.contains("/album.php")){
                    onAlbumPage = true;
                }else {
                    onAlbumPage = false;
                }

                // Runs only on the first switch to load state 2. The WebView is hidden and made
                // visible again 500 ms later through EventCenter; later page finishes skip this
                // because the state is already 2.
                if (getLoadState() != 2) {
                    setLoadState(2);
                    webView.setVisibility(View.INVISIBLE);

                    EventCenter.getInstance().postDelayed(500, new EventCenter.HubTask() {
                        @Override
                        public void call() {
                            webView.setVisibility(View.VISIBLE);
                        }
                    });
                }
                Logger.debug("albumlog","shouldOverrideUrlLoading::jResume");
                // jResume() is called on every finished page other than about:blank.
                view.loadUrl("javascript: jResume()");
            }



            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // A scale change also forces load state 2 and shows the WebView, even if the
                // delayed show has not run yet.
                setLoadState(2);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true in both branches, so the WebView never navigates on its own. URLs
                // that UrlSchemeHandler accepts report their parameters to the callback; all other
                // URLs are loaded explicitly in this same WebView.
                if (UrlSchemeHandler.handle(url, new UrlSchemeHandler.UrlCallback() {
                    @Override
                    public void onSchemeParam(String param, String value) {
                        if (param.equals("w2c_share")){
                            handleShareJson(value);
                        }
                        onShareResult(value);
                    }
                })) {

                } else {
                    Logger.debug("albumlog","shouldOverrideUrlLoading::"+url);
                    view.loadUrl(url);
                }
                return true;
            }
        });

        WebChromeClient webChromeClient = new WebChromeClient() {

            // 打开系统的图片选择器
            protected void customOpenFileChooser() {
                // Does nothing when MainActivity.Instance is null. The picker result comes back to
                // the host activity with request code 102, which the activity must match to
                // deliver the stored callback.
                if (MainActivity.Instance == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                getActivity().startActivityForResult(Intent.createChooser(intent, "选择文件"), 102);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // On newer WebViews the Uri[] callback is stored in filePathCallbacks; the older
                // openFileChooser overloads store a single-Uri callback in filePathCallback. All
                // of them open the same image picker. Returning true tells the WebView the
                // callback will be answered later.
                MainActivity.Instance.filePathCallbacks = filePathCallback;
                customOpenFileChooser();
                return true;
            }

            // These openFileChooser overloads have no @Override because WebChromeClient does not
            // declare them publicly; older WebView versions look them up by name.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                MainActivity.Instance.filePathCallback = uploadMsg;
                customOpenFileChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                MainActivity.Instance.filePathCallback = uploadMsg;
                customOpenFileChooser();
            }

            @SuppressWarnings({"unused"})
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                MainActivity.Instance.filePathCallback = uploadMsg;
                customOpenFileChooser();
            }
        };

        webView.setWebChromeClient(webChromeClient);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On JELLY_BEAN_MR1 and later, page media may start playing without a user tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        Logger.debug("albumlog","initdata::"+url);
        webView.loadUrl(url);
        UiUtils.applyDisplayCutout(getHostActivity());
        return view;
    }

    @Override
    protected void onLeftButtonClick() {
        // The left title button follows the same rule as the header interceptor: pop only when the
        // share dialog was not shown.
        if (!tryShowShareDialog()){
            FragmentNavigator.popCurrentFragment();
        }
    }

    @Override
    protected String getTitle() {
        return pageTitle;
    }

    private void handleShareJson(String value) {
        // shared is set before parsing, so even a payload that fails to parse suppresses any later
        // share prompt.
        shared = true;

        try {
            // A value that is not a JSON object makes the cast throw, and the catch absorbs it
            // along with parse errors, so no share happens. optString returns an empty string for
            // missing keys.
            JSONObject json = (JSONObject) new JSONTokener(value).nextValue();
            String title = json.optString("title");
            String desc = json.optString("desc");
            String imgUrl = json.optString("imgUrl");
            String link = json.optString("link");
            String tag = "musicalbum";

            ShareHelper.shareWebDefault(getHostActivity(),
                    title,
                    desc,
                    imgUrl,
                    link,
                    tag);

        } catch (Exception e) {
        }
    }

    private void onShareResult(final String value) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interceptor is cleared first. Loading about:blank stops the current page and its
        // media, and GONE hides the view.
        MainHeaderController.getInstance(getHostActivity()).setBackInterceptor(null);
        if (null != webView) {
            webView.setOnKeyListener(null);
            webView.loadUrl(ABOUT_BLANK_URL);
            webView.setVisibility(View.GONE);
        }
    }

}
