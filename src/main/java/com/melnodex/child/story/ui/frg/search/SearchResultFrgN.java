/*
 * Shows either a hot-keyword panel or a six-span grid of search results, and moves between them as
 * the user searches, goes back or pages. A search stores the keyword and channel, resets paging
 * and sends a request. onSearchResultLoaded then flattens the grouped JSON response into
 * SearchContentEntity rows with section headers, and only audio results page further through
 * load-more. keyword, searchChannel, pageIndex, tipsPosition and cachedResult are shared by the
 * request, parsing, click and refresh paths. Click handlers dispatch on view type to openers,
 * playback or downloads. EventBus events and player callbacks update rows in place or rebuild the
 * list.
 */
package com.melnodex.child.story.ui.frg.search;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.access.ResourceFlags;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.event.BeanListEvent;
import com.melnodex.child.story.event.CounterEvent;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.play.PlayActivityStarter;
import com.melnodex.child.story.ui.adapter.search.SearchContentEntity;
import com.melnodex.child.story.ui.adapter.search.SearchResultAdapter;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.frg.DuoLoadableFrg;
import com.melnodex.child.story.ui.frg.SearchFragment;
import com.melnodex.child.story.ui.util.GameDownloadManager;
import com.melnodex.child.story.ui.util.SourceUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.util.AppConstants;
import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;
import lib.common.core.utils.JsonUtil;

/**
 * setLoadState from the base class receives 1 while a request runs against an empty list, 2 once
 * content or the hot panel is shown, 3 after a failed search request or a null hot-word response,
 * and 4 when a search yields nothing to show; onHotWordsLoaded also passes on whatever code the
 * hot-word parser returns.
 */
public class SearchResultFrgN extends DuoLoadableFrg {

    /**
     * onKeyTipsLoaded inserts the tips row at tipsPosition + 5 + 1. With the audio header at index
     * 4, the row goes to index 10, after the five audio rows at 5 to 9.
     */
    public static final int TIPS_LATER_AUDIO_NUMS = 5;//音频排在第5个的时候，用于展示搜索提示
    private static final String TAG = SearchResultFrgN.class.getSimpleName();
    private View hotLayout;
    private SearchFragment hotWordsView;
    private SearchResultAdapter resultAdapter;
    /**
     * Mirrors which panel is visible; only showHotWords writes it, and back handling and
     * isResultShowing read it.
     */
    private boolean hotShowing = true;
    private String keyword = null;
    /**
     * Set while a hot-word request is in flight, so that repeated loadHotWords calls send no
     * second request.
     */
    private boolean hotLoading = false;
    /**
     * Passed to every search request and to SourceUtil for source names; doSearch replaces it on
     * each new search.
     */
    private int searchChannel = 33;
    private boolean searchRequested = false;
    /**
     * Zero selects the first-page request and replaces the adapter data, while higher values
     * append. Load-more increments it, and doSearch and refreshResult reset it.
     */
    public int pageIndex = 0;
    public int pageSize = 30;
    private RecyclerView resultRecyclerView;
    private DownloadStateHandler downloadStateHandler;
    private SearchStateListener stateListener;
    /**
     * Registered with the header controller as its back interceptor. It returns true, consuming
     * the back press, only when it switched a visible result list back to the hot-word panel.
     */
    private MainHeaderController.BackInterceptor visibilityCallback = new MainHeaderController.BackInterceptor() {
        @Override
        public boolean intercept() {
            return showHotIfHidden();
        }
    };

    /**
     * Binds the adapter to the grid with no initial data and wires load-more and child-click
     * handling; createCustomView calls it before initHotWords because showHotWords touches
     * resultRecyclerView.
     */
    private void initResultList(View rootView) {
        resultRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_result);
        resultRecyclerView.setLayoutManager(new GridLayoutManager(getHostActivity(), 6));
        // Keyword chips inside result rows, such as the tips row, lead into the same path as
        // hot-word clicks and start a fresh search.
        resultAdapter = new SearchResultAdapter(null, getActivity(), new SearchFragment.SearchClickListener() {

            @Override
            public void onKeywordClick(String keyword, int position, View view) {
                onHotWordClick(keyword, position, view);
            }
        });
        resultAdapter.bindToRecyclerView(resultRecyclerView);
        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incremented before the request so that loadSearchResult builds the paged request
                // for the next page with the stored keyword.
                pageIndex++;
                loadSearchResult(keyword);
            }
        }, resultRecyclerView);
        resultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The view type was fixed when the row was built in onSearchResultLoaded: for
                // example 13 marks course rows, 14 picture-story rows, 16 audio rows, 18 a lone
                // video-collection row and 41 the fallback rows from "rand". Types with no case
                // here are ignored.
                int viewType = adapter.getItemViewType(position);
                SearchContentEntity resultEntity = resultAdapter.getItem(position);
                switch (viewType) {
                    case 2:
                        onEpisodeChildClick(resultEntity, view, position);
                        return;
                    case 3:
                        onVideoChildClick(resultEntity, view);
                        return;
                    case 4:
                        onAudioHeaderClick(resultEntity.getBean(), view);
                        return;
                    case 11:
                    case 18:
                        openVideoCollection(resultEntity.getBean(), "video_coll");
                        return;
                    case 12:
                        openAudioCollection(resultEntity.getBean(), "audio_coll");
                        return;
                    case 13:
                        // The keyword and a source tag go into SearchFragment's static state
                        // before the bean is opened, as the other openers in this class also do.
                        SearchFragment.setSearchTag(keyword);
                        SearchFragment.setSearchSource("study");
                        FeedItemActions.openBean(resultEntity.getBean(), buildSearchBean(keyword), getHostActivity());
                        return;
                    case 14:
                        openBook(resultEntity.getBean());
                        return;
                    case 16:
                        onAudioChildClick(resultEntity.getBean(), view);
                        return;
                    case 21:
                        openCollectionDetail(resultEntity);
                        return;
                    case 41:
                        openVideoCollection(resultEntity.getBean(), "video_coll_empty_rec");
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * 加载搜索结果
     *
     * @param key
     */
    private void loadSearchResult(String key) {
        // Stored before the request so that load-more, click handlers and the suggestion check all
        // use the keyword of the latest search.
        keyword = key;
        if (null != resultAdapter) {
            resultAdapter.setSearchContext(key, searchChannel);
        }
        // Switches to the result list, which also sets load state 2. Load state 1 below replaces
        // it only when the list is still empty, so a load-more keeps the current rows on screen.
        showHotWords(false);
        // The first page uses the plain search request. Later pages use the paged request with
        // pageIndex and a fixed 4.
        RequestParams params = pageIndex == 0 ? BabyApi.search(keyword, searchChannel)
                : BabyApi.searchRequest(keyword, searchChannel, pageIndex, 4);
        // With no params the result list is already showing but no request is sent, so the load
        // state stays at 2.
        if (null == params) {
            return;
        }
        searchRequested = true;
        if (isResultEmpty()) {
            setLoadState(1);
        }
        // Both the normal and the empty-result callbacks go to onSearchResultLoaded, which treats
        // a null body as no results. Only the error callback sets state 3.
        RequestFactory.newJsonEntityRequest().execute(params,
                new RequestCallbacks.SimpleCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        onSearchResultLoaded(result);
                    }
                }, true,
                new RequestCallbacks.EmptyCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        onSearchResultLoaded(result);
                    }
                },
                new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        setLoadState(3);
                        isLazy = false;
                    }
                });
    }

    /**
     * Counts a null data list the same as an empty one; doSearch clears the data so that the next
     * request shows the loading state.
     */
    private boolean isResultEmpty() {
        return resultAdapter.getData() == null || resultAdapter.getData().size() == 0;
    }

    /**
     * 处理vip的音频,如果有vip的音频有url,就是说用户已经付费了,直接使用该url即可,这里就不处理
     *
     * @param commonBean
     * @return true:有付费的情况, false: 不需要处理
     */
    private boolean redirectVipAudio(CommonBean commonBean) {
        if (null == commonBean) {
            return false;
        }
        if (commonBean.vipLevel == 2 && TextUtils.isEmpty(commonBean.getPlayableUrl())) {
            CommonBean realBean = new CommonBean();
            realBean.resourceId = commonBean.parentPid;
            realBean.title = commonBean.description;
            realBean.method = AppConstants.METHOD_AUDIO_LIST;
            openAudioCollection(realBean, "audio_vip");
            return true;
        }
        return false;
    }

    /**
     * Creates the fragment with the base class's showStatus flag turned off.
     */
    public static SearchResultFrgN newInstance() {
        SearchResultFrgN frg = new SearchResultFrgN();
        frg.showStatus = false;
        return frg;
    }

    /**
     * The VIP redirect wins over every button. Otherwise the view id picks share, download or
     * playback; sharing passes the inherited commonBean as context and uses "default" as the frame
     * path when that field is null.
     */
    private void onAudioChildClick(CommonBean commonBean, View view) {
        if (redirectVipAudio(commonBean)) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_share:
                ShareHelper.shareContent(getHostActivity(), commonBean, this.commonBean,
                        this.commonBean == null ? "default" : this.commonBean.framePath, 3);
                return;
            case R.id.download_btn:
                startDownload(commonBean);
                return;
            case R.id.v_container:
                playAudio(commonBean, "audio");
        }
    }

    /**
     * Changes the bean it is given by setting its framePath from the channel and rootId 7, then
     * starts the audio book list screen at index 0.
     */
    private void openAudioCollection(CommonBean commonBean, String source) {
        commonBean.framePath = SourceUtil.getSearchSourceName(searchChannel);
        commonBean.rootId = 7;
        SearchFragment.setSearchTag(keyword);
        SearchFragment.setSearchSource(source);
        ContainerActivity.startAudioBookList(getActivity(), commonBean, 0);
    }

    /**
     * Opens a picture story through PlayLauncher, with a search context bean built from the
     * current keyword.
     */
    private void openBook(CommonBean commonBean) {
        SearchFragment.setSearchTag(keyword);
        SearchFragment.setSearchSource("book");
        PlayLauncher.getInstance().openPictureStory(getHostActivity(), commonBean, buildSearchBean(keyword));
    }

    /**
     * Same VIP redirect as audio rows. tv_down starts a download and tv_open plays the bean with
     * the "audio_header" source; other ids do nothing.
     */
    private void onAudioHeaderClick(CommonBean commonBean, View view) {
        if (redirectVipAudio(commonBean)) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_down:
                startDownload(commonBean);
                return;
            case R.id.tv_open:
                playAudio(commonBean, "audio_header");
                return;
        }
    }

    /**
     * Downloads go through GameDownloadManager with the adapter position. Opening goes through
     * FeedItemActions with the search context bean. A row without a bean is ignored.
     */
    private void onEpisodeChildClick(SearchContentEntity searchResultEntity, View view,
                                     int position) {
        if (searchResultEntity.getBean() == null) {
            return;
        }
        CommonBean commonBean = searchResultEntity.getBean();
        switch (view.getId()) {
            case R.id.tv_down:
                GameDownloadManager.startDownload(commonBean, position, getHostActivity());
                return;
            case R.id.tv_open:
                FeedItemActions.openBean(searchResultEntity.getBean(), buildSearchBean(keyword), getHostActivity());
                break;
        }

    }

    /**
     * The VIP redirect mirrors redirectVipAudio but opens the cartoon screen and sets no method on
     * the replacement bean. A video with a parent album opens through the player by parentPid. A
     * standalone video is wrapped in a one-item list that is appended as a page and played from
     * index 0.
     */
    private void onVideoChildClick(SearchContentEntity searchResultEntity, View view) {
        if (searchResultEntity.getBean() == null) {
            return;
        }
        CommonBean commonBean = searchResultEntity.getBean();
        if (commonBean.vipLevel == 2 && TextUtils.isEmpty(commonBean.getPlayableUrl())) {
            CommonBean realBean = new CommonBean();
            realBean.resourceId = commonBean.parentPid;
            realBean.title = commonBean.description;
            openVideoCollection(realBean, "video_vip");
            return;
        }
        switch (view.getId()) {
            case R.id.tv_down:
                startDownload(commonBean);
                return;
            case R.id.tv_open:
                if (commonBean.parentPid > 0) {
                    openVideoAlbum(commonBean.parentPid, commonBean);
                } else {
                    FilterableList<CommonBean> temp = new FilterableList<>();
                    temp.add(commonBean);
                    FilterableList<CommonBean> beanList = new FilterableList<CommonBean>();
                    beanList.appendPage(temp, false);
                    PlayerLocator.getPlayer().playList(getHostActivity(), buildSearchBean(keyword), beanList, 0);
                }
                break;
        }

    }

    /**
     * A negative count skips opening; zero or more opens the search-more screen with the count,
     * keyword and channel.
     */
    private void openCollectionDetail(SearchContentEntity searchEntity) {
        if (searchEntity.getCount() < 0) {
            return;
        }
        ContainerActivity.startSearchMore(getHostActivity(), searchEntity.getCount(), keyword,
                searchChannel);
    }

    private void openVideoCollection(CommonBean commonBean, String source) {
        commonBean.framePath = SourceUtil.getSearchSourceName(searchChannel);
        commonBean.rootId = 7;
        SearchFragment.setSearchTag(keyword);
        SearchFragment.setSearchSource(source);
        ContainerActivity.startCartoon(getActivity(), commonBean);
    }

    /**
     * Tells the listener about the new keyword, hides the keyboard, then starts a fresh search;
     * the int from the click listener is passed to doSearch as the channel.
     */
    private void onHotWordClick(String name, int method, View view) {
        if (stateListener != null) {
            stateListener.onKeywordChanged(name);
        }
        FormatUtils.hideKeyboard(getActivity(), view);
        doSearch(name, method);
    }

    /**
     * Updates the row at the event's index only when it still holds the same resourceId, so an
     * index that no longer matches after the list changed is ignored. Progress fields are copied
     * into the existing bean, and payload 101 asks for a partial rebind.
     */
    private void updateItemProgress(BeanListEvent.IndexedBean msg) {
        int position = msg.getIndex();
        CommonBean bean = msg.getBean();
        if (bean == null || resultAdapter == null) {
            return;
        }
        Logger.d("event_study_home", "pos: " + position + " bean:" + bean.title + " prog: " + bean.percent);
        SearchContentEntity entity = resultAdapter.getItem(position);
        if (entity != null && entity.getBean() != null && entity.getBean().resourceId == bean.resourceId) {
            CommonBean oldBean = entity.getBean();
            oldBean.percent = bean.percent;
            oldBean.downloadSize = bean.downloadSize;
            resultAdapter.notifyItemChanged(position, 101);
        }
    }

    /**
     * 加载搜索提示
     */
    private void loadSuggestions() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // The keyword is captured here so that onKeyTipsLoaded can drop a response that arrives
        // after the user has searched for something else.
        final String word = keyword;
        final RequestParams params = BabyApi.keyTips(keyword);
        RequestFactory.newJsonEntityRequest().execute(params,
                new RequestCallbacks.SimpleCallback<JSONObject>() {

                    @Override
                    public void onResult(JSONObject data) {
                        onKeyTipsLoaded(data, word);
                    }
                }, true, new RequestCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data) {
                        onKeyTipsLoaded(data, word);
                    }

                    @Override
                    public void onNoResult() {

                    }
                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        Logger.d(TAG, "HttpResult: " + error.code + " ");
                    }
                });
    }

    /**
     * Always sets load state 2, then swaps the visibility of the two panels. When the hot panel is
     * shown, the hidden result list is scrolled back to the top before the listener hears of the
     * change.
     */
    private void showHotWords(boolean show) {
        setLoadState(2);
        hotLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        resultRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        hotShowing = show;
        if (show) {
            resultRecyclerView.smoothScrollToPosition(0);
        }
        if (null != stateListener) {
            stateListener.onStateChanged(show);
        }
    }

    /**
     * 直接播放（单个播放）
     *
     * @param commonBean
     */
    private void playAudio(CommonBean commonBean, String source) {
        // A bean with a parent collection opens the play screen with the channel's source name and
        // 7. A standalone bean must first pass the access check with a prompt, then plays as a
        // one-item list.
        if (commonBean.parentPid > 0) {
            String word = keyword;
            String sourceName = SourceUtil.getSearchSourceName(searchChannel);
            SearchFragment.setSearchTag(word);
            SearchFragment.setSearchSource(source);
            PlayActivityStarter.start(getHostActivity(), commonBean, sourceName, 7);
        } else {

            if (!AccessHelper.checkAccessWithPrompt(commonBean, getHostActivity(), "search_a", null)) {
                return;
            }

            FilterableList<CommonBean> temp = new FilterableList<CommonBean>();
            temp.add(commonBean);
            PlayLauncher.getInstance().playFromList(temp, buildSearchBean(keyword), 0);
        }
    }

    /**
     * The access check runs first. Paid content is then refused with a toast whose text depends on
     * whether the bean is a video. Only after both checks does a start toast appear and the detail
     * fetch begin.
     */
    private void startDownload(CommonBean commonBean) {
        if (!AccessHelper.checkAccessWithPrompt(commonBean, getHostActivity(), "search", null)) {
            return;
        }
        if (ResourceFlags.isEitherPaid(commonBean, null)) {
            ToastUtil.show(getHostActivity().getResources().getString(
                    commonBean.method == AppConstants.METHOD_VIDEO ? R.string.ban_down
                            : R.string.ban_down_audio));
            return;
        }

        String text = AppConfig.getStringById(R.string.toast_begin_download_song);
        ToastUtil.show(text + commonBean.title);
        fetchDetailAndDownload(commonBean);
    }

    /**
     * Parses the detail with the response's cdnhost as base URL and tags it with the channel
     * source, rootId 7 and its image as smallImage. If parsing throws a JSONException, the
     * inherited commonBean is used as the detail instead.
     */
    private void onSongDetailLoaded(JSONObject data, CommonBean commonBean) {
        String cdnHost = JsonUtil.optString(data, "cdnhost", "");
        CommonBean detailedBean = null;
        try {
            detailedBean = CommonBeanParser.forBaseUrl(cdnHost).parse(data);
            detailedBean.framePath = SourceUtil.getSearchSourceName(searchChannel);
            detailedBean.rootId = 7;
            detailedBean.smallImage = detailedBean.image;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        downloadWithDetail(commonBean, detailedBean == null ? this.commonBean : detailedBean);
    }

    /**
     * The hot-word parser's return value goes straight into setLoadState.
     */
    private void onHotWordsLoaded(JSONObject data) {
        if (data == null) {
            setLoadState(3);
            return;
        }
        final int code = hotWordsView.parseHotkeys(data);
        setLoadState(code);
    }

    private void onSearchResultLoaded(JSONObject data) {
        if (data == null) {
            setLoadState(4);
            return;
        }
        // Kept for refreshResult, which replays it when only the first page has been loaded.
        cachedResult = data;
        String cdnHost = JsonUtil.optString(data, "cdnhost", "");
        boolean hasMore = false;
        ArrayList<SearchContentEntity> itemEntities = new ArrayList<>();
        FilterableList<CommonBean> video = null;
        FilterableList<CommonBean> videoAlbum = null;
        FilterableList<CommonBean> audioAlbum = null;
        FilterableList<CommonBean> courseList = null;
        FilterableList<CommonBean> picStory = null;
        FilterableList<CommonBean> sound = null;
        FilterableList<CommonBean> rand = null;
        // "rand" is parsed up front but used only when every other group yields no rows.
        if (data.has("rand")) {
            PagedListParser<CommonBean> parser = new PagedListParser<>();
            rand = parser.parsePage(data, "rand", CommonBeanParser.forBaseUrl(cdnHost), null, null);
        }
        JSONArray groupArray;
        try {
            groupArray = JsonUtil.optJSONArray(data, "list");
            // A missing "list" array, or one that can't be read, returns without touching the
            // adapter or the load state.
            if (null == groupArray) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        int size = groupArray.length();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject jobj = groupArray.getJSONObject(i);
                // Each group carries its own "list" of beans and a "method". The callback applies
                // CacheKeyHelper's stored state to each parsed bean before it is kept.
                PagedListParser<CommonBean> parser = new PagedListParser<>();
                FilterableList<CommonBean> beanList = parser.parsePage(
                        jobj, "list", CommonBeanParser.forBaseUrl(cdnHost),
                        new ItemFilter<CommonBean>() {
                            @Override
                            public boolean accept(CommonBean bean) {
                                int curShowCornerAlbumId = 0;
                                if (curShowCornerAlbumId <= 0) {
                                    return true;
                                }
                                return bean == null || bean.resourceId != curShowCornerAlbumId;
                            }
                        },
                        new Callback<CommonBean>() {
                            @Override
                            public CommonBean call(CommonBean bean, Object context) {
                                CacheKeyHelper.getInstance().applyState(bean);
                                return bean;
                            }
                        });

                int method = JsonUtil.optInt(jobj, "method", 0);
                // Empty groups are skipped. A later group with the same method replaces an earlier
                // one, and methods without a case are dropped.
                if (beanList == null || beanList.size() == 0) {
                    continue;
                }
                switch (method) {
                    case AppConstants.METHOD_AUDIO:
                        sound = beanList;
                        break;
                    case AppConstants.METHOD_AUDIO_LIST:
                        audioAlbum = beanList;
                        break;
                    case AppConstants.METHOD_VIDEO:
                        video = beanList;
                        break;
                    case AppConstants.METHOD_VEDIO_LIST:
                        videoAlbum = beanList;
                        break;
                    case AppConstants.METHOD_GAME_LIST:
                        courseList = beanList;
                        break;
                    case AppConstants.METHOD_SEARCH_PICTURE:
                        picStory = beanList;
                        break;
                }
            } catch (Exception e) {
                // a broken group ends parsing; the groups read so far are still shown
                break;
            }
        }
        // Sections are built in a fixed order: video, video collections, audio collections,
        // courses, picture stories, then audio. Only the two video groups are run through the ban
        // filter.
        int audioAlbumPos = -1;
        int videoAlbumPos = -1;
        ContentManager.getInstance().getBanDataHelper().filterBanned(video);
        if (null != video && video.size() > 0) {
            itemEntities.add(SearchContentEntity.ofUiTitle("视频"));
            // All videos go into one type-15 entity that holds the whole list, placed under its
            // header.
            SearchContentEntity entity = new SearchContentEntity(15);
            entity.setBeans(video);
            itemEntities.add(entity);
        }
        ContentManager.getInstance().getBanDataHelper().filterBanned(videoAlbum);
        if (null != videoAlbum && videoAlbum.size() > 0) {
            // A collection header gets the "more" subtitle only when its list reports more pages.
            // The header index is recorded so that each row can point back to its section.
            if (videoAlbum.isMore()) {
                itemEntities.add(SearchContentEntity.ofTitleWithSubtitle("视频合集", "查看更多", 15));
            } else {
                itemEntities.add(SearchContentEntity.ofUiTitle("视频合集"));
            }
            videoAlbumPos = itemEntities.size() - 1;
            // With two or more collections at most three rows are shown; with five beans, only
            // indexes 0 to 2 become rows. A single collection gets a type-18 row instead.
            if (videoAlbum.size() > 1) {
                int durUpperBound = Math.min(videoAlbum.size(), 3);
                for (int i = 0; i < durUpperBound; i++) {
                    itemEntities.add(SearchContentEntity.ofVideoColl(videoAlbum.get(i), videoAlbumPos));
                }
            } else {
                SearchContentEntity entity = new SearchContentEntity(18, videoAlbum.get(0));
                entity.setPosition(videoAlbumPos);
                itemEntities.add(entity);
            }
        }
        if (null != audioAlbum && audioAlbum.size() > 0) {
            if (audioAlbum.isMore()) {
                itemEntities.add(SearchContentEntity.ofTitleWithSubtitle("音频合集", "查看更多", 1));
            } else {
                itemEntities.add(SearchContentEntity.ofUiTitle("音频合集"));
            }
            audioAlbumPos = itemEntities.size() - 1;
            int upBound = audioAlbum.size();
            for (int i = 0; i < upBound; i++) {
                itemEntities.add(SearchContentEntity.ofAudioColl(audioAlbum.get(i), audioAlbumPos));
            }
        }

        if (null != courseList && courseList.size() > 0) {
            itemEntities.add(SearchContentEntity.ofUiTitle("课件"));
            int upBound = courseList.size();
            for (int i = 0; i < upBound; i++) {
                SearchContentEntity entity = new SearchContentEntity(
                        13, courseList.get(i));
                itemEntities.add(entity);
            }
        }

        if (picStory != null && picStory.size() > 0) {
            if (picStory.isMore()) {
                itemEntities.add(SearchContentEntity.ofTitleWithSubtitle("绘本", "查看更多", 10000));
            } else {
                itemEntities.add(SearchContentEntity.ofUiTitle("绘本"));
            }
            int pos = itemEntities.size() - 1;
            int upBound = picStory.size();
            for (int i = 0; i < upBound; i++) {
                SearchContentEntity entity = new SearchContentEntity(
                        14, picStory.get(i));
                entity.setPosition(pos);
                itemEntities.add(entity);
            }
        }
        if (null != sound && sound.size() > 0) {
            // hasMore comes only from the audio group, so a page without audio ends load-more.
            hasMore = sound.isMore();
            // The audio header is added only on the first page, and its index becomes
            // tipsPosition. Later pages point their audio rows at that saved header index.
            if (pageIndex == 0) {
                itemEntities.add(SearchContentEntity.ofUiTitle("音频"));
                tipsPosition = itemEntities.size() - 1;
            }
            int pos = tipsPosition;
            int upBound = sound.size();
            for (int i = 0; i < upBound; i++) {
                SearchContentEntity entity = new SearchContentEntity(
                        16, sound.get(i));
                entity.setPosition(pos);
                itemEntities.add(entity);
                // Requests keyword tips only on the second page, when this page's own list reaches
                // three entries, so the check succeeds at most once per page.
                if (pageIndex == 1 && itemEntities.size() == 3) {
                    loadSuggestions();
                }
            }
        }
        // With no rows and no "rand" fallback the state becomes 4 and the adapter is left as it
        // was. Otherwise a type-42 header and one type-41 row per "rand" bean are shown.
        if (itemEntities.size() == 0) {
            if (rand == null || rand.size() == 0) {
                setLoadState(4);
                return;
            }
            itemEntities.add(new SearchContentEntity(42));
            for (int i = 0; i < rand.size(); i++) {
                itemEntities.add(new SearchContentEntity(41, rand.get(i)));
            }
        }
        // The first page replaces the adapter data and later pages append to it, so rebuilding
        // page 0 from cache also clears any appended rows.
        if (pageIndex == 0) {
            resultAdapter.setNewData(itemEntities);
        } else {
            resultAdapter.addData(itemEntities);
        }
        if (hasMore) {
            resultAdapter.loadMoreComplete();
        } else {
            resultAdapter.loadMoreEnd(true);
        }
        setLoadState(2);
    }

    /**
     * Index of the first page's audio header; zero means no audio header exists, and the tips
     * guard then skips insertion.
     */
    private int tipsPosition = 0;

    /**
     * Drops the tips when the response has no "list", when the keyword has changed since the
     * request, or when the adapter doesn't yet hold more rows than the target index. For example,
     * with tipsPosition 4 it needs at least 11 items and inserts at index 10.
     */
    private void onKeyTipsLoaded(JSONObject a_oJson, String searchName) {
        if (null == a_oJson || !a_oJson.has("list")) {
            return;
        }
        if (!TextUtils.equals(searchName, this.keyword)) {
            return;
        }
        if (null == resultAdapter) {
            return;
        }
        if (tipsPosition <= 0 || resultAdapter.getItemCount() <= tipsPosition + TIPS_LATER_AUDIO_NUMS + 1) {//判断下position有没有超出范围
            return;
        }
        try {
            // "list" is read as a string and then parsed by Gson as a list of strings. A Gson
            // failure leaves the list empty, so nothing is inserted.
            String list = a_oJson.getString("list");
            if (TextUtils.isEmpty(list)) {
                return;
            }
            Logger.d(TAG, "搜到的keytips 结果是：" + list);
            ArrayList<String> hintListData = new ArrayList<String>();
            try {
                hintListData = GsonHelper.getGson().fromJson(list, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hintListData.size() == 0) {
                return;
            }
            SearchContentEntity entity = SearchContentEntity.ofRecommend(hintListData);
            resultAdapter.addData(tipsPosition + TIPS_LATER_AUDIO_NUMS + 1, entity);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Video downloads are logged with play type 15 and get playMode 4, all others use type 1.
     * Attaching downloadStateHandler as mediaInfo lets progress be mapped back to adapter rows
     * through its ItemSource.
     */
    private void downloadWithDetail(CommonBean commonBean, CommonBean detailedBean) {
        int playType = 1;
        if (commonBean.method == AppConstants.METHOD_VIDEO) {
            playType = 15;
            commonBean.playMode = 4;
        }

        commonBean.mediaInfo = downloadStateHandler;

        CacheKeyHelper.getInstance().startDownload(getHostActivity(), commonBean, detailedBean);

        DownloadStats.sendDloadLog(commonBean.resourceId, -1, "search_d", 7, playType);
    }

    /**
     * Last non-null search response, which refreshResult replays.
     */
    private JSONObject cachedResult = null;

    /**
     * The cache is replayed only on page 0, because it holds the most recent page and rebuilding
     * from a later page would replace the whole list with that page. Otherwise paging and the tips
     * index are reset and the first page is requested again.
     */
    private void refreshResult() {
        if (null != cachedResult && pageIndex == 0) {
            onSearchResultLoaded(cachedResult);
        } else {
            pageIndex = 0;
            tipsPosition = 0;
            loadSearchResult(keyword);
        }
    }

    /**
     * When the playing bean changes, every row's checked flag is set from a resourceId match, and
     * only rows whose flag flipped are redrawn. If row A was marked and B now plays, A goes from
     * true to false and B from false to true, so two rows are notified.
     */
    private PlayerContracts.StatusListener playingListener = new EmptyStatusListener() {

        @Override
        public void onBeanChanged(boolean isAd, CommonBean bean) {
            if (isResultEmpty()) {
                return;
            }
            int size = resultAdapter.getItemCount();
            SearchContentEntity resultEntity = null;
            CommonBean tmpBean = null;
            boolean playing = false;
            for (int i = 0; i < size; i++) {
                resultEntity = resultAdapter.getItem(i);
                if (null != resultEntity) {
                    tmpBean = resultEntity.getBean();
                    if (null != tmpBean) {
                        playing = tmpBean.checked;
                        // A row is marked from the bean passed in, whatever the play state, so the
                        // last reported item stays highlighted.
                        tmpBean.checked = (tmpBean.resourceId == bean.resourceId);
                        if (playing ^ tmpBean.checked) {
                            resultAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * Records the search tag and the "video_header" source, then lets the player open the album by
     * its id with the channel's source name and 7.
     */
    private void openVideoAlbum(int pid, CommonBean bean) {
        String sourceName = SourceUtil.getSearchSourceName(searchChannel);
        SearchFragment.setSearchTag(keyword);
        SearchFragment.setSearchSource("video_header");
        PlayerLocator.getPlayer().openVideo(getHostActivity(), pid, bean, sourceName, 7);
    }

    /**
     * A bean with a parent first loads the parent list (offset 0, 30 items) to get detail data
     * before downloading, and a network error only shows a toast. A bean without a parent
     * downloads at once, with the inherited commonBean as detail.
     */
    private void fetchDetailAndDownload(final CommonBean commonBean) {
        final int pid = commonBean.parentPid;
        if (pid > 0) {
            RequestParams reqParams = BabyApi.listWithGame(pid, 0, 30, false);
            RequestFactory.newJsonEntityRequest().execute(reqParams,
                    new RequestCallbacks.SimpleCallback<JSONObject>() {

                        @Override
                        public void onResult(JSONObject data) {
                            onSongDetailLoaded(data, commonBean);
                        }
                    }, true, new RequestCallbacks.EmptyCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) {
                            onSongDetailLoaded(data, commonBean);
                        }
                    }, new RequestCallbacks.ErrorCallback() {
                        @Override
                        public void onError(ApiError error) {
                            ToastUtil.showShort("请检查网络状态");
                        }
                    });
        } else {
            downloadWithDetail(commonBean, this.commonBean);
        }
    }

    /**
     * Builds the context bean handed to playback and openers: trimmed keyword as title and search
     * key, resourceId -1, the channel as method, its source name and rootId 7.
     */
    private CommonBean buildSearchBean(String name) {
        String key = name.trim();
        CommonBean bean = new CommonBean();
        bean.resourceId = -1;
        bean.method = searchChannel;
        bean.title = key;
        bean.searchKey = key;
        bean.framePath = SourceUtil.getSearchSourceName(searchChannel);
        bean.rootId = 7;
        return bean;
    }

    /**
     * Shows the hot panel even when the request is skipped because one is already running or no
     * params could be built.
     */
    private void loadHotWords() {
        if (hotLoading) {
            return;
        }
        showHotWords(true);
        RequestParams params = BabyApi.hotKeys();
        if (null == params) {
            return;
        }
        hotLoading = true;
        setLoadState(1);

        RequestFactory.newJsonEntityRequest().execute(params,
                new RequestCallbacks.SimpleCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        onHotWordsLoaded(result);
                    }
                }, true,
                new RequestCallbacks.EmptyCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        onHotWordsLoaded(result);
                        hotLoading = false;
                    }
                },
                new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        hotLoading = false;
                    }
                });
    }

    private void initHotWords(View rootView) {
        hotLayout = rootView.findViewById(R.id.search_hot_layout);
        final RecyclerView hotList = (RecyclerView) rootView.findViewById(R.id.rv);

        // Hides the keyboard on touch down and returns false, so the list still receives the
        // gesture and scrolls.
        hotList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    FormatUtils.hideKeyboard(getActivity(), hotList);
                }
                return false;
            }
        });
        // This SearchFragment is created directly and bound to this root view through init; it
        // serves here as the hot-word and history helper.
        hotWordsView = new SearchFragment();
        hotWordsView.init((ViewGroup) rootView, getHostActivity(),
                new SearchFragment.SearchClickListener() {

                    @Override
                    public void onKeywordClick(String keyword, int position, View view) {
                        onHotWordClick(keyword, position, view);
                    }
                });
        showHotWords(true);
    }

    @Override
    protected View createEmptyView() {
        return getInflater().inflate(R.layout.search_result_empty_view, null);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Loads only while the result list is empty. With no keyword it loads hot words; otherwise it
     * repeats the search with the stored keyword and channel.
     */
    @Override
    protected void onLoadData() {
        if (!isResultEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            loadHotWords();
        } else {
            doSearch(keyword, searchChannel);
        }
    }

    @Override
    protected View createCustomView(ViewGroup container) {
        View rootView = getInflater().inflate(R.layout.frg_search_result_n2, container, false);
        initResultList(rootView);
        // Must follow initResultList, since initHotWords calls showHotWords, which uses
        // resultRecyclerView.
        initHotWords(rootView);
        MainHeaderController.getInstance(getHostActivity()).setBackInterceptor(visibilityCallback);
        // The player listener added here is removed in onDestroy, and the header interceptor is
        // cleared there as well.
        MainPlayController.getInstanceCompat(getHostActivity()).addListener(playingListener);
        // The ItemSource lets download progress map a position back to a row's bean and redraw it
        // with the same payload 101 used for progress events.
        downloadStateHandler = new DownloadStateHandler(new DownloadStateHandler.ItemSource() {
            @Override
            public CommonBean getItem(int pos) {
                SearchContentEntity result = resultAdapter.getItem(pos);
                if (result == null) {
                    return null;
                }
                return result.getBean();
            }

            @Override
            public void update(int pos) {
                resultAdapter.notifyItemChanged(pos, 101);
            }
        });

        return rootView;
    }

    /**
     * Returns true only when the fragment is visible and results were showing, after it has
     * switched back to hot words.
     */
    public boolean showHotIfHidden() {
        if (isVisible()) {
            if (!hotShowing) {
                showHotWords(true);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Records the keyword in history, clears the list so the loading state shows, resets paging
     * and the tips index, then stores the channel before loading page one.
     */
    public void doSearch(String key, int searchChannel) {
        if (null != hotWordsView) {
            hotWordsView.addHistory(key);
        }
        resultAdapter.setNewData(null);
        pageIndex = 0;
        tipsPosition = 0;
        this.searchChannel = searchChannel;
        loadSearchResult(key);
    }

    public void setStateListener(SearchStateListener listener) {
        stateListener = listener;
    }

    /**
     * True only while the fragment is visible and the result panel, not the hot panel, is showing.
     */
    public boolean isResultShowing() {
        return isVisible() && !hotShowing;
    }

    /**
     * After a ban event, hot keys are reloaded and results are rebuilt from the cached response,
     * or requested again from the first page if none is cached or later pages were loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBanAdd(CounterEvent.DecrementEvent msg) {
        hotWordsView.refreshHotkeys();
        refreshResult();
    }

    /**
     * Unlike onBanAdd, this refreshes only the results and leaves the hot keys as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBanAddSingle(CounterEvent.IncrementEvent msg) {
        refreshResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber methods receive events
        // across the view's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainPlayController.getInstanceCompat(getHostActivity()).removeListener(playingListener);
        EventBus.getDefault().unregister(this);
        MainHeaderController.getInstance(getHostActivity()).clearInterceptor();
    }

    /**
     * The two overloads differ only by event type, and both send the indexed bean to
     * updateItemProgress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(BeanListEvent.FirstBean event) {
        updateItemProgress(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(BeanListEvent.SecondBean msg) {
        updateItemProgress(msg);
    }

    /**
     * onStateChanged receives true when the hot panel is shown. onKeywordChanged fires when a
     * keyword chip is clicked, before the search starts.
     */
    public interface SearchStateListener {
        void onStateChanged(boolean isHot);

        void onKeywordChanged(String keyword);
    }

}
