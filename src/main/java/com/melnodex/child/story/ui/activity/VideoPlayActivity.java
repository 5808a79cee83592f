/*
 * Plays a list of videos in one full-screen activity and routes each item to a player chosen by
 * the item's source. onCreate reads the intent and picks one of three starts: search mode,
 * continuing the list MediaPlayManager already holds, or loading a game list. List responses, from
 * the network or from cache, are parsed into CommonBean lists and handed to the VideoController
 * view and MediaPlayManager. playCurrent then checks VIP access and mobile-data consent before
 * startPlayback shows the iQiyi web player or starts the Melnodex fragment. currentId keys both
 * pageIndexMap and playListMap, so paging progress and saved playlists are kept per list when
 * onSwitchItem moves between lists. Every navigation callback stops the current player first,
 * which logs its progress, and only then changes the MediaPlayManager index.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.base.utils.NetworkUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.base.network.ApiRequest;
import com.melnodex.child.story.base.network.ApiRequest2.ErrorCallback;
import com.melnodex.child.story.base.network.ApiRequest2.SuccessCallback;
import com.melnodex.child.story.base.network.ApiRequest2.CacheCallback;
import com.melnodex.child.story.base.network.ApiRequestFactory;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PlayConfig;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.data.parser.SimpleListParser;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.PlaybackEvent;
import com.melnodex.child.story.media.data.MediaList;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.media.mgr.MediaPlayManager;
import com.melnodex.child.story.messagemgr.EventManager;
import com.melnodex.child.story.messagemgr.EventManager.DelayedAction;
import com.melnodex.child.story.event.PlayerDestroyedEvent;
import com.melnodex.child.story.thirdparty.iqiyi.DuoIqiyiPlayer;
import com.melnodex.child.story.ui.activity.game.BaseActivity;
import com.melnodex.child.story.ui.controller.ad.AdController;
import com.melnodex.child.story.ui.frg.DuoMvFrg;
import com.melnodex.child.story.ui.view.video.DefaultVideoPlayerView;
import com.melnodex.child.story.ui.view.video.VideoController;
import com.melnodex.child.story.ui.view.video.VideoHost;
import com.melnodex.child.story.ui.view.video.VideoPlayer;
import com.melnodex.ui.utils.ThrottleUtils;
import com.melnodex.child.story.util.EntryType;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.ui.util.UiUtils;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.ui.utils.ClickGuard;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import network.NetworkError;
import parse.ParseCallback;

public class VideoPlayActivity extends BaseActivity implements VideoHost {

    /**
     * Intent extra keys: PARAM_FROM carries an EntryType ordinal, and the other three are read
     * only when that ordinal selects Search.
     */
    public static final String PARAM_FROM = "PARAM_FROM";
    public static final String PARAM_BEAN = "PARAM_BEAN";
    public static final String PARAM_FR_PATH = "PARAM_FR_PATH";
    public static final String PARAM_ROOT_ID = "PARAM_ROOT_ID";

    /**
     * Source of the item last passed to startPlayback; the visibility, back-key and pause/resume
     * branches all depend on it.
     */
    private VideoSource currentSource = VideoSource.Melnodex;

    private String logTag = "VideoPlayActivity";

    private FrameLayout melnodexPlayerLayout;

    private VideoController playerView;

    private LinearLayout topContainer = null;
    private ViewGroup titleHolder = null;
    private ImageView coverImage = null;
    private ImageView logoImage = null;

    private DuoMvFrg duoMvFragment;
    private DuoIqiyiPlayer iqiyiPlayer;

    /**
     * Players registered through bindPlayer, keyed by source. Playback prefers these over the
     * layout's own iQiyi view and Melnodex fragment, and getCurrentPlayer finds players only here.
     */
    HashMap<VideoSource, VideoPlayer> sourcePlayers = new HashMap<>();

    private boolean isGamePlay = false;

    /**
     * pageIndexMap holds the next page number to request for each list id. playListMap holds a
     * list saved when onSwitchItem leaves it, so returning to that list restores it without a
     * request.
     */
    private HashMap<Integer, Integer> pageIndexMap = new HashMap<Integer, Integer>();
    private HashMap<Integer, MediaList> playListMap = new HashMap<Integer, MediaList>();
    final private int pageSize = 30;
    /**
     * currentId is the list being paged. lastId is the list the activity opened with, and
     * onSwitchItem uses it to decide whether frPath is restored.
     */
    private int currentId = 0;
    private int lastId = 0;
    private String frPath = "";
    private int rootId = 0;
    private int searchId;
    private CommonBean searchBean;
    protected EntryType playFrom = EntryType.Normal;
    /**
     * Recommendations shown by the view; appendRecommendList grows this list until it holds at
     * least 3 items.
     */
    private MediaList recommendList = new MediaList(new CommonBean());
    private boolean isRecommendRequested = false;

    protected AdController adController;

    /**
     * Needs the content view, so onCreate calls it only after setContentView.
     */
    private void initIqiyiPlayer() {
        iqiyiPlayer = (DuoIqiyiPlayer) findViewById(R.id.iqiyi_player);
        iqiyiPlayer.initPlayer(this);
    }

    /**
     * Marks the view as preparing and records the item's source, then starts that source's player,
     * counts the play and posts PlaybackStart.
     */
    private void startPlayback(CommonBean mediaBean) {
        getPlayerView().setPlayState(PlayerState.PREPAREING);
        this.currentSource = mediaBean.resType;
        if (this.adController != null) {
            this.adController.setSource(currentSource);
        }
        // In full screen a Melnodex item is only rewound to the start and none of the steps below
        // run, so visibility, the play counter and the start notification are skipped.
        if (playerView.isFullScreen()) {
            if (isMelnodexSource()) {
                getPlayerView().seekTo(0);
                return;
            } else {
                getPlayerView().setAutoPlay(false);
            }
        }
        // Youku only switches the view's mode; no player is started for it here, and both surfaces
        // stay hidden.
        getPlayerView().setYoukuMode(currentSource == VideoSource.Youku);
        // Both surfaces are hidden first, so an item of a different source does not leave the
        // previous surface showing.
        iqiyiPlayer.setVisibility(View.INVISIBLE);
        melnodexPlayerLayout.setVisibility(View.INVISIBLE);
        if (currentSource != VideoSource.Youku) {
            if (currentSource == VideoSource.Iqiyi) {
                playIqiyi(mediaBean);
            } else {
                startMelnodexPlayback(mediaBean);
            }
        }
        // The persistent counter goes up by one for every start that gets this far, Youku
        // included.
        PrefUtils.putInt("key_video_play_times", PrefUtils.getInt("key_video_play_times", 0) + 1);
        EventBus.getDefault().post(new PlaybackEvent.PlaybackStart());
    }

    /**
     * Hides the controller view, binds the iQiyi player (registered first, layout view otherwise)
     * and loads the item's URL. It then logs the play with the referring bean's ids, falling back
     * to 0 and "unknown" when there is none.
     */
    private void playIqiyi(CommonBean mediaBean) {
        getPlayerView().setVisible(false);
        final VideoPlayer iqiyiVideoPlayer = sourcePlayers.get(VideoSource.Iqiyi);
        if (iqiyiVideoPlayer != null) {
            getPlayerView().attachPlayer(iqiyiVideoPlayer);
        } else if (iqiyiPlayer instanceof VideoPlayer) {
            getPlayerView().attachPlayer(iqiyiPlayer);
        }
        iqiyiPlayer.loadVideo(mediaBean.getPlayUrl());
        final CommonBean referBean = MediaPlayManager.getInstance().getCurrentBean();
        DownloadStats.sendPlayLogWithSource(mediaBean.resourceId, (referBean == null ? 0 : referBean.resourceId), (referBean == null ? 0 : referBean.rootId), 15,
                (referBean == null ? "unknown" : referBean.framePath), VideoSource.Iqiyi);
    }

    /**
     * Needs both the Search entry and a parcelled bean; a Search entry without a bean falls
     * through to the other starts in onCreate.
     */
    private boolean isSearchMode() {
        return (playFrom == EntryType.Search && searchBean != null);
    }

    /**
     * Does nothing before the view exists. onPlayItemAt and onAutoPlayNext pass a null bean, so
     * only the index reaches the view.
     */
    private void setPlayerItem(CommonBean mediaBean, int playindex) {
        if (playerView == null) {
            return;
        }
        playerView.setCurrentItem(mediaBean, playindex);
    }

    private void exitPlayer() {
        stopCurrentPlayer();
        final VideoController controller = getPlayerView();
        if (controller != null) {
            controller.stopPlayback();
        }
        finish();
    }

    private void putPageIndex(int id, int pageIndex) {
        pageIndexMap.put(id, pageIndex);
    }

    private void putPlaylist(int id, MediaList playlist) {
        playListMap.put(id, playlist);
    }

    /**
     * Only moves MediaPlayManager to the index; playCurrent then reads the bean stored there.
     */
    private void playIndex(int indx, int id) {
        MediaPlayManager.getInstance().setIndex(indx);
    }

    /**
     * Logs the watched time for the playing bean before stopping. The progress is divided by 1000,
     * so 65400 is logged as 65, and nothing is logged when the progress is 0.
     */
    private void stopCurrentPlayer() {
        final VideoPlayer player = getCurrentPlayer();
        Log.i("stop", "player " + (player == null));
        if (player != null) {
            int time = player.getPlayProgress();
            final CommonBean commonBean = MediaPlayManager.getInstance().getPlayingBean();
            if (commonBean != null && time > 0) {
                DownloadStats.emptyLegacyLog(commonBean.resourceId, time / 1000);
            }
            player.stop();
        }
    }

    /**
     * Parses one page, saving each bean to DataManager and marking it listType 4. An empty page in
     * search mode plays the search bean alone at index 0. A "loadmore" page is only appended. Any
     * other page in search mode is searched for searchId.
     */
    private void handleListResponse(final JSONObject json, final String action, final boolean clearDef) {
        String cdnhost = JsonUtils.getString(json, "cdnhost", "");
        BeanList<CommonBean> list = new BeanList<CommonBean>();
        if (json.has("list")) {
            ListParser<CommonBean> parser = new ListParser<CommonBean>();
            list = parser.parse(json, "list", ParserFactory.createForCdn(cdnhost), null, new ParseCallback<CommonBean>() {
                @Override
                public CommonBean call(CommonBean bean, Object syncObj) {
                    DataManager.getInstance().saveBean(bean);
                    DataManager.getInstance().saveBeanToCache(bean);
                    bean.listType = 4;
                    return bean;
                }
            });
        }

        JsonUtils.getInt(json, "hasmore", 0);
        final VideoController playerView = getPlayerView();
        if (CollectionUtils.isEmpty(list)) {
            if (isSearchMode()) {
                playerView.setPlayingItem(searchBean, 0, false);
                MediaPlayManager.getInstance().setIndex(0);
                playCurrent();
            }
            return;
        }
        if (TextUtils.equals(action, "loadmore")) {
            playerView.appendList(list);
            return;
        }
        // Size is taken before the page is appended, so a match becomes an absolute index. For
        // example, with 60 items already loaded and a match at i = 5, index 65 is played.
        int lastListSize = (MediaPlayManager.getInstance().getCurrentList() == null ? 0 : MediaPlayManager.getInstance().getCurrentList().size());
        if (isSearchMode()) {
            for (int i = 0; i < list.size(); i++) {
                CommonBean commonBean = list.get(i);
                if (searchId == commonBean.resourceId) {
                    // The view is told no more pages follow once the searched item is found.
                    list.setHasMore(false);
                    playerView.appendList(list);
                    playIndex(lastListSize + i, commonBean.resourceId);
                    playCurrent();
                    return;
                }
            }
            // the searched item is not on this page yet, keep loading
            playerView.appendList(list);
            // The page counter was already advanced by requestVideoList, so this asks for the next
            // page. The loop ends when the item is found or a page comes back empty.
            requestVideoList(action, false);
        }
    }

    /**
     * Handles the first page of a list. It finishes the activity when the page is empty, and
     * otherwise builds a header bean from the top-level JSON fields and installs the list in the
     * view.
     */
    private void handleGameResponse(final JSONObject json, final String action) {
        String cdnhost = JsonUtils.getString(json, "cdnhost", "");
        BeanList<CommonBean> list = new BeanList<CommonBean>();
        if (json.has("list")) {
            ListParser<CommonBean> parser = new ListParser<CommonBean>();
            list = parser.parse(json, "list", ParserFactory.createForCdn(cdnhost), null, new ParseCallback<CommonBean>() {
                @Override
                public CommonBean call(CommonBean bean, Object syncObj) {
                    DataManager.getInstance().saveBean(bean);
                    DataManager.getInstance().saveBeanToCache(bean);
                    bean.listType = 4;
                    return bean;
                }
            });
        }
        if (CollectionUtils.isEmpty(list)) {
            finish();
            return;
        }

        final VideoController playerView = getPlayerView();

        JsonUtils.getInt(json, "hasmore", 0);

        final CommonBean bean = new CommonBean();

        // Missing fields get defaults; the method defaults to 15 and the source to "melnodex".
        bean.resourceId = JsonUtils.getInt(json, "id", 0);
        bean.title = JsonUtils.getString(json, "name", "");
        bean.image = JsonUtils.getString(json, "pic", "");
        bean.method = JsonUtils.getInt(json, "method", 15);

        bean.resType = (VideoSource.fromKey(JsonUtils.getString(json, "restype", "melnodex")));
        // A null or empty action falls back to frPath. The search start passes null, so the
        // intent's frPath is used there.
        bean.framePath = (TextUtils.isEmpty(action) ? frPath : action);
        bean.rootId = rootId;
        // A recommendation with the same id and a non-empty image replaces the response's picture.
        if (recommendList != null) {
            for (CommonBean svBean : recommendList) {
                if (svBean != null && svBean.resourceId == bean.resourceId && !StringUtils.isEmpty(svBean.image)) {
                    bean.image = svBean.image;
                    break;
                }
            }
        }
        playerView.setPlaylist(bean, list, 0);
        setPlayerItem(list.get(0), 0);
        playerView.setPlayState(PlayerState.PREPAREING);
        // A new list id takes over the page counter already advanced for the old id, and both
        // currentId and lastId move to it.
        if (currentId != bean.resourceId) {
            putPageIndex(bean.resourceId, getPageIndex(currentId));
            lastId = currentId = bean.resourceId;
        }
        // Has an effect only once per activity, because requestRecommend sets its flag on the
        // first call.
        requestRecommend();
        if (isSearchMode()) {
            // Only this first page is scanned here; if the searched id is missing,
            // requestVideoList continues paging through handleListResponse.
            for (int i = 0; i < list.size(); i++) {
                if (searchId == list.get(i).resourceId) {
                    MediaPlayManager.getInstance().setIndex(i);
                    playCurrent();
                    return;
                }
            }
            requestVideoList(action, false);
        } else {
            playCurrent();
        }
    }

    /**
     * Adds response items whose ids are not yet present and stops right after the add that brings
     * the size to 3 or more. For example, with 1 item held and a response of [same id, a, b, c], a
     * and b are added. With 3 or more items already held, at most one item is added.
     */
    private void appendRecommendList(JSONObject json) {
        final ArrayList<CommonBean> list = new SimpleListParser<CommonBean>().parse(json, "list", ParserFactory.createDefault(), null, null);
        HashSet<Integer> idsSet = new HashSet<>();
        for (CommonBean item : recommendList) {
            if (item == null) {
                continue;
            }
            idsSet.add(item.resourceId);
        }
        for (CommonBean bean : list) {
            if (idsSet.contains(bean.resourceId)) {
                continue;
            }
            recommendList.add(bean);
            if (recommendList.size() >= 3) {
                break;
            }
        }
        getPlayerView().setRecommendList(recommendList, currentId);
    }

    /**
     * Binds a Melnodex player (registered first, fragment otherwise) and sets the global
     * "play_from" parameter before the fragment starts.
     */
    private void startMelnodexPlayback(CommonBean mediaBean) {
        final VideoPlayer melnodexPlayer = sourcePlayers.get(VideoSource.Melnodex);
        if (melnodexPlayer != null) {
            getPlayerView().attachPlayer(melnodexPlayer);
        } else if (duoMvFragment instanceof VideoPlayer) {
            getPlayerView().attachPlayer(duoMvFragment);
        }
        App.getGlobalParams().put("play_from", "new_start");
        // Always started through the layout fragment, even when a different player is bound for
        // Melnodex.
        duoMvFragment.startPlayback();
    }

    /**
     * An unknown id yields page 0, so the first request for any list asks for page 0.
     */
    private int getPageIndex(int id) {
        if (pageIndexMap.containsKey(id)) {
            return pageIndexMap.get(id);
        }
        return 0;
    }

    /**
     * Returns null when nothing is playing or when no player was registered through bindPlayer for
     * the playing bean's source.
     */
    private VideoPlayer getCurrentPlayer() {
        final CommonBean bean = MediaPlayManager.getInstance().getPlayingBean();
        if (bean == null) {
            return null;
        }
        return sourcePlayers.get(bean.resType);
    }

    private MediaList getPlaylist(int id) {
        if (playListMap.containsKey(id)) {
            return playListMap.get(id);
        }
        return null;
    }

    @Override
    public boolean isMelnodexSource() {
        return currentSource == VideoSource.Melnodex;
    }

    /**
     * Creates the view lazily. onCreate calls this before setContentView, and every later call
     * returns that same instance.
     */
    private VideoController getPlayerView() {
        if (playerView == null) {
            playerView = new DefaultVideoPlayerView(this, this);
        }
        return playerView;
    }

    /**
     * Builds a horizontal strip 48dp tall with an 80dp left margin, holding a 320dp title area
     * followed by a 96dp cover image. It is added after the player view, so RelativeLayout draws
     * it on top.
     */
    private void initTopBar(RelativeLayout root) {

        topContainer = new LinearLayout(this);
        topContainer.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 48.0F));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        lp.setMargins(DensityUtil.dip2px(this, 80.0F), 0, 0, 0);
        root.addView(topContainer, lp);

        titleHolder = new RelativeLayout(this);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 320.0F), DensityUtil.dip2px(this, 48.0F));
        topContainer.addView(titleHolder, llp);

        coverImage = new ImageView(this);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        llp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 96.0F), DensityUtil.dip2px(this, 48.0F));
        topContainer.addView(coverImage, llp);
    }

    /**
     * Shows only the surface that matches currentSource; for Youku both surfaces stay hidden.
     */
    @Override
    public void updateViewVisibility() {
        iqiyiPlayer.setVisibility(currentSource == VideoSource.Iqiyi ? View.VISIBLE : View.INVISIBLE);
        // The Other source shares the Melnodex surface.
        melnodexPlayerLayout.setVisibility((currentSource == VideoSource.Melnodex || currentSource == VideoSource.Other) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The position comes from the view; the index is set in MediaPlayManager before the view and
     * player are updated.
     */
    @Override
    public void onPlayItemAt(int pos) {
        stopCurrentPlayer();
        MediaPlayManager.getInstance().setIndex(pos);
        setPlayerItem(null, pos);
        playCurrent();
    }

    /**
     * Plays the bean at the current index after two checks. A VIP item without VIP access shows a
     * toast and skips to next() after 500 ms. A free Youku or iQiyi item on mobile data asks for
     * consent first.
     */
    protected void playCurrent() {
        final CommonBean mediaBean = MediaPlayManager.getInstance().getPlayingBean();
        if (mediaBean == null) {
            return;
        }
        if (mediaBean.vip && !UserManager.getInstance().canUseVip()) {
            ToastUtils.show("请购买VIP服务播放此资源，开始播放下一首");
            EventManager.getInstance().postDelayed(500, new DelayedAction() {
                @Override
                public void run() {
                    next();
                }
            });
            return;
        }
        // online-only sources on mobile data need the user's confirmation first
        if ((mediaBean.resType == VideoSource.Youku || mediaBean.resType == VideoSource.Iqiyi)
                && mediaBean.payType == 0
                && NetworkUtils.isMobileNetwork()
                && !PlayConfig.PLAY_MOBILE_CONFIRM) {
            // Cancel leaves the activity. Continue sets the static consent flag, so later items in
            // this process skip the dialog.
            DialogBuilder.create(VideoPlayActivity.this, R.id.common_dialog).show("提示",
                    "当前正在使用手机流量，本资源仅支持在线观看，确定要继续播放么？",
                    new DialogButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onExitRequested();
                        }
                    }), new DialogButton("继续播放", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayConfig.PLAY_MOBILE_CONFIRM = true;
                            startPlayback(mediaBean);
                        }
                    }));
        } else {
            // Calls within 200 ms on the shared "innerStart" key are dropped, so rapid navigation
            // starts only the first item. The dialog path does not pass through this throttle.
            if (ThrottleUtils.tryAcquire("innerStart", 200L)) {
                startPlayback(mediaBean);
            }
        }
    }

    @Override
    public void onExitRequested() {
        final VideoController controller = getPlayerView();
        if (controller != null) {
            controller.stopPlayback();
        }
        finish();
    }

    /**
     * Advances the page counter before the response arrives, so each call asks for the following
     * page even while an earlier request is pending. Cached and network results both go to
     * handleListResponse, and errors are ignored.
     */
    public void requestVideoList(final String action, final boolean clearDef) {
        final int pn = getPageIndex(currentId);
        final ApiRequest request = ApiRequestFactory.createListRequest(currentId, pn, pageSize);
        final int nextpn = pn + 1;
        putPageIndex(currentId, nextpn);
        HttpClient.getInstance().request(request, new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                handleListResponse(result, action, clearDef);
            }
        }, true, new CacheCallback<JSONObject>() {
            @Override
            public void onCache(JSONObject result) {
                handleListResponse(result, action, clearDef);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(NetworkError error) {
            }
        });
    }

    /**
     * Here pos is a list id, not a position. The current list is saved under the old id before
     * currentId changes. A saved list resumes at its own index, and frPath is restored only for
     * the list the activity opened with; other lists get "play_rec".
     */
    @Override
    public void onSwitchItem(int pos, boolean b) {
        stopCurrentPlayer();
        putPlaylist(currentId, MediaPlayManager.getInstance().getCurrentList());
        currentId = pos;
        final MediaList mediaList = getPlaylist(pos);
        final String action = "play_rec";
        if (mediaList != null) {
            final VideoController playerView = getPlayerView();
            final CommonBean bean = mediaList.current;
            if (bean != null) {
                bean.framePath = pos == lastId ? frPath : action;
                bean.rootId = rootId;
            }
            playerView.setPlaylist(bean, mediaList, mediaList.getIndex());
            playerView.setPlayState(PlayerState.PREPAREING);
            playCurrent();
        } else {
            // No saved list exists, so the first page is fetched, and "play_rec" becomes the
            // header bean's framePath.
            requestGameList(action);
        }
    }

    /**
     * Pages the same way as requestVideoList, with the same page size of 30, but routes results to
     * handleGameResponse and shows a network toast on error.
     */
    protected void requestGameList(final String action) {
        final int pn = getPageIndex(currentId);
        int pagesize = 30;
        final ApiRequest request = ApiRequestFactory.createListRequest(currentId, pn, pagesize);
        final int nextpn = pn + 1;
        putPageIndex(currentId, nextpn);
        HttpClient.getInstance().request(request, new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                handleGameResponse(result, action);
            }
        }, true, new CacheCallback<JSONObject>() {
            @Override
            public void onCache(JSONObject result) {
                handleGameResponse(result, action);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(NetworkError error) {
                ToastUtils.show("请检查网络状态");
            }
        }, false);
    }

    /**
     * The index is read after getPrevious, so the view gets whatever index the list holds after
     * that call. Unlike next, this is not throttled, and with no list it only stops the player.
     */
    @Override
    public void onPreviousRequested() {
        stopCurrentPlayer();
        MediaList list = MediaPlayManager.getInstance().getCurrentList();
        if (list != null) {
            CommonBean bean = list.getPrevious();
            if (bean == null) {
                ToastUtils.showWarning("没有上一首了");
            } else {
                setPlayerItem(bean, list.getIndex());
                playCurrent();
            }
        }
    }

    /**
     * The flag is set before the request, so a failed request is not retried in this activity.
     */
    protected void requestRecommend() {
        if (isRecommendRequested) {
            return;
        }
        isRecommendRequested = true;
        final ApiRequest request = ApiRequestFactory.createRecommendRequest(currentId);
        HttpClient.getInstance().request(request, new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                appendRecommendList(result);
            }
        }, true, new CacheCallback<JSONObject>() {
            @Override
            public void onCache(JSONObject result) {
                appendRecommendList(result);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(NetworkError error) {
                ToastUtils.show("请检查网络状态");
            }
        }, false);

    }

    /**
     * The "loadmore" action makes handleListResponse only append the page.
     */
    @Override
    public void onLoadMore() {
        requestVideoList("loadmore", false);
    }

    @Override
    public void setAdVisible(boolean visible) {
        if (adController != null) {
            adController.setVisible(visible);
        }
    }

    /**
     * Shares the "videoplaynext" guard with onAutoPlayNext, so a manual skip and an automatic
     * advance within 500 ms count once. At the end of the list it shows a warning instead of
     * wrapping.
     */
    @Override
    public void next() {
        if (!ClickGuard.tryAcquire("videoplaynext", 500L)) {
            return;
        }

        stopCurrentPlayer();
        MediaList list = MediaPlayManager.getInstance().getCurrentList();

        if (list != null) {
            CommonBean bean = list.getNext();
            if (bean == null) {
                ToastUtils.showWarning("没有下一首了");
            } else {
                setPlayerItem(bean, list.getIndex());
                playCurrent();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(logTag, "onCreate");
        // Window flags and the no-title feature are applied before setContentView, which Android
        // requires for requestWindowFeature.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        UiUtils.applyImmersive(this);

        playerView = getPlayerView();
        setContentView(R.layout.activity_video);
        AppConfig.init(this);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.main_layout);
        // The player view goes in as the last child of main_layout, above the layout's own
        // children and below the top bar added later.
        int index = root.getChildCount();
        root.addView(playerView.getView(), index, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        duoMvFragment = (DuoMvFrg) this.getSupportFragmentManager().findFragmentById(R.id.melnodex_player_holder);

        melnodexPlayerLayout = (FrameLayout) findViewById(R.id.layout_melnodex_player);
        adController = createAdController(root);

        initTopBar(root);
        initIqiyiPlayer();

        Intent intent = this.getIntent();
        if (intent != null) {
            currentId = intent.getIntExtra("gameId", 0);
            int playfromIndex = intent.getIntExtra(PARAM_FROM, 0);
            // An ordinal outside the EntryType range keeps playFrom at Normal.
            if (playfromIndex >= 0 && playfromIndex < EntryType.values().length) {
                playFrom = EntryType.values()[playfromIndex];
            }
            if (playFrom == EntryType.Search) {
                searchBean = intent.getParcelableExtra(PARAM_BEAN);
                if (searchBean != null) {
                    currentId = searchBean.parentId;
                    searchId = searchBean.resourceId;
                }
                frPath = intent.getStringExtra(PARAM_FR_PATH);
                rootId = intent.getIntExtra(PARAM_ROOT_ID, 0);
            }
        }

        MediaList list = MediaPlayManager.getInstance().getCurrentList();
        if (isSearchMode()) {
            requestGameList(null);
        } else if (currentId == 0 && list != null) {
            // continue the list that is already playing
            isGamePlay = false;
            currentId = MediaPlayManager.getInstance().getCurrentMediaId();
            // List ids of 1000 or less are marked as having no further pages.
            if (currentId <= 1000) {
                list.setHasMore(false);
            }
            // Sets the next page from the number of items already loaded at 30 per page: 30 items
            // give 1, 31 give 2, and an empty list gives 0.
            int pageIndex = list.size() > 0 ? (list.size() - 1) / pageSize + 1 : 0;
            putPageIndex(currentId, pageIndex);

            CommonBean bean = MediaPlayManager.getInstance().getCurrentBean();
            lastId = bean.resourceId;
            this.frPath = bean.framePath;
            this.rootId = bean.rootId;
            // The current bean seeds the recommendations, so appendRecommendList skips it as a
            // duplicate.
            this.recommendList.add(bean);
            getPlayerView().setPlaylist(bean, list, MediaPlayManager.getInstance().getStartIndex());
            requestRecommend();
            playCurrent();
        } else {
            // Any other start loads a game list with a fixed rootId of 25 and a frPath of "game".
            isGamePlay = true;
            this.rootId = 25;
            this.frPath = "game";
            requestGameList("game");
        }
        UiUtils.applyDisplayCutout(this);
    }

    @Override
    protected void onDestroy() {
        // The view, ads and iQiyi web view are released before PlayerDestroyedEvent is posted.
        super.onDestroy();
        Logger.d(logTag, "onDestroy");
        if (getPlayerView() != null) {
            getPlayerView().onDestroy();
        }
        if (adController != null) {
            adController.recycle();
        }
        if (iqiyiPlayer != null) {
            iqiyiPlayer.destroyWebView();
        }
        EventBus.getDefault().post(new PlayerDestroyedEvent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view gets the back key first, and a handled key goes no further. Otherwise the
        // player is stopped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.d(logTag, "on back keydown in");
            final VideoController playerView = getPlayerView();
            if (playerView != null) {
                boolean backWasHandled = playerView.handleBackPressed();
                if (backWasHandled) {
                    return true;
                }
            }

            stopCurrentPlayer();
            // For Melnodex the event goes on to the default handling below after the player is
            // stopped.
            if (currentSource != VideoSource.Melnodex) {
                if (playerView != null) {
                    playerView.stopPlayback();
                }
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In full screen the whole pause is skipped, and onResume skips its mirror steps the same
        // way.
        if (playerView.isFullScreen()) {
            return;
        }
        if (currentSource == VideoSource.Melnodex) {
            duoMvFragment.pausePlayback();
        }
        if (adController != null) {
            adController.pause();
        }
        if (playerView != null) {
            playerView.stopPlayback();
        }

        // The iQiyi web view is paused only on API levels above 11.
        if (currentSource == VideoSource.Iqiyi && iqiyiPlayer != null
                && Build.VERSION.SDK_INT > 11) {
            iqiyiPlayer.pauseWebView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView.isFullScreen()) {
            return;
        }
        MediaPlayManager.getInstance().getCurrentMediaId();
        if (playerView != null) {
            playerView.resume();
        }
        if (adController != null) {
            adController.resume();
        }
        if (currentSource == VideoSource.Melnodex) {
            duoMvFragment.resume();
        }

        if (currentSource == VideoSource.Iqiyi && iqiyiPlayer != null
                && Build.VERSION.SDK_INT > 11) {
            iqiyiPlayer.resumeWebView();
        }
    }


    @Override
    public void onAutoPlayNext() {
        if (!ClickGuard.tryAcquire("videoplaynext", 500L)) {
            return;
        }
        stopCurrentPlayer();
        MediaList list = MediaPlayManager.getInstance().getCurrentList();
        if (list != null && list.size() != 0) {
            // Wraps to the start, unlike next: with 10 items, index 9 goes to 0.
            int index = (list.getIndex() + 1) % list.size();
            MediaPlayManager.getInstance().setIndex(index);
            setPlayerItem(null, index);
            playCurrent();
        }

    }

    /**
     * The empty body makes orientation requests on this activity have no effect.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    }

    /**
     * Returns null when native ads are disabled, which is why every use of adController checks for
     * null.
     */
    protected AdController createAdController(ViewGroup root) {
        if (!AppConfig.NATIVE_AD_CONF.isEnable()) {
            return null;
        }
        return new AdController(this, root);
    }

    /**
     * Ignores null arguments; a later registration for the same source replaces the earlier one.
     * It always returns the shared controller view.
     */
    @Override
    public VideoController bindPlayer(VideoPlayer videoPlayer, VideoSource videoSource) {
        if (videoSource != null && videoPlayer != null) {
            sourcePlayers.put(videoSource, videoPlayer);
        }
        return getPlayerView();
    }

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).build();

}
