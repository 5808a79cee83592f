/*
 * Shows a cartoon home list with an ad/banner header above it and a recent-history section loaded
 * from the local database. parseResponse reads "list", "nav", "ad" and "banner" from the response
 * and hands them to handleLoadedWithBanner. That method fills the header only while the adapter is
 * empty and keeps the banner list in cachedList, so loadCache can replay it. Taps on item views
 * open a category, collection or cartoon-list page, and the fav button toggles that item's
 * download. Banner auto-scroll runs only while the fragment is both resumed and visible to the
 * user, which two flags set from lifecycle callbacks track.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.db.DbHelper;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.event.ItemEvent;
import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.BeanListAdapter;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.adapter.home.VideoHeaderAdapter;
import com.melnodex.child.story.ui.frg.rv.CartoonCategoryFrgN;
import com.melnodex.child.story.ui.frg.video.VideoCollFrgN;
import com.melnodex.child.story.ui.util.FragmentNav;
import com.melnodex.child.story.ui.view.ad.AdHeaderView;
import com.melnodex.child.story.util.DensityUtil;
import lib.common.core.utils.JsonUtil;
import lib.common.base.log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Deprecated
@SuppressWarnings("unchecked")
public class CartoonHomeFrg extends DuoHomeListViewFrg {
    /**
     * Argument key; when it is absent showIndex stays true, and the value is passed to the adapter
     * when the adapter is created.
     */
    public static final String PARAM_SHOW_INDEX = "PARAM_SHOW_INDEX";
    private AdHeaderView adHeaderView;
    View headerView;
    private boolean showIndex = true;

    /**
     * Banner list from the last handled load, fed back into handleLoadedWithBanner by loadCache.
     */
    protected BeanList<CommonBean> cachedList = new BeanList<CommonBean>();
    /**
     * Replaced by each database read in getHistory(true).
     */
    private BeanList<CommonBean> historyList = new BeanList<CommonBean>();

    protected BeanListAdapter listAdapter = null;

    public static CartoonHomeFrg newInstance(CommonBean cb) {
        CartoonHomeFrg frg = new CartoonHomeFrg();
        // commonBean is set on the instance directly rather than through the argument bundle.
        frg.commonBean = cb;
        return frg;
    }


    @Override
    protected CommHeaderAdapter createHeaderAdapter() {
        // The header shows at most twice rowCount items, for example 6 when rowCount is 3, and can
        // be expanded.
        VideoHeaderAdapter adapter = new VideoHeaderAdapter(commonBean);
        adapter.setMaxVisibleCount(rowCount * 2);
        adapter.setExpandable(true);
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Converts 15 dp of list padding to pixels for the current screen density.
        listPadding = DensityUtil.dip2px(15.0F);

        Bundle args = getArguments();
        if (args != null && args.containsKey(PARAM_SHOW_INDEX)) {
            showIndex = args.getBoolean(PARAM_SHOW_INDEX);
        }
    }

    @Override
    protected void initView(View rootView) {
        // With no row listener, taps reach only child views that route to onClick.
        listView.setOnItemClickListener(null);
        listView.setSelector(new ColorDrawable(0));
        listView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        int position = getPosition(v);
        // Reads from the base adapter; a view without a tag gives position -1.
        CommonBean cb = adapter.getItem(position);
        if (cb == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.item_first:
            case R.id.item_sec:
                openItem(cb, false, position);
                break;
            case R.id.fav_btn:
                if (cb != null) {
                    // Needs commonBean to be set, since its fields are logged with each toggle; a
                    // downloaded item is deleted and logged with false, any other item starts
                    // downloading and is logged with true.
                    if (cb.downloaded) {
                        CacheKeyHelper.getInstance().deleteDownload(cb);
                        Logger.show(AppConfig.getStringById(R.string.toast_downlaod_delete) + cb.title);
                        DownloadStats.logDownloadToggle(cb.resourceId, commonBean.resourceId,
                                false, commonBean.framePath, commonBean.rootId, 15, commonBean.resType);
                    } else {
                        CacheKeyHelper.getInstance().startDownload(getHostActivity(), cb);
                        Logger.show(AppConfig.getStringById(R.string.toast_begin_download) + cb.title);
                        DownloadStats.logDownloadToggle(cb.resourceId, commonBean.resourceId,
                                true, commonBean.framePath, commonBean.rootId, 15, commonBean.resType);
                    }
                    // The flag is flipped locally and only this row is redrawn, so the button
                    // changes without reloading the list.
                    cb.downloaded = !cb.downloaded;
                    listView.refreshItem(position);
                }
                break;
            default:
                break;
        }
    }

    private void openItem(CommonBean cb, boolean showBack, int position) {

        if (cb != null) {

            Fragment nextFrg;
            // Type 100 is checked first, so a type-100 item opens a category page even when it has
            // collections.
            if (cb.type == 100) {
                nextFrg = new CartoonCategoryFrgN();
            } else if (cb.collectionCount > 0) {
                nextFrg = new VideoCollFrgN();
            } else {
                nextFrg = new CartoonlistFrgN();
            }

            // History rows get the "cartoon_history" tag; other rows get this page's framePath, or
            // "default" when there is no bean, with rootId falling back to 0.
            boolean isHistory = listAdapter.isHistory(position);
            if (isHistory) {
                nextFrg.setArguments(cb.buildBundle("cartoon_history",
                        commonBean != null ? commonBean.rootId : 0));
            } else {
                nextFrg.setArguments(cb.buildBundle(commonBean == null ? "default" : commonBean.framePath,
                        commonBean != null ? commonBean.rootId : 0));
            }

            FragmentNav.addFragment(
                    nextFrg, "");
        }
    }

    private int getPosition(View v) {
        if ((v != null) && (v.getTag() != null)) {
            return Integer.parseInt(v.getTag().toString());
        }
        return -1;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Built once; history is read from the database and the item callback is attached before
        // any server data arrives.
        if (listAdapter == null) {
            listAdapter = new BeanListAdapter(getHostActivity(),
                    showIndex);
            BeanList<CommonBean> comments = loadHistory();
            if (comments != null && comments.size() > 0) {
                listAdapter.setHistory(comments);
            }
            listAdapter.setItemCallback(new HistoryItemCallback(this));
        }
        return listAdapter;
    }

    private BeanList<CommonBean> loadHistory() {
        return getHistory(true);
    }


    /**
     * With isFresh false the last list is returned without a database read; the query uses rootId,
     * or -1 when there is no bean.
     */
    private BeanList<CommonBean> getHistory(boolean isFresh) {
        if (isFresh) {
            historyList = DbHelper.getInstance().historyDao()
                    .queryRecent(
                            commonBean != null ? commonBean.rootId : -1, 2);
        }
        return historyList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(ItemEvent.BeanItem event) {
        // Rereads history, updates the adapter's history section, then resets the data so rows are
        // laid out again around the new history.
        BeanList<CommonBean> newList = loadHistory();
        listAdapter.updateHistory(newList, listView);
        listAdapter.resetData(dataList);
    }


    @Override
    protected void initListView() {
        // The ad header is added after the base list setup, so listView already exists.
        super.initListView();
        initAdView();
    }

    @Override
    public void onShow() {
        // The banner is hidden again before the base onShow runs.
        if (headerView != null) {
            setViewVisible(headerView, false);
        }
        super.onShow();
    }

    private void initAdView() {
        // The whole header view goes into the list, but its banner part starts hidden.
        adHeaderView = new AdHeaderView(getHostActivity());
        adHeaderView.setCallback(new AdHeaderCallback(this));
        listView.addHeaderView(adHeaderView.getView());
        headerView = adHeaderView.getBannerView();
        setViewVisible(headerView, false);
    }

    @Override
    protected int parseResponse(JSONObject obj, boolean isLoadMore) {
        if (obj == null) {
            return parseNetTaskFailed();
        }

        String host = JsonUtil.getString(obj, "cdnhost", "");
        JsonListParser<CommonBean> listParser;
        BeanList<CommonBean> currCbl = null;
        BeanList<CommonBean> nav = null;
        BeanList<CommonBean> list = null;
        if (obj.has("list")) {
            listParser = new JsonListParser<CommonBean>();
            list = listParser.parse(obj, "list",
                    CommonBeanParser.forBaseUrl(host), null,
                    new HomeListCallback(this));
        }
        // An absent or empty "list" stops load-more and returns status 4 before "nav", "ad" or
        // "banner" are parsed.
        if ((list == null || list.size() == 0)) {
            if (adapter != null
                    && listView != null) {
                listView.setHasMore(false);
            }
            return 4;
        } else if (list.getCurPage() < curPage
                || adapter == null) {
            return parseNetTaskFailed();
        }

        if (obj.has("nav")) {
            listParser = new JsonListParser<CommonBean>();
            nav = listParser.parse(obj, "nav",
                    CommonBeanParser.forBaseUrl(host), null,
                    new HomeNavCallback(this));
        }
        if (obj.has("ad")) {
            currCbl = JsonListParser.parseListFiltered(obj, "ad",
                    CommonBeanParser.forBaseUrl(host), null);
        }

        // The banner stays null when the response has no "banner" key.
        BeanList<CommonBean> banner = null;
        if (obj.has("banner")) {
            banner = JsonListParser
                    .parseListFiltered(obj, "banner",
                            CommonBeanParser.forBaseUrl(host),
                            null);
        }
        return handleLoadedWithBanner(currCbl, nav, list,
                banner);
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    protected void loadCache() {
        // Clearing the adapter first makes handleLoadedWithBanner see it as empty, so the cached
        // banner is applied again; when dataList already has items, the in-memory lists are
        // replayed instead of the base cache.
        if (adapter != null) {
            adapter.clear();
        }
        if (dataList != null && dataList.size() > 0) {
            handleLoadedWithBanner(adList, navList, dataList, cachedList);
        } else {
            super.loadCache();
        }
    }

    protected int handleLoadedWithBanner(BeanList<CommonBean> currCbl,
                               BeanList<CommonBean> nav, BeanList<CommonBean> list,
                               BeanList<CommonBean> cahcedList) {
        // Only runs for an empty adapter; the header gets data only for a non-empty banner, but
        // cachedList is replaced in every such case, so a first page without a banner leaves
        // cachedList null.
        if (adapter.isEmpty()) {
            if (cahcedList != null && !cahcedList.isEmpty()) {
                adHeaderView.setData(commonBean, cahcedList);
            }
            this.cachedList = cahcedList;
        }

        return handleLoaded(currCbl, nav, list);
    }


    /**
     * Auto-scroll needs both flags true; each callback updates its own flag and then retries
     * startAd.
     */
    private boolean visibleToUser = false;
    private boolean resumed = false;

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Scrolling stops on pause whatever the visibility.
        adHeaderView.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        startAd();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;

        // The visibility hint can arrive before initAdView creates the header; the flag is still
        // recorded, so onResume can start scrolling later.
        if (adHeaderView == null) return;

        if (isVisibleToUser) {
            startAd();
        } else {
            adHeaderView.stopAutoScroll();
        }
    }

    private void startAd() {
        // Example: visible but paused gives no scrolling, and the next onResume starts it.
        if (visibleToUser && resumed) {
            adHeaderView.startAutoScroll();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
