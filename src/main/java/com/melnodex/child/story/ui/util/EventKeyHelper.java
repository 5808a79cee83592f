/*
 * Keeps the locally stored download and history records in step with the account state by
 * listening on the default EventBus. On a payment success event it asks the server for the bought
 * list and passes the returned ids to both local data helpers; on logout it has both helpers
 * re-mark their records. In both cases a helper that reports a change triggers a HomeEvent or
 * ForwardEvent post so pages can refresh. Registration happens in the constructor, so each
 * instance stays subscribed until unregisterBus() is called.
 */
package com.melnodex.child.story.ui.util;

import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.collect.PlayHistory;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.NavigationEvent;
import com.melnodex.child.story.event.NavigationEvent;
import com.melnodex.child.story.gson.BuyListBean;
import com.melnodex.child.story.gson.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.melnodex.base.utils.CollectionUtil;

public class EventKeyHelper {
    public EventKeyHelper() {
        EventBus.getDefault().register(this);
    }

    /**
     * Sticky subscription: a PaySuccessEvent posted before this object registered is still
     * delivered on registration, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsgLogin(AccountEvents.PaySuccessEvent msgEvent) {// 登陆事件
        //登陆成功后同步购买的专辑和已经下载的专辑
        List<PlayHistory> listDown = ContentManager.getInstance().getDownDataHelper().getAll();
        List<CollectRecordV2> listHis = ContentManager.getInstance().getHisDataHelper().getAll();
        // When neither local list has records there is nothing to update, so no request is sent.
        if (CollectionUtil.isEmpty(listDown) && CollectionUtil.isEmpty(listHis)) {
            return;
        }
        RequestParams params = BabyApi.buyList(0, 30, "27");
        // Both the success callback and the empty-result callback feed handleBuyList; errors are
        // dropped with no change.
        RequestFactory.newJsonEntityRequest().execute(params,
                new RequestCallbacks.SimpleCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json) {
                        handleBuyList(json);
                    }
                }, true,
                new RequestCallbacks.EmptyCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data) {
                        handleBuyList(data);
                    }
                },
                new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                    }
                });
    }

    private void handleBuyList(JSONObject json) {
        if (json == null) {
            return;
        }
        List<BuyListBean.Data> dataList = GsonHelper.getGson().fromJson(json.toString(), BuyListBean.class).getData();
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        // Each bought item's id goes into the list passed to both helpers; an empty or missing
        // data list leaves the local records untouched.
        List<Integer> modifyIdList = new ArrayList<>();
        for (BuyListBean.Data data : dataList) {
            modifyIdList.add(data.getId());
        }
        // The download helper's result decides the HomeEvent post and the history helper's result
        // decides the ForwardEvent post, independently of each other.
        boolean needRefreshDownPage = ContentManager.getInstance().getDownDataHelper().markNonVipWithExclusions(modifyIdList);
        boolean needRefreshHisPage = ContentManager.getInstance().getHisDataHelper().updateWithExclusions(modifyIdList);
        if (needRefreshDownPage) {
            EventBus.getDefault().post(new NavigationEvent.HomeEvent());
        }
        if (needRefreshHisPage) {
            EventBus.getDefault().post(new NavigationEvent.ForwardEvent());
        }
    }

    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgLogout(AccountEvents.UserLogoutEvent msgEvent) {// 退出登录事件
        boolean refreshDownPage = ContentManager.getInstance().getDownDataHelper().markNonVipWatched();
        boolean refreshHisPage = ContentManager.getInstance().getHisDataHelper().markNonVipDownloaded();
        if (refreshDownPage) {
            EventBus.getDefault().post(new NavigationEvent.HomeEvent());
        }
        if (refreshHisPage) {
            EventBus.getDefault().post(new NavigationEvent.ForwardEvent());
        }
    }

    /**
     * Builds an underscore suffix from the resource id, so 42 gives "_42"; a null bean or the id
     * 30000059 gives an empty string.
     */
    public static String buildBeanSuffix(CommonBean bean) {
        if (bean == null) {
            return "";
        }
        return bean.resourceId != 30000059 ? "_" + bean.resourceId : "";
    }
}
