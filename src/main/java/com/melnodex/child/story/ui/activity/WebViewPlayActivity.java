/*
 * Plays a list of videos inside a WebView-hosted web player and draws native controls (play,
 * previous, next, seek bar, playlist) over it. onCreate either fetches a fresh playlist by
 * resource id through loadPlaylist and onPlaylistLoaded, or reuses the playlist already held by
 * MediaPlayManager; either way, playBean then loads a player page for the current item's ytId. The
 * page reports back through the JavaScript object "lagu" via onPlayerStateChange, notifyPosition
 * and notifyError, and the native controls drive the page with javascript: calls to playVideo,
 * pauseVideo and seekTo. The playlist and current index live in the MediaPlayManager and
 * MediaManager singletons. A main-looper handler fades the control overlay out five seconds after
 * each interaction.
 */
package com.melnodex.child.story.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import android.support.annotation.NonNull;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.event.PlaybackEvent;
import com.melnodex.child.story.R;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.base.analysis.AnalysisMgr;
import com.melnodex.child.story.base.network.ApiRequest;
import com.melnodex.child.story.base.network.ApiRequest2;
import com.melnodex.child.story.base.network.ApiRequestFactory;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.data.parser2.UrlSchemeHandler;
import com.melnodex.child.story.media.data.MediaList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.media.mgr.MediaPlayManager;
import com.melnodex.child.story.event.SubscriptionSuccessEvent;
import com.melnodex.child.story.ui.activity.game.BaseActivity;
import com.melnodex.child.story.ui.controller.ad.AdController;
import com.melnodex.child.story.ui.frg.bill.BillingManager;
import com.melnodex.child.story.ui.view.video.VideoListAdapter;
import com.melnodex.child.story.ui.util.UiUtils;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.ui.utils.ClickGuard;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;

import format.TimeFormatter;
import network.NetworkError;
import parse.ParseCallback;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Full-screen player screen; it also implements the click listener for all its control buttons and
 * the plugin root.
 */
public class WebViewPlayActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = "WebViewPlayTAG";
    public static final String PARAM_BEAN = "PARAM_BEAN";
    /**
     * Intent extra key read into autoPlay in onCreate, defaulting to true; launch always sets it
     * to true.
     */
    public static final String PARAM_BOOL_AUDOPLAY = "PARAM_AUTOPLAY";
    /**
     * When this extra is true and the bean carries a positive resourceId, onCreate fetches a new
     * playlist instead of reusing the current one.
     */
    public static final String PARAM_REC = "PARAM_REC";
    private View mainLayout;
    private VideoListAdapter listAdapter;
    final Activity activity = this;
    /**
     * Set while a fade runs so that togglePlugin ignores further toggles until onAnimationEnd
     * clears it.
     */
    private boolean animating = false;
    protected AdController adController;
    private AdView adView;
    /**
     * Ensures the play log is sent at most once per item; notifyPosition sets it after 5 seconds
     * of playback and resetProgress clears it.
     */
    private boolean adReported;
    /**
     * Sent to the player URL as 1 or 0; when false, showLoading does nothing and playBean covers
     * the screen with topMask until the first state report.
     */
    private boolean autoPlay = true;
    private TextView currentTimeView;
    /**
     * Whole seconds, rounded from the last duration the page reported; the seek bar converts its
     * progress back to seconds with this value.
     */
    private int duration;
    /**
     * Chosen in onCreate from the subscription state and used only to pick the layout resource.
     */
    private boolean fullLayout = false;
    /**
     * Runs on the main looper so that bridge callbacks can post UI work to it; the only message it
     * handles is the delayed hide, which toggles the overlay.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            if (message.what == HIDE_PLUGIN_MSG) {
                Logger.d("WebViewPlayTAG", "handler 调用 showOrHidePlugin()  10");
                WebViewPlayActivity.this.togglePlugin();
            }
        }
    };
    private final int HIDE_PLUGIN_DELAY_MS = 5000;
    private final int HIDE_PLUGIN_MSG = 10;

    private PullAndLoadListView contentList;
    private ProgressBar loadingBar;
    private View topMask;
    private ImageView playButton;
    /**
     * Starts at -2, a value no branch checks, so isPlaying is false and onResume will not resume
     * playback before the page reports a state.
     */
    private int playerState = -2;
    /**
     * -1 means the next page is not yet known; loadMore derives it from the current list size, and
     * loadPlaylist resets it to 0.
     */
    private int pageIndex = -1;
    private int pageSize = 30;
    private boolean paused;
    private View pluginRoot;
    private ValueAnimator pluginAnimator;
    private boolean pluginVisible = true;
    private TextView durationView;
    private SeekBar seekBar;
    private RelativeLayout controlLayout;
    /**
     * Static time of the last player URL load; notifyPosition reads it once for the load-time
     * event and then zeroes it, so only the first report after each load is measured.
     */
    private static long lastPlayStartTime;
    /**
     * True while the thumb is being dragged; notifyPosition skips its updates meanwhile so the
     * page's reports do not move the thumb under the finger.
     */
    private boolean seeking = false;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                Logger.d("WebViewPlayTAG", "onProgressChanged():" + progress);
            }
            WebViewPlayActivity.this.getDuration();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Logger.d("WebViewPlayTAG", "onStartTrackingTouch()");
            // Stops the hide countdown and any running fade so the controls stay up while
            // dragging.
            WebViewPlayActivity.this.seeking = true;
            WebViewPlayActivity.this.cancelHideTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.d("WebViewPlayTAG", "onStopTrackingTouch()");
            // Restarts the five-second hide countdown once the drag ends.
            WebViewPlayActivity.this.scheduleHidePlugin();
            // The seek is sent only when ClickGuard allows this key within its 500 ms window;
            // seeking is cleared below either way.
            if (ClickGuard.canClick("MainPlayUIController-onStopTrackingTouch", 500)) {
                // Converts progress into seconds: with a duration of 200, a progress of 250 and a
                // max of 1000, the result is 200 * 250 / 1000 = 50.
                int seekValue = (int) ((WebViewPlayActivity.this.getDuration() * ((float) seekBar.getProgress())) / ((float) seekBar.getMax()));
                // The label shows the seek target right away; TimeFormatter is given milliseconds
                // here, as it is everywhere else in this class.
                WebViewPlayActivity.this.currentTimeView.setText(TimeFormatter.format(seekValue * 1000));
                if (WebViewPlayActivity.this.webView != null) {
                    // The page must define a global seekTo that takes seconds.
                    WebViewPlayActivity.this.webView.loadUrl("javascript:seekTo(" + seekValue + ")");
                }
            }
            WebViewPlayActivity.this.seeking = false;
        }
    };
    private WebView webView;

    // Centers the control layout over the video area, keeping the screen's aspect ratio.
    private void adjustVideoLayout() {
        // The calculation area's size is combined with the control layout's current margins, and
        // the screen metrics are used with height as width and width as height for the video
        // shape. The smaller of the two fit scales is used, and the remaining space is split
        // evenly into margins. Example: with w=1200, h=500, zero margins, FULL_HEIGHT=2000 and
        // FULL_WIDTH=1000, the scales are 0.6 and 0.5, so 0.5 is used, giving lr=(1200-1000)/2=100
        // and tb=0.
        int[] pos = new int[2];
        View layoutForCal = findViewById(R.id.layout_for_cal_size);
        layoutForCal.getLocationInWindow(pos);
        int w = layoutForCal.getWidth();
        int h = layoutForCal.getHeight();
        // Refreshes the screen metrics before they are read, because this runs from a posted
        // runnable after layout.
        AppConfig.initScreenMetrics(this);
        double videoWidth = (double) AppConfig.FULL_HEIGHT;
        double videoHeight = (double) AppConfig.FULL_WIDTH;
        double desiredScaleW = (((double) w) * 1.0d) / videoWidth;
        double desiredScaleH = (((double) h) * 1.0d) / videoHeight;
        double desiredScale = Math.min(desiredScaleW, desiredScaleH);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.controlLayout.getLayoutParams();
        double realWidth = ((double) w) + ((double) (layoutParams.leftMargin + layoutParams.rightMargin));
        int lr = (int) ((realWidth - (videoWidth * desiredScale)) / 2.0d);
        double realHeight = ((double) h) + ((double) (layoutParams.topMargin + layoutParams.bottomMargin));
        int tb = (int) ((realHeight - (videoHeight * desiredScale)) / 2.0d);
        layoutParams.setMargins(lr, tb, lr, tb);
        this.controlLayout.setLayoutParams(layoutParams);
        // The control layout becomes visible only after its margins are set.
        this.controlLayout.setVisibility(View.VISIBLE);
    }

    private boolean isPlaying() {
        // Only state 1, as last reported by the page through onPlayerStateChange, counts as
        // playing.
        return this.playerState == 1;
    }

    /**
     * The choice depends on the last reported state and not on what the page is actually doing, so
     * a state report that never arrives leaves the toggle sending the wrong call.
     */
    private void togglePlayPause() {
        if (this.webView == null) {
            return;
        }
        if (isPlaying()) {
            this.webView.loadUrl("javascript:pauseVideo()");
        } else {
            this.webView.loadUrl("javascript:playVideo()");
        }
    }

    /**
     * Handles a next-page response: it parses "list" using the response's cdnhost and applies
     * local and cached state to each bean before appending. An empty or missing list leaves the
     * adapter, hasMore and the playlist unchanged.
     */
    private void appendPlaylist(JSONObject jObj) {
        String cdnHost = JsonUtils.optString(jObj, "cdnhost", "");
        BeanList<CommonBean> rcvData = new ListParser<CommonBean>().parse(jObj, "list", ParserFactory.create(cdnHost), null, new ParseCallback<CommonBean>() {
            @Override
            public CommonBean call(CommonBean bean, Object params) {
                DataManager.getInstance().applyLocalState(bean);
                DataManager.getInstance().applyCachedState(bean);
                return bean;
            }
        });
        if (!CollectionUtils.isEmpty(rcvData)) {
            // Both the cache callback and the network callback of loadMore route here, so each
            // response that arrives gets appended.
            setPlaylist(rcvData);
        }
    }

    /**
     * Handles the first-page response from loadPlaylist by replacing the playlist and starting
     * playback at index 0. It can run once for cached data and again for the network response, and
     * each run restarts playback.
     */
    private void onPlaylistLoaded(JSONObject jObj) {
        String cdnHost = JsonUtils.optString(jObj, "cdnhost", "");
        // An absent "autoplay" key counts as 1, which turns autoplay on.
        this.autoPlay = JsonUtils.optInt(jObj, "autoplay", 1) == 1;
        BeanList<CommonBean> rcvData = new ListParser<CommonBean>().parse(jObj, "list", ParserFactory.create(cdnHost), null, new ParseCallback<CommonBean>() {
            @Override
            public CommonBean call(CommonBean bean, Object params) {
                DataManager.getInstance().applyLocalState(bean);
                DataManager.getInstance().applyCachedState(bean);
                return bean;
            }
        });
        if (!CollectionUtils.isEmpty(rcvData)) {
            // The parent bean comes from the response's own top-level fields, with defaults 15 for
            // method and "melnodex" for restype when those keys are absent.
            CommonBean playingBean = new CommonBean();
            playingBean.resourceId = JsonUtils.optInt(jObj, "id", 0);
            playingBean.title = JsonUtils.optString(jObj, "name", "");
            playingBean.image = JsonUtils.optString(jObj, "pic", "");
            playingBean.method = JsonUtils.optInt(jObj, "method", 15);
            playingBean.resType = VideoSource.fromKey(JsonUtils.optString(jObj, "restype", "melnodex"));
            setPlaylistAndPlay(playingBean, rcvData, 0);
            // Plays whatever MediaPlayManager reports as current after setPlaylistAndPlay set the
            // index to 0.
            playBean(MediaPlayManager.getInstance().getCurBean());
        }
    }

    private void initListListeners() {
        // Any exception thrown while wiring these listeners is caught and ignored, so the screen
        // still opens, only without list interaction.
        try {
            this.contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    view.setSelected(true);
                    // The clicked row position is used directly as the playlist index.
                    MediaPlayManager.getInstance().setIndex(position);
                    WebViewPlayActivity.this.playBean(MediaPlayManager.getInstance().getCurBean());
                }
            });
            this.contentList.setOnExtScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // While the list scrolls, the hide countdown is stopped; once scrolling goes
                    // idle it restarts from five seconds.
                    if (scrollState != SCROLL_STATE_IDLE) {
                        WebViewPlayActivity.this.cancelHideTimer();
                    } else {
                        WebViewPlayActivity.this.scheduleHidePlugin();
                    }
                    Logger.d("WebViewPlayTAG", "onScrollStateChanged():" + scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            // Pull-to-refresh is disabled; only load-more at the bottom fetches data, through
            // loadMore.
            this.contentList.setRefreshable(false);
            this.contentList.setOnLoadMoreListener(new PullAndLoadListView.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    WebViewPlayActivity.this.loadMore();
                }
            });
        } catch (Exception e) {
        }
    }

    private void initWebView() {
        WebSettings webSettings = this.webView.getSettings();
        // JavaScript must be on, because every control reaches the page through javascript: URLs
        // and every report comes back through the bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        // Lets the page start media without a tap, which the autoplay=1 URL relies on.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        this.webView.setScrollContainer(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.requestFocus(View.FOCUS_DOWN);
        this.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Touches on the WebView pull focus back to it; returning false lets the WebView
                // still handle the touch itself.
                if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
                    v.requestFocus();
                }
                return false;
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d("WebViewPlayTAG", "webviewClient onPageFinished():" + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.d("WebViewPlayTAG", "webviewClient onReceivedError()" + errorCode + " des:" + description + " failingUrl:" + failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("WebViewPlayTAG", "webviewClient shouldOverrideUrlLoading():" + url);
                // http and https links stay inside this WebView. Other URLs go to UrlSchemeHandler,
                // and if it does not take them they are loaded here anyway.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                } else if (!UrlSchemeHandler.handle(url, new UrlSchemeHandler.UrlCallback() {
                    @Override
                    public void onSchemeParam(String tag, String param) {
                        if (TextUtils.isEmpty(tag)) {
                            return;
                        }
                    }
                })) {
                    Logger.d("WebViewPlayTAG", "shouldOverrideUrlLoading::" + url);
                    view.loadUrl(url);
                    return true;
                } else {
                    // UrlSchemeHandler accepted the URL, so the WebView does not load it.
                    return true;
                }
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });
        // Exposes this activity to page scripts as "lagu"; only its @JavascriptInterface methods
        // (notifyError, notifyPosition and onPlayerStateChange) are callable from the page.
        this.webView.addJavascriptInterface(this, "lagu");
    }

    private void onLayoutReady() {
        adjustVideoLayout();
    }

    /**
     * Runs on the main thread, posted by onPlayerStateChange. Every report re-enables taps on the
     * plugin root and removes topMask, which undoes what playBean set up when autoPlay is off.
     * Only state 0 shows the loading cover.
     */
    private void applyPlayerState(int st) {
        this.playerState = st;
        showLoading(st == 0);
        findViewById(R.id.v_plugin_root).setOnClickListener(this);
        this.topMask.setVisibility(View.GONE);
        // State 3 stops after the common updates and leaves the play icon as it was.
        if (st == 3) {
            return;
        } else if (st == 0) {
            // State 0 advances to the next item, wrapping to the first one after the last.
            playNext2();
        } else {
            updatePlayIcon();
        }
    }

    /**
     * Does nothing unless the WebView exists and the bean has a non-empty ytId; in that case the
     * list highlight and the PlaybackStart event are skipped as well.
     */
    private void playBean(CommonBean bean) {
        if (this.webView != null && bean != null && !TextUtils.isEmpty(bean.ytId)) {
            String url = "https://player.cdn.example/bb/vendor/youtube/player.php?ytid=" + bean.ytId + "&autoplay=" + (this.autoPlay ? 1 : 0);
            Logger.d("WebViewPlayTAG", "播放的url:" + url);
            try {
                showLoading(true);
                // Without autoplay, the plugin root stops taking taps and topMask covers the
                // player until the page reports its first state.
                if (!this.autoPlay) {
                    findViewById(R.id.v_plugin_root).setClickable(false);
                    this.topMask.setVisibility(View.VISIBLE);
                }
                this.webView.loadUrl(url);
                // Marks the load start for the webplay_loadtime event that the first
                // notifyPosition sends.
                lastPlayStartTime = System.currentTimeMillis();
            } catch (Exception e) {
                Logger.d("WebViewPlayTAG", "播放报错是:" + e);
            }
            // Resets the time labels and the seek bar, and allows a new play log for this item.
            resetProgress();
            int index = MediaManager.getInstance().getIndex();
            if (!(this.contentList == null || this.listAdapter == null)) {
                // Highlights and scrolls to the row at MediaManager's index.
                this.listAdapter.highlight(this.contentList, index);
                this.contentList.setSelection(index);
            }
            if (this.adController != null) {
                // When it runs from onCreate, adController has not been created yet, so no ad
                // refresh happens for the first item.
                this.adController.refresh(null);
            }
            EventBus.getDefault().post(new PlaybackEvent.PlaybackStart());
        }
    }

    private void closePage() {
        finish();
    }

    private void playNext2() {
        Logger.d("WebViewPlayTAG", "playNext() 1");
        if (this.webView == null) {
            return;
        }
        MediaList curPlaylist = MediaPlayManager.getInstance().getPlaylist();
        if (!(curPlaylist == null || curPlaylist.size() == 0)) {
            // Wraps around to the start: with 5 items and current index 4, (4 + 1) % 5 = 0.
            MediaPlayManager.getInstance().setIndex((curPlaylist.getCurIndex() + 1) % curPlaylist.size());
            playBean(MediaPlayManager.getInstance().getCurBean());
        }
    }

    private void playPrevious() {
        if (this.webView == null) {
            return;
        }
        MediaList curPlaylist = MediaPlayManager.getInstance().getPlaylist();
        if (!(curPlaylist == null || curPlaylist.size() == 0)) {
            int index = curPlaylist.getCurIndex() - 1;
            // Wraps to the end: with 5 items and current index 0, the new index is 4.
            if (index < 0) {
                index = curPlaylist.size() - 1;
            }
            MediaPlayManager.getInstance().setIndex(index);
            playBean(MediaPlayManager.getInstance().getCurBean());
        }
    }

    private void resetProgress() {
        // Cleared before the null check, so a new play log is allowed even when the time views are
        // missing.
        this.adReported = false;
        if (this.currentTimeView == null) {
            return;
        }
        this.currentTimeView.setText(TimeFormatter.format(0));
        this.durationView.setText(TimeFormatter.format(0));
        this.seekBar.setProgress(0);
    }

    /**
     * Called by the page on the WebView's JavaScript bridge thread, so the UI change is posted to
     * the main handler.
     */
    @android.webkit.JavascriptInterface
    public void notifyError(int errorCode) {
        Logger.d("WebViewPlayTAG", "调用了 notifyError():" + errorCode);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                WebViewPlayActivity.this.showLoading(false);
            }
        });
    }

    private void showLoading(boolean showing) {
        // Does nothing when autoPlay is off. Otherwise a black background hides the page while it
        // loads, and a transparent one lets the video show through.
        if (pluginRoot != null && autoPlay) {
            pluginRoot.setBackgroundColor(showing ? Color.BLACK : Color.TRANSPARENT);
            loadingBar.setVisibility(showing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called by the page on the bridge thread with the current time ct and the duration d, both in
     * seconds. Updates are ignored while the user drags the seek bar. Fields are set here, and the
     * views are updated through the handler.
     */
    @android.webkit.JavascriptInterface
    public void notifyPosition(final float ct, final float d) {
        Logger.d("WebViewPlayTAG", "notifyPosition222():" + ct + " 四舍五入:" + Math.round(ct) + " duration:" + d);
        if (!this.seeking) {
            if (lastPlayStartTime > 0) {
                CommonBean curBean = MediaPlayManager.getInstance().getCurBean();
                CommonBean parent = MediaPlayManager.getInstance().getParentBean();
                // Whole seconds since the URL load: a first report 3.4 seconds after playBean
                // gives 3. Zeroing the start time keeps later reports from sending this event
                // again.
                int loadSeconds = ((int) (System.currentTimeMillis() - lastPlayStartTime)) / 1000;
                lastPlayStartTime = 0;
                AnalysisMgr.reportEvent("webplay_loadtime", String.valueOf(loadSeconds), "&rid=" + (curBean == null ? 0 : curBean.resourceId) + "&pid=" + (parent == null ? 0 : parent.resourceId));
            }
            this.duration = Math.round(d);
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewPlayActivity.this.currentTimeView.setText(TimeFormatter.format(Math.round(ct) * 1000));
                    WebViewPlayActivity.this.durationView.setText(TimeFormatter.format(Math.round(d) * 1000));
                    // Progress is on a 0 to 1000 scale: ct=30 and d=120 give 250. When d is 0, a
                    // positive ct casts to Integer.MAX_VALUE and is skipped by the range check,
                    // while ct=0 gives NaN, which casts to 0.
                    int pos = (int) (1000.0f * ct / d);
                    if (pos >= 0 && pos <= WebViewPlayActivity.this.seekBar.getMax()) {
                        WebViewPlayActivity.this.seekBar.setProgress(pos);
                    }
                }
            });
            // The play log is sent once per item, after 5 seconds of playback; a missing parent is
            // sent as ids 0 and framePath "unknown".
            if (!this.adReported && ct >= 5.0f) {
                CommonBean curBean = MediaPlayManager.getInstance().getCurBean();
                CommonBean parent = MediaPlayManager.getInstance().getParentBean();
                if (curBean != null) {
                    DownloadStats.sendPlayLogWithSource(curBean.resourceId, parent == null ? 0 : parent.resourceId, parent == null ? 0 : parent.rootId, 15, parent == null ? "unknown" : parent.framePath, curBean.resType);
                }
                this.adReported = true;
            }
        }
    }

    /**
     * Fades mainLayout between fully opaque and fully clear, in whichever direction undoes the
     * current visibility. It also removes any pending hide message, so a manual toggle replaces
     * the countdown.
     */
    private void togglePlugin() {
        if (!this.animating) {
            this.animating = true;
            this.handler.removeMessages(HIDE_PLUGIN_MSG);
            if (this.pluginVisible) {
                this.pluginAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            } else {
                this.pluginAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            }
            this.pluginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    WebViewPlayActivity.this.mainLayout.setAlpha(((Float) animation.getAnimatedValue()).floatValue());
                }
            });
            this.pluginAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // When showing, the layout is made visible at alpha 0 first so the fade-in
                    // starts from clear.
                    if (!WebViewPlayActivity.this.pluginVisible) {
                        WebViewPlayActivity.this.mainLayout.setAlpha(0.0f);
                        WebViewPlayActivity.this.mainLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flag flips only at the end; a hidden layout becomes GONE, and a shown
                    // one starts a new five-second countdown.
                    WebViewPlayActivity.this.pluginVisible = !WebViewPlayActivity.this.pluginVisible;
                    if (!WebViewPlayActivity.this.pluginVisible) {
                        WebViewPlayActivity.this.mainLayout.setVisibility(View.GONE);
                    } else {
                        WebViewPlayActivity.this.scheduleHidePlugin();
                    }
                    WebViewPlayActivity.this.animating = false;
                }
            });
            this.pluginAnimator.start();
        }
    }

    /**
     * Always requests a fresh playlist for bean with autoplay on, so bean must not be null.
     * SINGLE_TOP reuses an instance already on top of the task instead of stacking another.
     */
    public static void launch(Activity activity, CommonBean bean) {
        if (activity != null) {
            Intent intent = new Intent(activity, WebViewPlayActivity.class);
            intent.putExtra(PARAM_REC, true);
            intent.putExtra(PARAM_BEAN, bean.toBundle());
            intent.putExtra(PARAM_BOOL_AUDOPLAY, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

    private void cancelHideTimer() {
        // Removes the pending hide and cancels any running fade. A cancelled animator still fires
        // onAnimationEnd, so pluginVisible flips and animating clears just as if the fade had
        // finished.
        this.handler.removeMessages(HIDE_PLUGIN_MSG);
        ValueAnimator valueAnimator = this.pluginAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.pluginAnimator.cancel();
        }
    }

    private void scheduleHidePlugin() {
        // Cancelling first keeps at most one hide message pending, so the five seconds always
        // count from the latest interaction.
        cancelHideTimer();
        Logger.d("WebViewPlayTAG", "timerHidePlugin() 9");
        this.handler.sendEmptyMessageDelayed(HIDE_PLUGIN_MSG, HIDE_PLUGIN_DELAY_MS);
    }

    private void updatePlayIcon() {
        if (this.playButton != null) {
            // Shows the pause icon while playing and the play icon otherwise.
            this.playButton.setImageResource(isPlaying() ? R.drawable.lx_ic_video_play_pause : R.drawable.lx_ic_video_play_play);
        }
    }

    /**
     * Creates the adapter on first use, then appends the page both to the adapter rows and to
     * MediaPlayManager's playlist so that row positions and playlist indexes stay aligned.
     */
    public void setPlaylist(BeanList<CommonBean> list) {
        if (this.contentList.getAdapter() == null) {
            this.listAdapter = new VideoListAdapter(this);
            this.contentList.setAdapter(this.listAdapter);
        }
        this.listAdapter.append(list);
        this.contentList.setHasMore(list.hasMore());
        MediaPlayManager.getInstance().appendList(list);
    }

    /**
     * Replaces the playlist and sets the current index but does not start playback; the callers
     * call playBean next. The adapter is filled from MediaManager's list after MediaPlayManager
     * has been updated.
     */
    public void setPlaylistAndPlay(CommonBean parent, BeanList<CommonBean> list, int index) {
        if (this.contentList.getAdapter() == null) {
            this.listAdapter = new VideoListAdapter(this);
            this.contentList.setAdapter(this.listAdapter);
        }
        MediaPlayManager.getInstance().setPlaylist(parent, list, index);
        this.listAdapter.setData(MediaManager.getInstance().getList());
        this.contentList.setHasMore(list.hasMore());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btnnext:
                playNext2();
                return;
            case R.id.iv_btnpre:
                playPrevious();
                return;
            case R.id.mv_btnreturn:
                closePage();
                return;
            case R.id.iv_btnplay:
                togglePlayPause();
                return;
            case R.id.tv_subs:
                // Opens the subscription purchase screen, passing the current parent id.
                PayActivity.start(this, "subs_ytvideo", 0, MediaPlayManager.getInstance().getParentId(), 0);
                return;
            case R.id.v_plugin_root:
                togglePlugin();
                return;
            default:
                return;
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, which the platform requires.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        UiUtils.applyImmersive(this);
        this.fullLayout = BillingManager.getInstance().isSubscribed();
        // Subscribers get the full layout; the other layout is used otherwise.
        setContentView(this.fullLayout ? R.layout.activity_webview_play_full : R.layout.activity_webview_play);
        AppConfig.initScreenMetrics(this);
        this.mainLayout = findViewById(R.id.main_layout);
        this.playButton = (ImageView) findViewById(R.id.iv_btnplay);
        this.currentTimeView = (TextView) findViewById(R.id.tv_cur_time);
        this.durationView = (TextView) findViewById(R.id.mv_time);
        this.seekBar = (SeekBar) findViewById(R.id.mv_progress);
        this.contentList = (PullAndLoadListView) findViewById(R.id.content_rv);
        this.pluginRoot = findViewById(R.id.v_plugin_root);
        this.loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        this.topMask = findViewById(R.id.v_top_mask);
        this.controlLayout = (RelativeLayout) findViewById(R.id.mv_control_layout);
        if (this.controlLayout != null) {
            // Posted so that it runs after the first layout pass, when the views have real sizes
            // for adjustVideoLayout.
            this.controlLayout.post(new Runnable() {
                @Override
                public void run() {
                    WebViewPlayActivity.this.onLayoutReady();
                }
            });
        }
        findViewById(R.id.iv_btnplay).setOnClickListener(this);
        findViewById(R.id.mv_btnreturn).setOnClickListener(this);
        findViewById(R.id.iv_btnpre).setOnClickListener(this);
        findViewById(R.id.iv_btnnext).setOnClickListener(this);
        findViewById(R.id.tv_subs).setOnClickListener(this);
        // topMask has no case in onClick, so a tap on it is consumed and does nothing.
        this.topMask.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        initListListeners();
        this.webView = (WebView) findViewById(R.id.webview_window);
        Intent intent = getIntent();
        boolean fromRec = false;
        CommonBean recBean = null;
        if (intent != null) {
            fromRec = intent.getBooleanExtra(PARAM_REC, false);
            recBean = CommonBean.fromBundle(intent.getBundleExtra(PARAM_BEAN));
            this.autoPlay = intent.getBooleanExtra(PARAM_BOOL_AUDOPLAY, true);
        }
        // The WebView must be configured before any playBean call below loads a URL.
        initWebView();
        MediaList playlist = MediaPlayManager.getInstance().getPlaylist();
        // A launch with a valid bean fetches that bean's list; otherwise an existing non-empty
        // playlist resumes at its saved index, and with neither nothing plays.
        if (fromRec && recBean != null && recBean.resourceId > 0) {
            loadPlaylist(recBean.resourceId);
        } else if (!CollectionUtils.isEmpty(playlist)) {
            setPlaylistAndPlay(MediaPlayManager.getInstance().getParentBean(), playlist, MediaPlayManager.getInstance().getIndex());
            playBean(MediaPlayManager.getInstance().getCurBean());
        }
        UiUtils.applyDisplayCutout(this);
        // Starts the first five-second countdown so the controls fade out after opening.
        scheduleHidePlugin();
        EventBus.getDefault().register(this);
        // Created last, after any playback started above.
        this.adController = createAdController((ViewGroup) findViewById(R.id.v_web_container));
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and releases the WebView, the animator, the handler messages
        // and the ads.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.webView != null) {
            this.webView.setVisibility(View.GONE);
            // Destroyed and nulled; the methods that send javascript: calls check for null first,
            // so they become no-ops.
            this.webView.destroy();
            this.webView = null;
        }
        if (this.pluginAnimator != null) {
            this.pluginAnimator.cancel();
            this.pluginAnimator = null;
        }
        if (this.handler != null) {
            // Drops the pending hide and any bridge runnables not yet run.
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.adController != null) {
            this.adController.destroy();
        }
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen instead of going back in the WebView's history.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        closePage();
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgSubSuc(SubscriptionSuccessEvent event) {
        if (this.adView != null) {
            this.adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the flag is set here; onResume reads it to decide whether to resume playback.
        this.paused = true;
        if (this.adController != null) {
            this.adController.pause();
        }
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    /**
     * Called by the page on the bridge thread; the state is applied on the main thread.
     */
    @android.webkit.JavascriptInterface
    public void onPlayerStateChange(final int st) {
        Logger.d("WebViewPlayTAG", "onPlayerStateChange():" + st);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                WebViewPlayActivity.this.applyPlayerState(st);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.paused) {
            this.paused = false;
            // Resumes playback only when the screen was paused and the last reported state was 2;
            // togglePlayPause then sends playVideo because that state is not 1.
            if (this.playerState == 2) {
                togglePlayPause();
            }
        }
        if (this.adController != null) {
            this.adController.resume();
        }
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Returns null when native ads are disabled, so every use of adController checks for null
     * first.
     */
    protected AdController createAdController(ViewGroup container) {
        if (AppConfig.NATIVE_AD_CONF.isEnable()) {
            return new AdController(this, container);
        }
        return null;
    }

    /**
     * Seconds, as rounded in notifyPosition; 0 until the page first reports.
     */
    public int getDuration() {
        return this.duration;
    }

    public void loadMore() {
        // Derives the next page from the list size: with 45 items and a page size of 30, (44 / 30)
        // + 1 = 2.
        if (this.pageIndex == -1) {
            ArrayList<CommonBean> list = MediaManager.getInstance().getList();
            if (list != null && list.size() > 0) {
                this.pageIndex = ((list.size() - 1) / this.pageSize) + 1;
            }
        }
        // The post-increment requests the current page and moves pageIndex on for the next
        // load-more.
        ApiRequest request = ApiRequestFactory.getListRequest(MediaManager.getInstance().getParentId(), this.pageIndex++, this.pageSize);
        HttpClient httpClient = HttpClient.getInstance();
        httpClient.request(request, new ApiRequest2.SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jobj) {
                WebViewPlayActivity.this.appendPlaylist(jobj);
            }
        }, true, new ApiRequest2.CacheCallback<JSONObject>() {
            @Override
            public void onCache(JSONObject jobj) {
                WebViewPlayActivity.this.appendPlaylist(jobj);
            }
        }, new ApiRequest2.ErrorCallback() {
            @Override
            public void onError(NetworkError error) {
                ToastUtils.show("请检查网络状态");
            }
        });
    }

    public void loadAd() {
        // Binds the banner view and loads a request whose listener only logs; the view is paused,
        // resumed and destroyed with the activity once it is set.
        this.adView = (AdView) findViewById(R.id.adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.d("TAG", "onAdClosed()");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                super.onAdFailedToLoad(error);
                Logger.d("TAG", "onAdFailedToLoad():" + error);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.d("TAG", "onAdImpression()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Reads the mediation adapter name from the loaded response for logging.
                Logger.d("TAG", "onAdLoaded():" + WebViewPlayActivity.this.adView.getResponseInfo().getMediationAdapterClassName());
            }

            @Override
            public void onAdClicked() {
                Logger.d("TAG", "onAdClicked()");
                super.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.d("TAG", "onAdOpened()");
            }

            @Override
            public void onAdSwipeGestureClicked() {
                super.onAdSwipeGestureClicked();
                Logger.d("TAG", "onAdSwipeGestureClicked()");
            }
        });
        Logger.d("TAG", "加载广告了");
        this.adView.loadAd(adRequest);
    }

    public void loadPlaylist(int playingId) {
        // Starts at page 0; after the post-increment below, pageIndex is 1, so loadMore continues
        // with the second page.
        this.pageIndex = 0;
        // The playing id is used as the parent id for the list request.
        ApiRequest request = ApiRequestFactory.getListRequest(playingId, this.pageIndex++, this.pageSize);
        HttpClient httpClient = HttpClient.getInstance();
        httpClient.request(request, new ApiRequest2.SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jobj) {
                WebViewPlayActivity.this.onPlaylistLoaded(jobj);
            }
        }, true, new ApiRequest2.CacheCallback<JSONObject>() {
            @Override
            public void onCache(JSONObject jobj) {
                WebViewPlayActivity.this.onPlaylistLoaded(jobj);
            }
        }, new ApiRequest2.ErrorCallback() {
            @Override
            public void onError(NetworkError error) {
                ToastUtils.show("请检查网络状态");
            }
        });
    }
}
