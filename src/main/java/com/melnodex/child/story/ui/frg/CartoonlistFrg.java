/*
 * A Fragment that shows a paged two-column grid of cartoon episodes and drives playback,
 * downloads, sharing and purchase prompts from it. buildRequest builds each page request and
 * parseResponse turns the JSON reply into beans. On the first parse after a reset, parseResponse
 * also reads the parent album, binds it to the shared BuyButtonsController and loads the episode
 * tabs. appendCartoons then fills or extends the VideoGridAdapter. EventBus player and payment
 * events update the continue-play row or reset the `loading` flag through finishLoading before
 * refreshing, so parent info is parsed again.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.access.ResourceFlags;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.link.LinkBean;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.gson.EpListBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.gson.VideoInfo;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.event.CounterEvent;
import com.melnodex.child.story.event.PlayerStateEvent;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.adapter.VideoGridAdapter;
import com.melnodex.child.story.ui.adapter.AdapterIds.OnItemClickListener;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.util.buy.BuyButtonsController;
import com.melnodex.child.story.ui.util.buy.VipAlbumPopup;
import com.melnodex.child.story.ui.widgets.MoreRecyclerView;
import com.melnodex.child.story.util.VipResCache;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动画列表，以grid的形式展现列表
 */
public class CartoonlistFrg extends LoadableFrg implements MoreRecyclerView.LoadMoreListener {

    public static final String TAG = "CartoonlistFrgN";

    public static final String PARAMS_SINGLE_STAR = "PARAMS_SINGLE_STAR";

    protected String pageName = "";

    protected MoreRecyclerView recyclerView;

    protected VideoGridAdapter adapter;

    private GridLayoutManager layoutManager;

    /**
     * Connects the download state handler to the adapter: items are read by adapter position, and
     * changes are redrawn with notifyItemChanged plus payload 1, so only part of the row is
     * rebound instead of the whole cell.
     */
    private DownloadStateHandler itemProvider = new DownloadStateHandler(new DownloadStateHandler.ItemSource() {
        @Override
        public CommonBean getItem(int pos) {
            return adapter.getItem(pos);
        }

        @Override
        public void update(int pos) {
            adapter.notifyItemChanged(pos, Integer.valueOf(1));
        }
    });

    /**
     * 播控view
     */
    private BuyButtonsController playController;

    //动画集列表
    private List<EpListBean.Data> episodes = new ArrayList<>();

    /**
     * 当前选择的集
     */
    private int episodeIndex = 0;

    private EpisodeListener episodeListener;

    public Playlist playInfo;

    /**
     * 是否已解析动画信息，防止重复解析
     */
    private boolean loading = false;

    /**
     * Written by appendCartoons from the last page's isMore() flag and returned by hasMore() to
     * the load-more view.
     */
    public boolean hasMoreData = true;

    /**
     * Fields are assigned directly rather than through arguments. playController is later
     * dereferenced without a null check in createContentView2 and parseResponse, so callers must
     * pass a non-null controller.
     */
    public static CartoonlistFrg newInstance(CommonBean bean, BuyButtonsController playController, EpisodeListener episodeListener) {
        CartoonlistFrg frg = new CartoonlistFrg();
        frg.commonBean = bean;
        frg.playController = playController;
        frg.episodeListener = episodeListener;
        return frg;
    }

    /**
     * 播放前检查购买情况，无需购买时刷新数据
     */
    private void playEpisode(int position) {
        // showBuyDialogWhenReady receives the data position twice. When it returns false, no
        // dialog was shown, so the flag is reset and the list is reloaded.
        if (!playController.showBuyDialogWhenReady(position, adapter.getData(), position)) {
            finishLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册event总线
        EventBus.getDefault().register(this);
    }

    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        RequestParams params;
        if (isRefresh) {
            // A refresh always reloads from offset 0 with up to 100 items, ignoring loadCount.
            // Paging uses loadCount with pageSize.
            params = BabyApi.listRequest(currentEpisodeId(), 0, 100);
        } else {
            params = BabyApi.listRequest(currentEpisodeId(), loadCount, LoadableFrg.pageSize);
        }
        // For VIP-level albums the hash of the request URL, as a decimal string, is stored under
        // the album's resourceId, linking that album to the cached response key.
        if (commonBean.vipLevel != 0) {
            Logger.d("TAG", "url:" + params.getUrl() + " cacheKey:" + params.getUrl() + " hashCode:" + params.getUrl().hashCode());
            VipResCache.saveVipRes(commonBean.resourceId, "" + params.getUrl().hashCode());
        }
        return params;
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        // Reset here because a recreated view gets a new adapter that holds no rows yet.
        hasLoadedData = false;
        //填充布局，绑定recyclerView
        final View rootView = getInflater().inflate(R.layout.frg_cartoon_list, parent, false);
        recyclerView = (MoreRecyclerView) findView(rootView, R.id.recycler);

        // Starts at two columns; appendCartoons switches to three when the parent bean has origin
        // 1.
        layoutManager = new GridLayoutManager(getHostActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VideoGridAdapter(getHostActivity(), itemProvider);
        //绑定loadMore以及recyclerView
        recyclerView.bindLoadMore(this, getActivity(), adapter);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The continue-play row is not a data item, so it is handled before any
                // adapter-to-data position conversion.
                if (adapter.isContinuePosition(position)) {//点击的是继续播放的position
                    playLastPlayed();
                } else {
                    //不是继续播放的position
                    CommonBean bean = adapter.getItem(position);
                    // Adapter positions and data positions can differ, so data-indexed calls such
                    // as playEpisode and playList use pos while getItem uses position.
                    int pos = adapter.toDataPosition(position);
                    //屏幕点击事件
                    switch (view.getId()) {
                        case R.id.iv_download://下载监听
                            // Downloads are refused with a toast when either the item or the album
                            // is paid.
                            if (ResourceFlags.isEitherPaid(bean, commonBean)) {
                                ToastUtil.show(getHostActivity().getResources().getString(R.string.ban_down));
                                return;
                            }
                            FeedItemActions.startDownload(bean, commonBean,
                                    getHostActivity(),
                                    itemProvider,
                                    view);
                            break;
                        case R.id.iv_share://分享点击事件
                            ShareHelper.shareContent(getHostActivity(), bean, commonBean, commonBean == null ? "unknown" : commonBean.framePath, 2);
                            break;
                        case R.id.iv_buy_single:
                            playEpisode(pos);
                            break;
                        default:
                            // Items with no videos open a purchase path instead of playing:
                            // buyType 2 checks a single-episode purchase, and buyType 1 shows the
                            // VIP album popup when vipFree is 1 and the album buy flow otherwise.
                            // Any other buyType does nothing, and every case returns without
                            // playing.
                            if (BuyHelper.hasNoVideos(bean)) {
                                int levelType = bean.buyType;
                                if (levelType == 2) {
                                    playEpisode(pos);
                                } else if (levelType == 1) {//专辑
                                    if (commonBean.vipFree == 1) {
                                        VipAlbumPopup.showVipAlbum(getHostActivity(), commonBean).showInCenter(rootView);
                                    } else {
                                        playController.onBuyClick();
                                    }

                                }
                                return;
                            }
                            // 资源不可用且需要VIP时跳转到购买页
                            if (!AccessHelper.isBeanAccessible(bean) && ResourceFlags.needsTitleFill(bean, commonBean)) {
                                ToastUtil.show("开通vip，极速观看专属资源");
                                String framePath = commonBean != null ? commonBean.framePath : "";
                                int resId = commonBean != null ? commonBean.resourceId : 0;
                                int rootId = commonBean != null ? commonBean.rootId : 0;
                                BuyWebActivity.startPayWeb(getHostActivity(), framePath, bean.resourceId, resId, rootId);
                                return;
                            }
                            // Copies the adapter data into a new list so the player receives its
                            // own list object.
                            FilterableList<CommonBean> list = new FilterableList<>();
                            for (int i = 0; i < adapter.getData().size(); i++) {
                                list.add(adapter.getData().get(i));
                            }
                            if (commonBean!=null&&!TextUtils.isEmpty(commonBean.framePath)){
                                String path = commonBean.framePath;
                                // "_last_play" is 10 characters, so for "home_last_play" (length
                                // 14) index is 4 and the path becomes "home". index > 0 leaves a
                                // path that is exactly "_last_play" unchanged.
                                int index = path.length() - 10;
                                if (path.endsWith("_last_play")&&index>0){
                                    commonBean.framePath = path.substring(0,  index);
                                }

                            }
                            // Only a chosen single-episode tab passes its id to the player; the
                            // "全部" tab or no episodes gives -1.
                            if (currentEpisode()!=null&&episodeIndex>0){
                                commonBean.episodeId = currentEpisode().getId();
                            }else{
                                commonBean.episodeId = -1;
                            }
                            //发起播放
                            PlayerLocator.getPlayer().playList(getHostActivity(), commonBean, list, pos);
                    }
                }
            }
        });
        // Run after the adapter exists, because applyPlayInfo writes the continue-play row into
        // it.
        showPlayInfo();
        playController.setFreeClickListener(new BuyButtonsController.FreeClickListener() {
            @Override
            public void onFreeClick() {
                // The free-play button always starts the whole loaded list from the first item,
                // without the framePath and episodeId adjustments made by item clicks.
                FilterableList<CommonBean> list = new FilterableList<>();
                for (int i = 0; i < adapter.getData().size(); i++) {
                    list.add(adapter.getData().get(i));
                }
                PlayerLocator.getPlayer().playList(getHostActivity(), commonBean, list, 0);
            }
        });
        adapter.setItemBinder(playController);
        return rootView;
    }

    /**
     * 添加列表数据
     */
    private int appendCartoons(CommonBean parent, FilterableList<CommonBean> list, boolean newList) {
        // Returns 4 for a null or empty page and 2 after data is applied; the caller passes these
        // on as the load state.
        if (list == null || list.isEmpty()) {
            return 4;
        }
        FilterableList<CommonBean> recentList = new FilterableList<>();
        if (parent != null) {
            // Origin 1 switches the grid to show type 2 with three columns and copies the origin
            // onto the fragment's own bean.
            if (parent.origin == 1) {
                adapter.setShowType(2);
                layoutManager.setSpanCount(3);
                commonBean.origin = 1;
            }
            adapter.setCurrentItem(parent);
            boolean isBianshen = !TextUtils.isEmpty(parent.bigImageUrl) || !TextUtils.isEmpty(parent.coverUrl);
            boolean hasThumb = !TextUtils.isEmpty(parent.thumbUrl);
            // Because of the last check, this reduces to both bigImageUrl and thumbUrl being
            // non-empty; coverUrl alone is not enough.
            if (isBianshen && hasThumb && !TextUtils.isEmpty(parent.bigImageUrl)) {
                ShareHelper.onEventWithLabel("alibc_baichuan", "onShow");
            }
        }
        ContentManager.getInstance().getBanDataHelper().filterBanned(list);
        // newList is the caller's isPreload flag: preloaded pages replace the adapter data and
        // notify the controller, while other pages are appended.
        if (newList) {
            recentList.append(list);
            adapter.setData(recentList);
            playController.onDataReady(recentList);
        } else {
            adapter.appendAll(list);
        }
        if (!list.isMore() && adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            adapter.setFooterVisible(false);
        }
        // The footer visibility set above for the last page is then set again from the same flag,
        // so only this final setFooterVisible call takes effect.
        hasMoreData = list.isMore();
        adapter.setFooterVisible(hasMoreData);
        return 2;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isPreload) {
        if (response == null) {
            return getState();
        }

        String cdnhost = JsonUtil.optString(response, "cdnhost", "");
        CommonBean parentInfo = null;
        // Parent info is parsed only while `loading` is false, so later pages get parentInfo ==
        // null and skip binding, episode loading and the listener callback until finishLoading
        // clears the flag.
        if (!loading) {
            loading = true;
            try {
                parentInfo = CommonBeanParser.forBaseUrl(cdnhost).parse(response);
                if (parentInfo != null) {
                    CacheKeyHelper.getInstance().cacheBean(parentInfo);
                    CacheKeyHelper.getInstance().cacheBean(parentInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A reply without a "list" key gives state 4, and so does an empty page inside
        // appendCartoons.
        if (!response.has("list")) {
            return 4;
        }
        FilterableList<CommonBean> list = new JsonArrayParser<CommonBean>().parsePage(response, "list",
                CommonBeanParser.forBaseUrl(cdnhost), null, new Callback<CommonBean>() {
                    @Override
                    public CommonBean call(CommonBean bean, Object param) {
                        CacheKeyHelper.getInstance().cacheBean(bean);
                        CacheKeyHelper.getInstance().cacheBean(bean);
                        // Each parsed item gets playMode 4. Items found in CacheKeyHelper with
                        // downloadSize 0 get percent 1.
                        bean.playMode = 4;
                        if (CacheKeyHelper.getInstance().get(bean.resourceId) != null && bean.downloadSize == 0) {
                            bean.percent = 1;
                        }
                        return bean;
                    }
                });
        if (list == null) {
            return 3;
        }
        // Drops pages older than the current loadCount, for example page 1 arriving when loadCount
        // is 2, or a reply that arrives before the adapter exists. This happens only for
        // non-preload responses, which return the current state unchanged.
        if (list.getPage() < loadCount || adapter == null) {
            if (!isPreload) {
                return getState();
            }
        }

        if (parentInfo != null) {
            // The buy controller is bound only on the first page or a preload, using the "own"
            // value (0 when the key is absent) and the first item of the page, or null for an
            // empty page.
            int own = JsonUtil.optInt(response, "own", 0);
            parentInfo.rootId = commonBean.rootId;
            parentInfo.framePath = commonBean.framePath;
            if (loadCount == 0 || isPreload) {
                playController.bind(own, parentInfo, list.size() > 0 ? list.get(0) : null);
                if (own == 0) {
                    EventReporter.reportBuyError(parentInfo);
                }
            }
            parentInfo.parentId = commonBean.parentId;
            parentInfo.parentImageUrl = commonBean.parentImageUrl;
            parentInfo.parentName = commonBean.parentName;
            //获取分集列表
            if (CollectionUtil.isEmpty(episodes)) {
                try {
                    String epString = JsonUtil.getString(response, "eplist");
                    if (!TextUtils.isEmpty(epString)) {
                        EpListBean epListBean = GsonHelper.getGson().fromJson(epString, EpListBean.class);
                        if (epListBean != null && !CollectionUtil.isEmpty(epListBean.getData())) {
                            episodes = epListBean.getData();
                            for (EpListBean.Data episode : episodes) {
                                episode.setCdnpic(VideoUtils.joinUrl(cdnhost, episode.getCdnpic()));
                            }
                            EpListBean.Data data = new EpListBean.Data();
                            data.setId(commonBean.resourceId);
                            data.setName("全部");
                            // The "全部" tab is inserted at index 0 after the cdnpic URLs are
                            // joined, so it keeps an empty picture.
                            episodes.add(0, data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (episodeListener != null) {
                //回调分集列表接口，供外部页面使用
                episodeListener.onEpisodesLoaded(parentInfo, episodes);
            }
            // The fragment's bean is replaced by a copy of the parsed parent, after rootId,
            // framePath and the parent fields were carried over from the old bean.
            commonBean = CommonBean.copy(parentInfo);
        }
        //添加数据
        return appendCartoons(parentInfo, list, isPreload);
    }

    @Override
    public boolean hasMore() {
        return hasMoreData;
    }

    /**
     * 继续播放上次播放的条目
     */
    public void playLastPlayed() {
        // playInfo is set only by applyPlayInfo.
        CommonBean bean = playInfo.currentBean;
        String parentPage;
        if (bean != null) {
            // Marks the bean's framePath as a resume. "home" becomes "home_last_play", a path
            // already ending in "last_play" is kept, and an empty or missing path gives
            // "last_play".
            if (commonBean != null && !StringUtils.isEmpty(commonBean.framePath)) {
                if (commonBean.framePath.endsWith("last_play")) {
                    parentPage = commonBean.framePath;
                } else {
                    parentPage = commonBean.framePath + "_last_play";
                }
            } else {
                parentPage = "last_play";
            }
            bean.framePath = parentPage;
            if (commonBean != null && commonBean.rootId > 0) {
                bean.rootId = commonBean.rootId;
            }
        }
        // Starts the player from the stored Playlist even when its current bean is null.
        PlayerLocator.getPlayer().startPlayer(getHostActivity(), playInfo);
    }

    /**
     * 外部调用切换集数
     */
    public void setEpisodeIndex(int index) {
        // Selecting the current tab again does nothing, so no reload is made.
        if (index == episodeIndex) {
            return;
        }
        episodeIndex = index;
        // The continue-play row is shown only on the "全部" tab and cleared on single-episode tabs,
        // before the list is reloaded for the new episode id.
        if (episodeIndex <= 0) {
            showPlayInfo();
        } else {
            adapter.setContinueItem(null, null, false);
        }
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //清空之前注册的event总线
        EventBus.getDefault().unregister(this);
        // The bean cache filled while parsing is cleared when the fragment goes away.
        CacheKeyHelper.getInstance().clearCache();
    }

    private EpListBean.Data currentEpisode() {
        // Returns null for an empty list or an index outside 0..size-1.
        if (CollectionUtil.isEmpty(episodes) || episodeIndex < 0 || episodeIndex >= episodes.size()) {
            return null;
        }
        return episodes.get(episodeIndex);
    }

    private int currentEpisodeId() {
        if (currentEpisode() != null) {
            return currentEpisode().getId();
        }
        // Falls back to the album's own resourceId before the episodes are loaded.
        return commonBean.resourceId;
    }

    @Override
    public void onLoadMore() {
        // Load-more callbacks are routed to loadFirstPage of the base class.
        loadFirstPage();
    }

    /**
     * 从播放器获取播放条目信息
     */
    private void showPlayInfo() {
        if (commonBean != null) {
            Playlist info = AudioRepository.Ins.getPlayInfo(commonBean.resourceId);
            applyPlayInfo(info, false);
        }
    }

    private void applyPlayInfo(Playlist info, boolean playAll) {
        // Play info is used only when it belongs to this album: the ids must match and the album
        // id must be positive.
        if (info == null || commonBean == null || commonBean.resourceId <= 0 || commonBean.resourceId != info.getBeanId()) {
            return;
        }
        playInfo = info;
        CommonBean bean = info.getCurrent();
        if (bean != null && episodeIndex <= 0) {
            // Shows a 1-based episode number: ensureIndex() of 2 gives "第3集".
            String playTips = String.format(Locale.getDefault(), "第%d集", info.ensureIndex() + 1);
            adapter.setContinueItem(bean, playTips, playAll);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayerStateEvent.PlayerStateHolder holder) {
        //设置继续播放信息
        applyPlayInfo(holder.getState(), episodeIndex <= 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CartoonListFrg");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CartoonListFrg");
    }

    /**
     * 播放专辑付款成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayAlbum(BuyEvents.TrackListEnd end) {
        // After an album purchase the VIP cache entry for the album is deleted and the list
        // reparsed. A single-episode purchase below only deletes the entry and does not refresh.
        VipResCache.deleteResource("" + commonBean.resourceId);
        finishLoading();
    }

    /**
     * 播放单集付款成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySingle(BuyEvents.AudioListHolder holder) {
        VipResCache.deleteResource("" + commonBean.resourceId);
    }

    /**
     * 订购了vip成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(BuyEvents.VipUpdateEvent event) {
        finishLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(CounterEvent.IncrementEvent event) {
        finishLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(AccountEvents.PaySuccessEvent event) {
        finishLoading();
    }

    /**
     * 重置解析标记并刷新页面数据
     */
    private void finishLoading() {
        // Must clear the flag before refreshing so the new response parses parent info and rebinds
        // the buy controller.
        loading = false;
        refreshData();
    }

    /**
     * Implemented by the host page to receive the parent bean and the episode tabs each time
     * parent info is parsed.
     */
    public interface EpisodeListener {
        /**
         * @param bean     父结构信息
         * @param episodes 集数列表，第一个是全集
         */
        void onEpisodesLoaded(CommonBean bean, List<EpListBean.Data> episodes);
    }

    /**
     * 为列表第一个条目附加示例链接信息
     */
    private void attachLinkInfo(FilterableList<CommonBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        CommonBean bean = list.get(0);
        LinkBean linkBean = new LinkBean();
        linkBean.setAct(1);
        linkBean.setPic("http://cdn.example/bb/img/album/m320x180/027/10000027v2.jpg");
        linkBean.setRid(343702039);
        linkBean.setmResType(VideoSource.Melnodex);
        linkBean.setmRequestType(0x10);
        linkBean.setmName("小苹果");
        linkBean.setPid(10000260);
        linkBean.setPic("http://cdn.example/bb/video/pic/m320x180/039/343702039.jpg");
        linkBean.setmVideoInfos((ArrayList) GsonHelper.getGson().fromJson("[{\"vc\":1,\"vq\":1,\"url\":\"/bb/video/10000027/343702039.mp4\"},{\"vc\":2,\"vq\":1,\"url\":\"/bb/videos/260/f8ad3b4fd0/343702039.mp4\"},{\"vc\":2,\"vq\":4,\"showvip\":1}]",
                new TypeToken<List<VideoInfo>>() {
                }.getType()));
        if (linkBean.getmVideoInfos() != null && linkBean.getmVideoInfos().size() > 0) {
            for (VideoInfo videoInfo : linkBean.getmVideoInfos()) {
                String url = videoInfo.getUrl();
                url = VideoUtils.joinUrl("http://cdn.example", url);
                videoInfo.setUrl(url);
            }


        }
        bean.link = linkBean;
    }

}
