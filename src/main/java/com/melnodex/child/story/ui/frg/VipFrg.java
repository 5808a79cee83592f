/*
 * A VIP listing screen built on DuoHomeRecyclerViewFrg. It requests pages by offset, parses the
 * "nav", "list", "ad" and "rec" arrays from one response and hands them to bindData. A
 * VipUserInfoView header sits above the inherited headers and is refreshed when EventBus posts a
 * pay-success or logout event on the main thread. onCreate sets three columns, which the header
 * adapter limit and the grid spacing then use.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.ListCodec;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.ui.adapter.VipVideoAdapter;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.adapter.home.VipHeaderAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.view.GridSpacingDecoration;
import com.melnodex.child.story.ui.view.VipUserInfoView;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VipFrg extends DuoHomeRecyclerViewFrg {

    private VipUserInfoView vipHeader;
    /**
     * Created lazily by getBeanParser and reused for every parse.
     */
    private ListCodec<CommonBean> dataSource;
    @Override
    protected void setViewVisible(View view, boolean b) {
        // The header list gets its own dp padding; every other view uses the superclass behaviour.
        if (view == headerRecyclerView) {
            setVisibleWithPadding(view, b, DensityUtil.dip2px(6f),
                    DensityUtil.dip2px(15f), DensityUtil.dip2px(6f),
                    DensityUtil.dip2px(15f));
        } else {
            super.setViewVisible(view, b);
        }
    }


    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        // A refresh starts at 0; a later page starts at loadCount.
        final int start = isRefresh ? 0 : loadCount;
        return BabyApi.listRequest(commonBean.resourceId, start, LoadableFrg.pageSize);
    }

    @Override
    protected int parseResponse(JSONObject jsonObject, boolean isRefresh) {
        if (jsonObject == null) {
            // A null response leaves the state unchanged.
            return getState();
        }
        final String cdnHost = JsonUtil.getString(jsonObject, "cdnhost", "");
        FilterableList<CommonBean> data = null;
        FilterableList<CommonBean> nav = null;
        FilterableList<CommonBean> rec = null;
        FilterableList<CommonBean> ads = null;
        if(jsonObject.has("nav")){
            // Nav beans get both local and cached state applied.
            nav = getBeanParser().parsePage(jsonObject, "nav", CommonBeanParser.forBaseUrl(cdnHost),
                    null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean bean, Object o) {
                            DataManager.getInstance().applyLocalState(bean);
                            DataManager.getInstance().applyCachedState(bean);
                            return bean;
                        }
                    });
        }
        // Missing or empty nav returns 4 before list, ads or rec are parsed.
        if (nav == null || nav.size() == 0) {
            return 4;
        }
        // The rest is parsed only when the nav page is at least loadCount; otherwise the current
        // state is returned.
        if(nav.getPage() >= loadCount){
            if(adapter == null){
                // Without an adapter there is nothing to bind to, so the state is returned
                // unchanged.
                return getState();
            }
            if(jsonObject.has("list")){
                data = getBeanParser().parsePage(jsonObject, "list", CommonBeanParser.forBaseUrl(cdnHost),
                        null, new Callback<CommonBean>() {
                            @Override
                            public CommonBean call(CommonBean bean, Object o) {
                                DataManager.getInstance().applyLocalState(bean);
                                DataManager.getInstance().applyCachedState(bean);
                                return bean;
                            }
                        });
            }
            if(jsonObject.has("ad")){
                // Ads and rec are parsed with no per-bean callback, so no local or cached state is
                // applied to them.
                ads = getBeanParser().parsePage(jsonObject, "ad", CommonBeanParser.forBaseUrl(cdnHost),
                        null, null);
            }
            if(jsonObject.has("rec")){
                rec = getBeanParser().parsePage(jsonObject, "rec", CommonBeanParser.forBaseUrl(cdnHost),
                        null, null);
            }
            // Absent keys arrive as null lists, and the return value is bindData's.
            return bindData(ads, data, nav, rec);
        }
        return getState();
    }

    @Override
    protected void initHeaderViews() {
        // A missing commonBean gives rootId 0.
        vipHeader = new VipUserInfoView(getHostActivity(), commonBean == null ? 0:commonBean.rootId);
        // Added before super.initHeaderViews, so this header comes ahead of the inherited ones.
        adapter.addHeaderView(vipHeader.getView());
        setVisibleWithPadding(vipHeader.getView(), true, DensityUtil.dip2px(5f), DensityUtil.dip2px(15f), DensityUtil.dip2px(5f),0);
        super.initHeaderViews();
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new VipVideoAdapter();
    }

    @Override
    protected CommHeaderAdapter createHeaderAdapter() {
        final CommHeaderAdapter headerAdapter = new VipHeaderAdapter(commonBean, getHostActivity());
        // Twice the span count, which is 6 with spanCount 3.
        headerAdapter.setMaxVisibleCount(spanCount << 1);
        return headerAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this value of 3 replaces any value the superclass set
        // there.
        spanCount = 3;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInfoChange(AccountEvents.PaySuccessEvent event){
        if(vipHeader != null){
            // Null until initHeaderViews has run, so an event that arrives earlier is ignored.
            vipHeader.refreshUserInfo();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        final CommonBean bean = (CommonBean) adapter.getItem(position);
        // The clicked bean opens with this screen's commonBean passed as its parent context.
        FeedItemActions.openBean(bean, commonBean, getHostActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginout(AccountEvents.UserLogoutEvent event){
        if(vipHeader != null){
            vipHeader.refreshUserInfo();
        }
    }

    @Override
    protected ListCodec<CommonBean> getBeanParser() {
        if (dataSource == null) {
            dataSource = new JsonArrayParser<>();
        }
        return dataSource;
    }

    @Override
    protected void configRecyclerView(RecyclerView recyclerView) {
        // Spacing of 15 dp between spanCount columns.
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, DensityUtil.dip2px(15f), false, 1));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_study_simple;
    }
}
