/*
 * Runs a video play screen. onCreateView picks one embedded player fragment, reads the entry
 * arguments and sends the matching list request; the response handlers give each parsed page to
 * the player panel and move the index of the playlist shared through PlayerLocator. Nearly every
 * navigation path (next, previous, list picks, link popups, reshowing the screen) calls stop(),
 * moves that shared index and then calls playCurrent, which applies the VIP checks and a 200 ms
 * start guard before startPlay binds the player and logs. Page counters and saved playlists, both
 * keyed by id, let paged requests carry on where they stopped. Purchase, timer and visibility
 * events arrive over EventBus between the registration at the end of onCreateView and the
 * unregistration in onDestroy.
 */
package com.melnodex.child.story.ui.frg;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.event.DownloadEvent;
import com.melnodex.child.story.event.VisibilityEvent;
import com.melnodex.child.story.access.ResourceFlags;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.logs.PlayLogReporter;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.ResourceInfo;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.controller.LinkController;
import com.melnodex.child.story.ui.controller.ad.BannerAdController;
import com.melnodex.child.story.ui.controller.timer.VideoController;
import com.melnodex.child.story.ui.controller.timer2.SleepTimer;
import com.melnodex.child.story.ui.frg.videocache.AliVideoCacheFrg;
import com.melnodex.child.story.ui.frg.videocache.VideoCacheFrg;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.ui.util.FeatureFlags;
import com.melnodex.child.story.ui.util.ShortcutInitializer;
import com.melnodex.child.story.ui.view.player.BannerAnimator;
import com.melnodex.child.story.ui.view.player.MediaPlayerControl;
import com.melnodex.child.story.ui.view.player.PlayerBaseView;
import com.melnodex.child.story.ui.view.player.PlayerController;
import com.melnodex.child.story.ui.view.player.PlayerPanel;
import com.melnodex.child.story.ui.view.player.ScreenMode;
import com.melnodex.child.story.util.AudioFocusManager;
import com.melnodex.child.story.util.EntryType;
import com.melnodex.child.story.util.VipResCache;
import com.umeng.analytics.MobclickAgent;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import common.lib.core.util.NetUtil;
import lib.common.base.util.Prefs;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;
import lib.base.ext.util.ClickUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the PlayerController that the player panel and player fragments call back into
 * and as LinkController's listener for link popup actions.
 */
public class VideoPlayFrg extends BaseFragment implements PlayerController, LinkController.LinkActionListener {
    /**
     * Argument keys written by newInstanceFrom and read back in onCreateView.
     */
    public static final String PARAM_FROM_FR_PATH = "PARAM_FROM_FR_PATH";
    public static final String PARAM_FROM_PLAYRID = "PARAM_FROM_PLAYRID";
    public static final String PARAM_FROM_ROOTID = "PARAM_FROM_ROOTID";
    /**
     * Holds an EntryType ordinal; onCreateView ignores values outside the enum's range.
     */
    protected static final String PARAM_FROM_TYPE = "PARAM_FROM_TYPE";
    private static final String TAG = VideoPlayFrg.class.getSimpleName();
    protected FrameLayout playerContainer;
    protected BannerAdController controlBar;
    protected LinkController linkController;
    protected PlayerPanel playerView;
    /**
     * fromPath marker for loads started by picking a recommended item; onVideoLoaded plays at once
     * for it, and loadVideoList clears the game flag for it.
     */
    protected final String recListKey = "play_rec";
    /**
     * Id whose list is being paged and the key into both per-id maps; onVideoLoaded changes it
     * when the loaded bean has another id, and play() changes it on a switch.
     */
    protected int currentId;
    /**
     * Guards loadRecList: after the first call sets it, later calls send no request while it stays
     * true.
     */
    protected boolean recLoading;
    /**
     * fromPath marker for the audio entry; list items are matched against the playing bean's
     * videoId rather than playRid.
     */
    final String audioListKey = "audiocast";
    /**
     * Filled by createPlugin, one player per source; getCurrentPlayer looks up the playing bean's
     * source here, and bindPlayer prefers the Melnodex entry.
     */
    HashMap<VideoSource, MediaPlayerControl> playersBySource;
    /**
     * Items per list request; onCreateView also uses it to derive the next page from an existing
     * playlist's size.
     */
    private final int pageSize = 30;
    /**
     * Set by setOrientationLocked; when true, configuration changes do not pause, and isFinished
     * returns true.
     */
    private boolean orientationLocked;
    private EntryType fromType;
    private MediaPlayerControl player;
    /**
     * Resource id to select once a list page arrives; it comes from a positive argument, from
     * setFromInfo or from the shared player's current item.
     */
    private int playRid;
    private VideoSource currentSource = VideoSource.Melnodex;
    /**
     * Next page to request for each id, 0 when the id is absent; every request increments it
     * before sending, so a failed request still moves it on.
     */
    private HashMap<Integer, Integer> pageIndexByRid;
    /**
     * Playlists saved by play() under the id being left, so that returning to that id restores
     * them without a request.
     */
    private HashMap<Integer, Playlist> playlistByRid;
    /**
     * Items for the panel's related list; onRelatedListLoaded appends to it until it holds 3.
     */
    private Playlist currentList;
    /**
     * Start position handed out once through getPosition, which resets it; stop() also clears it.
     */
    private int seekPos;
    /**
     * Id of the item the screen opened on; play() keeps the original fromPath only when switching
     * back to it.
     */
    private int lastRid;
    private String fromPath;
    private int rootId;
    /**
     * Carries a history bean's parent and category fields through ResourceInfo's title, artist,
     * path, duration, cover, description and downloaded slots; onVideoLoaded reads them back in
     * the same pairing.
     */
    private ResourceInfo extraInfo;
    /**
     * Values passed to setVolume; reportPlayTime subtracts their sum from the played position and
     * then clears the list.
     */
    private ArrayList<Integer> adDurations;
    private CommonBean currentBean;
    /**
     * Screen size saved when the fragment is hidden; on reshow a size mismatch makes
     * onHiddenChanged call pauseAll.
     */
    private int savedWidth;
    private int savedHeight;
    /**
     * Set by purchase and account events and consumed once by the next onResume, which calls
     * refreshOnResume.
     */
    private boolean needRefresh;
    /**
     * Seek to apply on reshow or on audio-list plays; -1 means none, and playAtIndex applies only
     * positive values.
     */
    private int pendingSeek;

    public VideoPlayFrg() {
        playersBySource = new HashMap<>();
        pageIndexByRid = new HashMap<>();
        playlistByRid = new HashMap<>();
        currentList = new Playlist(new CommonBean());
        currentId = 0;
        seekPos = 0;
        lastRid = 0;
        fromPath = "";
        rootId = 0;
        extraInfo = null;
        adDurations = new ArrayList<>();
        // Starting at -1 lets onHiddenChanged tell that no seek is pending.
        pendingSeek = -1;
        recLoading = false;
    }

    private boolean isFromGame() {
        return this.fromType == EntryType.Game;
    }

    private boolean isFromHistory() {
        return this.fromType == EntryType.His;
    }

    /**
     * Also requires currentBean, which only setFromInfo sets; a Search entry without it skips the
     * search branches in both list handlers.
     */
    private boolean isFromSearch() {
        return this.fromType == EntryType.Search && currentBean != null;
    }

    private boolean isFromCommon() {
        return this.fromType == EntryType.Common;
    }

    /**
     * Builds a Common entry; rid goes under "gameId", which onCreateView reads into currentId. No
     * seek position is stored, so playback starts at 0.
     */
    public static VideoPlayFrg newInstanceFrom(int rid, int playRId, String framePath, int rootId) {
        Bundle args = new Bundle();
        args.putInt(PARAM_FROM_TYPE, EntryType.Common.ordinal());
        args.putInt("gameId", rid);
        args.putInt(PARAM_FROM_PLAYRID, playRId);
        args.putString(PARAM_FROM_FR_PATH, framePath);
        args.putInt(PARAM_FROM_ROOTID, rootId);
        VideoPlayFrg frg = new VideoPlayFrg();
        frg.setArguments(args);
        return frg;
    }

    private boolean isFromStar() {
        return this.fromType == EntryType.Star;
    }


    /**
     * Stores an id and a start position under the given entry type, with no play rid, path or root
     * id.
     */
    public static VideoPlayFrg newInstanceOfType(int id, int pos, EntryType entryType) {
        Bundle args = new Bundle();
        args.putInt("gameId", id);
        args.putInt("seekPos", pos);
        args.putInt(PARAM_FROM_TYPE, entryType.ordinal());
        VideoPlayFrg frg = new VideoPlayFrg();
        frg.setArguments(args);
        return frg;
    }

    /**
     * fromAudio picks the Audio entry type, otherwise Normal.
     */
    public static VideoPlayFrg newAudioInstance(int id, boolean fromAudio, int pos) {
        EntryType et = fromAudio ? EntryType.Audio : EntryType.Normal;
        return newInstanceOfType(id, pos, et);
    }

    /**
     * Returns the player that createPlugin registered for the playing bean's source. It is null
     * when nothing is playing or no player was registered for that source, and may differ from
     * getPlayer().
     */
    private MediaPlayerControl getCurrentPlayer() {
        CommonBean bean = PlayerLocator.getPlayer().getPlayingBean();
        if (bean == null) return null;
        return playersBySource.get(bean.resType);
    }

    /**
     * Calls setLooping(true) on the player created in onCreateView, if there is one, and hides the
     * panel controls.
     */
    private void pauseAll() {
        MediaPlayerControl p = getPlayer();
        if (p != null) {
            p.setLooping(true);
        }
        getPlayerView().hidePanel();
    }

    /**
     * Null when play() has saved no playlist for this id.
     */
    private Playlist getPlaylistByRid(int rid) {
        if (playlistByRid.containsKey(rid)) {
            return playlistByRid.get(rid);
        }
        return null;
    }

    private MediaPlayerControl getPlayer() {
        return player;
    }

    /**
     * stop() resets seekPos to 0 before the index moves, so a non-positive position starts at 0;
     * for example playAtIndex(3, -1) plays item 3 from the start.
     */
    private void playAtIndex(int i, int position) {
        stop();
        PlayerLocator.getPlayer().setIndex(i);
        if (position > 0) {
            seekPos = position;
        }
        playCurrent();
    }

    /**
     * Compares each item's audioId with the resourceId of PlayListManager's playing bean; returns
     * the first match, or -1 for a null, empty or unmatched list.
     */
    private int findPlayingIndex() {
        int playIndex = -1;
        List<CommonBean> list = PlayerLocator.getPlayer().getPlaylist();
        if (list == null || list.size() == 0) return playIndex;
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).audioId == PlayListManager.getPlayingBean().resourceId) {
                return i;
            }
        }
        return playIndex;
    }


    /**
     * Sets the panel to preparing, records the source and resets the link popup before the player
     * is bound; the changed flag only adds an analytics event carrying the title.
     */
    private void startPlay(CommonBean bean, boolean changed) {
        getPlayerView().setListener(PlayerState.PREPAREING);
        currentSource = bean.resType;
        if (changed) {
            Map<String, String> umengMap = new HashMap<>();
            umengMap.put("type", "fail");
            umengMap.put("name", bean.title);
            ShareHelper.onEventWithMap("youku_play", umengMap);
        }
        // The control bar is told the source before the link controller is reset, so both reflect
        // the new item.
        controlBar.setSource(currentSource);
        linkController.reset();
        if (playerView.isReady()) {
            // When the panel is ready and the source is Melnodex, this returns after setting the
            // total time to 0. Binding the player, the play counter and the play log are all
            // skipped.
            if (isAutoPlay()) {
                getPlayerView().setTotalTime(0);
                return;
            }
            // Reached only when the panel is ready and the source is not Melnodex.
            getPlayerView().setAdVisible(false);

        }
        // The embedded player container is shown only for the Melnodex and Other sources. For any
        // other source it stays in the layout but is invisible.
        playerContainer.setVisibility((currentSource == VideoSource.Melnodex || currentSource == VideoSource.Other) ? View.VISIBLE : View.INVISIBLE);
        bindPlayer(bean);
        // Counts every start that gets this far in a persisted counter, incremented by one each
        // time.
        int playTimes = Prefs.getInt("key_video_play_times", 0);
        Prefs.putInt("key_video_play_times", playTimes + 1);
        // Game entries log under a separate event name; the rid is appended as a query fragment.
        if (isFromGame()) {
            DownloadStats.emptyStringLog("", "game_play_video", "&rid=" + bean.resourceId);
        } else {
            DownloadStats.emptyStringLog("", "play_video", "&rid=" + bean.resourceId);
        }
    }


    /**
     * Resolves item URLs against the response's cdnhost. Each item is cached through
     * CacheKeyHelper and given playMode 4, and when the cache returns a bean for its id and
     * downloadSize is 0, percent is set to 1.
     */
    private FilterableList<CommonBean> parseBeans(JSONObject response) {
        String cdnhost = JsonUtil.getString(response, "cdnhost", "");
        FilterableList<CommonBean> list = new JsonArrayParser<CommonBean>().parsePage(response, "list", CommonBeanParser.forBaseUrl(cdnhost), null, new Callback<CommonBean>() {
            @Override
            public CommonBean call(CommonBean model, Object p) {
                CacheKeyHelper.getInstance().cacheBean(model);
                model.playMode = 4;
                CommonBean tempbean = CacheKeyHelper.getInstance().get(model.resourceId);
                if (tempbean != null) {
                    if (model.downloadSize == 0) {
                        model.percent = 1;
                    }
                }
                return model;
            }
        });
        return list;
    }

    /**
     * Handles a page from loadPlaylist. Indices in the new page are relative, so the shared
     * playlist's size before the page is added to them: with 30 items already loaded and a match
     * at i = 2, index 32 is used.
     */
    private void onAudioListLoaded(JSONObject response, final String fromPath, final boolean toPlay) {
        FilterableList<CommonBean> list = parseBeans(response);
        int hasMore = JsonUtil.getInt(response, "hasmore", 0);

        int offset = PlayerLocator.getPlayer().getPlaylist() == null ? 0 : PlayerLocator.getPlayer().getPlaylist().size();

        PlayerPanel playerView = getPlayerView();
        if (playerView == null) {
            return;
        }
        // An empty page ends the search; only a Search entry then falls back to currentBean alone
        // at index 0.
        if (list == null || list.size() == 0) {
            if (isFromSearch()) {
                playerView.updateBean(currentBean, 0, false);
                PlayerLocator.getPlayer().setIndex(0);
                playCurrent();
            }
            return;
        }
        // Audio path: finds the playing bean's videoId in this page. toPlay chooses playAtIndex,
        // which stops first and applies a positive pendingSeek, over a plain index change; with no
        // match the next page is requested with the same flag.
        if (TextUtils.equals(fromPath, audioListKey)) {
            playerView.setDataCallback(list);
            int videoid = PlayListManager.getPlayingBean().videoId;
            for (int i = 0; i < list.size(); ++i) {
                int rid = list.get(i).resourceId;
                if (videoid == rid) {
                    if (toPlay) {
                        playAtIndex(i + offset, pendingSeek);
                    } else {
                        selectPlaylistIndex(i + offset, rid);
                        playCurrent();
                    }
                    return;
                }
            }
            loadPlaylist(audioListKey, toPlay);
        } else if (isFromHistory() || isFromSearch() || isFromCommon()) {
            for (int i = 0; i < list.size(); ++i) {
                CommonBean bean = list.get(i);
                if (playRid == bean.resourceId) {
                    list.setMore(false);
                    playerView.setDataCallback(list);
                    selectPlaylistIndex(i + offset, bean.resourceId);
                    playCurrent();
                    return;
                }
            }
            // No match yet: the page still goes to the panel, and the next page is requested
            // without toPlay.
            playerView.setDataCallback(list);
            loadPlaylist(fromPath, false);
        }
    }

    /**
     * While the ban list is non-empty, the index is looked up by resource id in PlayerManager's
     * playlist instead of using the offset-based value; if the id is not found, i is kept.
     */
    private void selectPlaylistIndex(int i, int rid) {
        if (!ContentManager.getInstance().getBanDataHelper().getBannedIds().isEmpty()) {
            List<CommonBean> list = PlayerManager.getInstance().getPlaylist();
            if (!CollectionUtil.isEmpty(list)) {
                for (int j = 0; j < list.size(); j++) {
                    if (rid == list.get(j).resourceId) {
                        i = j;
                        break;
                    }
                }
            }
        }
        PlayerLocator.getPlayer().setIndex(i);
    }

    /**
     * Requests the stored page for currentId and bumps the counter first, so each call asks for
     * the next page. Success and empty responses both go to onAudioListLoaded; errors are ignored,
     * and a later call still moves on a page.
     */
    public void loadPlaylist(final String fromPath, final boolean toPlay) {
        int pageIndex = getPageIndex(currentId);
        RequestParams params = BabyApi.listWithGame(currentId, pageIndex, pageSize, isFromGame());
        putPageIndex(currentId, pageIndex + 1);
        RequestFactory.newJsonEntityRequest()
                .execute(params,
                        new RequestCallbacks.SimpleCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject response) {
                                onAudioListLoaded(response, fromPath, toPlay);
                            }
                        },
                        true,
                        new RequestCallbacks.EmptyCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject response) {
                                onAudioListLoaded(response, fromPath, toPlay);
                            }
                        },
                        new RequestCallbacks.ErrorCallback() {
                            @Override
                            public void onError(ApiError error) {

                            }
                        });
    }

    @Override
    public void init() {
        if (ClickUtil.isAllowedWithin("videoplaynext", 500L)) {
            stop();
            Playlist list = PlayerLocator.getPlayer().getPlaylist();
            if (list == null || list.size() == 0) return;
            int index = (list.ensureIndex() + 1) % list.size();
            PlayerLocator.getPlayer().setIndex(index);
            playCurrent();
        }
    }

    @Override
    public void next() {
        if (ClickUtil.isAllowedWithin("videoplaynext", 500L)) {
            stop();
            Playlist list = PlayerLocator.getPlayer().getPlaylist();
            if (list != null) {
                if (list.next() == null) {
                    ToastUtil.show("没有下一首了");
                    return;
                }
                playCurrent();
            }
        }
    }

    @Override
    public void pause() {
        stop();
        Playlist list = PlayerLocator.getPlayer().getPlaylist();
        if (list != null) {
            if (list.previous() == null) {
                ToastUtil.show("没有上一首了");
                return;
            }
            playCurrent();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyCoin(BuyEvents.TrackListStart event) {
        PlayerPanel view = getPlayerView();
        if (view != null) {
            view.hideLoading();
        }
    }


    /**
     * False only for one exact device model string, which then skips the first player choice in
     * onCreateView.
     */
    private boolean isModelSupported() {
        return !TextUtils.equals("ONEPLUS A6000", Build.MODEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {

        ViewGroup v = createPlayerLayout(inflater, container);
        if (AppConfig.isVideoPlayEnabled() && FeatureFlags.isEnabled() && isModelSupported()) {
            VideoCacheFrg frg = VideoCacheFrg.newInstance(this);
            player = frg;
            getChildFragmentManager().beginTransaction().replace(R.id.layout_melnodex_player, frg).commit();
        } else if (AppConfig.isNativePlayer()) {
            AliVideoCacheFrg frg = AliVideoCacheFrg.newInstance(this);
            player = frg;
            getChildFragmentManager().beginTransaction().replace(R.id.layout_melnodex_player, frg).commit();
        } else if (AppConfig.isVideoCacheEnabled()) {
            VideoCacheFrg frg = VideoCacheFrg.newInstance(this);
            player = frg;
            getChildFragmentManager().beginTransaction().replace(R.id.layout_melnodex_player, frg).commit();
        } else {
            player = DuoMvFrg.newInstance(this);
            getChildFragmentManager().beginTransaction().replace(R.id.layout_melnodex_player, (DuoMvFrg) player).commit();
        }
        controlBar = createControlBar(v);
        linkController = new LinkController(v, this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentId = bundle.getInt("gameId", 0);
            int playRid = bundle.getInt(PARAM_FROM_PLAYRID, 0);
            if (playRid > 0) {
                this.playRid = playRid;
            }
            seekPos = bundle.getInt("seekPos", 0);
            // A missing key reads as 0 and maps to the first EntryType constant.
            int typeIndex = bundle.getInt(PARAM_FROM_TYPE);
            if (typeIndex >= 0 && typeIndex < EntryType.values().length) {
                this.fromType = EntryType.values()[typeIndex];
            }
            fromPath = bundle.getString(PARAM_FROM_FR_PATH);
            rootId = bundle.getInt(PARAM_FROM_ROOTID, 0);
        }

        Playlist playlist = PlayerLocator.getPlayer().getPlaylist();
        // Audio entry: root id and path come from PlayListManager's current bean, and the list is
        // matched against the playing video.
        if (fromType == EntryType.Audio) {
            CommonBean bean = PlayListManager.getCurBean();
            rootId = bean.rootId;
            fromPath = bean.framePath;
            loadVideoList(audioListKey);
        } else if (isFromHistory() && NetUtil.isNetworkAvailable()) {
            CommonBean bean = PlayerLocator.getPlayer().getBean();
            if (bean != null) {
                lastRid = bean.resourceId;
                fromPath = bean.framePath;
                rootId = bean.rootId;
                // Parent data is kept only when parentId is non-empty and categoryId is positive,
                // so onVideoLoaded can copy it back.
                if (!TextUtils.isEmpty(bean.parentId) && bean.categoryId > 0) {
                    extraInfo = new ResourceInfo();
                    extraInfo.setTitle(bean.parentId);
                    extraInfo.setArtist(bean.parentImageUrl);
                    extraInfo.setPath(bean.parentName);
                    extraInfo.setDuration(bean.categoryId);
                    extraInfo.setCoverUrl(bean.categoryPicUrl);
                    extraInfo.setDescription(bean.seriesName);
                    extraInfo.setDownloaded(bean.saveAlbumId);
                }
                currentList.add(bean);
            }
            currentId = PlayerLocator.getPlayer().getCurrentId();
            if (PlayerLocator.getPlayer().getCurrent() != null) {
                playRid = PlayerLocator.getPlayer().getCurrent().resourceId;
            }
            loadVideoList(null);
        } else if (isFromStar()) {
            loadStarList();
        } else if (this.fromType == EntryType.Search) {
            loadVideoList(null);
        } else if (this.fromType == EntryType.Outer) {
            fromPath = "outer";
            loadVideoList(null);
        } else if (this.fromType == EntryType.Common) {
            loadVideoList(null);
        } else {
            // Reuses the shared playlist without a list request. The next page follows from its
            // size: 45 items give (45 - 1) / 30 + 1 = 2, and 30 items give 1.
            if (currentId == 0 && playlist != null && PlayerLocator.getPlayer().getBean() != null) {
                currentId = PlayerLocator.getPlayer().getCurrentId();
                if (currentId <= 1000) {
                    playlist.setLooping(false);
                }
                int pageIdx = 0;
                if (playlist != null && playlist.size() > 0) {
                    pageIdx = (playlist.size() - 1) / pageSize + 1;
                }
                putPageIndex(currentId, pageIdx);
                CommonBean bean = PlayerLocator.getPlayer().getBean();
                lastRid = bean.resourceId;
                fromPath = bean.framePath;
                rootId = bean.rootId;
                // A non-empty extraData replaces the small image shown by the panel.
                if (!TextUtils.isEmpty(bean.extraData)) {
                    bean.smallImage = bean.extraData;
                }
                currentList.add(bean);
                getPlayerView().loadBean(bean, playlist, PlayerLocator.getPlayer().getIndex());
                loadRecList();
                playCurrent();
            } else {
                // If there is no id, or no playlist with a current bean, the screen is treated as a game entry
                // with fixed root id 121 and path "game".
                this.fromType = EntryType.Game;
                rootId = 121;
                fromPath = "game";
                loadVideoList("game");
            }
        }
        // Registered last, after the entry branch has run; onDestroy unregisters.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        if (getPlayerView() != null) {
            getPlayerView().onDestroy();
        }
        if (getPlayer() != null)
            getPlayer().detachView();
        BannerAnimator.reset();
        EventBus.getDefault().unregister(this);
        AudioFocusManager.getInstance().abandonFocus();
        ShortcutInitializer.clearOverride();
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.info(TAG, "onHiddenChanged " + hidden);
        if (hidden) {
            savedWidth = AppConfig.FULL_WIDTH;
            savedHeight = AppConfig.FULL_HEIGHT;
            getPlayerView().setMuted(false);
        } else {
            if (!PlayListManager.isCurBean(PlayerLocator.getPlayer().getCurrent().resourceId)) return;
            if (!AppConfig.isRealSizeMatch(getHostActivity(), savedWidth, savedHeight)) {
                pauseAll();
            }
            if (PlayListManager.getPlayingBean().resourceId == PlayerLocator.getPlayer().getCurrent().audioId) {
                // A pending seek the panel cannot take is passed to setSpeed on the current
                // player; with none pending (-1) the panel is muted instead.
                if (pendingSeek >= 0) {
                    if (!getPlayerView().canSeekTo(pendingSeek)) {
                        getCurrentPlayer().setSpeed(pendingSeek);
                    }
                } else {
                    getPlayerView().setMuted(true);
                }
            } else {
                int i = findPlayingIndex();
                if (i >= 0) {
                    playAtIndex(i, pendingSeek);
                } else {
                    loadPlaylist(audioListKey, true);
                }
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        pauseAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientationLocked) return;
        if (AppConfig.isFullScreen(getHostActivity())) return;
        pauseAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        SleepTimer.getInstance().pause();
        VideoController.getInstance().pause();
        MobclickAgent.onPageEnd("VideoPlayFrg");
        controlBar.onPagePause();
        linkController.release();
        if (playerView.isReady()) return;
        if (currentSource == VideoSource.Melnodex) {
            getPlayer().open();
        }
        if (playerView != null) {
            playerView.onPause();
        }
        Logger.info("TAG", "onAd onPause");
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoPlayFrg");
        SleepTimer.getInstance().resume();
        VideoController.getInstance().start();
        if (playerView.isReady()) return;
        controlBar.onPageResume();
        if (playerView != null) {
            playerView.onResume();
        }
        if (currentSource == VideoSource.Melnodex) {
            getPlayer().close();
        }
        Logger.info("TAG", "onAd onResume");
        if (!isFinished()) {
            AudioFocusManager.getInstance().requestFocus();
        }
        if (needRefresh) {
            needRefresh = false;
            refreshOnResume();
        }
    }

    @Override
    public PlayerPanel createPlugin(MediaPlayerControl control, VideoSource temp) {
        if (temp != null && control != null) {
            playersBySource.put(temp, control);
        }
        return getPlayerView();
    }

    @Override
    public void start() {

    }

    @Override
    public void seek(int position) {
        boolean completed = true;
        if (getPlayer() != null) {
            completed = getPlayer().isCompleted();
        }
        linkController.showLink(position / 1000, completed);
        Logger.info("TAG", TAG + " onPositionUpdate:" + position);
    }

    @Override
    public void setScreenMode(ScreenMode mode) {

    }

    protected PlayerPanel getPlayerView() {
        // Created lazily for the host activity; createPlayerLayout forces creation before the
        // player fragments need it.
        if (playerView == null) {
            playerView = new PlayerBaseView(getHostActivity(), this);
        }
        return playerView;
    }

    /**
     * The panel's view is added as the last child of main_layout at full size, so it draws above
     * the earlier children.
     */
    protected ViewGroup createPlayerLayout(LayoutInflater inflater, ViewGroup container) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.activity_video, container, false);
        playerView = getPlayerView();
        RelativeLayout root = (RelativeLayout) findView(v, R.id.main_layout);
        int childCount = root.getChildCount();
        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(playerView.getPlugin(), childCount, surfaceParams);
        playerContainer = (FrameLayout) findView(v, R.id.layout_melnodex_player);
        return v;
    }

    /**
     * Only the seek value is kept.
     */
    public void setPendingSeek(FilterableList<CommonBean> list, CommonBean selected, int maxNumOfId, int seek) {
        this.pendingSeek = seek;
    }

    private int getPageIndex(int bookId) {
        if (pageIndexByRid.containsKey(bookId)) {
            return pageIndexByRid.get(bookId);
        }
        return 0;
    }


    public void setOrientationLocked(boolean lock) {
        orientationLocked = lock;
    }

    @Override
    public void setMode(int mode) {
        this.playAtIndex(mode, -1);
    }


    /**
     * Reads the response twice: as a list and as a single bean. If parsing the bean fails, a blank
     * bean stays in use. An empty path falls back to the fragment's fromPath.
     */
    private void onVideoLoaded(JSONObject response, final String fromPath) {
        String cdnhost = JsonUtil.getString(response, "cdnhost", "");
        FilterableList<CommonBean> list = parseBeans(response);
        PlayerPanel playerView = getPlayerView();
        CommonBean bean = new CommonBean();
        try {
            bean = CommonBeanParser.forBaseUrl(cdnhost).parse(response);
            bean.framePath = TextUtils.isEmpty(fromPath) ? this.fromPath : fromPath;
            bean.rootId = rootId;
            bean.smallImage = bean.image;
            if (extraInfo != null) {
                bean.parentId = extraInfo.getTitle();
                bean.parentImageUrl = extraInfo.getArtist();
                bean.parentName = extraInfo.getPath();
                bean.categoryId = extraInfo.getDuration();
                bean.categoryPicUrl = extraInfo.getCoverUrl();
                bean.seriesName = extraInfo.getDescription();
                bean.saveAlbumId = extraInfo.isDownloaded();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // reuse the image already known for this resource
        if (currentList != null) {
            for (CommonBean item : currentList) {
                if (item != null && item.resourceId == bean.resourceId && !StringUtils.isEmpty(item.image)) {
                    bean.image = item.image;
                    break;
                }
            }
        }
        // An empty list leaves the panel untouched and plays nothing.
        if (CollectionUtil.isEmpty(list)) {
            return;
        }

        playerView.loadBean(bean, list, 0);
        playerView.setListener(PlayerState.PREPAREING);
        // When the loaded bean has another id, the page counter moves to it: after the first
        // request for id 10 the counter is 1, so bean 55 starts at page 1.
        if (currentId != bean.resourceId) {
            putPageIndex(bean.resourceId, getPageIndex(currentId));
            currentId = bean.resourceId;
            lastRid = currentId;
        }
        // Only the audio path adds the bean to the related list here.
        if (TextUtils.equals(fromPath, audioListKey)) {
            currentList.add(bean);
        }
        loadRecList();
        if (list == null || list.size() == 0) {
            return;
        }
        // A recommended-item load plays whatever index the shared player holds.
        if (TextUtils.equals(fromPath, recListKey)) {
            playCurrent();
        } else if (TextUtils.equals(fromPath, audioListKey)) {
            // Here the index is i without an offset, since this is the first page; later pages go
            // through loadPlaylist, which adds offsets.
            int videoid = PlayListManager.getPlayingBean().videoId;
            for (int i = 0; i < list.size(); ++i) {
                int rid = list.get(i).resourceId;
                if (videoid == rid) {
                    PlayerLocator.getPlayer().setIndex(i);
                    playCurrent();
                    return;
                }
            }
            loadPlaylist(audioListKey, false);
        } else if (isFromHistory() || isFromSearch() || isFromCommon()) {
            for (int i = 0; i < list.size(); ++i) {
                CommonBean item = list.get(i);
                if (playRid == item.resourceId) {
                    PlayerLocator.getPlayer().setIndex(i);
                    playCurrent();
                    return;
                }
            }
            loadPlaylist(fromPath, false);
        } else {
            playCurrent();
        }
    }

    /**
     * onCreateView reassigns fromPath and rootId whenever arguments exist (to null and 0 when the
     * keys are absent), so values set before the view is created are replaced; playRid survives
     * unless the arguments hold a positive play rid.
     */
    public void setFromInfo(CommonBean bean, String fromPatch, int rootId) {
        currentBean = bean;
        if (bean != null) {
            playRid = bean.resourceId;
        }
        this.rootId = rootId;
        this.fromPath = fromPatch;
    }

    @Override
    public void seekFromSource(final int position, CommonBean bean) {
        RequestParams params = BabyApi.resInfo(new int[]{bean.resourceId}, 27);
        RequestFactory.newJsonEntityRequest()
                .execute(params,
                        new RequestCallbacks.SimpleCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject response) {
                                onLinkedVideoLoaded(position, response);
                            }
                        },
                        true,
                        new RequestCallbacks.EmptyCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject response) {
                                onLinkedVideoLoaded(position, response);
                            }
                        },
                        new RequestCallbacks.ErrorCallback() {
                            @Override
                            public void onError(ApiError error) {

                            }
                        });

    }

    /**
     * Opens the first returned item with the shared player's bean as its parent, reports the click
     * and then closes this screen through release(); an empty list does nothing.
     */
    private void onLinkedVideoLoaded(int maxNum, JSONObject response) {
        String cdnhost = JsonUtil.getString(response, "cdnhost", "");
        FilterableList<CommonBean> list = new JsonArrayParser<CommonBean>().parsePage(response, "list", CommonBeanParser.forBaseUrl(cdnhost), null, null);
        if (CollectionUtil.isEmpty(list)) {
            return;
        }
        CommonBean bean = list.get(0);
        CommonBean parent = PlayerLocator.getPlayer().getBean();
        EventReporter.reportLinkStudyPopup(bean.resourceId, "clickRec");
        FeedItemActions.openBeanWithSource(bean, parent, getHostActivity(), "linkFrVideo");
        release();
    }


    @Override
    public boolean isLoading() {
        return controlBar != null && controlBar.canShowSmallBanner();
    }


    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public int getPosition() {
        int pos = seekPos;
        seekPos = 0;
        return pos;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        Logger.debug(TAG, "on back keydown in");
        PlayerPanel playerPanel = getPlayerView();
        if (playerPanel != null && playerPanel.isFullScreen()) {
            return true;
        }
        stop();
        if (playerPanel != null) {
            playerPanel.onResume();
        }
        return false;
    }

    @Override
    public void release() {
        reportPlayTime();
        CommonBean bean = PlayerManager.getInstance().getCurrent();
        if (bean != null) {
            bean.closeLink();
        }
        PlayerPanel playerPanel = getPlayerView();
        if (playerPanel != null) {
            playerPanel.onResume();
        }
        getHostActivity().finish();

    }

    @Override
    public boolean isAutoPlay() {
        return currentSource == VideoSource.Melnodex;
    }

    @Override
    public void setVolume(int ms) {
        if (adDurations != null) {
            adDurations.add(ms);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerBack(DownloadEvent event) {
        this.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySingle(BuyEvents.AudioListHolder event) {
        CommonBean bean = PlayerLocator.getPlayer().getBean();
        if (bean != null) {
            VipResCache.deleteResource(bean.resourceId + "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayAlbum(BuyEvents.TrackListEnd event) {
        CommonBean bean = PlayerLocator.getPlayer().getBean();
        if (bean != null) {
            VipResCache.deleteResource(bean.resourceId + "");
        }
        markNeedRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(AccountEvents.PaySuccessEvent event) {
        markNeedRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(BuyEvents.VipUpdateEvent event) {
        markNeedRefresh();
    }

    /**
     * The reload is deferred to the next onResume instead of running inside the event.
     */
    private void markNeedRefresh() {
        needRefresh = true;
    }

    @Override
    public boolean isFinished() {
        return orientationLocked;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VisibilityEvent event) {
        // Type 101 calls setMuted(false) and 102 calls setMuted(true); other types are ignored.
        int type = event.getType();
        switch (type) {
            case 101:
                getPlayerView().setMuted(false);
                break;
            case 102:
                getPlayerView().setMuted(true);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the position of the player registered for the playing source, minus recorded ad
     * durations; both figures are reported in whole seconds, and nothing is reported when the
     * result is 0 or less.
     */
    private void reportPlayTime() {
        MediaPlayerControl player = getCurrentPlayer();
        if (player != null) {
            int duration = player.getCurrentPosition();
            if (adDurations != null && adDurations.size() > 0) {
                for (Integer integer : adDurations) {
                    duration -= integer;
                }

                adDurations.clear();
            }

            if (PlayerLocator.getPlayer().getPlayingBean() != null && duration > 0) {
                PlayLogReporter.reportPlayDuration(duration / 1000, player.getDuration() / 1000);
            }
        }
    }

    protected void stop() {
        MediaPlayerControl p = getCurrentPlayer();
        Logger.verbose("stop", "player " + (p == null));
        if (p != null) {
            // Time is reported before stop() so the position is still the one reached.
            reportPlayTime();
            p.stop();
        }
        seekPos = 0;
        // Nothing is left playing for a repeated start to double, so the start guard in
        // playCurrent lets the next start through even within its 200 ms.
        ClickDebouncer.forget("innerStart");
        CommonBean bean = PlayerManager.getInstance().getCurrent();
        if (bean != null) {
            bean.closeLink();
        }
    }

    @Override
    public void onHide() {
        CommonBean bean = PlayerManager.getInstance().getCurrent();
        if (bean == null) return;
        stop();
        Logger.info("TAG", "EVENT_VIDEO_REC_POPUP: return");
        bean.closeLink();
        playCurrent();
    }

    @Override
    public void onPlayVideo() {
        CommonBean bean = PlayerManager.getInstance().getCurrent();
        if (bean == null) return;
        stop();
        Logger.info("TAG", "EVENT_VIDEO_REC_POPUP: clickRec");
        bean.openLink();
        playCurrent();
    }

    @Override
    public void onTouchMove(double x, double y, View view) {
        linkController.moveToView(x, y, view);
    }

    @Override
    public void play(CommonBean item, boolean auto) {
        int rid = item.resourceId;
        stop();
        putPlaylist(currentId, PlayerLocator.getPlayer().getPlaylist());
        currentId = rid;
        final String realFromPath = (currentId == lastRid) ? fromPath : recListKey;

        Playlist list = getPlaylistByRid(rid);
        if (list == null) {
            loadVideoList(recListKey);
            return;
        }
        PlayerPanel playerView = getPlayerView();
        // The restored playlist's current bean gets the path and root id before the panel loads it
        // at its index.
        CommonBean bean = list.currentBean;
        if (bean != null) {
            bean.framePath = realFromPath;
            bean.rootId = rootId;
        }
        playerView.loadBean(bean, list, list.ensureIndex());
        playerView.setListener(PlayerState.PREPAREING);
        playCurrent();
    }

    /**
     * Adds recommendations whose ids are not already listed and not banned, stopping once the list
     * holds 3; with one item present, at most 2 are added.
     */
    protected void onRelatedListLoaded(JSONObject response) {
        ArrayList<CommonBean> list = new PagedListParser<CommonBean>().parsePage(response, "list", CommonBeanParser.getInstance(), null, new Callback<CommonBean>() {
            @Override
            public CommonBean call(CommonBean model, Object p) {
                CacheKeyHelper.getInstance().applyState(model);
                return model;
            }
        });
        HashSet<Integer> ids = new HashSet<>();
        for (CommonBean bean : currentList) {
            if (bean == null) continue;
            ids.add(bean.resourceId);
        }
        HashSet<Integer> bannedIds = ContentManager.getInstance().getBanDataHelper().getBannedIds();
        for (CommonBean bean : list) {
            if (ids.contains(bean.resourceId) || (!bannedIds.isEmpty() && bannedIds.contains(bean.resourceId))) continue;
            currentList.add(bean);
            if (currentList.size() >= 3) {
                break;
            }
        }
        getPlayerView().setPlaylist(currentList, currentId);

    }

    protected void putPlaylist(int rid, Playlist list) {
        playlistByRid.put(rid, list);
    }

    /**
     * Gating: vipLevel 2 needs a playable URL, and a VIP item for a user without VIP access needs
     * a URL and no title fill. When blocked, loading is hidden and nothing starts; when allowed,
     * loading is shown. Non-VIP items skip both checks.
     */
    protected void playCurrent() {
        ShortcutInitializer.clearOverride();
        CommonBean bean = PlayerLocator.getPlayer().getPlayingBean();
        if (bean == null) {
            return;
        }
        if (bean.vipLevel == 2) {
            if (StringUtils.isEmpty(bean.getPlayableUrl())) {
                if (playerView != null) {
                    playerView.hideLoading();
                }
                return;
            }
            if (playerView != null) {
                playerView.showLoading();
            }
        } else if (bean.vip && !UserManager.getInstance().canUseVip()) {
            boolean fixed = ResourceFlags.needsTitleFill(bean, PlayerLocator.getPlayer().getBean());
            if (TextUtils.isEmpty(bean.getPlayableUrl()) || fixed) {
                if (playerView != null) {
                    playerView.hideLoading();
                }
                return;
            }
            if (playerView != null) {
                playerView.showLoading();
            }
        }
        // Many paths end in playCurrent. Calls within 200 ms of the last allowed one return
        // without starting playback, unless stop() ran since.
        if (ClickDebouncer.isAllowedWithin("innerStart", 200L)) {
            startPlay(bean, false);
        }
    }

    /**
     * Same paging as loadPlaylist, but results go to onVideoLoaded, the game flag is dropped for
     * recommended-item loads, and a failure shows a network toast.
     */
    protected void loadVideoList(final String fromPath) {
        int pageIndex = getPageIndex(currentId);
        RequestParams params = BabyApi.listWithGame(currentId, pageIndex, pageSize, TextUtils.equals(fromPath, recListKey) ? false : isFromGame());
        putPageIndex(currentId, pageIndex + 1);
        RequestFactory.newJsonEntityRequest()
                .execute(params,
                        new RequestCallbacks.SimpleCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject response) {
                                onVideoLoaded(response, fromPath);
                            }
                        },
                        true,
                        new RequestCallbacks.EmptyCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject response) {
                                onVideoLoaded(response, fromPath);
                            }
                        },
                        new RequestCallbacks.ErrorCallback() {
                            @Override
                            public void onError(ApiError error) {
                                ToastUtil.showMessage("请检查网络状态");
                            }
                        });
    }

    protected void loadStarList() {
    }

    /**
     * Fetches recommendations for currentId; success and empty responses both go to
     * onRelatedListLoaded, and errors are ignored.
     */
    protected void loadRecList() {
        if (recLoading) return;
        recLoading = true;
        RequestParams params = BabyApi.recAlbum(currentId);
        RequestFactory.newJsonEntityRequest()
                .execute(params,
                        new RequestCallbacks.SimpleCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject response) {
                                onRelatedListLoaded(response);
                            }
                        },
                        true,
                        new RequestCallbacks.EmptyCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject response) {
                                onRelatedListLoaded(response);
                            }
                        },
                        new RequestCallbacks.ErrorCallback() {
                            @Override
                            public void onError(ApiError error) {

                            }
                        });
    }

    /**
     * Overwrites any earlier page index for the id.
     */
    protected void putPageIndex(int bookId, int pageIndex) {
        pageIndexByRid.put(bookId, pageIndex);
    }

    @Override
    public void adjustLayout(boolean adShowing, boolean withAnimation, float ratio, View adView) {
        controlBar.animateBanner(adShowing, withAnimation, ratio, adView);
    }

    @Override
    public void reset() {
        loadPlaylist(null, false);
    }

    /**
     * Pages currentId without the game flag until applyRelatedList finds rid.
     */
    public void loadRelatedList(final int rid) {
        int pageIndex = getPageIndex(currentId);
        RequestParams reqPara = BabyApi.listWithGame(currentId, pageIndex, pageSize, false);
        putPageIndex(currentId, pageIndex + 1);
        RequestFactory.newJsonEntityRequest()
                .execute(reqPara,
                        new RequestCallbacks.SimpleCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject response) {
                                applyRelatedList(response, rid);
                            }
                        },
                        true,
                        new RequestCallbacks.EmptyCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject response) {
                                applyRelatedList(response, rid);
                            }
                        },
                        new RequestCallbacks.ErrorCallback() {
                            @Override
                            public void onError(ApiError error) {

                            }
                        });
    }

    /**
     * Asks for up to 500 recommended items from offset 0; only the second callback is supplied,
     * and it passes the response to onDetailListLoaded.
     */
    protected void loadRecommendations(CommonBean bean) {
        if (bean == null) return;
        RequestParams params = BabyApi.getRecommend(bean, 0, 500);
        RequestFactory.newJsonEntityRequest()
                .execute(params,
                        null,
                        false,
                        new RequestCallbacks.EmptyCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject response) {
                                onDetailListLoaded(response);
                            }
                        },
                        new RequestCallbacks.ErrorCallback() {
                            @Override
                            public void onError(ApiError error) {
                                ToastUtil.showMessage("请检查网络状态");
                            }
                        });

    }

    /**
     * Gives the parsed list to the panel and replays the current item.
     */
    private void onDetailListLoaded(JSONObject response) {
        FilterableList<CommonBean> list = parseBeans(response);
        PlayerPanel playerView = getPlayerView();
        if (playerView == null) {
            return;
        }
        playerView.setDataCallback(list);
        playCurrent();
    }

    /**
     * Binds the matching item without playing it; with no match it requests the next page, and an
     * empty page ends the search.
     */
    private void applyRelatedList(JSONObject response, int rid) {
        FilterableList<CommonBean> list = parseBeans(response);
        PlayerPanel playerView = getPlayerView();
        if (playerView == null) {
            return;
        }
        playerView.setDataCallback(list);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                if (rid == list.get(i).resourceId) {
                    playerView.bindBean(list.get(i));
                    return;
                }
            }
            loadRelatedList(rid);
        }
    }

    /**
     * The current item is read before the shared playlist and every page counter are cleared, so
     * paging restarts at page 0. If an ad is showing, recommendations are loaded; otherwise the
     * list is paged until the current id is found again.
     */
    private void refreshOnResume() {
        if (playerView == null) {
            return;
        }
        CommonBean bean = PlayerLocator.getPlayer().getCurrent();
        List<CommonBean> list = PlayerLocator.getPlayer().getPlaylist();
        if (list != null) {
            list.clear();
        }
        pageIndexByRid.clear();
        if (playerView.isAdShowing()) {
            loadRecommendations(PlayerLocator.getPlayer().getBean());
        } else if (bean != null) {
            loadRelatedList(bean.resourceId);
        }
    }

    /**
     * Attaches a player to the panel, marks the start as new in the global params and resumes the
     * player created in onCreateView.
     */
    private void bindPlayer(CommonBean bean) {
        // A player registered for Melnodex is preferred over the one created in onCreateView. The
        // resume call, however, always goes to the onCreateView player.
        MediaPlayerControl p = playersBySource.get(VideoSource.Melnodex);
        if (p != null) {
            getPlayerView().attachPlayer(p);
        } else {
            getPlayerView().attachPlayer(getPlayer());
        }
        App.getGlobalParams().put("play_from", "new_start");
        getPlayer().resume();
    }

    /**
     * Protected factory, so a subclass can supply its own control bar.
     */
    protected BannerAdController createControlBar(ViewGroup v) {
        return new BannerAdController(getHostActivity(), v);
    }


}
