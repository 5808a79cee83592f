/*
 * Shows a three-column grid of cartoon stars. Stars from the user's recent history come first and
 * are marked selected, followed by server pages with those history stars filtered out. Pages come
 * from getCartoonStarList through parseResponse, which drops pages numbered below loadCount and
 * passes the rest to appendResult. appendResult stores the page in cachedResult, adds it to items,
 * inserts history on the first page and sets hasMore. Because items keeps every fetched star,
 * onAddHis can rebuild the grid as history plus items minus history; an AuthError event clears all
 * of this and reloads from offset 0.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.event.ErrorEvent;
import com.melnodex.child.story.event.ItemEvent;
import com.melnodex.child.story.ui.activity.play.PlayStarActivity;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.adapter.StarGridAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.video.VideoCollFrgN;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.AppConstants;

import lib.common.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 卡通明星
 */
public class CartoonStarFrg extends LoadableFrg {
    public static final String TAG = CartoonStarFrg.class.getSimpleName();

    // 最近一次加载的结果
    private FilterableList<CommonBean> cachedResult;
    protected String cacheKey3 = "";
    protected RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    protected StarGridAdapter adapter;
    /**
     * Follows the isMore flag of the latest page; the scroll listener only asks for more while it
     * is true.
     */
    public boolean hasMore = true;

    public static CartoonStarFrg newInstance() {
        return new CartoonStarFrg();
    }

    /**
     * Every server star fetched so far, unfiltered; onAddHis rebuilds the grid from it.
     */
    private List<CommonBean> items = new ArrayList<>();

    /**
     * Turns each recent-history bean into a grid entry keyed by its parent: parentId becomes
     * resourceId, and the parent image and name become image and title. Example: parentId "12"
     * gives resourceId 12, while a non-numeric parentId skips the entry. getHistoryIds drops ids
     * of 0 or below, so such an entry is listed but not selected.
     */
    private void refreshHistoryList() {
        ArrayList<CommonBean> historyBeans = ContentManager.getInstance().getDownDataHelper().getRecentDistinct();
        if (historyBeans != null) {
            Set<Integer> historyIds = getHistoryIds();
            adapter.setSelectedIds(historyIds);
            List<CommonBean> list = new ArrayList<>();
            for (CommonBean oldBean : historyBeans) {
                CommonBean newBean = new CommonBean();
                try {
                    newBean.resourceId = Integer.parseInt(oldBean.parentId);
                } catch (NumberFormatException e) {
                    continue;
                }
                newBean.image = oldBean.parentImageUrl;
                newBean.title = oldBean.parentName;
                newBean.method = AppConstants.METHOD_CATEGORY;
                // subType carries the played item's own resourceId only for album saves with a
                // positive categoryId; a positive subType later sends a click to VideoCollFrgN.
                if (oldBean.saveAlbumId && oldBean.categoryId > 0) {
                    newBean.subType = oldBean.resourceId;
                }
                list.add(newBean);
            }
            adapter.appendAll(list);
        }
    }

    /**
     * Collects the positive parentIds from recent history, skipping entries that fail to parse; no
     * history gives an empty set.
     */
    private Set<Integer> getHistoryIds() {
        Set<Integer> ids = new HashSet<>();
        ArrayList<CommonBean> historyBeans = ContentManager.getInstance().getDownDataHelper().getRecentDistinct();
        if (historyBeans != null && historyBeans.size() != 0) {
            for (CommonBean bean : historyBeans) {
                try {
                    int idValue = Integer.parseInt(bean.parentId);
                    if (idValue > 0) {
                        ids.add(idValue);
                    }
                } catch (Exception e) {
                }
            }
        }
        return ids;
    }

    @Override
    protected RequestParams buildRequest(boolean firstReq) {
        // The first request always starts at offset 0; later ones use loadCount.
        if (firstReq) {
            return BabyApi.getCartoonStarList(0, pageSize);
        } else {
            return BabyApi.getCartoonStarList(loadCount, pageSize);
        }
    }

    @Override
    protected void loadData() {
        if (adapter != null) {
            adapter.clear();
        }
        // A non-empty cachedResult is replayed without a request. items is cleared first because
        // appendResult adds the page to it again.
        if (cachedResult != null && cachedResult.size() > 0) {
            items.clear();
            appendResult(cachedResult);
        } else {
            super.loadData();
        }
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.frg_cartoon_star, parent, false);
        recyclerView = (RecyclerView) findView(view, R.id.recycler);
        layoutManager = new GridLayoutManager(getHostActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StarGridAdapter(getHostActivity());

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll event and asks for more while the last visible position is
                // within 10 of the end. Example: with 30 items, a last visible position of 20
                // gives 20 >= 30 - 10, so loadFirstPage runs if hasMore is true.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                if (visibleItemCount > 0
                        && (layoutManager.findLastVisibleItemPosition() >= totalItemCount - 10)) {
                    if (hasMore) {
                        loadFirstPage();
                    }
                }
            }

        });

        adapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view) {
                CommonBean bean = adapter.getData().get(pos);
                // History entries get framePath FR_STAR_HIS and the rest get FR_STAR_NORMAL.
                // rootId 49 is the value onAddHis filters on, and the source root id falls back to
                // 0 when there is no commonBean.
                int sourceRootId = commonBean == null ? 0 : commonBean.rootId;
                String framePath = adapter.isSelected(bean) ? FR_STAR_HIS : FR_STAR_NORMAL;
                bean.framePath = framePath;
                bean.rootId = 49;
                // Entries with a subType open the video collection. Others get a fragment built
                // with showstatus set, shown in the main layout unless AppConfig.SHOW_STAR_P
                // routes to PlayStarActivity instead.
                if (bean.subType > 0) {
                    bean.saveAlbumId = true;
                    VideoCollFrgN.start(bean);
                } else {
                    Bundle bundle = bean.toBundle();
                    Fragment fragment = FeedItemActions.createFragment(bean, framePath, sourceRootId);
                    bundle.putBoolean("showstatus", true);
                    fragment.setArguments(bundle);
                    if (AppConfig.SHOW_STAR_P) {
                        PlayStarActivity.startActivity(getHostActivity(), bean);
                    } else {
                        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, fragment);
                    }
                }

            }
        });

        // Top padding keeps the content below the navigation panel.
        rootView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.navigation_panel_height), 0, 0);
        clearBackground();

        return view;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean notyfyHostActivity) {

        if (response == null) {
            return getState();
        }
        // A response without a list key reports state 4, and a list that fails to parse reports
        // state 3.
        if (!response.has("list")) {
            return 4;
        } else {
            String baseUrl = JsonUtil.getString(response, "cdnhost", "");
            FilterableList<CommonBean> list = new JsonArrayParser<CommonBean>().parsePage(response,
                    "list", CommonBeanParser.forBaseUrl(baseUrl), null, null);
            if (list == null) {
                return 3;
            } else {
                // Pages numbered below loadCount are ignored and the state kept; e.g. with
                // loadCount 2, a page 1 response changes nothing. Without an adapter nothing is
                // appended either.
                if (list.getPage() >= loadCount && adapter != null) {
                    return appendResult(list);
                } else {
                    return getState();
                }
            }
        }
    }

    /**
     * Removes each bean whose resourceId is a history id, so a star already in the history block
     * is not listed twice; null or empty input gives an empty list.
     */
    private List<CommonBean> filterOutHistory(List<CommonBean> list) {
        List<CommonBean> result = new ArrayList<>();
        if (list != null && list.size() != 0) {
            Set<Integer> hisotryIds = getHistoryIds();
            for (CommonBean bean : list) {
                if (!hisotryIds.contains(bean.resourceId)) {
                    result.add(bean);
                }
            }
        }
        return result;
    }

    /**
     * Returns 4 for a null or empty page and 2 otherwise. The page replaces cachedResult but is
     * added to items, so cachedResult holds only the latest page while items holds them all.
     */
    private int appendResult(FilterableList<CommonBean> result) {
        if (result == null || result.size() == 0) {
            return 4;
        } else {
            cachedResult = result;
            items.addAll(result);
            // History goes in before the first page so it sits at the top of the grid.
            if (loadCount == 0) {
                refreshHistoryList();
            }
            adapter.appendAll(filterOutHistory(result));
            // When the server reports no more pages, the last cell is redrawn and the adapter is
            // set non-interactive.
            if (!result.isMore() && adapter.getItemCount() > 0) {
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                adapter.setInteractive(false);
            }
            hasMore = result.isMore();
            return 2;
        }
    }

    /**
     * Shows state 1, then loads; an emptied cachedResult makes loadData go to a fresh request.
     */
    protected void reloadFromStart() {
        showState(1);
        loadData();
    }


    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    protected boolean isLazyLoadAllowed() {
        return false;
    }

    @Override
    protected boolean hasTopShadow() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        CacheKeyHelper.getInstance().release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(ErrorEvent.AuthError msg) {
        if (cachedResult != null) {
            cachedResult.clear();
        }
        if(items != null){
            items.clear();
        }
        if (null != adapter) {
            adapter.clear();
        }
        isPaused = false;
        loadCount = 0;
        reloadFromStart();
    }

    /**
     * framePath tags that tell history clicks apart from normal ones.
     */
    public static final String FR_STAR_HIS = "cartoon_star_his";
    public static final String FR_STAR_NORMAL = "cartoon_star";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(ItemEvent.BeanItem event) {
        // Only beans stamped with rootId 49, as onItemClick does, trigger a rebuild: the history
        // block first, then every fetched star not in history, so a newly played star moves into
        // the history block.
        if (adapter == null || event == null || event.getBean() == null) {
            return;
        }
        if (event.getBean().rootId != 49) {
            return;
        }
        adapter.clear();
        refreshHistoryList();
        adapter.appendAll(filterOutHistory(items));
    }
}
