/*
 * Runs the search screen: a hot-search panel while no query is active, and a result list whose
 * header holds user (nav) and story sections above a paged video list. search() clears the
 * adapters, resets offset and calls requestSearch, whose reply goes to showSearchPage. Load-more
 * adds pageSize to offset and requests again, and the header sections are filled only while the
 * video adapter is empty, that is, on the first page. Row and button clicks go through
 * onItemAction for collect, download and share, or open the player or a user's home page. showHot
 * records which panel is showing, and handleBack relies on it.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.base.http.HttpRequest;
import com.melnodex.child.story.base.http.RequestFactory;
import com.melnodex.child.story.base.http.RequestManager;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DataList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser.DefaultListParser;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParseConfig;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.user.UserHomeActivityV2;
import com.melnodex.child.story.ui.adapter.SearchResultAdapter;
import com.melnodex.child.story.ui.adapter.SearchUserAdapter;
import com.melnodex.child.story.ui.adapter.StoryListAdapter;
import com.melnodex.child.story.ui.helper.DataChangeManager;
import com.melnodex.child.story.ui.helper.DownloadCallback;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtil;
import lib.common.ui.view.ViewFinder;
import com.melnodex.ui.util.ViewUtil;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;
import com.melnodex.ui.widget.UnScrollListView;

import java.util.List;

import org.json.JSONObject;

public class SearchResultFrg extends DuoLoadableFrg implements View.OnClickListener {

    private static final String TAG = "SearchResult";
    /**
     * Notified by the search bar on each keyword change before the search starts; it may be null.
     */
    KeywordListener keywordListener;

    @Override
    protected boolean showsHeader() {
        return false;
    }

    public interface KeywordListener {
        public void onKeywordChanged(String keyword);
    }

    private ViewFinder viewHelper;

    private View searchHotLayout;

    private View videoLayout;
    TextView addMoreText;
    private View audioTips;
    private View storyTips;

    SearchUserAdapter userAdapter;
    StoryListAdapter storyAdapter;
    SearchResultAdapter videoAdapter;

    UnScrollListView storyListView;
    UnScrollGridView userGridView;
    private DownloadCallback audioAction;
    private DownloadCallback videoAction;
    DownloadCallback storyAction;
    private SearchBarHelper searchBar;
    protected PullAndLoadListView resultListView;

    /**
     * Any data change redraws the whole user grid; the id is ignored.
     */
    private DataChangeManager.Listener dataChangeListener = new DataChangeManager.Listener() {
        @Override
        public void onDataChange(int id) {
            userAdapter.notifyDataSetChanged();
        }
    };

    private ListParser<CommonBean> beanList = new DefaultListParser<>();

    private PullAndLoadListView.OnLoadMoreListener loadMoreListener = new PullAndLoadListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // With pageSize 30, the second page requests offset 30 and the third offset 60; the
            // stored keyword is reused, so search() must have run first.
            offset += pageSize;
            requestSearch(keyword);
        }
    };
    private View.OnClickListener userClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The button's tag must hold its row position as a decimal string.
            int position = Integer.parseInt(v.getTag().toString());
            CommonBean bean = userAdapter.getItem(position);
            onItemAction(v.getId(), position, bean);
        }
    };

    private View.OnClickListener storyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = Integer.parseInt(v.getTag().toString());
            CommonBean bean = storyAdapter.getItem(position);
            onItemAction(v.getId(), position, bean);
        }
    };

    private AdapterView.OnItemClickListener videoItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions count header views, so the header count is subtracted; with one
            // header, list position 1 is video 0.
            int index = position - resultListView.getHeaderViewsCount();
            CommonBean bean = videoAdapter.getItem(index);
            playSearchItem(index, bean);
        }
    };

    private AdapterView.OnItemClickListener storyItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonBean bean = storyAdapter.getItem(position);
            playSearchItem(position, bean);
        }
    };

    private AdapterView.OnItemClickListener userItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonBean bean = userAdapter.getItem(position);
            if (bean == null)
                return;

            // The source tag follows the current searchType, and fromType 7 is the value this
            // fragment uses for every search source.
            bean.from = getSearchSource(searchType);
            bean.fromType = 7;
            // -1 is passed as the root id.
            UserHomeActivityV2.start(getHostActivity(), bean, -1);
        }
    };

    private EmptyStatusListener mediaListener = new EmptyStatusListener() {
        @Override
        public void onBeanChanged(boolean isAd, CommonBean bean) {
            // Any media bean change redraws the whole video list; isAd and the bean are ignored.
            videoAdapter.notifyDataSetChanged();
        }
    };

    public static SearchResultFrg newInstance() {
        SearchResultFrg frg = new SearchResultFrg();
        frg.autoLoad = false;
        return frg;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected View createView(ViewGroup container) {
        userAdapter = new SearchUserAdapter(getHostActivity());

        storyAdapter = new StoryListAdapter(getHostActivity());
        videoAdapter = new SearchResultAdapter(getHostActivity());
        LayoutInflater inflater = getInflater();
        View contentView = inflater.inflate(R.layout.frg_search_result_n, container, false);
        viewHelper = new ViewFinder(contentView);
        searchHotLayout = contentView.findViewById(R.id.search_hot_layout);
        final RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rv);
        // Any touch on rv hides the soft keyboard; returning false lets the touch go on to scroll
        // or click.
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) rv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(rv.getWindowToken(), 0);
                }
                return false;
            }
        });
        // 关键词布局
        searchBar = new SearchBarHelper();
        searchBar.init((ViewGroup) contentView, getHostActivity(), new SearchBarHelper.SearchListener() {
            @Override
            public void onKeywordChanged(String word) {
                if (keywordListener != null) {
                    keywordListener.onKeywordChanged(word);
                }
                // Each keyword change from the bar starts a new search with the current
                // searchType.
                search(word, searchType);
            }
        });

        // 搜索结果列表
        resultListView = (PullAndLoadListView) viewHelper.findView(R.id.search_result_lv);

        View hd = getInflater().inflate(R.layout.search_result_video_layout, resultListView, false);
        // The header carries the user grid, the story list and their tips; it is added before
        // setAdapter, which older ListView versions require.
        resultListView.addHeaderView(hd);
        resultListView.setAdapter(videoAdapter);
        resultListView.setOnItemClickListener(videoItemListener);

        // Buttons inside video rows report to this fragment's onClick, which reads the row index
        // from the view tag.
        videoAdapter.setItemClickListener(this);

        // audioAction and videoAction both redraw the video list; onItemAction attaches one of
        // them to a bean as its mediaInfo before it starts a download.
        audioAction = new DownloadCallback(new DownloadCallback.Callback() {
            @Override
            public void onAction(int action, Context context, CommonBean bean) {
                videoAdapter.notifyDataSetChanged();
            }
        });

        // Pull-to-refresh is off; only load-more at the bottom is used.
        resultListView.setRefreshable(false);
        resultListView.setOnLoadMoreListener(loadMoreListener);
        // showHotPanel touches only searchHotLayout and resultListView, and both are assigned by
        // this point.
        showHotPanel(true);

        videoLayout = hd.findViewById(R.id.search_result_video_layout);

        addMoreText = ViewUtil.setupTextView(hd, R.id.add_more, "更多视频和绘本", this);
        // This listener replaces any click listener that setupTextView installed, so this text
        // opens the cartoon list and does not reach onClick.
        addMoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a keyword there is nothing more to search for, so the tap is ignored.
                if (StringUtils.isEmpty(keyword)) {
                    return;
                }
                Fragment fragment = new CartoonlistFrgN();
                // The keyword bean carries the trimmed keyword as its title and search key, plus
                // searchType and its source tag.
                fragment.setArguments(buildKeywordBean(keyword).toBundle());
                FragmentNavigator.replaceMainFragment(R.id.app_child_layout, fragment);
            }
        });

        audioTips = hd.findViewById(R.id.search_audio_tips);
        storyTips = hd.findViewById(R.id.search_story_tips);

        userGridView = (UnScrollGridView) hd.findViewById(R.id.search_result_user_gv);
        userGridView.setAdapter(userAdapter);
        userAdapter.setItemClickListener(userClickListener);
        userGridView.setOnItemClickListener(userItemListener);

        videoAction = new DownloadCallback(new DownloadCallback.Callback() {
            @Override
            public void onAction(int action, Context context, CommonBean bean) {
                videoAdapter.notifyDataSetChanged();
            }
        });
        storyAction = new DownloadCallback(new DownloadCallback.Callback() {
            @Override
            public void onAction(int action, Context context, CommonBean bean) {
                storyAdapter.notifyDataSetChanged();
            }
        });

        storyListView = (UnScrollListView) hd.findViewById(R.id.search_story_listview);
        storyListView.setAdapter(storyAdapter);
        storyAdapter.setItemClickListener(storyClickListener);
        storyListView.setOnItemClickListener(storyItemListener);

        showHotPanel(videoAdapter.isEmpty() && userAdapter.isEmpty());
        updateVisibility(userAdapter.getData(), videoAdapter.getData());

        DataChangeManager.getInstance(getHostActivity()).addListener(dataChangeListener);
        MainPlayController.getInstanceCompat(getHostActivity()).addListener(mediaListener);
        return contentView;
    }

    /**
     * Returns true only when it consumed the back press by switching from results back to the hot
     * panel; a pending skipVisibilityCheck lets exactly one press pass through and is cleared by
     * it.
     */
    public boolean handleBack() {
        if (skipVisibilityCheck) {
            skipVisibilityCheck = false;
            return false;
        }

        // Acts only while the fragment is visible and showing results; on the hot panel the press
        // is left to the caller.
        if (isVisible() && !showHot) {
            showHotPanel(true);
            return true;
        }
        return false;
    }

    @Override
    protected void loadInitialData() {
        // Existing results are kept, so coming back to the fragment does not fetch again.
        if (!videoAdapter.isEmpty() || !userAdapter.isEmpty()) {
            return;
        }
        // With no keyword, hot searches are loaded; otherwise the stored keyword and type are
        // searched again.
        if (StringUtils.isEmpty(keyword)) {
            loadHotSearch();
            return;
        }
        search(keyword, searchType);
    }

    private void loadHotSearch() {
        // requesting guards only the hot-search request; search requests do not set it.
        if (requesting) {
            return;
        }

        showHotPanel(true);
        HttpRequest request = RequestFactory.buildHotSearchRequest();
        // A null request returns without setting a load state, leaving the hot panel as shown.
        if (request == null) {
            return;
        }
        requesting = true;

        showLoadState(1);
        RequestManager.getInstance().request(request, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared before the reply is shown, so the guard lifts whether or not parsing
                // succeeds.
                requesting = false;
                showSearchResult(response);
            }
        }, true, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requesting = false;
                // State 3 marks a failed load, the same code used when the reply is null.
                showLoadState(3);
            }
        });
    }

    private void showSearchResult(JSONObject jo) {
        if (jo == null) {
            showLoadState(3);
            return;
        }
        // The hot-search reply is parsed by the search bar helper and passed through
        // showVideoList, which appends it to the video adapter.
        DataList<CommonBean> lst = searchBar.parse(jo);
        showVideoList(lst);
        showLoadState(2);
    }

    protected void refreshItemView(AbsListView lv, BaseAdapter adapter, int headerCount, int pos) {
        // first and last are adapter indices: list positions minus headers, with last widened by
        // one; visible positions 3 to 8 with one header give 2 to 8.
        int first = lv.getFirstVisiblePosition() - headerCount;
        int last = lv.getLastVisiblePosition() - headerCount + 1;
        if (pos >= first && pos <= last) {
            // Child views are numbered from the first visible row, so pos - first picks the row's
            // view, and getView rebinds it in place without a full notify.
            int index = pos - first;
            try {
                View view = lv.getChildAt(index);
                if (view != null) {
                    adapter.getView(pos, view, lv);
                }
            } catch (Exception e) {
                // A failed rebind is logged and the row stays as it was.
                AppLog.e(TAG, "更新进度失败");
            }
        }
    }

    private CommonBean buildKeywordBean(String keyword) {
        // Trimmed so the bean's title and search key carry no surrounding spaces; the keyword must
        // not be null.
        keyword = keyword.trim();
        CommonBean bean = new CommonBean();
        bean.resourceId = -1;
        bean.method = searchType;
        bean.title = keyword;
        bean.searchKey = keyword;
        bean.from = getSearchSource(bean.method);
        bean.fromType = 7;
        return bean;
    }

    public void search(String word, int type) {
        if (searchBar != null) {
            searchBar.setKeyword(word);
        }
        // Emptying both adapters makes showSearchPage treat the next reply as a first page and
        // rebuild the header sections.
        videoAdapter.clearData();
        userAdapter.clearData();

        // offset restarts at 0, and searchType is set before requestSearch so the request and the
        // source tags use the new type.
        offset = 0;
        searchType = type;
        requestSearch(word);
    }

    private void requestSearch(String inputKeyword) {
        this.keyword = inputKeyword;

        // Any search request hides the hot panel, even before its reply arrives.
        showHotPanel(false);

        HttpRequest request = RequestFactory.buildSearchRequest(this.keyword, searchType, offset, pageSize);
        // When no request can be built, no loading state is shown and the result list stays
        // visible.
        if (request == null) {
            return;
        }
        hasStarted = true;

        // The loading state is shown only for a first page; load-more requests keep the current
        // rows on screen.
        if (videoAdapter.isEmpty()) {
            showLoadState(1);
        }
        RequestManager.getInstance().request(request, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showSearchPage(response);
            }
        }, true, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure, first page or later, sets state 3.
                showLoadState(3);
            }
        });
    }

    private void showSearchPage(JSONObject jo) {
        // Tags every parsed item of all three sections with the source for the current searchType.
        ListParser.ParseItemExtra<CommonBean> listener = new ListParser.ParseItemExtra<CommonBean>() {
            @Override
            public void callBack(CommonBean bean) {
                if (bean != null) {
                    bean.from = getSearchSource(searchType);
                }
            }
        };

        DefaultListParser<CommonBean> parse = new DefaultListParser<>();
        // "nav" fills the user grid, "story" the story rows and "list" the video list.
        DataList<CommonBean> nav = parse.parse(jo, "nav", ParseConfig.defaultConfig(), null, listener);
        DataList<CommonBean> story = parse.parse(jo, "story", ParseConfig.defaultConfig(), null, listener);
        DataList<CommonBean> videos = parse.parse(jo, "list", ParseConfig.defaultConfig(), null, listener);

        boolean allEmpty = CollectionUtil.isEmpty(nav) && CollectionUtil.isEmpty(videos) && CollectionUtil.isEmpty(story);
        // State 4 (empty) appears only when nothing came back and no earlier page is on screen; an
        // empty later page falls through and appends nothing.
        if (allEmpty && videoAdapter.isEmpty()) {
            showLoadState(4);
        } else {
            // Header sections are filled only on the first page; later pages of the same search
            // only extend the video list.
            if (videoAdapter.isEmpty()) {
                // The header block is hidden when this reply has neither users nor stories.
                videoLayout.setVisibility((CollectionUtil.isEmpty(nav) && CollectionUtil.isEmpty(story)) ? View.GONE : View.VISIBLE);
                // The videos page is passed as the total, so the user adapter's total is set from
                // the size of the video page.
                showUserList(nav, videos);
                showStoryList(story);
            }
            showVideoList(videos);

            showLoadState(2);
        }
    }

    private void showVideoList(DataList<CommonBean> videos) {
        audioTips.setVisibility(CollectionUtil.isEmpty(videos) ? View.GONE : View.VISIBLE);
        videoAdapter.addData(videos);
        // For a null page hasMoreVideos stays false and the list's has-more flag is left
        // unchanged.
        hasMoreVideos = false;
        if (null != videos) {
            hasMoreVideos = videos.hasMore();
            resultListView.setHasMore(videos.hasMore());
        }
    }

    private boolean hasMoreUsers = false;

    private void showUserList(DataList<CommonBean> users, DataList<CommonBean> total) {
        userAdapter.setData(users);
        // A null total counts as 0.
        userAdapter.setTotal(total == null ? 0 : total.size());
        hasMoreUsers = userAdapter.hasMore();

        // The add-more text is shown only while the user adapter reports more.
        addMoreText.setVisibility(hasMoreUsers ? View.VISIBLE : View.GONE);
    }

    boolean hasMoreVideos = false;

    private void showStoryList(DataList<CommonBean> stories) {
        storyTips.setVisibility(CollectionUtil.isEmpty(stories) ? View.GONE : View.VISIBLE);
        storyListView.setVisibility(CollectionUtil.isEmpty(stories) ? View.GONE : View.VISIBLE);
        storyAdapter.setData(stories);
    }

    /**
     * Called once at the end of createView to match the header to whatever the adapters hold; it
     * reuses hasMoreVideos from the last page shown.
     */
    private void updateVisibility(List<CommonBean> users, List<CommonBean> videos) {
        // Here the header block follows the user list alone, while showSearchPage also counts
        // stories.
        videoLayout.setVisibility(CollectionUtil.isEmpty(users) ? View.GONE : View.VISIBLE);
        addMoreText.setVisibility(userAdapter.hasMore() ? View.VISIBLE : View.GONE);
        audioTips.setVisibility(CollectionUtil.isEmpty(videos) ? View.GONE : View.VISIBLE);
        resultListView.setHasMore(hasMoreVideos);
    }

    /**
     * action is the clicked view's id. download_btn toggles a collect for method 1 beans, or
     * checks access and starts a download for any other method. Both share ids share the bean with
     * commonBean as context, and other ids are ignored.
     */
    final void onItemAction(int action, int position, CommonBean bean) {
        switch (action) {
            case R.id.download_btn:
                if (bean == null)
                    return;

                if (bean.method == 1) { // 绘本收藏
                    if (bean.downloaded) {
                        // A collected bean is removed and any other one is added; downloaded is
                        // then flipped to match, and the row is rebound in place.
                        CacheKeyHelper.getInstance().removeCollect(bean);
                        ToastUtil.show(AppConfig.getStringById(R.string.toast_downlaod_delete_picture) + bean.title);
                    } else {
                        CacheKeyHelper.getInstance().addCollect(getHostActivity(), bean);
                        ToastUtil.show(AppConfig.getStringById(R.string.toast_begin_download_picture) + bean.title);
                    }
                    bean.downloaded = !bean.downloaded;
                    if (bean.method == 1) {
                        refreshItemView(resultListView, videoAdapter, resultListView.getHeaderViewsCount(), position);
                    } else {
                        refreshItemView(userGridView, userAdapter, 0, position);
                    }
                } else { // 音频视频下载
                    // When the access check fails, nothing is downloaded or logged.
                    if (!AccessHelper.checkAccessOrBuy(bean, getHostActivity(), "search", null))
                        break;

                    ToastUtil.show(AppConfig.getStringById(R.string.toast_begin_download_song) + bean.title);
                    int dlCode = 1;
                    // Method 16 downloads log code 15 and get the video callback; all others log
                    // code 1 and get the audio callback.
                    if (bean.method == 16) {
                        dlCode = 15;
                        bean.mediaInfo = videoAction;
                    } else {
                        bean.mediaInfo = audioAction;
                    }
                    CacheKeyHelper.getInstance().startDownload(getHostActivity(), bean, commonBean);

                    // Logged under the "search_d" source with fromType 7.
                    DownloadStats.logDownloadToggle(bean.resourceId, -1, true, "search_d", 7, dlCode, bean.resType);
                }
                break;
            case R.id.iv_share:
            case R.id.tv_share:
                // Without a commonBean the share source is "default".
                ShareHelper.shareContent(getHostActivity(), bean, commonBean, commonBean == null ? "default" : commonBean.from, 3);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; otherwise the tag must be the video row index as a
        // decimal string.
        if (v.getTag() == null) {
            return;
        }
        int position = Integer.parseInt(v.getTag().toString());
        CommonBean bean = videoAdapter.getItem(position);
        onItemAction(v.getId(), position, bean);
    }

    private void playSearchItem(int position, CommonBean bean) {
        String from = getSearchSource(searchType);
        PlayerManager.getInstance().openVideo(getHostActivity(), position, bean, from, 7);
    }

    /**
     * Maps searchType to a source tag: 29 to 32 and 34 each have their own tag, and anything else,
     * including the default 33, gives "search".
     */
    private String getSearchSource(int type) {
        String from = "search";

        switch (type) {
            case 32:
                from = "search_input";
                break;
            case 31:
                from = "search_history";
                break;

            case 29:
                from = "search_hotkey";
                break;

            case 30:
                from = "search_push";
                break;
            case 34:
                from = "search_tips";
                break;
            default:
                break;
        }
        return from;
    }

    public void setKeywordListener(KeywordListener listener) {
        keywordListener = listener;
    }

    private void showHotPanel(boolean isShow) {
        // Every panel switch also sets load state 2.
        showLoadState(2);

        searchHotLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        resultListView.setVisibility(isShow ? View.GONE : View.VISIBLE);

        showHot = isShow;
        if (isShow) {
            // Going back to the hot panel scrolls the result list to the top for the next search.
            resultListView.smoothScrollToPosition(0);
        }
    }

    private boolean skipVisibilityCheck = false;
    /**
     * Start index of the next page, advanced by pageSize on load-more and reset to 0 by search().
     */
    public int offset = 0;
    public int pageSize = 30;
    String keyword = null;
    /**
     * The default type 33 maps to the plain "search" source tag.
     */
    int searchType = 33;
    boolean requesting = false;
    private boolean hasStarted = false;
    /**
     * Starts true, matching the hot panel that createView shows first.
     */
    private boolean showHot = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mediaListener and dataChangeListener were registered in createView and are removed here.
        MainPlayController.getInstanceCompat(getHostActivity()).removeListener(mediaListener);
        DataChangeManager.getInstance(getHostActivity()).removeListener(dataChangeListener);
    }
}
