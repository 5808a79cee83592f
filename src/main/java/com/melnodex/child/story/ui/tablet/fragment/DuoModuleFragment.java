/*
 * One fragment class serves five page kinds chosen by the "tag" argument, comparing it against the
 * TYPE_* constants: cartoon, song, story, mine and search. Module rows are shown in recyclerView
 * and the selected row's content in containerRecycler. loadData fills the rows, from the network
 * or locally for mine, and onTabSelected and loadMore fetch content pages for the selected row
 * through story, cartoon or search requests that all share one httpRequest field. Parsed pages are
 * appended to contentList together with its page number and more flag, and playItem copies that
 * list for playback. Listener classes in this package receive this fragment and reach its
 * package-private methods.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.DuoHttpRequest;
import com.melnodex.child.story.base.network.NetRequest;
import com.melnodex.child.story.base.network.NetworkClient;
import com.melnodex.child.story.base.network.NetworkConfig;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.FavoriteItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.BeanCreator;
import com.melnodex.child.story.data.parser.BeanListJsonUtil;
import com.melnodex.child.story.data.parser.JsonListParser;
import com.melnodex.child.story.dbcache.CollDataHelper;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.ui.controller.FavorController;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.tablet.adapter.ContentAdapter;
import com.melnodex.child.story.ui.tablet.adapter.ModuleAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 The fragment for the module page.
 */
public class DuoModuleFragment extends BaseFragment {
    private final static String TAG = "DuoModuleFragment";
    public final static String TYPE_SEARCH = "search";
    public final static String TYPE_MINE = "mine";
    public final static String TYPE_CARTOON = "cartoon";
    public final static String TYPE_STORY = "story";
    public final static String TYPE_SONG = "song";
    public final static String SEARCH_TYPE_HOTKEY = "hotkey";
    public final static String SEARCH_TYPE_INPUT = "input";
    String searchType;
    String searchKeyword;


    RecyclerView recyclerView;
    /**
     * Module rows shown by listAdapter in recyclerView; listAdapter's selected position indexes
     * into this list.
     */
    DuoList<CommonBean> dataList;
    ModuleAdapter listAdapter;

    private RecyclerView containerRecycler;
    /**
     * Content items for the selected row, shown by contentAdapter; its current page and more flag
     * drive the next page request.
     */
    DuoList<CommonBean> contentList;
    ContentAdapter contentAdapter;

    private View titleLayout;
    private TextView titleView;
    private ImageView collectButton;

    private View conditionLayout;

    private View searchHeadLayout;

    private EditText searchEdit;
    TextView searchTitle;

    /**
     * Sent as the condition with every story page request.
     */
    String categoryId = "-1_-1";
    /**
     * The single in-flight content request; each new search, cartoon or story page request cancels
     * the one held here first.
     */
    private DuoHttpRequest httpRequest;

    private FavorController controller = null;
    private PlayerContracts.StatusListener playerListener = new PlayerListenerAdapter(this);
    private String moduleType;

    private View headerView;
    private HeaderController headerHelper;
    private ViewStub moreVideoStub;
    private MoreVideoController moreVideoHelper;

    public DuoModuleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no arguments the page behaves as the cartoon kind.
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            moduleType = b.getString("tag");
        } else {
            moduleType = "cartoon";
        }
        // Registered here and removed in onDestroy, so the listener lives as long as the fragment,
        // not only while its view exists.
        MainPlayController.getInstanceCompat(getActivity()).addListener(playerListener);

        // Both lists are created here, before onCreateView runs initViews, which hands them to the
        // adapters.
        dataList = new DuoList<>();
        contentList = new DuoList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainPlayController.getInstanceCompat(getActivity()).removeListener(playerListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_fragment_module;
    }

    @Override
    protected void initViews() {
        // bindViews must run first: setupVisibility and setupAdapters use the views and header it
        // finds.
        bindViews();
        setupVisibility();
        // Cartoon pages start with content item type 3 and all others with 2, the same two values
        // onTabSelected later switches between.
        int adapterType = isCartoonType() ? 3 : 2;
        setupAdapters(adapterType);
        setupListeners();
    }

    private void setupAdapters(int adapterType) {
        listAdapter = new ModuleAdapter(dataList, getContext(), moduleType);
        contentAdapter = new ContentAdapter(contentList, getContext(), adapterType);

        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        containerRecycler.setAdapter(contentAdapter);
        containerRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        if (isSearchType()) {
            // headerView is inflated in bindViews only for search, so only the search page gets a
            // content header.
            contentAdapter.addHeaderView(headerView);
        }
    }


    private void setupListeners() {
        listAdapter.setOnItemClickListener(new ItemClickListener(DuoModuleFragment.this));
        contentAdapter.setOnItemClickListener(new ContentClickListener(DuoModuleFragment.this));
        collectButton.setOnClickListener(new CollectClickListener(DuoModuleFragment.this));
    }

    final FavorController getController() {
        // Created on first use and kept for the rest of the fragment's life.
        if (controller == null) {
            controller = new FavorController(new FavorControllerListener(DuoModuleFragment.this));
        }
        return controller;
    }

    final void updateCollectButton() {
        // Reads the favourite state of the row at the adapter's selected position and shows the
        // selected or normal icon.
        if (DataManager.getInstance().isFavorite(dataList.get(listAdapter.getSelectedPosition()))) {
            collectButton.setImageResource(R.drawable.tablet_favor_btn_selected);
        } else {
            collectButton.setImageResource(R.drawable.tablet_favor_btn_normal);
        }
    }

    final void onTabSelected(int pos) {
        // The title comes from pos, while the branch below is chosen by the method of the row at
        // the adapter's selected position.
        titleView.setText(dataList.get(pos).title);

        if (collectButton.getVisibility() == View.VISIBLE) {
            collectButton.setVisibility(View.GONE);
        }

        // Methods 1, 4, 5 and 6 load a story page with item type 2, and methods 15 and 16 load a
        // cartoon page with item type 3; for any other method the collect button stays hidden and
        // nothing loads. Example: a mine favourite stored as a video collection gets method 15 and
        // takes the cartoon branch.
        switch (dataList.get(listAdapter.getSelectedPosition()).method) {
            case 1:
            case 4:
            case 5:
            case 6:
                contentAdapter.setItemType(2);
                if (collectButton.getVisibility() == View.GONE) {
                    collectButton.setVisibility(View.VISIBLE);
                    collectButton.setImageResource(R.drawable.tablet_favor_btn_selected);
                }
                loadStoryPage();
                break;
            case 15:
            case 16:
                contentAdapter.setItemType(3);
                if (collectButton.getVisibility() == View.GONE) {
                    collectButton.setVisibility(View.VISIBLE);
                    collectButton.setImageResource(R.drawable.tablet_favor_btn_selected);
                }
                loadCartoonPage();
                break;
        }
    }

    final void playItem(int index) {
        // Indexes outside contentList are ignored; the playback list is a new FilterableList
        // holding contentList's items, page and more flag, so later clears of contentList leave it
        // intact.
        if (index >= 0 && index < contentList.size()) {
            CommonBean bean = contentList.get(index);
            FilterableList<CommonBean> items = new FilterableList<>();
            items.setMore(contentList.HasMore());
            items.setPage(contentList.getCurPage());
            items.addAll(contentList);
            PlayLauncher.getInstanceFor(getActivity()).playFromList(items, bean, index);
        }
    }

    /**
     * Same copy as playItem, but handed straight to PlayerManager instead of through PlayLauncher.
     */
    final void playItemDirect(int index) {
        if (index >= 0 && index < contentList.size()) {
            CommonBean bean = contentList.get(index);
            FilterableList<CommonBean> items = new FilterableList<>();
            items.setMore(contentList.HasMore());
            items.setPage(contentList.getCurPage());
            items.addAll(contentList);
            PlayerManager.getInstance().playList(getActivity(), bean, items, index);
        }
    }

    final void resetContent() {
        // Empties the content and resets paging so the next page request sends page 0 and
        // loadMore's more check passes.
        contentList.clear();
        contentAdapter.notifyDataSetChanged();
        contentList.setCurPage(0);
        contentList.setHasMore(true);
        contentAdapter.setNoMore(false);
    }

    final void updateTitle(int pos) {
        // Only cartoon, song and story pages change the title and collect button here.
        if (isCartoonType() || isSongType() || isStoryType()) {
            titleView.setText(dataList.get(pos).title);
            if (!TYPE_MINE.equals(moduleType)) {
                collectButton.setVisibility(View.VISIBLE);
                updateCollectButton();
            } else {
                collectButton.setVisibility(View.GONE);
            }
        }
    }

    private void setupVisibility() {
        // Song and story fall through, so they show both the condition layout and the title
        // layout; cartoon and mine show only the title layout, search only its head layout.
        switch (moduleType) {
            case TYPE_SONG:
            case TYPE_STORY:
                conditionLayout.setVisibility(View.VISIBLE);
            case TYPE_CARTOON:
            case TYPE_MINE:
                titleLayout.setVisibility(View.VISIBLE);
                break;
            case TYPE_SEARCH:
                searchHeadLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.module_recycler_view);
        containerRecycler = (RecyclerView) findViewById(R.id.module_contain);

        // Both lists are drawn without item animations.
        recyclerView.setItemAnimator(null);
        containerRecycler.setItemAnimator(null);

        titleLayout = findViewById(R.id.title_layout);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        collectButton = (ImageView) findViewById(R.id.title_layout_collect);

        conditionLayout = findViewById(R.id.condition_select_layout);

        // Only story and song pages get a condition selector; only the search page gets the
        // content header, its controller and the search text watcher.
        if (isStoryType() || isSongType()) {
            new ConditionSelector(conditionLayout, new ConditionListener(this));
        }

        searchHeadLayout = findViewById(R.id.search_head_layout);
        if (isSearchType()) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.tablet_content_header_view, null);
            headerHelper = new ContentHeaderController(this, headerView, getActivity());

            searchEdit = (EditText) findViewById(R.id.search_head_edit);
            searchTitle = (TextView) findViewById(R.id.search_head_title);

            new SearchTextWatcher(searchEdit, new SearchTextListener(this));
        }

        moreVideoStub = (ViewStub) findViewById(R.id.module_more_video_stub);
    }

    void showMoreVideo(CommonBean bean) {
        // The more-video controller is created on the first call, with the stub found in
        // bindViews, and reused afterwards.
        if (moreVideoHelper == null) {
            moreVideoHelper = new MoreVideoController(moreVideoStub, getActivity());
        }
        moreVideoHelper.show(bean);
    }

    final void refreshHeader() {
        if (isSearchType()) {
            // headerHelper exists only on the search page, hence the type check.
            headerHelper.refresh();
        }
    }

    @Override
    protected void loadData() {
        // For the mine page the request stays null, so loadRequest does nothing and the rows are
        // built locally.
        NetRequest request = null;
        switch (moduleType) {
            case TYPE_SEARCH:
                request = NetworkConfig.getSearchModuleList();
                break;
            case TYPE_SONG:
                request = NetworkConfig.getModuleList(5);
                break;
            case TYPE_STORY:
                request = NetworkConfig.getModuleList(6);
                break;
            case TYPE_CARTOON:
                request = NetworkConfig.getCartoonModuleList();
                break;
            case TYPE_MINE:
                addMineRows();
                // addMineRows puts five fixed rows first; removing index 4 drops the fifth of
                // them, so the favourites follow the first four rows directly.
                dataList.remove(4);
                listAdapter.setSelectedPosition(0);
                break;
        }

        loadRequest(request);
    }

    public void loadRequest(NetRequest request) {
        if (request != null) {
            // Search rows go through the plain request client with List listeners; every other
            // page kind uses the module client with Module listeners.
            if (isSearchType()) {
                NetworkClient.getRequest().asyncGet(request,
                        new ListSuccessListener(DuoModuleFragment.this),
                        true,
                        new ListErrorListener(DuoModuleFragment.this),
                        new ListFinishListener(DuoModuleFragment.this));
            } else {
                NetworkClient.getModuleRequest().asyncGet(request,
                        new ModuleSuccessListener(DuoModuleFragment.this),
                        true,
                        new ModuleErrorListener(DuoModuleFragment.this),
                        new ModuleFinishListener(DuoModuleFragment.this));
            }

        }
    }

    void addItemsFromArray(JSONArray data) {
        DuoList<CommonBean> items = BeanListJsonUtil.parse(data, BeanCreator.getInstance(),
                null);
        if (items != null) {
            // Parsed rows are appended, not swapped in, and every page except search then selects
            // row 0.
            dataList.addAll(items);
            listAdapter.notifyDataSetChanged();
            if (!isSearchType()) {
                listAdapter.setSelectedPosition(0);
            }
        }
    }

    void addItemsFromObject(JSONObject data) {
        JsonListParser<CommonBean> parser = new JsonListParser<>();
        DuoList<CommonBean> items = parser.parse(data,
                "list", BeanCreator.getInstance(), null, null);
        if (items != null) {
            dataList.addAll(items);
            listAdapter.notifyDataSetChanged();
            if (!isSearchType()) {
                listAdapter.setSelectedPosition(0);
            }
        }
    }

    /***请求更多**/
    final void loadMore() {
        // Pages further only while a valid row is selected and the last page reported more; the
        // mine page never pages.
        if (listAdapter.getSelectedPosition() >= 0 && listAdapter.getSelectedPosition() < dataList.size() && contentList.HasMore()) {
            switch (moduleType) {
                case TYPE_SEARCH:
                    loadSearchPage();
                    break;
                case TYPE_SONG:
                case TYPE_STORY:
                    loadStoryPage();
                    break;
                case TYPE_CARTOON:
                    loadCartoonPage();
                    break;
                case TYPE_MINE:
                    break;
            }
        }

    }

    /***请求搜索列表**/
    final void loadSearchPage() {
        // Uses the current page and the stored search type and keyword.
        NetRequest r = NetworkConfig.getSearchList(searchType, contentList.getCurPage(), searchKeyword);
        AppLog.d(TAG, r.getUrl());
        if (httpRequest != null) {
            httpRequest.CancelRequest();
        }

        httpRequest = NetworkClient.getRequest();
        httpRequest.asyncGet(r, new SearchSuccessListener(DuoModuleFragment.this)
                , true, new SearchErrorListener(DuoModuleFragment.this), new SearchFinishListener(DuoModuleFragment.this));
    }

    /***请求动画列表**/
    private void loadCartoonPage() {
        if (listAdapter.getSelectedPosition() >= 0 && listAdapter.getSelectedPosition() < dataList.size()) {
            // The selected row's resourceId is sent as a string, with contentList's current page.
            NetRequest r = NetworkConfig.getCartoonList(contentList.getCurPage(), "" + dataList.get(listAdapter.getSelectedPosition()).resourceId);
            AppLog.d(TAG, r.getUrl());
            if (httpRequest != null) {
                httpRequest.CancelRequest();
            }
            httpRequest = NetworkClient.getRequest();
            httpRequest.asyncGet(r, new CartoonSuccessListener(DuoModuleFragment.this)
                    , true, new CartoonErrorListener(DuoModuleFragment.this), new CartoonFinishListener(DuoModuleFragment.this));
        }
    }

    /***请求故事列表**/
    final void loadStoryPage() {
        if (listAdapter.getSelectedPosition() >= 0 && listAdapter.getSelectedPosition() < dataList.size()) {
            // Like the cartoon request, but also sends categoryId.
            NetRequest r = NetworkConfig.getStoryList(contentList.getCurPage(), "" + dataList.get(listAdapter.getSelectedPosition()).resourceId, categoryId);
            if (httpRequest != null) {
                httpRequest.CancelRequest();
            }
            httpRequest = NetworkClient.getRequest();
            httpRequest.asyncGet(r, new StorySuccessListener(DuoModuleFragment.this)
                    , true, new StoryErrorListener(DuoModuleFragment.this), new StoryFinishListener(DuoModuleFragment.this));
        }
    }

    /***更新搜索列表**/
    void parseListAndNav(JSONObject data) {
        JsonListParser<CommonBean> parser = new JsonListParser<>();
        // The same response supplies content items under "list" and header entries under "nav";
        // the header is updated before the items are appended.
        DuoList<CommonBean> addList = parser.parse(data, "list", BeanCreator.getInstance(), null, null);

        JsonListParser<CommonBean> headParser = new JsonListParser<>();
        DuoList<CommonBean> headerList = headParser.parse(data, "nav", BeanCreator.getInstance(), null, null);
        updateHeader(headerList);
        appendItems(addList);
    }

    /***更新搜索列表头信息**/
    private void updateHeader(DuoList<CommonBean> data) {
        // Header updates apply only to the search page and only when "nav" held entries.
        if (!isSearchType() || data == null || data.size() == 0) {
            return;
        }
        headerHelper.setData(data);
    }

    /***刷新更多搜索列表-适合上拉加载更多**/
    private void appendItems(DuoList<CommonBean> newItems) {
        // An empty or missing batch returns early and leaves the page number, the more flag and
        // the adapter's loading state untouched.
        if (newItems == null || newItems.size() == 0) {
            return;
        }
        contentList.addAll(newItems);
        // contentList takes the batch's page and more flag, which the next page request and
        // loadMore's check read.
        contentList.setCurPage(newItems.getCurPage());
        contentList.setHasMore(newItems.HasMore());
        contentAdapter.notifyDataSetChanged();
        contentAdapter.loadComplete();
        contentAdapter.setNoMore(!contentList.HasMore());
    }

    public void refreshAfterRemove() {
        // Returns when data has not been loaded, the view has not been set up, or no row is
        // selected, shown as -1.
        if (!dataLoaded || listAdapter == null) {
            return;
        }
        if (listAdapter.getSelectedPosition() == -1) {
            return;
        }
        CommonBean old = dataList.get(listAdapter.getSelectedPosition());
        if (old == null) {
            return;
        }
        // The rows are cleared and the adapter notified before processData rebuilds them and
        // reselects the previous row.
        dataList.clear();
        listAdapter.notifyDataSetChanged();
        processData(old);
    }

    /**
     * The mine tab's rows in MineTabFrg's order, its works row (row 4) included, then the
     * favourites. A favourite's record keeps its kind, not its method: a video collection opens as
     * a cartoon page, any other as a story page.
     */
    private void addMineRows() {
        dataList.add(new CommonBean(0, 22, "我已购的", ""));
        dataList.add(new CommonBean(0, 37, "我喜欢的", ""));
        dataList.add(new CommonBean(0, 38, "我关注的", ""));
        dataList.add(new CommonBean(0, 20, "我收藏的", ""));
        dataList.add(new CommonBean(0, 36, "我的作品", ""));
        for (FavoriteItem item : ContentManager.getInstance().getCollDataHelper().getAllCollects()) {
            CommonBean bean = FavoriteItem.toBean(item);
            bean.method = bean.playMode == CollDataHelper.COLL_TYPE_VIDEO_COLL ? 15 : 1;
            dataList.add(bean);
        }
    }

    private void processData(CommonBean old) {
        addMineRows();
        dataList.remove(4);
        int locationId = 0;
        // Reselects the first row whose resourceId matches the previously selected one; example:
        // if the old row is no longer among the rows, locationId stays 0 and the first row is
        // selected.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).resourceId == old.resourceId) {
                locationId = i;
                break;
            }
        }
        listAdapter.setSelectedPosition(locationId);
    }

    public void checkEmptySelection() {
        // Returns unless data is loaded, the content adapter exists and the selected row index
        // lies inside dataList.
        if (!dataLoaded || contentAdapter == null) {
            return;
        }
        int checkedPosition = listAdapter.getSelectedPosition();
        if (checkedPosition < 0 || checkedPosition >= dataList.size()) {
            return;
        }
        CommonBean cur = dataList.get(checkedPosition);
        if (cur == null) {
        }
    }

    final boolean isSearchType() {
        return TYPE_SEARCH.equals(moduleType);
    }

    final boolean isCartoonType() {
        return TYPE_CARTOON.equals(moduleType);
    }

    final boolean isStoryType() {
        return TYPE_STORY.equals(moduleType);
    }

    final boolean isSongType() {
        return TYPE_SONG.equals(moduleType);
    }

    final boolean isMineType() {
        return TYPE_MINE.equals(moduleType);
    }
}
