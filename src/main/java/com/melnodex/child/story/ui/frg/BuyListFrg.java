/*
 * Shows the logged-in user's purchased items for one category (1 audio, 15 video, 27 study) as a
 * paged list, with an empty view that either asks the user to log in or sends them to the matching
 * main tab. Requests are built in buildRequest. Each JSON page goes through parseResponse, which
 * joins its CDN paths and hands it to applyBuyList. applyBuyList appends the rows to the adapter,
 * mirrors them into cachedBean and sets hasMore. loadData replays cachedBean when it exists
 * instead of fetching again, and scrolling to the end calls loadFirstPage while hasMore is true.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.gson.BuyListBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.mvcache.DuoMvCacheMgr;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.game.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.game.PCocosLoadingActivity;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.adapter.BuyAudioAdapter;
import com.melnodex.child.story.ui.adapter.DownGameAdapter;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.child.story.util.BuyListCache;

import lib.common.core.callback.Callback;
import lib.core.ui.view.TextViewBinder;
import lib.common.base.log.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BuyListFrg extends LoadableFrg {
    public static final String TAG = BuyListFrg.class.getSimpleName();

    /**
     * Rows gathered from every page applied so far; when non-null, loadData rebuilds the list from
     * it instead of issuing a request. parseResponse also seeds it with a fresh bean when the
     * first response comes back empty, so a later loadData takes the cached path.
     */
    private BuyListBean cachedBean;

    protected String pageTitle = "";
    protected DuoRecycleView recyclerView;
    private LinearLayoutManager layoutManager;
    protected BaseRecyclerAdapter<BuyListBean.Data> adapter;
    private Button actionButton = null;
    private TextView emptyIndicator = null;

    /**
     * Cleared by applyBuyList when a page reports hasmore 0; the scroll listener only asks for
     * more rows while it is true.
     */
    public boolean hasMore = true;
    /**
     * 种类：1:有声，15:视频，27:学习
     */
    private int category;

    /**
     * The category goes straight into the field, so it must be set through this factory before the
     * views are built. Values other than 1, 15 and 27 get the audio empty image, a BuyAudioAdapter
     * with a false flag and no item click action.
     */
    public static BuyListFrg newInstance(int category) {
        BuyListFrg frg = new BuyListFrg();
        frg.category = category;
        return frg;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.my_list_empty_view_buy, null);
        // Logged out: asks for login, and once the callback runs, swaps the texts and reloads.
        // Logged in: switches the main tab to the mode matching the category, then finishes the
        // host activity in every case, even when no tab matched.
        actionButton = TextViewBinder.bindClick(view, R.id.btn_action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserManager.getInstance().getCurrentUser() == null) {
                    UserManager.getInstance().requireLogin(getHostActivity(), new Callback<DuoUser>() {
                        @Override
                        public DuoUser call(DuoUser duoUser, Object o) {
                            refreshEmptyView();
                            loadData();
                            return null;
                        }
                    });
                } else {
                    if (category == 1) {
                        FragmentNavigator.switchMainTabWithTitle(getActivity(), KidsMode.AUDIO, "");
                    } else if (category == 15) {
                        FragmentNavigator.switchMainTabWithTitle(getActivity(), KidsMode.VIDEO, "");
                    } else if (category == 27) {
                        FragmentNavigator.switchMainTabWithTitle(getActivity(), KidsMode.STUDY, "");
                    }
                    getHostActivity().finish();
                }
            }
        });
        emptyIndicator = (TextView) findView(view, R.id.empty_indicate_tv);
        // The audio image is the default, so an unknown category still shows an image.
        int idx = R.drawable.ic_empty_audio;
        if (category == 1) {
            idx = R.drawable.ic_empty_audio;
        } else if (category == 15) {
            idx = R.drawable.ic_empty_video;
        } else if (category == 27) {
            idx = R.drawable.ic_empty_game;
        }
        ((ImageView) view.findViewById(R.id.empty_iv)).setImageResource(idx);
        // Sets the texts now that actionButton and emptyIndicator are bound; both stay null until
        // this method has run.
        refreshEmptyView();
        return view;
    }

    /**
     * Picks the button and hint texts from whether a user is logged in. It writes to the views
     * bound in createEmptyView, so it may only run after that method.
     */
    private void refreshEmptyView(){
        if(UserManager.getInstance().getCurrentUser() != null){
            actionButton.setText("快去购买～");
            emptyIndicator.setText("您还没有购买资源哦");
        }else{
            actionButton.setText("登 录");
            emptyIndicator.setText("登录后即可显示购买资源");
        }
    }

    @Override
    protected RequestParams buildRequest(boolean firstReq) {

        // Without a user no request is made: state 4 is set directly, and the null params tell the
        // caller there is nothing to send.
        if (UserManager.getInstance().getCurrentUser() == null) {
            setState(4);
            return null;
        }

        // Paging is driven by loadCount and pageSize from the base class; firstReq is ignored, and
        // the category is sent as a string.
        final RequestParams params = BabyApi.buyList(loadCount, pageSize, "" + category);
        Logger.d("TAG", "url:"+params.getBaseUrl()+" cacheKey:"+params.getUrl()+" hashCode:"+params.getUrl().hashCode());
        // Records the request URL's hashCode as a string under this category, e.g. under "15" for
        // video purchases.
        BuyListCache.addBuyItem("" + category, "" + params.getUrl().hashCode());
        return params;
    }

    @Override
    protected void loadData() {
        // Clearing first matters: applyBuyList treats an empty adapter as a fresh start and
        // rebuilds cachedBean from the page it receives.
        if (adapter != null)
            adapter.clear();
        if (cachedBean != null) {
            applyBuyList(cachedBean);
        } else {
            super.loadData();
        }
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.frg_buy_audio, parent, false);
        recyclerView = (DuoRecycleView) findView(view, R.id.recycler);
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Study purchases use the game adapter. Audio and video share BuyAudioAdapter, and the
        // flag tells it whether the rows are audio.
        if (category == 27) {
            adapter = new DownGameAdapter(getHostActivity());
        } else {
            adapter = new BuyAudioAdapter(getHostActivity(), category == 1);
        }
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                // Checks only when scrolling stops. Example: with 20 items, a last fully visible
                // position of 19 meets 19 >= 20 - 1 and triggers loadFirstPage, as long as hasMore
                // is true.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    if (visibleItemCount > 0
                            && newState == RecyclerView.SCROLL_STATE_IDLE
                            && (layoutManager.findLastCompletelyVisibleItemPosition() >= totalItemCount - 1)) {
                        if (hasMore) {
                            loadFirstPage();
                        }
                    }
                }
            }
        });

        View footView = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
        adapter.setFooterView(footView);
        adapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view) {
                // Each click converts the row to a CommonBean tagged with rootId 8 and a framePath
                // for its category before opening it. Audio opens the book list at index 0, and
                // video opens the cartoon screen.
                CommonBean bean = adapter.getData().get(pos).toCommonBean();
                bean.rootId = 8;
                if (category == 1) {
                    bean.framePath = "buy_audio";
                    ContainerActivity.startAudioBookList(getHostActivity(), bean, 0);
                } else if (category == 15) {
                    bean.framePath = "buy_video";
                    ContainerActivity.startCartoon(getActivity(), bean);
                } else if (category == 27) {
                    bean.framePath = "buy_study";

                    // Study items start DuoMvCacheMgr, then open a Cocos loading activity with the
                    // bean's bundle as extras: the P variant when origin is 1, the plain one
                    // otherwise. A click event and a play log with the resource id follow.
                    DuoMvCacheMgr.getInstance().start();

                    Intent intent;
                    if (bean.origin == 1) {
                        intent = new Intent(getActivity(), PCocosLoadingActivity.class);
                    } else {
                        intent = new Intent(getActivity(), CocosLoadingActivity.class);
                    }
                    intent.putExtras(bean.toBundle());
                    getActivity().startActivity(intent);
                    ShareHelper.onEventWithLabel("GameClick", "" + bean.resourceId);
                    DownloadStats.sendPlayLogSimple(bean.resourceId, -1, 8, 27, bean.framePath);
                }
            }
        });
        return view;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean notyfyHostActivity) {
        // A null response leaves the state as it is.
        if (response == null) {
            return getState();
        }
        BuyListBean bean = GsonHelper.getGson().fromJson(response.toString(), BuyListBean.class);
        List<BuyListBean.Data> list = bean.getData();

        // An empty page only counts as empty when notyfyHostActivity is false. With it true, an
        // empty list goes on to applyBuyList, which still updates hasMore.
        if (list == null || (list.size() == 0 && !notyfyHostActivity)) {
            // Nothing shown yet: seed cachedBean and report state 4. Rows already shown: keep the
            // current state so the earlier pages stay.
            if (adapter == null || adapter.isEmpty()) {
                if (cachedBean == null) {
                    cachedBean = new BuyListBean();
                }
                return 4;
            } else {
                return getState();
            }
        } else {
            // Image and game URLs arrive relative to cdnhost and are joined with it before the
            // rows reach the adapter or the cache.
            for (BuyListBean.Data data : list) {
                data.setCdnpic(VideoUtils.joinUrl(bean.getCdnhost(), data.getCdnpic()));
                data.setGameUrl(VideoUtils.joinUrl(bean.getCdnhost(), data.getGameUrl()));
            }
            return applyBuyList(bean);
        }
    }

    /**
     * Returns 4 when the adapter still holds no rows after the append and 2 otherwise; a null data
     * list changes nothing and returns the current state.
     */
    protected int applyBuyList(BuyListBean data) {
        if (data.getData() == null) {
            return getState();
        }
        // An empty adapter means a first page or a replay after loadData cleared it, so the cache
        // restarts from this page. Otherwise the page is added to the cache's list, keeping
        // cachedBean in step with the adapter.
        if (adapter.isEmpty()) {
            cachedBean = new BuyListBean();
            cachedBean.setData(data.getData());
        } else {
            cachedBean.getData().addAll(data.getData());
        }
        cachedBean.setHasmore(data.getHasmore());
        adapter.appendAll(data.getData());
        // hasmore 0 ends paging: the last row is redrawn, and whichever of the two adapters is in
        // use is told there are no more rows.
        if (data.getHasmore() == 0) {
            if (adapter.getItemCount() > 0) {
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                if (adapter instanceof BuyAudioAdapter) {
                    ((BuyAudioAdapter)adapter).setHasMore(false);
                } else if (adapter instanceof DownGameAdapter) {
                    ((DownGameAdapter)adapter).setHasMore(false);
                }
            }
            hasMore = false;
        } else
            hasMore = true;
        return adapter.isEmpty() ? 4 : 2;
    }

    @Override
    protected String getTitle() {
        return pageTitle;
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return true;
    }

    @Override
    protected void applyStatusLayout(int layoutWidth, int layoutHeight) {
        super.applyStatusLayout(layoutWidth, layoutHeight);
        // The status layout from the base class is collapsed to zero height right after the base
        // sizing runs.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusLayout.getLayoutParams();
        layoutParams.height = 0;
        statusLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so payment events reach the fragment for
        // its whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfo(AccountEvents.PaySuccessEvent event) {
        refreshEmptyView();
    }
}
