/*
 * Hosts a web page as a video player. initPlayer builds a WebView that fills the layout and adds a
 * tip banner along the bottom edge. loadVideo loads a URL into the WebView and shows the banner
 * for ten seconds. The WebViewClient keeps link navigation inside the same WebView, hides the
 * host's controller on each navigation, and reports PLAYING to the controller whenever a page
 * finishes. initPlayer must run before loadVideo and before the WebView lifecycle helpers; until
 * then webView is null and those calls do nothing.
 */
package com.melnodex.child.story.thirdparty.iqiyi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.ui.view.video.VideoPlayerHost;
import com.melnodex.child.story.ui.view.video.VideoPlayer;
import com.melnodex.child.story.ui.view.video.VideoController;
import com.melnodex.base.util.StringUtil;

public class DuoIqiyiPlayer extends RelativeLayout implements VideoPlayer {
    private Activity activity;
    private WebView webView;
    /**
     * Set from the Activity passed to initPlayer; that Activity must implement VideoPlayerHost.
     */
    private VideoPlayerHost host;
    /**
     * Created by the host for this view inside initPlayer, before the WebViewClient that calls it
     * is installed.
     */
    private VideoController controller;
    private TextView tipView;
    private boolean playing = false;

    private static final int MSG_HIDE_TIP = 1;
    /**
     * Bound to the thread that constructs the view. It handles only MSG_HIDE_TIP, which hides the
     * banner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_HIDE_TIP) {
                if (tipView != null) tipView.setVisibility(View.GONE);
            }
        }
    };

    private static final String TAG = "DuoIqiyiPlayer";

    public DuoIqiyiPlayer(Context context) {
        super(context);
    }

    public DuoIqiyiPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoIqiyiPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 显示版权提示，10 秒后自动隐藏
    private void showTipBriefly() {
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
            // Earlier hide messages are not removed. If the banner is shown again within ten
            // seconds, the first pending message hides it early.
            handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 10 * 1000);
        }
    }

    @Override
    public int getOriTopMargin() {
        return 0;
    }

    @Override
    public int getOriLeftMargin() {
        return 0;
    }

    @Override
    public void stop() {

    }

    @Override
    public int getDuration() {
        return 0;

    }

    @Override
    public int getPlayProgress() {


        return 0;

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void showControls() {

    }

    @Override
    public void hideControls() {


    }

    @Override
    public View getVideoView() {
        // The layout itself is what the host places on screen, and it holds both the WebView and
        // the banner.
        return this;
    }

    public void clearState() {

    }

    @Override
    public void pausePlayback() {

    }

    @Override
    public void resumePlayback() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean seekTo(int msec) {
        return false;

    }

    /**
     * This and the two helpers below forward to the WebView lifecycle and do nothing until
     * initPlayer has created it.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }

    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Call once, before loadVideo. Each call adds another WebView and banner to this layout.
     */
    public void initPlayer(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException if the Activity does not implement VideoPlayerHost.
        host = (VideoPlayerHost) activity;
        controller = host.createController(this,
                VideoSource.Iqiyi);
        webView = new WebView(activity);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webView, params);

        tipView = new TextView(activity);
        // Alpha 0x88 gives a half-transparent black strip behind the green text.
        tipView.setBackgroundColor(Color.parseColor("#88000000"));
        tipView.setTextColor(Color.parseColor("#57b348"));
        tipView.setText("该视频内容来源于爱奇艺，如果涉及版权问题，请与我们联系");
        tipView.setVisibility(View.GONE);
        LayoutParams tipParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The banner is pinned to the bottom edge at full width, and gravity centres the text
        // inside the strip.
        tipParams.addRule(ALIGN_PARENT_BOTTOM, 1);
        tipParams.addRule(CENTER_HORIZONTAL, 1);
        tipView.setGravity(Gravity.CENTER);
        addView(tipView, tipParams);
        WebSettings setting = webView.getSettings();
        // Page scripts are enabled. Zoom is turned off, so the page can't be pinch-scaled.
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(false);
        setting.setSupportZoom(false);

        requestFocus(FOCUS_DOWN);

        webView.setWebChromeClient(new WebChromeClient() {

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app. The controller is hidden on every such
                // navigation.
                view.loadUrl(url);
                controller.setVisible(false);
                return true;
            }

            ;

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for every finished page, including pages reached by redirects or links, so
                // the controller can receive PLAYING more than once.
                controller.updatePlayState(PlayerState.PLAYING);

            }
        });

    }

    public void loadVideo(final String realUrl) {
        // Null or empty URLs are ignored, and nothing loads before initPlayer has created the
        // WebView. The banner is shown only when a load actually starts.
        if (StringUtil.isEmpty(realUrl)) return;
        if (webView != null) {
            webView.loadUrl(realUrl);
            showTipBriefly();
        }
    }
}
