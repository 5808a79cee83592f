/*
 * Shows one album's audio tracks as a paged list, plays or downloads them, and keeps the list in
 * step with the player and with purchases. The inherited loader asks buildRequest for a page and
 * passes the JSON to parseResponse. parseResponse copies album fields once, binds the buy buttons
 * and hands the tracks to handleItems, which fills or extends the adapter and may start playback
 * or scroll to the playing track. Row clicks lead to download, share, buy or playItem. A player
 * status listener marks the playing row. EventBus purchase events either reload the list or patch
 * play URLs in place, so the fragment registers in onCreate and unregisters in onDestroy.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.access.ResourceFlags;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.event.ReportEvent;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.ListCodec;
import com.melnodex.child.story.gson.SingleAudioListBean;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.AdapterIds.OnItemClickListener;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.AudioStateHolder;
import com.melnodex.child.story.ui.util.buy.BuyButtonsController;
import com.melnodex.child.story.ui.widgets.MoreRecyclerView;
import com.melnodex.child.story.util.VipResCache;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 音频列表
 */
public class AudioHomeListFrg extends LoadableFrg implements View.OnClickListener,
        MoreRecyclerView.LoadMoreListener {

    private MoreRecyclerView recyclerView;
    private AudioListAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * List height in pixels, read after the first layout pass; it stays 0 until the runnable
     * posted in initRecyclerView has run.
     */
    private int listHeight;

    /**
     * Created in createContentView2 and attached to an item when its download starts, so that
     * progress can redraw that row by adapter position.
     */
    private DownloadStateHandler downloadStateHandler = null;

    /**
     * Created lazily by getListCodec.
     */
    private ListCodec<CommonBean> listCodec;
    /**
     * Replaced only when the adapter is filled from scratch (first page or refresh); pages
     * appended later go to the adapter alone. playItem and playListIfPossible build their play
     * queues from this list.
     */
    private FilterableList<CommonBean> dataList = new FilterableList<>();
    // 需要定位播放的音频id
    private int targetIndex;

    /**
     * Set from each handled page's isMore flag; hasMore reports it to the load-more list.
     */
    public boolean hasMoreData = true;
    /**
     * Added to the player controller in createContentView2 and removed in onDestroy.
     */
    PlayerContracts.StatusListener statusListener = new PlayStatusListener();
    private InfoCallback infoCallback;
    private BuyButtonsController buyButtonsController;

    /**
     * Sets fields directly instead of fragment arguments. The buy controller must not be null,
     * because createContentView2 and parseResponse call it without a check. targetIndex is
     * compared with track resourceIds in playListIfPossible.
     */
    public static AudioHomeListFrg newInstance(final CommonBean bean, BuyButtonsController buy, int targetIndex, InfoCallback cb) {
        AudioHomeListFrg frg = new AudioHomeListFrg();
        frg.commonBean = bean;
        frg.buyButtonsController = buy;
        frg.targetIndex = targetIndex;
        frg.infoCallback = cb;
        return frg;
    }

    private void onFirstTracksLoaded() {
    }

    private void initRecyclerView(View root) {
        recyclerView = (MoreRecyclerView) root.findViewById(R.id.rv);

        // A posted runnable runs after the view is laid out, so getHeight returns the real size
        // instead of 0.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                listHeight = recyclerView.getHeight();
            }
        });

        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the frequent notifyItemChanged calls from download progress and
        // from the playing-row marker redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new AudioListAdapter(getHostActivity());
        recyclerView.setAdapter(adapter);
        // Registers this fragment as the LoadMoreListener, so reaching the list end calls
        // onLoadMore.
        recyclerView.bindLoadMore(this, getActivity(), adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                CommonBean item = adapter.getItem(position);
                // The id of the clicked child view picks the action; any other view plays the
                // track and opens the player.
                switch (view.getId()) {
                    case R.id.download_btn:
                        // The access check comes first and handles its own feedback; on failure
                        // the click does nothing more.
                        if (!AccessHelper.checkVipAccess(item, getHostActivity(), "download")) {
                            return;
                        } else if (ResourceFlags.isEitherPaid(item, commonBean)) {
                            ToastUtil.show(getHostActivity().getResources()
                                    .getString(R.string.ban_down_audio));
                        } else {
                            ToastUtil.show(AppConfig
                                    .getStringById(R.string.toast_begin_download_song)
                                    + item.title);
                            // Attach the handler before starting the download so that progress
                            // updates for this item can find and redraw its row.
                            item.mediaInfo = downloadStateHandler;
                            CacheKeyHelper.getInstance().startDownload(getHostActivity(), item, commonBean);
                            DownloadStats.sendDloadLog(item.resourceId, commonBean.resourceId, commonBean.framePath, commonBean.rootId, 1);
                        }
                        break;
                    case R.id.iv_share:
                        ShareHelper.shareContent(getHostActivity(), item, commonBean, commonBean.framePath, 3);
                        break;
                    case R.id.iv_buy_single:
                        // When the buy dialog cannot be shown yet, the list is reloaded instead.
                        if (!buyButtonsController.showBuyDialogWhenReady(position, adapter.getData(),
                                position + 1)) {
                            refreshData();
                        }
                        break;
                    default:
                        playItem(position, true);
                        break;
                }
            }
        });
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_audio_list_loading, null);
    }

    @Override
    protected RequestParams buildRequest(boolean refresh) {
        // On refresh the list is read from offset 0 with a fixed size of 100; otherwise the next
        // page starts at loadCount with pageSize items. For example, a refresh calls
        // beanList(commonBean, 0, 100).
        RequestParams params;
        if (refresh) {
            // 刷新时先请求前100条记录
            params = BabyApi.beanList(commonBean, 0, 100);
        } else {
            params = BabyApi.beanList(commonBean, loadCount, pageSize);
        }
        // For VIP albums the hash of the request URL is stored under the album id; the purchase
        // handlers delete this entry before reloading.
        if (commonBean.vipLevel != 0) {
            Logger.d("TAG", "url:" + params.getBaseUrl() + " cacheKey:" + params.getUrl() + " hashCode:" + params.getUrl().hashCode());
            VipResCache.saveVipRes(commonBean.resourceId, "" + params.getUrl().hashCode());
        }
        return params;
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        showStatus = false;
        ViewGroup root = (ViewGroup) getInflater().inflate(R.layout.frg_audio_to_video_list, container, false);
        initRecyclerView(root);
        // Balanced by removeListener in onDestroy.
        MainPlayController.getInstance().addListener(statusListener);
        // The free button starts the first track without opening the player screen.
        buyButtonsController.setFreeClickListener(new BuyButtonsController.FreeClickListener() {
            @Override
            public void onFreeClick() {
                playItem(0, false);
            }
        });

        // The handler looks items up by adapter position and redraws only the index it reports.
        downloadStateHandler = new DownloadStateHandler(new DownloadStateHandler.ItemSource() {
            @Override
            public CommonBean getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public void update(int index) {
                adapter.notifyItemChanged(index);
            }
        });
        return root;
    }

    /**
     * Album fields are copied from the first response only; later pages leave them untouched.
     */
    private boolean albumInfoApplied = false;

    private void applyAlbumInfo(JSONObject json) {
        if (albumInfoApplied) return;
        albumInfoApplied = true;
        // Defaults are the current values, so a key missing from the JSON keeps the old field;
        // banList and childCount fall back to 0 instead.
        commonBean.vipLevel = JsonUtil.getInt(json, "vip", commonBean.vipLevel);
        commonBean.vipFree = JsonUtil.getInt(json, "vipfree", commonBean.vipFree);
        commonBean.buyType = JsonUtil.getInt(json, "buytype", commonBean.buyType);
        commonBean.price = JsonUtil.getInt(json, "price", commonBean.price);
        commonBean.vipPrice = JsonUtil.getInt(json, "vprice", commonBean.vipPrice);
        commonBean.banList = JsonUtil.getInt(json, "banlist", 0);
        commonBean.childCount = JsonUtil.getInt(json, "tracks", 0);
        String cdnhost = JsonUtil.getString(json, "cdnhost", "");
        // The image URL is the response's CDN host joined with the relative picture path.
        commonBean.image = VideoUtils.joinUrl(cdnhost, JsonUtil.getString(json, "pic", ""));
        commonBean.title = JsonUtil.getString(json, "name", commonBean.title);
        adapter.setSelectedItem(commonBean);
    }

    /**
     * Taken from the first response whose "tracks" value is non-zero; while it is 0, each new
     * response is read again.
     */
    private int trackCount = 0;

    @Override
    protected int parseResponse(JSONObject response, boolean refresh) {
        // A missing response goes straight to the inherited empty state before any album data is
        // touched.
        if (response == null) return emptyState();
        if (trackCount == 0) {
            trackCount = JsonUtil.getInt(response, "tracks", 0);
            onFirstTracksLoaded();
        }
        applyAlbumInfo(response);
        // An "own" value of 0 makes the first fill report a buy error.
        final int own = JsonUtil.getInt(response, "own", 0);
        String cdnhost = JsonUtil.getString(response, "cdnhost", "");
        FilterableList<CommonBean> data = null;
        if (response.has("list")) {
            // Item URLs are resolved against this response's CDN host, and each item's cache and
            // download state is applied before it reaches the adapter.
            data = getListCodec().parsePage(response, "list", CommonBeanParser.forBaseUrl(cdnhost), null, new Callback<CommonBean>() {
                @Override
                public CommonBean call(CommonBean item, Object input) {
                    CacheKeyHelper.getInstance().applyState(item);
                    CacheKeyHelper.getInstance().applyCacheState(item);
                    return item;
                }
            });
        }
        // An empty or missing "list" returns 4, the same code handleItems returns for an empty
        // page.
        if (data == null || data.size() == 0) {
            return 4;
        }
        // This groups as (page >= loadCount && adapter != null) || refresh, so a refresh always
        // gets through, while a page numbered below loadCount falls to emptyState.
        if (data.getPage() >= loadCount
                && adapter != null || refresh) {
            // Buy buttons and album info are bound only when the adapter is filled from scratch,
            // using the first track of the page.
            if (adapter.isEmpty() || refresh) {
                buyButtonsController.bind(own, commonBean, data.get(0));
                if (own == 0) {
                    EventReporter.reportBuyError(commonBean);
                }
                if (infoCallback != null) {
                    // "isend" defaults to 1, so a response without it counts as finished.
                    boolean end = JsonUtil.getInt(response, "isend", 1) > 0;
                    int playCnt = JsonUtil.getInt(response, "playcnt", 0);
                    String name = JsonUtil.getString(response, "name", "");
                    String pic = VideoUtils.joinUrl(cdnhost, JsonUtil.getString(response, "pic", ""));
                    infoCallback.onInfoLoaded(trackCount, end, playCnt, name, pic);
                }
            }
            return handleItems(data, refresh);
        } else {
            return emptyState();
        }
    }

    protected ListCodec<CommonBean> getListCodec() {
        if (listCodec == null)
            listCodec = new JsonArrayParser<>();
        return listCodec;
    }

    private void onStatusChanged(boolean isPlaying) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_play_outer:
                onPlayOuterClick();
                break;
        }
    }

    @Override
    public boolean hasMore() {
        return hasMoreData;
    }

    /**
     * Reset to true on every resume; cleared once the playing track is found or once this album
     * turns out not to be the current play list.
     */
    private boolean needScroll = true;
    /**
     * For history entries, stays true until playListIfPossible has started the target track.
     */
    private boolean pendingFirstLoad = true;

    /**
     * Acts only while this album is the player's current list. It looks for the playing track in
     * the given page; if the page lacks it, the page at the given start index is requested, and
     * handling that page calls here again until the track is found.
     */
    private void scrollToPlaying(FilterableList<CommonBean> data, int targetIndex) {
        if (data == null || data.size() == 0) return;
        if (!PlayListManager.isCurBean(commonBean.resourceId)) {
            needScroll = false;
            return;
        }
        if (!needScroll || PlayListManager.getPlayingBean() == null) {
            return;
        }
        CommonBean pb = PlayListManager.getPlayingBean();
        for (CommonBean cb : data) {
            if (cb.resourceId == pb.resourceId) {
                needScroll = false;
                int offset = (listHeight - adapter.getItemHeight()) / 2;
                // The position comes from the player's own index, not from the loop, so it also
                // works when the page was appended after earlier ones.
                layoutManager.scrollToPositionWithOffset(PlayListManager.getPlayIndex(), 0);
                break;
            }
        }
        // 当前页没有正在播放的音频时继续请求下一页
        if (needScroll) {
            RequestParams params = BabyApi.beanList(commonBean, targetIndex, pageSize);
            requestPage(params, false);
        }
    }

    public void onPlayOuterClick() {
        // Another album playing starts this album from its first track; this album playing toggles
        // play and pause.
        if (!PlayListManager.isCurBean(commonBean.resourceId)) {
            playItem(0, false);
        } else {
            MainPlayController.getInstanceCompat(getHostActivity()).playOrPause();
        }
    }

    /**
     * Returns 2 when items were shown and 4 for an empty first page. A first fill or refresh
     * replaces the adapter data and dataList; any other page is appended to the adapter only.
     */
    protected int handleItems(final FilterableList<CommonBean> data, boolean refresh) {
        if (adapter.isEmpty() || refresh) {
            if (data == null || data.isEmpty()) {
                return 4;
            } else {
                if (refresh) {
                    // The buy controller gets the whole refreshed page so its dialogs work on
                    // current data.
                    buyButtonsController.onDataReady(data);
                }
                adapter.setData(data);
                dataList = data;
            }
        } else {
            adapter.appendAll(data);
        }
        // A history entry with a target track tries to start it. If the target is not yet in
        // dataList, the next page from loadCount + 1 is requested and this check runs again when
        // that page arrives.
        if (isHistoryAudio() && targetIndex > 0 && pendingFirstLoad) {
            if (playListIfPossible()) {
                pendingFirstLoad = false;
                scrollToPlaying(data, loadCount + 1);
            } else {
                RequestParams params = BabyApi.beanList(commonBean, loadCount + 1, pageSize);
                requestPage(params, false);
            }
        } else {
            scrollToPlaying(data, loadCount + 1);
        }
        hasMoreData = data.isMore();
        adapter.setFooterVisible(hasMoreData);
        return 2;
    }

    /**
     * True when this album is already the current play list, or when the target id is found in
     * dataList and playback starts there. For example, with ids [11, 12, 13] and targetIndex 12,
     * index becomes 1 and the queue starts at the second track.
     */
    protected boolean playListIfPossible() {
        boolean flag = false;
        if (PlayListManager.isCurBean(commonBean.resourceId)) {
            // 当前播放列表已是本专辑
            flag = true;
        } else {
            // The queue is a new list, so the player does not hold the adapter's list object.
            FilterableList<CommonBean> tmp = new FilterableList<>();
            int index = -1;
            for (int i = 0; i < dataList.size(); i++) {
                CommonBean bean = dataList.get(i);
                if (index == -1 && bean.resourceId == targetIndex) {
                    index = tmp.size();
                }
                tmp.add(bean);
            }
            tmp.setMore(dataList.isMore());
            if (index >= 0) {
                PlayLauncher.getInstance().playFromList(tmp, commonBean, index);
                return true;
            }

        }
        return flag;
    }

    /**
     * Plays the track at position from a copy of dataList. A position past the end does nothing;
     * with 3 tracks, positions 3 and above return at once.
     */
    public void playItem(int position, boolean goPlayActivity) {
        FilterableList<CommonBean> tmp = new FilterableList<>();
        for (int i = 0; i < dataList.size(); i++) {
            tmp.add(dataList.get(i));
        }
        tmp.setMore(dataList.isMore());
        if (tmp.size() == 0 || tmp.size() <= position) {
            return;
        }

        // For the track already loaded, playback restarts from the list only when the player's
        // copy has no base URL but the list item has one, such as after a purchase; otherwise a
        // paused track is resumed.
        if (PlayListManager.getPlayingId() == tmp.get(position).resourceId) {
            if (TextUtils.isEmpty(PlayListManager.getPlayingBean().getBaseUrl())
                    && !TextUtils.isEmpty(tmp.get(position).getBaseUrl())) {
                PlayLauncher.getInstanceFor(getHostActivity()).playFromList(tmp, commonBean,
                        position);
            } else {
                if (!MainPlayController.getInstance().isPlaying()) {
                    MainPlayController.getInstanceCompat(getHostActivity()).playOrPause();
                }
            }
        } else {
            PlayLauncher.getInstanceFor(getHostActivity()).playFromList(tmp, commonBean,
                    position);
        }
        if (goPlayActivity) {
            // When the list was opened from the player, this activity is finished after reopening
            // the player, so the user returns to one player screen instead of stacking another.
            if (AudioStateHolder.isFromAudioPlay()) {
                AudioStateHolder.setFromAudioPlay(false);
                EventBus.getDefault().post(new ReportEvent());
                PlayActivity.startActivity(getHostActivity(), true, "音频列表页");
                getHostActivity().finish();
            } else {
                PlayActivity.startActivity(getHostActivity(), true, "音频列表页");
            }
        }
    }

    /**
     * History entries are told apart by the album's frame path alone.
     */
    public boolean isHistoryAudio() {
        if (commonBean == null) {
            return false;
        }
        boolean ret = TextUtils.equals(commonBean.framePath, "his_audio_user")
                || TextUtils.equals(commonBean.framePath, "his_audio");
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the @Subscribe methods below to receive events; undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume searches the loaded list for the playing track again, since playback may
        // have moved on while the fragment was hidden.
        needScroll = true;
        scrollToPlaying(dataList, loadCount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainPlayController.getInstance().removeListener(statusListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadMore() {
        // Paging is delegated to the inherited loadFirstPage.
        loadFirstPage();
    }

    /**
     * Routes player callbacks into this fragment; only onBeanChanged changes visible state, by
     * updating each row's checked flag.
     */
    class PlayStatusListener extends EmptyStatusListener {

        @Override
        public void onPlayStateChanged(boolean isPlaying) {
            onStatusChanged(!isPlaying);
        }

        @Override
        public void onState(CommonBean media, long prog, long total,
                               long buffer, long bufferprog, boolean playWhenReady,
                               boolean playbackState) {
            onStatusChanged(playWhenReady);
        }

        @Override
        public void onBeanChanged(boolean playWhenReady, CommonBean bean) {
            // Runs only when the player is playing this album. The XOR is true only when the
            // stored flag differs from the player's state, so only changed rows are redrawn, for
            // example the old track (true → false) and the new one (false → true).
            if (adapter != null && adapter.getData() != null && PlayListManager.isCurBean(commonBean.resourceId)) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // This local hides the album field of the same name inside the loop.
                    CommonBean commonBean = adapter.getItem(i);
                    if (commonBean == null)
                        continue;
                    boolean checked = PlayListManager.isPlayingId(commonBean.resourceId);
                    if (commonBean.checked ^ checked) {
                        commonBean.checked = checked;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayAlbum(BuyEvents.TrackListEnd event) {
        VipResCache.deleteResource(commonBean.resourceId + "");
        buyButtonsController.dismissBuyDialog();
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySingle(BuyEvents.AudioListHolder event) {
        VipResCache.deleteResource(commonBean.resourceId + "");
        buyButtonsController.dismissListDialog();
        List<CommonBean> data = adapter.getData();
        ArrayList<SingleAudioListBean.SingleAudioBean> list = event.getAudios();
        if (data == null || data.size() == 0 || list == null || list.size() == 0) {
            return;
        }
        // The map lets each row find its bought track by id; if ids repeat, the last one wins.
        HashMap<Integer, SingleAudioListBean.SingleAudioBean> audioMap = new HashMap<>();
        for (SingleAudioListBean.SingleAudioBean bean : list) {
            audioMap.put(bean.getId(), bean);
        }

        for (int i = 0; i < data.size(); i++) {
            CommonBean bean = data.get(i);
            if (audioMap.containsKey(bean.resourceId)) {
                SingleAudioListBean.SingleAudioBean audioBean = audioMap.get(bean.resourceId);
                bean.setPlayUrl(audioBean.getUrl());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(BuyEvents.VipUpdateEvent event) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserInfo(AccountEvents.PaySuccessEvent event) {
        refreshData();
    }

    /**
     * Receives album totals and header data once per first fill or refresh; isEnd is true unless
     * the response reports "isend" as 0 or less.
     */
    public interface InfoCallback {
        void onInfoLoaded(int totalCnt, boolean isEnd, int playCnt, String albumName, String albumPic);
    }
}
