/*
 * Shows the study home grid. It requests one page for commonBean.resourceId, parses the reply's
 * list, nav, ad and rec arrays, and passes them to the base class's bindData. Entries already in
 * the root history (from ContentManager's download helper, keyed by commonBean.rootId) are pulled
 * out of freshly loaded items and, on the first fill, put in front. An ItemEvent with position 3
 * merges the history into the shown data again. Download progress events update matching rows in
 * place. For users without VIP access, a purchase link is added as a list footer or a bottom bar,
 * depending on the configured study type.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.BeanListEvent;
import com.melnodex.child.story.event.ResultEvent;
import com.melnodex.child.story.event.ItemEvent;
import com.melnodex.child.story.event.NavigationEvent;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.ThemeConfig;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.data.parser2.ListCodec;
import com.melnodex.child.story.data.parser2.ListPageParser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.adapter.GameListAdapterN;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.adapter.home.StudyHeaderAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.util.GameDownloadManager;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.base.log.Logger;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class StudyHomeFrgN extends DuoHomeRecyclerViewFrg {
    /**
     * Set only by the skin-ready event; while null, isStatusBarAdjustable falls back to the base
     * rule.
     */
    private ThemeConfig skinConfig;
    private boolean showPadding = false;
    /**
     * Holds the last history list returned by loadCachedBeans; each call replaces it.
     */
    private FilterableList<CommonBean> beanList = new FilterableList<>();

    /**
     * Rebuilds the adapter data in place: history entries first, then each itemList entry whose
     * resourceId is not in the history. For example, with history ids {7, 3} and itemList ids {3,
     * 5, 7, 9}, the result is 7, 3, 5, 9. Nothing changes when the history is null or empty, so
     * the shown list keeps its old order.
     */
    private void mergeHistoryItems() {
        ArrayList<CommonBean> historyBeans = loadCachedBeans(true);
        if (historyBeans == null || historyBeans.size() == 0) {
            return;
        }
        HashSet<Integer> historySet = new HashSet<>();
        for (CommonBean bean : historyBeans) {
            historySet.add(bean.resourceId);
        }
        List<CommonBean> adapterItems = this.adapter.getData();
        adapterItems.clear();
        adapterItems.addAll(historyBeans);
        for (int i = 0; i < itemList.size(); i++) {
            if (!historySet.contains(itemList.get(i).resourceId)) {
                adapterItems.add(itemList.get(i));
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Kept so clearAndReload can remove the footer that onDataLoaded added.
     */
    private View footerView;

    /**
     * Inflates the purchase link; a tap opens the pay web page with the "study_list_ad" source.
     * The parent argument is not used for inflation, so the caller supplies layout params when
     * adding the view.
     */
    private View createLinkView(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.baby_study_link_view, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyWebActivity.startPayWeb(getHostActivity(),
                        "study_list_ad",
                        0,
                        0,
                        25);
            }
        });
        return view;
    }

    /**
     * Reads the history for commonBean's rootId, or for -1 when commonBean is null, and caches it
     * in beanList before returning it.
     */
    private FilterableList<CommonBean> loadCachedBeans(boolean useHistory) {
        beanList = ContentManager.getInstance()
                .getDownDataHelper()
                .getRootHistory(commonBean != null ? commonBean.rootId : -1);

        return beanList;
    }

    /**
     * The bean set here is replaced by onCreate, which builds commonBean again from the fragment
     * arguments.
     */
    public static StudyHomeFrgN newInstance(CommonBean bean) {
        StudyHomeFrgN frg = new StudyHomeFrgN();
        frg.commonBean = bean;
        return frg;
    }

    /**
     * The footer is removed before the base reload, so that onDataLoaded does not leave two
     * purchase links after the reload.
     */
    @Override
    public void clearAndReload(Object param) {
        if (adapter != null) {
            adapter.removeFooterView(footerView);
        }
        super.clearAndReload(param);
    }

    /**
     * Reads commonBean without a null check, so it relies on onCreate having run; loadCount and
     * pageSize come from the base class.
     */
    @Override
    public RequestParams buildRequest(boolean isReload) {
        int resourceId = commonBean.resourceId;
        return BabyApi.listRequest(resourceId, loadCount, pageSize);
    }

    /**
     * Returns a state code for the base class; a null response keeps the current state.
     */
    @Override
    protected int parseResponse(JSONObject response, boolean isReload) {
        if (response == null) {
            return getState();
        }
        FilterableList<CommonBean> beans = null;
        FilterableList<CommonBean> adItems = null;
        FilterableList<CommonBean> navItems = null;
        FilterableList<CommonBean> recommends = null;

        // A missing cdnhost gives an empty base URL, which every CommonBeanParser below receives.
        String baseUrl = JsonUtil.optString(response, "cdnhost", "");
        if (response.has("list")) {
            // Each parsed list item passes through CacheKeyHelper's isDownloaded and applyState
            // before it is kept in the page.
            beans = new JsonArrayParser<CommonBean>().parsePage(
                    response,
                    "list",
                    CommonBeanParser.forBaseUrl(baseUrl),
                    null,
                    new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean item, Object context) {
                            CacheKeyHelper.getInstance().isDownloaded(item);
                            CacheKeyHelper.getInstance().applyState(item);
                            return item;
                        }
                    });
        }
        // An absent or empty list ends parsing here, before nav, ad and rec are read.
        if (beans == null || beans.size() == 0) {
            return 4;
        }
        // A reply whose page number is below loadCount leaves the current state unchanged and
        // binds nothing.
        int page = beans.getPage();
        if (page < loadCount) {
            return getState();
        }

        // Without an adapter there is nothing to bind into, so parsing stops before the optional
        // sections.
        if (adapter == null) {
            return getState();
        }
        if (response.has("nav")) {
            navItems = new JsonArrayParser<CommonBean>().parsePage(
                    response,
                    "nav",
                    CommonBeanParser.forBaseUrl(baseUrl),
                    null,
                    new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean item, Object context) {
                            CacheKeyHelper.getInstance().isDownloaded(item);
                            CacheKeyHelper.getInstance().applyState(item);
                            return item;
                        }
                    });
        }
        // The ad and rec sections use the filtering list parser and get no CacheKeyHelper
        // callback, unlike list and nav.
        if (response.has("ad")) {
            adItems = JsonListParser.parseListFiltered(response, "ad", CommonBeanParser.forBaseUrl(baseUrl), null);
        }
        if (response.has("rec")) {
            recommends = JsonListParser.parseListFiltered(response, "rec", CommonBeanParser.forBaseUrl(baseUrl), null);
        }
        // Any of ad, nav and rec may still be null here when the reply lacks that key.
        return bindData(adItems, navItems, beans, recommends);
    }

    /**
     * Whichever bean was chosen, the header keeps its left, right and bottom padding and gets a 15
     * dp top padding.
     */
    @Override
    protected void onItemSelected(CommonBean bean) {
        LinearLayout layout = adapter.getHeaderLayout();
        layout.setPadding(layout.getPaddingLeft(),
                DensityUtil.dip2px(15.0F),
                layout.getPaddingRight(),
                layout.getPaddingBottom());
    }

    /**
     * Only study type 0 puts the link in the list footer; type 1 is handled in onViewCreated as a
     * bottom bar. Other types show no link.
     */
    @Override
    protected void onDataLoaded() {
        if (!UserManager.getInstance().canUseVip()
                && AppConfig.VIP_CONF.isStudy()) {
            if (AppConfig.VIP_CONF.getStudyType() == 0) {
                footerView = createLinkView(recyclerView);
                adapter.addFooterView(footerView);
                return;
            }
        }
    }

    /**
     * With the "showpadding" argument, the root view is pushed down by the navigation panel height
     * and the background is cleared.
     */
    @Override
    protected void onViewCreated(View view) {
        if (showPadding) {
            rootView.setPadding(0,
                    getResources().getDimensionPixelSize(R.dimen.navigation_panel_height),
                    0,
                    0);

            clearBackground();
        }

        // Same condition as onDataLoaded, but for study type 1 the link is fixed in bottomLayout,
        // which is otherwise left as the layout defines it.
        if (!UserManager.getInstance().canUseVip()
                && AppConfig.VIP_CONF.isStudy()) {
            if (AppConfig.VIP_CONF.getStudyType() == 1) {
                View bottomView = createLinkView(bottomLayout);
                bottomLayout.addView(bottomView, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));

                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * After the base filter, navs is cut to 10 items. On API 21 and lower,
     * items loses its gType 1 items. Entries already in history are then taken out of
     * items.
     */
    @Override
    protected void filterBlocked(FilterableList<CommonBean> ad,
                                 FilterableList<CommonBean> navs, FilterableList<CommonBean> items) {
        // The base filtering runs first, so the cuts below work on what it left.
        super.filterBlocked(ad, navs, items);
        if ((navs != null) && (items != null)) {
            if (navs.size() > 10) {
                for (int i = navs.size() - 1; i >= 10; i--) {
                    navs.remove(i);
                }
            }

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).gType == 1) {
                        items.remove(i);
                        i--;
                    }
                }
            }
        }

        if (items == null || items.size() <= 0) {
            return;
        }
        // From here, only items that are non-empty after the earlier steps are compared with the
        // history.
        ArrayList<CommonBean> tBeans = loadCachedBeans(false);
        if (tBeans == null || tBeans.size() == 0) {
            return;
        }

        HashSet<Integer> ids = new HashSet<>();
        for (CommonBean tBean : tBeans) {
            ids.add(tBean.resourceId);
        }

        // For each item already in history, the first history entry with the same id and a lower
        // version takes the item's version and url. For example, history v2 with item v3 makes
        // history v3 with the new url. The item is then removed, and i is stepped back so the next
        // element is not skipped.
        for (int i = 0; i < items.size(); i++) {
            if (ids.contains(items.get(i).resourceId)) {
                CommonBean bean = items.get(i);
                for (CommonBean tBean : tBeans) {
                    if (tBean.resourceId == bean.resourceId && tBean.version < bean.version) {
                        tBean.version = bean.version;
                        tBean.url = bean.url;
                        break;
                    }
                }
                items.remove(i--);
            }
        }

        // The updated history entries are put in front only when the adapter shows nothing yet, so
        // later pages do not repeat them.
        if (adapter.getData().isEmpty()) {
            items.addAll(0, tBeans);
        }
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        GameListAdapterN adapterN = new GameListAdapterN(
                R.layout.item_list_game_v2,
                null,
                commonBean);
        return adapterN;
    }

    /**
     * Limits the header to two rows' worth of entries; for example, a spanCount of 2 allows 4.
     */
    @Override
    protected CommHeaderAdapter createHeaderAdapter() {
        CommHeaderAdapter adapter = new StudyHeaderAdapter(getHostActivity(), commonBean);
        adapter.setMaxVisibleCount(spanCount * 2);
        return adapter;
    }

    /**
     * Events with any position other than 3 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(ItemEvent.BeanItem item) {
        if (item.position != 3) {
            return;
        }
        mergeHistoryItems();
    }

    /**
     * Reads "showpadding" before the view is built, because onViewCreated uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showPadding = bundle.getBoolean("showpadding");
        }

        // commonBean is always a new bean. Without arguments, rootId and resourceId keep the
        // CommonBean defaults; with arguments, missing keys fall back to the fixed defaults given
        // here.
        commonBean = new CommonBean();
        commonBean.framePath = "default";
        if (bundle != null) {
            commonBean.rootId = bundle.getInt("RootId", 0x19);
            commonBean.resourceId = bundle.getInt("Rid", 0x79);
        }

        // Zero side padding and an 18 dp bottom padding are set before the base class lays out the
        // list.
        paddingBottom = DensityUtil.dip2px(18.0F);
        paddingLeft = paddingRight = 0;
        // Fills beanList with the history so it is present before the first response is filtered.
        loadCachedBeans(true);
    }

    /**
     * The download button starts a download for that row's position; any other child opens the
     * bean.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CommonBean bean = (CommonBean) this.adapter.getItem(position);
        switch (view.getId()) {
            case R.id.iv_download:
                GameDownloadManager.startDownload(bean, position, getHostActivity());
                break;

            default:
                // isCached also copies the history entry's lockState onto the bean before it is
                // opened.
                if (isCached(bean)) {
                    // items from the history are opened with the history source
                    FeedItemActions.openBeanWithSource(bean, commonBean, getHostActivity(), "study_history");
                } else {
                    FeedItemActions.openBean(bean, commonBean, getHostActivity());
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBuyStudy(NavigationEvent.BackEvent be) {
        clearAndReload(be);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(BeanListEvent.FirstBean event) {
        updateProgress(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(ResultEvent.SkinReadyEvent event) {
        skinConfig = event.getData();
    }

    /**
     * Looks for the event bean by resourceId in a linear scan, ignoring the event index. It copies
     * percent and downloadSize into the first match and refreshes only that row, offset by the
     * header count, with payload 101. A null bean or empty data does nothing.
     */
    private void updateProgress(BeanListEvent.IndexedBean event) {
        int position = event.getIndex();
        CommonBean bean = event.getBean();
        if (bean == null) {
            return;
        }
        Logger.d("event_study_home", "pos: " + position + " bean:" + bean.title + " prog: " + bean.percent);

        List<CommonBean> items = this.adapter.getData();
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            CommonBean item = items.get(i);
            if (item.resourceId == bean.resourceId) {
                item.percent = bean.percent;
                item.downloadSize = bean.downloadSize;
                this.adapter.notifyItemChanged(i + this.adapter.getHeaderLayoutCount(), 101);
                return;
            }
        }
    }

    /**
     * The grid has two columns, whatever spanCount the base class holds.
     */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getHostActivity(), 2);
    }

    /**
     * Once a skin arrives, a light theme allows the status bar adjustment and a dark one does not.
     */
    @Override
    protected boolean isStatusBarAdjustable() {
        if (skinConfig == null) {
            return super.isStatusBarAdjustable();
        }

        return skinConfig.isLightTheme();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_study_home_n;
    }

    @Override
    protected boolean hasBottomShadow() {
        return true;
    }

    @Override
    protected boolean hasTopShadow() {
        return true;
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    private ListCodec<CommonBean> dataSource;

    /**
     * Creates one ListPageParser on first use and returns the same instance afterwards.
     */
    @Override
    protected ListCodec<CommonBean> getBeanParser() {
        if (dataSource == null) {
            dataSource = new ListPageParser<>();
        }
        return dataSource;
    }

    @Override
    protected boolean isBlockEnabled() {
        return true;
    }

    /**
     * Looks the bean up in the current root history by resourceId; on a match, it copies that
     * entry's lockState onto the target and returns true.
     */
    private boolean isCached(CommonBean target) {
        ArrayList<CommonBean> historyBeans = ContentManager.getInstance()
                .getDownDataHelper()
                .getRootHistory(commonBean != null ? commonBean.rootId : -1);

        for (CommonBean item : historyBeans) {
            if (item.resourceId == target.resourceId) {
                target.lockState = item.lockState;
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isMergeEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(BeanListEvent.SecondBean event) {
        updateProgress(event);
    }
}
