/*
 * Base fragment for a community feed list. It builds a pull-to-refresh list backed by a
 * FeedAdapter, loads feeds from a cache and then from the network page by page, and keeps the
 * adapter, local database and visible rows in step as feeds, likes and comments change. Loading
 * starts in onVisible, which sets needsRefresh and reads the cache through feedsListener. Network
 * results go to refreshResponseListener or to a next-page listener, and updatePagination tracks
 * nextPageUrl between pages. Incoming feeds pass through filterFeeds (an optional FeedFilter plus
 * a status check) and are ordered by feedComparator before the adapter is notified.
 */
package com.melnodex.child.story.community.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.community.data.cache.FeedCacheManager;
import com.melnodex.child.story.community.util.UserRouter;
import lib.common.ui.view.ViewFinder;
import com.melnodex.child.story.thirdparty.ThirdPartyManager;
import com.melnodex.base.utils.StatisticsUtil;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Like;
import com.umeng.comm.core.beans.ShareContent;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.sdkmanager.ShareSDKManager;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.comm.core.utils.DeviceUtils;
import com.umeng.comm.core.utils.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseFeedsFrg extends BaseCommentFrg implements View.OnClickListener {
    private static final String TAG = "BaseFeedFrg";

    protected com.melnodex.child.story.community.adapters.FeedAdapter feedAdapter;
    protected PullAndLoadListView listView;
    protected InputMethodManager inputMethodManager;
    /**
     * Captured when the fragment is created; onUserChanged and updateAllFeedCreators replace it
     * later.
     */
    protected CommUser currentUser = CommConfig.getConfig().loginedUser;
    /**
     * Feed the user is acting on; it starts as an empty FeedItem, and findFeedById checks it
     * before scanning the adapter.
     */
    protected FeedItem currentFeed = new FeedItem();
    /**
     * True means the next load should start from scratch: clearCacheIfNeeded empties the adapter
     * and the feed table once and resets it to false, and onVisible sets it again.
     */
    protected AtomicBoolean needsRefresh = new AtomicBoolean(true);
    /**
     * URL of the next page to request; it stays empty until updatePagination reads it from a
     * fetched feed, and while it is empty load-more is disabled.
     */
    protected String nextPageUrl = "";
    /**
     * 用于加载下一页
     */

    private boolean firstPageFetched = false;
    protected Topic topic;
    private com.melnodex.child.story.community.util.FeedFilter<FeedItem> feedFilter;
    protected com.melnodex.child.story.community.widgets.LoadingView loadingView;

    @Override
    protected View createContentView(ViewGroup container) {
        View rootView = getLayoutInflater().inflate(R.layout.community_base_feed_frg, container, false);
        viewFinder = new ViewFinder(rootView);
        initViews();
        initLoadingView();
        initAdapter();
        return rootView;
    }

    protected void initLoadingView() {
        loadingView = new com.melnodex.child.story.community.widgets.LoadingView(getActivity());
    }

    @Override
    protected void onVisible() {
        if (!isHidden) {
            needsRefresh.set(true);
            loadFeedsOrShowEmpty();
        }
    }

    protected void initViews() {
        initListView();
    }

    private void initListView() {
        listView = (PullAndLoadListView) viewFinder.findViewById(R.id.content_lv);
        // Pull-down refresh and load-more at the bottom of the list are handed to listener objects
        // that call back into this fragment.
        listView.setOnRefreshListener(new FeedsRefreshListener(this));
        listView.setOnLoadMoreListener(new FeedsLoadMoreListener(this));
        listView.setAnimationCacheEnabled(false);
        listView.setSmoothScrollbarEnabled(true);
    }

    /**
     * Checks currentFeed first, then the adapter data. When nothing matches it returns a new empty
     * FeedItem that belongs to no list, never null.
     */
    protected FeedItem findFeedById(String feedId) {
        FeedItem result = new FeedItem();
        if (currentFeed.id.equals(feedId)) {
            result = currentFeed;
        } else {
            List<FeedItem> feedList = feedAdapter.getDataSource();
            for (FeedItem feed : feedList) {
                if (feedId.equals(feed.id)) {
                    return feed;
                }
            }
        }
        return result;
    }

    /**
     * 判断feed是否有效
     */
    private boolean isFeedValid(FeedItem feedItem) {
        // Status 0 and 1 count as valid; anything above 1 shows a toast and is rejected.
        if (feedItem.status > 1) {
            ToastUtils.show("无效feed");
            return false;
        }
        return true;
    }

    protected void removeFeed(FeedItem feedItem) {
        dbManager.getFeedDBAPI().deleteFeedFromDB(feedItem.id);
        feedAdapter.removeItem(feedItem);
        feedAdapter.notifyDataSetChanged();
    }


    private void deleteCurrentFeedFromDb() {
        // Asks the community SDK to delete currentFeed; FeedDeleteListener receives the result.
        communitySdk.deleteFeed(currentFeed, new FeedDeleteListener(this));
    }

    protected void addFeedToAdapter(FeedItem feedItem) {
        feedAdapter.addItem(feedItem, 0);
        feedAdapter.notifyDataSetChanged();
    }

    final void deleteCurrentFeedFromDbNow() {
        dbManager.getFeedDBAPI().deleteFeedFromDB(currentFeed.id);
    }

    private List<FeedItem> filterAndSortFeeds(List<FeedItem> feeds) {
        // 合并数据源
        List<FeedItem> feedItems = mergeFeedLists(feedAdapter.getDataSource(), feeds);
        return filterFeeds(feedItems);
    }

    /**
     * 将feed加入列表并排序
     */
    protected void addNewFeeds(List<FeedItem> feedItems) {
        // Deleted items are removed from the passed list itself. Existing copies are removed by
        // equals before the new ones go in at the top, so each feed appears once, and the final
        // sort decides the real order.
        List<FeedItem> newFeeds = removeDeletedFeeds(feedItems);
        if (newFeeds != null && newFeeds.size() != 0) {
            List<FeedItem> feedList = feedAdapter.getDataSource();
            feedList.removeAll(newFeeds);
            feedList.addAll(0, newFeeds);
            Collections.sort(feedList, feedComparator);
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载下一页数据失败
     */
    protected void onLoadMoreFailed() {
        updateViewState(4);
    }

    protected List<FeedItem> filterAndStoreFeeds(List<FeedItem> feeds) {
        // Here the feeds are stored by adding them to the adapter; the merged and filtered list is
        // also returned to the caller.
        List<FeedItem> filterFeed = filterAndSortFeeds(feeds);
        feedAdapter.addItems(filterFeed);
        return filterFeed;
    }

    /**
     * 更新Feed Pagination信息
     */
    protected void updatePagination(List<FeedItem> feedItems, boolean cleared) {
        // An empty or null page leaves nextPageUrl and the load-more state untouched.
        if (feedItems == null || feedItems.size() == 0) {
            return;
        }
        // The first item's URL is used only for the first cleared batch while no URL is known;
        // otherwise the last item's URL is used. Example: after a refresh with nextPageUrl empty,
        // items A, B, C take A's URL and set firstPageFetched; a later page D, E, F takes F's URL.
        if (cleared &&
                (TextUtils.isEmpty(nextPageUrl) && !firstPageFetched)) {
            firstPageFetched = true;
            nextPageUrl = feedItems.get(0).nextPageUrl;
        } else {
            nextPageUrl = feedItems.get(feedItems.size() - 1).nextPageUrl;
        }
        // Load-more stays on only while there is a next page to fetch.
        listView.setLoadMoreEnabled(!StringUtils.isEmpty(nextPageUrl));
    }


    /**
     * 从网络获取feed
     */
    final void fetchFeedsFromNetwork() {
        loadFeedsFromNetwork();
    }

    /**
     * 从网络加载数据
     */
    protected void loadFeedsFromNetwork() {
        // Without a network it falls back to the cache. Otherwise it requests the page at
        // nextPageUrl, and NextPageFetchListener handles the response.
        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            loadFeedsOrShowEmpty();
        } else {
            communitySdk.fetchNextPageData(nextPageUrl, FeedsResponse.class,
                    new NextPageFetchListener(this));
        }
    }

    /**
     * 过滤已经被删除的FeedItem
     */
    private List<FeedItem> removeDeletedFeeds(List<FeedItem> feedItems) {
        // Works in place: the caller's list loses every item with status 2 or more, and the same
        // list object is returned.
        Iterator<FeedItem> iterator = feedItems.iterator();
        while (iterator.hasNext()) {
            FeedItem feedItem = iterator.next();
            if (feedItem.status >= 2) {
                iterator.remove();
            }
        }
        return feedItems;
    }

    protected void loadFeedsOrShowEmpty() {
        // When the host activity is gone, no load starts; the list's loading state is ended only
        // if there are no items to show.
        if (!CommonUtils.isActivityAlive(getActivity())) {
            if (feedAdapter == null || feedAdapter.isEmpty()) {
                listView.onLoadComplete();
            }
            return;
        }

        fetchFeedsFromCache();

    }

    protected boolean isPageable() {
        return true;
    }

    /**
     * 读取缓存
     */
    protected void fetchFeedsFromCache() {
        // The cached result arrives in feedsListener, a callback bound to this fragment.
        FeedCacheManager.getInstance().getFeedCache().load(feedsListener);
    }

    public String getFragmentTag() {
        return TAG;
    }

    /**
     * 读取缓存的回调
     */
    protected Listeners.SimpleFetchListener<List<FeedItem>> feedsListener = new CachedFeedsFetchListener(this);

    /**
     * 添加下一页数据到列表最后
     */
    private void appendFeeds(List<FeedItem> feedItems) {
        // Next-page feeds are merged with the current data and filtered before they are appended;
        // an empty result leaves the adapter untouched.
        List<FeedItem> _feedList = filterAndSortFeeds(feedItems);
        if (_feedList.size() > 0) {
            appendFeedsToAdapter(_feedList);
        }
    }

    /**
     * Adds one feed at the end and lets feedComparator place it; the view state is updated only
     * when the list already had items.
     */
    protected void addNewFeed(FeedItem feedItem) {
        if (feedItem != null) {
            List<FeedItem> _feedList = feedAdapter.getDataSource();
            if (_feedList.size() != 0) {
                updateViewState(2);
            }
            _feedList.add(feedItem);
            Collections.sort(_feedList, feedComparator);
            feedAdapter.notifyChanged();
        }
    }

    private void appendFeedsToAdapter(List<FeedItem> feedItems) {
        // adapter 中原有的数据
        List<FeedItem> existedFeeds = feedAdapter.getDataSource();
        // 添加下一页数据
        existedFeeds.addAll(feedItems);
        Collections.sort(existedFeeds, feedComparator);
        feedAdapter.setData(existedFeeds);
    }

    /**
     * Feed排序规则
     */
    protected Comparator<FeedItem> feedComparator = new FeedComparator(this);

    /**
     * Created during construction with a reference to this fragment; initAdapter hands it to the
     * adapter for actions on feed rows.
     */
    protected com.melnodex.child.story.community.adapters.FeedAdapter.FeedActionListener adapterListener = new FeedActionHandler(this);

    public void initAdapter() {
        // The adapter is created once and reused when the view is rebuilt; only the list binding
        // is redone each time.
        if (feedAdapter == null) {
            feedAdapter = new com.melnodex.child.story.community.adapters.FeedAdapter(getActivity());
            feedAdapter.setItemClickListener(this);
            feedAdapter.setFeedActionListener(adapterListener);
        }
        listView.setAdapter(feedAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        onResumeHook();
    }

    protected boolean isItemValid(FeedItem feedItem) {
        return feedItem != null;
    }

    @Override
    protected void onFeedAdded(FeedItem feedItem) {
        if (isItemValid(feedItem)) {
            Log.d(this.getTag(), "### 新的feed : " + feedItem);
            // A new feed goes to the top, and the list scrolls there so the feed is seen.
            feedAdapter.addItem(feedItem, 0);
            feedAdapter.notifyChanged();
            listView.setSelection(0);
            listView.invalidate();
        }
    }

    @Override
    protected void onFeedDeleted(FeedItem feedItem) {
        // isItemValid decides whether anything happens; subclasses can narrow it.
        if (isItemValid(feedItem)) {
            if (feedItem != null) {
                feedAdapter.removeItem(feedItem);
                feedAdapter.notifyDataSetChanged();
                Log.d(this.getTag(), "### 删除feed");
            }
            listView.invalidate();
        }
    }

    /**
     * 刷新列表
     */
    @Override
    protected void onRefreshRequested() {
        refreshFeeds();
    }

    @Override
    protected void onUserChanged(CommUser loginingUser) {
        // A null user is ignored; otherwise every loaded feed is rewritten for the new user.
        if (loginingUser != null) {
            currentUser = loginingUser;
            updateAllFeedCreators(currentUser);
        }
    }

    /**
     * *判断该Item是否是登录用户自己发布的
     */
    protected boolean isOwnFeed(FeedItem feedItem) {
        // Returns false when no user is logged in or the user id is empty. It compares against the
        // logged-in user in CommConfig, not against currentUser.
        boolean myOwnFeed = false;
        CommConfig config = CommConfig.getConfig();
        CommUser user = config.loginedUser;

        if (user != null && !TextUtils.isEmpty(user.id)) {
            myOwnFeed = feedItem.creator.id.equals(user.id);
        }

        return myOwnFeed;
    }

    /**
     * 遍历所有的FeedItem, 更新FeedItem中关于当前用户的字段信息, 即昵称头像
     */
    public void updateAllFeedCreators(CommUser newUser) {
        // Stores the user, then rewrites the creators in every adapter feed before a single
        // redraw.
        currentUser = newUser;
        List<FeedItem> datas = feedAdapter.getDataSource();
        for (FeedItem feedItem : datas) {
            updateCreatorInFeed(feedItem, newUser);
        }
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Ownership is judged against CommConfig's logged-in user, so that must already be the new
     * user for the feed creator to be replaced; likes and comments match on newUser.id.
     */
    private void updateCreatorInFeed(FeedItem feedItem, CommUser newUser) {
        // 如果是自己的Feed
        if (isOwnFeed(feedItem)) {
            feedItem.creator = newUser;
            Log.d(getTag(), "昵称 : " + newUser.name);
        }

        // 如果是自己的likes
        updateLikeCreators(feedItem.likes, newUser);

        // 如果是自己的comments
        updateCommentCreators(feedItem.comments, newUser);

        // 如果@了当前用户
        checkAtFriends(feedItem.atFriends, newUser);
    }

    /**
     * 更新FeedItem中Like的创建者
     */
    private void updateLikeCreators(List<Like> likes, CommUser newUser) {
        // Any like whose creator id matches gets the new user object, so changed profile details
        // show in the list.
        for (Like like : likes) {
            if (like.creator.id.equals(newUser.id)) {
                like.creator = newUser;
            }
        }
    }

    /**
     * 更新FeedItem中comments的创建者
     */
    private void updateCommentCreators(List<Comment> comments, CommUser newUser) {
        for (Comment comment : comments) {
            if (comment.creator.id.equals(newUser.id)) {
                comment.creator = newUser;
            }
        }
    }

    /**
     * **
     * 查看@的好友列表, 新的登录的用户是否在Feed的@列表中
     */
    private void checkAtFriends(List<CommUser> friends, CommUser newUser) {
        for (CommUser user : friends) {
            if (user.id.equals(newUser.id)) {
            }
        }
    }

    private void onResumeHook() {
    }

    // ---------------------------------- feed过滤 ---------------------------
    public void setFeedFilter(com.melnodex.child.story.community.util.FeedFilter<FeedItem> feedFilter) {
        // Applied in filterFeeds before the status check; a null filter means only the status
        // check runs.
        this.feedFilter = feedFilter;
    }

    /**
     * 过滤Feed
     */
    protected List<FeedItem> filterFeeds(List<FeedItem> feedList) {
        // The filter may return a different list; the status removal then works in place on
        // whichever list it returned.
        if (feedFilter != null) {
            feedList = feedFilter.filter(feedList);
        }

        Iterator<FeedItem> iterator = feedList.iterator();
        while (iterator.hasNext()) {
            FeedItem feedItem = iterator.next();
            // This is the same rule as isFeedValid: any status above 1 is dropped.
            if (feedItem.status > 1) {
                iterator.remove();
            }
        }
        return feedList;
    }

    /**
     * 刷新列表
     */
    protected void refreshFeeds() {
        // Without a connection, the refresh spinner is stopped as failed and failure handling
        // runs; otherwise the latest feeds go to refreshResponseListener.
        if (!NetworkStateUtil.isConnected2()) {
            listView.onRefreshComplete(false);
            handleLoadFailure();
        } else {
            communitySdk.fetchLatestFeeds(refreshResponseListener);
        }

    }

    final void handleLoadFailure() {
        // When items are already shown, only a toast appears; an empty or missing adapter switches
        // the view state instead.
        if (feedAdapter != null && !feedAdapter.isEmpty()) {
            ToastUtils.show("获取数据失败");
        } else {
            updateViewState(3);
        }
    }

    /**
     * Bound to this fragment at construction; it receives the result of fetchLatestFeeds.
     */
    protected Listeners.SimpleFetchListener<FeedsResponse> refreshResponseListener = new RefreshFeedsFetchListener(this);

    final void clearCacheIfNeeded() {
        // Runs only while needsRefresh is true, so the adapter and the feed table are wiped once
        // per visibility cycle.
        if (needsRefresh.get()) {
            feedAdapter.clear();
            deleteAllFeedsFromDb();
            needsRefresh.set(false);
        }
    }

    protected void deleteAllFeedsFromDb() {
        dbManager.getFeedDBAPI().deleteAllFeedsFromDB();
    }

    /**
     * 将结果添加到缓存
     */
    protected void saveFeedsToCache(List<FeedItem> feedItems) {
        FeedCacheManager.getInstance().getFeedCache().save(feedItems);
    }

    /**
     * 点赞之后，更新Feed中的赞信息
     */
    protected void addLikeToFeed(String feedId, String user) {
        Like like = buildLike(feedId, user);

        // If the feed is not found, findFeedById returns a detached empty FeedItem, so the like
        // and the count change land on it and not on any shown feed.
        FeedItem feedItem = findFeedById(feedId);
        feedItem.likes.add(like);
        feedItem.likeCount++;
        dbManager.getLikeDBAPI().saveLikesToDB(feedItem);
        ThirdPartyManager.onFeedEvent(12, like, feedItem);
    }

    private Like buildLike(String feedId, String user) {
        Like like = new Like();
        CommConfig config = CommConfig.getConfig();
        CommUser loginedUser = config.loginedUser;
        // The like's id is set to the user argument and its creator to the logged-in user from
        // CommConfig.
        like.id = user;
        like.creator = loginedUser;
        return like;
    }

    protected void removeLikeFromFeed(String feedId, String userId) {
        Like like = buildLike(feedId, userId);

        FeedItem feedItem = findFeedById(feedId);
        // Removal relies on Like.equals matching the freshly built like; likeCount is decremented
        // whether or not a like was removed.
        feedItem.likes.remove(like);
        feedItem.likeCount--;
        dbManager.getLikeDBAPI().deleteLikesFromDB(feedId, userId);
        ThirdPartyManager.onFeedEvent(13, like, feedItem);
    }

    // —————————————————————————————————— FeedItemView events listener ——————————————————————

    /**
     * 子类可以复写此函数.
     */
    protected boolean isLikeEnabled() {
        return true;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.feed_like_btn:
                // Like buttons carry their row position in a dedicated tag; other views go through
                // getFeedFromView.
                final FeedItem feed = getFeedAtPosition(v, R.id.community_like_tag_position);
                if (feed != null) {
                    final String feedId = feed.id;
                    // The login state is captured before checkLogin and passed to
                    // LikeLoginListener together with the view and the feed id.
                    final boolean liked = communitySdk.isLoggedIn();
                    communitySdk.checkLogin(getHostActivity(), new LikeLoginListener(this, liked, v, feedId));
                }
                break;
            case R.id.user_avatar:
                FeedItem item = getFeedFromView(v);
                if (item != null) {
                    UserRouter.openUserPage(item.creator);
                }
                break;
            case R.id.content_layout:
                // The row tag must hold the adapter position as text; a missing or non-numeric tag
                // throws here.
                int position = Integer.parseInt(v.getTag().toString());
                FeedItem feedItem = feedAdapter.getItem(position);
                if (feedItem != null) {
                    UserRouter.openFeedDetail(feedItem, !isLikeEnabled());
                }
                break;
            case R.id.feed_share_btn: // 分享
                FeedItem feedItem1 = getFeedFromView(v);
                if (feedItem1 != null) {
                    ShareContent content = new ShareContent();
                    content.mText = feedItem1.text;
                    List<ImageItem> imageItems = feedItem1.imageUrls;
                    if (imageItems != null && imageItems.size() > 0) {
                        // Only the first image is shared, and the feed text serves as both the
                        // body and the title.
                        content.mImageItem = imageItems.get(0);
                    }
                    content.mTargetUrl = feedItem1.shareLink;
                    content.mFeedId = feedItem1.id;
                    content.mTitle = feedItem1.text;
                    ShareSDKManager shareSDKManager = ShareSDKManager
                            .getInstance();
                    shareSDKManager.getCurrentSDK().share(getHostActivity(), content);
                    // 友盟统计
                    StatisticsUtil.onEvent("feed_share_action", "list");
                }
                break;
            case R.id.feed_comment_btn: // 评论
                // Commenting goes through a login check; CommentLoginListener continues with the
                // clicked view.
                communitySdk.checkLogin(getHostActivity(), new CommentLoginListener(this, v));
                break;
            case R.id.delete_btn: // 删除feed
                final View clickedView = v;
                // Deletion runs only from the confirm button's DeleteFeedClickListener; the cancel
                // button has no listener.
                com.melnodex.ui.widget.duodialog.DuoDialog.create(getHostActivity(), R.id.common_dialog).show("删除", "确认要删除这个帖子么？", new com.melnodex.ui.widget.duodialog.DialogButton[]{new com.melnodex.ui.widget.duodialog.DialogButton("确定", new DeleteFeedClickListener(this, clickedView)), new com.melnodex.ui.widget.duodialog.DialogButton("取消", null)});
                break;
            default:
                // Any other clicked id is handed to onOtherClick, which is empty here and can be
                // overridden.
                onOtherClick(v);
                break;
        }
    }

    protected void notifyFeedItemAction(View view, FeedItem feedItem, int event) {
        onFeedItemAction(view, feedItem, event);
    }

    protected void onLikeRequest(String feedId, String user) {
        FeedLikesFetchListener fetchListener =
                new FeedLikesFetchListener(this, feedId, user);
        communitySdk.fetchFeedLikes(feedId, fetchListener);
    }

    protected void onCommentRequest(String feedId) {
        FeedCommentsFetchListener fetchListener =
                new FeedCommentsFetchListener(this, feedId);
        communitySdk.fetchFeedComments(feedId, fetchListener);
    }

    private FeedItem getFeedFromView(View v) {
        return getFeedAtPosition(v, -1);
    }

    private FeedItem getFeedAtPosition(View v, int tagId) {
        int pos = getPositionFromView(v, tagId);
        // Returns null only when no adapter exists yet; the position lookup itself is left to
        // getItem.
        return feedAdapter == null ? null : feedAdapter.getItem(pos);
    }

    protected void onOtherClick(View v) {


    }

    protected void mergeFeeds(List<FeedItem> feedItems) {
        // Incoming items replace equal ones already in the list, feedComparator decides their
        // positions, and then the list is redrawn.
        feedItems = filterFeeds(feedItems);
        List<FeedItem> feedList = feedAdapter.getDataSource();
        feedList.removeAll(feedItems);
        feedList.addAll(feedItems);
        Collections.sort(feedList, feedComparator);
        feedAdapter.notifyDataSetChanged();
        listView.invalidate();
    }

    protected void replaceFeeds(List<FeedItem> feedItems) {
        // Swaps the adapter data wholesale, with no filtering or sorting.
        feedAdapter.setData(feedItems);
    }

    @Override
    protected void onCommentAdded(FeedItem feedItem, Comment comment) {
        if (feedItem != null) {
            // FeedCommentProcessor updates the matching adapter item before its row is rebound.
            updateFeedView(feedItem.id, new FeedCommentProcessor(this, feedItem));
        }
    }

    @Override
    protected void onLikeAdded(FeedItem feedItem, Like like) {
        if (feedItem != null && !StringUtils.isEmpty(feedItem.id)) {
            // With no processor, only the visible row of that feed is redrawn.
            updateFeedView(feedItem.id, (com.melnodex.base.callback.DataProcessor) null);
        }
    }

    @Override
    protected void onLikeRemoved(FeedItem feedItem, Like like) {
        if (feedItem != null && !StringUtils.isEmpty(feedItem.id)) {
            updateFeedView(feedItem.id, (com.melnodex.base.callback.DataProcessor) null);
        }
    }

    private void updateFeedView(String feedId, com.melnodex.base.callback.DataProcessor<FeedItem> process) {
        // Visible positions include header views, so the header count is subtracted to get adapter
        // indexes. Example: with 1 header, first visible 3 and last visible 7, first becomes 2 and
        // last 7, and a feed at index 5 is child 3 of the list.
        int headerViewCount = listView.getHeaderViewsCount();
        int first = listView.getFirstVisiblePosition() - headerViewCount;
        int last = listView.getLastVisiblePosition() - headerViewCount + 1;
        int index = -1;
        for (int i = 0; i < feedAdapter.getCount(); i++) {
            FeedItem feedItem = feedAdapter.getItem(i);
            if (feedItem != null && !StringUtils.isEmpty(feedItem.id) && feedItem.id.equals(feedId)) {
                index = i;
                // The processor runs on the matched item even when its row is off screen.
                if (process != null) {
                    process.onProcess(feedItem, null);
                }
                break;
            }
        }
        // Only visible rows are rebound: getView is called with the existing child view, so the
        // adapter refills it in place.
        if (index >= first && index <= last) {
            try {
                View view = listView.getChildAt(index - first);
                // A missing child view means there is nothing to refresh.
                if (view == null) {
                    return;
                }
                feedAdapter.getView(index, view, listView);
            } catch (Exception e) {
                AppLog.e(TAG, "更新进度失败");
            }
        }
    }
}
