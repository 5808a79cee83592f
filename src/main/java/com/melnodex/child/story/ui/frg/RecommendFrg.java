/*
 * Shows recommended items in a three-column grid and pages through them. The first page comes from
 * the base loader. Scrolling to the bottom while idle advances loadOffset by loadSize and calls
 * the base reloadData for the next page, and pageLoading stops overlapping requests. parseResult
 * turns each reply into beans, appends them to cachedBeans and feeds them to the adapter through
 * applyBeans, so a later reloadData can rebuild the list from the cache instead of fetching again.
 * An auth error event clears the cache and the adapter and restarts from offset 0.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DataList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser.HomeListParser;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParseConfig;
import com.melnodex.child.story.event.ErrorEvent;
import com.melnodex.child.story.observer.PlayMessage;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.ui.adapter.RecommendAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import lib.common.core.utils.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 推荐Frg, 展示推荐内容
 */
public class RecommendFrg extends LoadableFrg {


    public static RecommendFrg newInstance() {
        RecommendFrg frg = new RecommendFrg();
        frg.autoLoad = false;
        return frg;
    }

    public static final String TAG = RecommendFrg.class.getSimpleName();

    protected String keyword = "";
    protected DuoRecycleView recyclerView;
    protected RecommendAdapter adapter;
    GridLayoutManager layoutManager;
    public boolean hasMore = true;
    private boolean pageLoading = false;

    /**
     * Accumulates every non-empty page parsed so far; reloadData replays it into the cleared
     * adapter, and only the auth-error handler empties it.
     */
    private DataList<CommonBean> cachedBeans = new DataList<>();

    @Override
    protected void reloadData() {
        if (adapter != null) {
            // Cleared first so that replaying cachedBeans does not duplicate rows already shown.
            adapter.clearData();
        }
        // The cache path makes no network request and discards the state code that applyBeans
        // returns.
        if (cachedBeans != null && cachedBeans.size() > 0) {
            applyBeans(cachedBeans);
        } else
            super.reloadData();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View rootView = getInflater().inflate(R.layout.frg_recommend_home, container, false);
        recyclerView = (DuoRecycleView) findView(rootView, R.id.recycler);
        // 3 is the number of grid columns.
        layoutManager = new GridLayoutManager(getHostActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendAdapter(getHostActivity());
        recyclerView.setAdapter(adapter);
        // 滑到底部时加载下一页
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Acts only once scrolling has stopped and the list cannot scroll further down
                // (direction 1 means downward).
                if (newState != RecyclerView.SCROLL_STATE_IDLE || view.canScrollVertically(1))
                    return;
                // pageLoading is cleared in parseResult, so a second bottom hit before the reply
                // arrives is ignored.
                if (!hasMore || pageLoading)
                    return;
                pageLoading = true;
                adapter.setLoadingMore(true);
                // If loadSize were 20, successive bottom hits would request offsets 20, 40, 60 and
                // so on.
                loadOffset += loadSize;
                setLoadState(1);
                // Calls the base implementation directly, bypassing this class's override, which
                // would clear the adapter and replay the cache instead of fetching.
                RecommendFrg.super.reloadData();
            }
        });

        adapter.setOnItemActionListener(new RecommendAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(Object... obj) {
                // obj[1] is taken as the adapter position; obj[0] is not read.
                int pos = (int) obj[1];
                CommonBean item = adapter.getItem(pos);

                // rootBean supplies the source tags passed to the player, so taps made before it
                // is set do nothing.
                if (item == null || rootBean == null)
                    return;

                PlayerManager.getInstance().openVideo(getHostActivity(), pos, item, rootBean.from, rootBean.fromType);
            }
        });

        return rootView;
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

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected boolean supportsLoadMore() {
        return true;
    }

    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        // A refresh always asks for the first page from offset 0, whatever loadOffset holds.
        if (isRefresh)
            return BabyApi.getRecommend(rootBean, 0, loadSize);
        else
            return BabyApi.getRecommend(rootBean, loadOffset, loadSize);
    }

    @Override
    protected int parseResult(JSONObject jo, boolean isRefresh) {
        // Cleared for every reply, failures included, so scrolling can trigger the next page
        // again.
        pageLoading = false;
        if (jo == null)
            return failResult();
        // A reply without "list" reports state 4, the same code applyBeans returns for an empty
        // page.
        if (!jo.has("list")) {
            return 4;
        }
        String cdnhost = JsonUtil.getString(jo, "cdnhost", "");
        HomeListParser<CommonBean> parse = new HomeListParser<>();
        DataList<CommonBean> lst = parse.parse(jo, "list", ParseConfig.withCdnHost(cdnhost), null, new ListParser.ParseItemExtra<CommonBean>() {
            @Override
            public void callBack(CommonBean bean) {

            }
        });
        if (null == lst) {
            return 3;
        } else {
            // A page starting below loadOffset belongs to an earlier request and is rejected; for
            // example, a reply starting at 0 that arrives after loadOffset moved to 20.
            if (lst.getStart() < loadOffset || null == adapter) {
                return failResult();
            }

            if (null != lst && !lst.isEmpty()) {
                cachedBeans.append(lst);
            }

            return applyBeans(lst);
        }
    }

    private int applyBeans(DataList<CommonBean> lst) {
        if (null == lst || lst.isEmpty()) {
            return 4;
        }
        adapter.addData(lst);
        // On the last page the final row is redrawn and the loading-more footer is turned off.
        if (!lst.hasMore() && adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            adapter.setLoadingMore(false);
        }
        hasMore = lst.hasMore();
        // 2 is the success state returned for any non-empty page.
        return 2;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayMessage.Start playEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(ErrorEvent.AuthError gcEvent) {
        if (cachedBeans != null)
            cachedBeans.clear();

        if (adapter != null)
            adapter.clearData();
        // With the cache emptied and loadFinished and loadOffset reset, reloadData falls through
        // to a fresh network load of the first page.
        loadFinished = false;
        loadOffset = 0;
        refresh();
    }

    protected void refresh() {
        // State 1 is set before reloading, as the scroll listener also does when a page request
        // starts.
        setLoadState(1);
        reloadData();
    }
}
