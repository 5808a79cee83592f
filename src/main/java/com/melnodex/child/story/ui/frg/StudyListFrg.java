/*
 * Lists the study items of one resource. buildRequest asks for a page of commonBean.resourceId,
 * and parseResponse parses the list, nav and ad arrays and passes them to the base class's
 * addItems. filterBlocked then moves the whole second list to the front of the third. The title
 * and a right-hand button come from commonBean; the button downloads or deletes the whole resource
 * through CacheKeyHelper and shows that state as a favourite icon. Download progress events update
 * a single row, and a StudyListEvent reloads the list; both are handled on the main thread.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.BeanListEvent;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.data.parser2.ListCodec;
import com.melnodex.child.story.data.parser2.ListPageParser;
import com.melnodex.child.story.ui.adapter.StudyListAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.util.GameDownloadManager;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class StudyListFrg extends DuoHomeRecyclerViewFrg implements View.OnClickListener {
    private static final String TAG2 = "StudyListFrg";

    /**
     * First tries the event's index as a direct adapter position. It uses that row only when the
     * item's resourceId matches. Otherwise it scans all data for the first matching resourceId.
     * Either way it copies percent and downloadSize and refreshes that one row, offset by the
     * header count, with payload 101.
     */
    private void updateProgress(BeanListEvent.IndexedBean event) {
        int index = event.getIndex();
        CommonBean beanSrc = event.getBean();
        if (beanSrc == null) {
            return;
        }
        Logger.d("event_study_list", "pos: " + index + " bean:" + beanSrc.title + " prog: " + beanSrc.percent);
        if (index >= 0) {
            CommonBean item = (CommonBean) adapter.getItem(index);
            if (item != null && item.resourceId == beanSrc.resourceId) {
                item.percent = beanSrc.percent;
                item.downloadSize = beanSrc.downloadSize;
                adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount(), 101);
                return;
            }
        }

        // Reached when the index was negative or pointed at a different bean.
        List<CommonBean> items = this.adapter.getData();
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            CommonBean item = items.get(i);
            if (item.resourceId == beanSrc.resourceId) {
                item.percent = beanSrc.percent;
                item.downloadSize = beanSrc.downloadSize;
                adapter.notifyItemChanged(i + this.adapter.getHeaderLayoutCount(), 101);
                return;
            }
        }
    }

    /**
     * The icon reflects CacheKeyHelper's download state for the whole resource, not the isLocal
     * flag.
     */
    private void updateFavouriteIcon() {
        boolean downloaded = CacheKeyHelper.getInstance().isDownloaded(commonBean);
        rightButton.setImageResource(
                downloaded
                        ? R.drawable.icon_favourite_checked
                        : R.drawable.icon_favourite_normal);
    }

    @Override
    public RequestParams buildRequest(boolean isReload) {
        // A null commonBean requests resource 0.
        int resourceId = commonBean != null ? commonBean.resourceId : 0;
        return BabyApi.listRequest(resourceId, loadCount, pageSize);
    }

    /**
     * Same flow as the study home grid, but without a rec section; it returns the current state
     * for a null reply, a stale page or a missing adapter.
     */
    @Override
    protected int parseResponse(JSONObject response, boolean isReload) {
        if (response == null) {
            return getState();
        }
        FilterableList<CommonBean> beans = null;
        FilterableList<CommonBean> adItems = null;
        FilterableList<CommonBean> navItems = null;

        String baseUrl = JsonUtil.optString(response, "cdnhost", "");
        if (response.has("list")) {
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
        // An absent or empty list returns before nav or ad is read.
        if (beans == null || beans.size() == 0) {
            return 4;
        }
        int page = beans.getPage();
        if (page < loadCount) {
            return getState();
        }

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
        if (response.has("ad")) {
            adItems = JsonListParser.parseListFiltered(response, "ad", CommonBeanParser.forBaseUrl(baseUrl), null);
        }

        // ad and nav are null when their keys are missing from the reply.
        return addItems(adItems, navItems, beans);
    }

    @Override
    protected String getTitle() {
        // The fixed title is used only when no bean is set.
        return commonBean == null ? "宝宝学" : commonBean.title;
    }

    /**
     * The base filtering is not run here. When both lists exist, the second list's entries are
     * inserted in order before the third's and the second is emptied. For example, [a, b] and [c]
     * become [] and [a, b, c]. If either list is null, nothing moves.
     */
    @Override
    protected void filterBlocked(FilterableList<CommonBean> ad,
                                 FilterableList<CommonBean> beans,
                                 FilterableList<CommonBean> navBeans) {
        if (beans != null && navBeans != null) {
            navBeans.addAll(0, beans);
            beans.clear();
        }
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new StudyListAdapter(R.layout.item_list_study, null);
    }

    /**
     * The button stays hidden when there is no bean; otherwise it gets a 10 dp right padding and
     * the current download icon.
     */
    @Override
    protected void onRightButtonReady() {
        if (commonBean == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setPadding(0, 0, DensityUtil.dip2px(getHostActivity(), 10.0F), 0);
        updateFavouriteIcon();
    }

    /**
     * Clicks on the right button go through onRightButtonClick, so this listener does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * The download button starts a download for the row; every other child opens the bean with
     * commonBean as its parent.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CommonBean bean = (CommonBean) this.adapter.getItem(position);
        switch (view.getId()) {
            case R.id.iv_download:
                GameDownloadManager.startDownload(bean, position, getHostActivity());
                break;

            default:
                FeedItemActions.openBean(bean, commonBean, getHostActivity());
                break;
        }
    }

    /**
     * A study purchase event reloads the list, so the newly bought state is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBuyStudy(BuyEvents.StudyListEvent event) {
        clearAndReload(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(BeanListEvent.FirstBean event) {
        updateProgress(event);
    }

    private ListCodec<CommonBean> dataSource;

    /**
     * Creates one ListPageParser on first use and reuses it.
     */
    @Override
    protected ListCodec<CommonBean> getBeanParser() {
        if (dataSource == null) {
            dataSource = new ListPageParser<>();
        }
        return dataSource;
    }

    /**
     * Toggles the download of the whole resource.
     */
    @Override
    protected void onRightButtonClick() {
        if (commonBean == null) {
            return;
        }

        // The state is read once before acting, and that value decides the action, the log flag
        // and the toast.
        boolean downloaded = CacheKeyHelper.getInstance().isDownloaded(commonBean);
        int tipId;
        if (downloaded) {
            CacheKeyHelper.getInstance().deleteDownload(commonBean);
            tipId = R.string.toast_downlaod_delete;
        } else {
            CacheKeyHelper.getInstance().startDownload(getHostActivity(), commonBean);
            tipId = R.string.toast_begin_download;
        }
        // The log flag is the state after the action: true when a download was just started.
        DownloadStats.sendFavLog(commonBean.resourceId,
                commonBean.resourceId,
                !downloaded,
                commonBean.framePath,
                commonBean.rootId,
                15,
                commonBean.resType);

        // The toast is the string resource followed by the resource title.
        ToastUtil.show(App.getStringById(tipId) + commonBean.title);

        // flip the local flag of commonBean
        commonBean.isLocal = !commonBean.isLocal;
        updateFavouriteIcon();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(BeanListEvent.SecondBean event) {
        updateProgress(event);
    }

    /**
     * Automatic loading is off, so the base class loads only on its other triggers.
     */
    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_study_list;
    }
}
