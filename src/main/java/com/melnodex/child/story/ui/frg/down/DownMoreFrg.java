/*
 * Lists the videos under one parent id so the user can queue single items, or all eligible items,
 * for download. BabyApi.listRequest fetches the pages and parseResponse parses them. handleResult
 * filters each page, pushes it into the adapter, refreshes the quality hint and applies any
 * quality picked in QualityWnd. The item tap handler, the select-all toggle and the confirm button
 * all share the selecting flag, and the bottom bar shows the summed totalTime of marked items
 * against free storage. The collection bean, built or parsed here, goes along with every queued
 * download, and a payment event reloads the list from offset zero.
 */
package com.melnodex.child.story.ui.frg.down;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.ShareEvent;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoQuality;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.adapter.down.DownMoreAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.QualityWnd;
import com.melnodex.child.story.ui.util.ShortcutInitializer;
import com.melnodex.child.story.ui.widgets.MoreRecyclerView;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.FileUtils;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.ToastUtil;
import lib.common.base.io.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多页面
 */
public class DownMoreFrg extends LoadableFrg implements View.OnClickListener, MoreRecyclerView.LoadMoreListener {
    public static final String TAG = "DownMoreFrg";
    private static final String ARG_PID = "PARAM_PID";
    private static final String ARG_ROOT_ID = "PARAM_ROOT_ID";
    private static final String ARG_FR_PATH = "PARAM_FR_PATH";

    /**
     * Read from the arguments in createContentView2; buildRequest refuses to load while it is zero
     * or negative.
     */
    private int pid;
    private int rootId;
    private String frPath;
    protected MoreRecyclerView recyclerView;
    private TextView sizeText;
    private LinearLayoutManager layoutManager;
    protected DownMoreAdapter adapter;
    protected String moreTag = "";
    private TextView allText;
    private TextView confirmText;
    private TextView resolutionText;
    private OnCloseListener closeListener;
    private boolean selecting;  // true 表示处于全选状态，否则未全选
    /** 是否使用小页请求 */
    private boolean useSmallPage = false;
    /**
     * Returned by hasMore() for the load-more view; only handleResult changes it, and only for
     * appended pages.
     */
    public boolean hasMore = true;
    /**
     * 从画质选择窗口 QualityWnd 选中的下载画质，
     * 数据加载后确认首条内容支持该画质时才应用。
     */
    private int pendingQuality = -1;

    private CommonBean collectionBean; // 集合 CommonBean，从返回数据中解析；集合类型页面在缺失时生成

    /**
     * Only these two pid values are treated as collection pages; ensureCollectionBean and
     * parseResponse branch on this.
     */
    private boolean isCollectionType() {
        return pid == 29
            || pid == 27;
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * 集合类型页面在 collectionBean 缺失时生成一个；
     * 非集合类型直接返回当前值（可能为空）。
     */
    private CommonBean ensureCollectionBean() {
        // The bean is built at most once; later calls keep the existing bean, including one parsed
        // from a response.
        if (isCollectionType() && collectionBean == null) {
            collectionBean = new CommonBean();
            collectionBean.method = AppConstants.METHOD_VEDIO_LIST;
            collectionBean.resourceId = pid;
        }
        return collectionBean;
    }

    /**
     * The listener is held in a field, not in the Bundle, so a fragment the platform re-creates
     * from its arguments has none, and confirmSelection then falls back to finishing the activity.
     */
    public static DownMoreFrg newInstance(int pid, int rootId, String framePath, OnCloseListener listener) {
        DownMoreFrg frg = new DownMoreFrg();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PID, pid);
        bundle.putInt(ARG_ROOT_ID, rootId);
        bundle.putString(ARG_FR_PATH, framePath);
        frg.setArguments(bundle);
        frg.closeListener = listener;
        return frg;
    }

    /** 仅传 pid 时使用 */
    public static DownMoreFrg newInstanceWithPid(int pid, OnCloseListener listener) {
        // rootId is 0 and the path null, which createContentView2 turns into an empty frPath,
        // because Bundle.getString with a default also replaces a stored null.
        return newInstance(pid, 0, null, listener);
    }

    /** 更新底部：选择框、视频数、大小 */
    private void updateBottomBar(long sizeTotal, int videoNum) {
        // Example: while selecting with 5 videos, down_more_confirm is filled with 5 and drawn
        // blue; otherwise the button reads as a gray view-cache link.
        updateRemainSize(sizeTotal);
        allText.setText(selecting ? "取消" : "全部缓存");
        confirmText.setText(selecting
            ? String.format(getResources().getString(R.string.down_more_confirm), videoNum) : "查看缓存");
        confirmText.setTextColor(selecting ? Color.parseColor("#50a6f8") : Color.GRAY);
    }

    /** 更新画质提示 */
    private void updateResolutionHint() {
        // Nothing is shown until at least one row is loaded, because the hint describes the first
        // row's quality.
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            return;
        }

        CommonBean firstBean = adapter.getData().get(0).getBean();
        int videoQuality = VideoUtils.getVideoQuality(firstBean, false);
        String resolutionStr = String.format(getResources().getString(R.string.down_resolution_hint),
            VideoQuality.fromValue(videoQuality).getLabel());
        SpannableString spanStr = new SpannableString(resolutionStr);
        // The colour span runs from character index 6 to the end, so the leading part of the
        // formatted string keeps the default colour.
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#00d3de")), 6, spanStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        resolutionText.setText(spanStr);
    }

    /** 更新剩余空间，有预计大小时一并显示 */
    private void updateRemainSize(long expectSize) {
        String sdCardSize = FileUtils.getSdCardAvailableSizeText();
        String text;

        // Zero or less means there is no estimate, as passed from createContentView2 and from
        // toggleSelectAll when selection is cleared.
        if (expectSize <= 0) {
            text = String.format(getResources().getString(R.string.remain_size), sdCardSize);
        } else {
            String sizeTxt = StorageUtils.formatSize(expectSize);
            text = String.format(getResources().getString(R.string.remain_size_expect), sizeTxt, sdCardSize);
        }

        sizeText.setText(text);
    }

    @Override
    public void onLoadMore() {
        // The paging offset is not chosen here; buildRequest takes it from loadCount.
        loadFirstPage();
    }

    @Override
    protected RequestParams buildRequest(boolean isRetry) {
        // Returning null after setState(4) means no request is sent; a missing or zero pid
        // argument lands here.
        if (pid <= 0) {
            setState(4);
            return null;
        }
        if (useSmallPage) {
            // Overrides the inherited pageSize before the request is built, so each page asks for
            // 10 rows.
            pageSize = 10;
        }
        if (isCollectionType()) {
            // Makes sure that downloads started before any response arrives still get a collection
            // bean for these page types.
            ensureCollectionBean();
        }
        // A retry passes 0 in place of loadCount.
        return BabyApi.listRequest(pid, isRetry ? 0 : loadCount, pageSize);
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        // The arguments are unpacked here, not in onCreate, so pid, rootId and frPath keep their
        // defaults until the content view is created.
        Bundle args = getArguments();
        if (args != null) {
            pid = args.getInt(ARG_PID, 0);
            rootId = args.getInt(ARG_ROOT_ID, 0);
            frPath = args.getString(ARG_FR_PATH, "");
        }

        View contentView = getInflater().inflate(R.layout.frg_down_more, container, false);
        recyclerView = (MoreRecyclerView) findView(contentView, R.id.recycler);
        sizeText = (TextView) findView(contentView, R.id.tv_size);
        // Shows free space alone until a selection or a single download supplies an estimate.
        updateRemainSize(0);
        allText = (TextView) contentView.findViewById(R.id.tv_all);
        confirmText = (TextView) contentView.findViewById(R.id.tv_confirm);
        resolutionText = (TextView) contentView.findViewById(R.id.tv_resolution);

        contentView.findViewById(R.id.tv_all).setOnClickListener(this);
        contentView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        contentView.findViewById(R.id.v_bg_resolution).setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownMoreAdapter(getHostActivity());
        // 绑定上拉加载
        recyclerView.bindLoadMore(this, getHostActivity(), adapter);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View clickedView) {
                // Taps do nothing while select-all marks are shown; confirmSelection or a second
                // toggle clears them first.
                if (selecting) {
                    return;
                }

                CommonBean bean = adapter.getData().get(position).getBean();
                // A false result ends the tap without any download.
                if (!AccessHelper.checkAccessWithPrompt(bean, getHostActivity(), "down_more",
                        "您还没有购买该视频，无法下载")) {
                    return;
                }

                downloadItem(bean, position);
                // Runs even when downloadItem returned early for an item already in history; it
                // shows this item's totalTime as the expected size.
                updateRemainSize(bean.totalTime);

                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("video_id", bean.resourceId + "");
                eventMap.put("video_name", bean.title);
                ShareHelper.onEventWithMap("down_more_item", eventMap);
            }
        });

        return contentView;
    }

    @Override
    protected int parseResponse(JSONObject jo, boolean fromRetry) {
        // A null body keeps whatever state the base class already holds.
        if (jo == null) {
            return getState();
        }
        String cdnHost = JsonUtil.getString(jo, "cdnhost", "");
        FilterableList<CommonBean> list = null;
        if (jo.has("list")) {
            // Every parsed item gets playMode 4 before it reaches the adapter, and the parser is
            // built with the cdnhost value from the same response.
            list = new JsonArrayParser<CommonBean>().parsePage(jo, "list", CommonBeanParser.forBaseUrl(cdnHost), null, new Callback<CommonBean>() {
                @Override
                public CommonBean call(CommonBean bean, Object data) {
                    bean.playMode = 4;
                    return bean;
                }
            });
        }
        // An empty list from a normal load returns 4 only when nothing is displayed yet; with rows
        // already shown, it falls through to the current state. An empty list on a retry goes on
        // to handleResult, which clears the rows.
        if (list == null || (list.size() == 0 && !fromRetry)) {
            if (adapter == null || adapter.isEmpty()) {
                return 4;
            }
        } else {
            // For ordinary pages the collection bean is parsed once from the top-level response
            // object and handed to the adapter; collection types keep the bean from
            // ensureCollectionBean. If parsing throws, the empty bean created just before is kept.
            if (!isCollectionType() && ensureCollectionBean() == null) {
                collectionBean = new CommonBean();
                try {
                    collectionBean = CommonBeanParser.forBaseUrl(cdnHost).parse(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.setCommonBean(collectionBean);
            }

            // fromRetry doubles as the refresh flag, so a retry replaces the rows and a normal
            // load appends them.
            return handleResult(list, fromRetry);
        }

        return getState();
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    protected int handleResult(FilterableList<CommonBean> result, boolean refresh) {
        if (result == null) {
            return getState();
        }

        // filterBanned receives the page itself and its return value is unused, so any filtering
        // acts on result directly.
        ContentManager.getInstance().getBanDataHelper().filterBanned(result);

        if (refresh) {
            adapter.setData(BeanItem.fromCommonBeans(result));
        } else {
            adapter.appendAll(BeanItem.fromCommonBeans(result));
        }
        updateResolutionHint();
        // The paging flags only change for appended pages; a refresh leaves hasMore and the footer
        // as they were.
        if (!result.isMore()) {
            if (refresh) {
                // Trace: a retry that returns an empty last page shows this toast, then the
                // cleared adapter makes the method return 4.
                if (result == null || result.size() == 0) {
                    ToastUtil.showLong("已经是最新的数据");
                }
            } else {
                hasMore = false;
                adapter.setFooterVisible(false);
            }
        } else if (!refresh) {
            hasMore = true;
            adapter.setFooterVisible(true);
        }

        // Same state 4 as for an invalid pid; it is returned before any pending quality is
        // applied.
        if (adapter.isEmpty()) {
            return 4;
        }

        // A pending quality is committed only when the first item of this page offers it;
        // otherwise it stays set and is tried again with the next page.
        if (result != null && result.size() > 0 && pendingQuality > 0) {
            CommonBean firstBean = result.get(0);
            if (VideoUtils.hasQuality(firstBean, pendingQuality)) {
                ShortcutInitializer.setDownloadQuality(pendingQuality);
                pendingQuality = -1;
                EventBus.getDefault().post(new ShareEvent.ShareStart());

                updateResolutionHint();
            }
        }

        // 2 is returned whenever rows are displayed.
        return 2;
    }

    @Override
    protected void applyStatusBarHeight() {
    }

    @Override
    protected String getTitle() {
        return moreTag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                toggleSelectAll();
                break;

            case R.id.v_bg_resolution:
                // The quality window is built from the first row's videoList, so it cannot open on
                // an empty list.
                if (adapter.getData() == null || adapter.getData().size() == 0) {
                    break;
                }
                CommonBean firstBean = adapter.getData().get(0).getBean();
                QualityWnd.show(
                    getHostActivity(),
                    4,
                    firstBean.videoList,
                    new QualityWnd.DownloadCallback() {
                        @Override
                        public void onQualityChanged(boolean preloaded, VideoQuality newQuality) {
                            // The choice is only recorded here; handleResult applies it after the
                            // next load whose first item supports it.
                            pendingQuality = newQuality.getValue();
                        }

                        @Override
                        public void onQualityApplied() {
                            updateResolutionHint();
                        }
                    },
                    v, 0, pid);
                break;

            case R.id.tv_confirm:
                confirmSelection();
                break;

            default:
                break;
        }
    }

    /** 点击全选 start / cancel */
    private void toggleSelectAll() {
        // Entering and leaving select-all both recompute the eligible items, so items queued or no
        // longer accessible since the last toggle are skipped.
        List<BeanItem> validItems = getSelectedItems(true);
        if (validItems == null || validItems.size() <= 0) {
            ToastUtil.showShort("都已在下载队列");
            return;
        }

        // 切换状态
        selecting = !selecting;

        // Example: three eligible items with totalTime 100, 200 and 300 sum to 600, shown as the
        // expected size with a count of 3; leaving select-all passes 0, so only free space shows.
        long totalSize = 0;
        for (BeanItem item : validItems) {
            item.selected = selecting;
            totalSize += item.getBean().totalTime;
        }

        adapter.notifyDataSetChanged();
        updateBottomBar(selecting ? totalSize : 0, validItems.size());
    }

    /** 下载选择视频 或 查看缓存 */
    private void confirmSelection() {
        // Outside select-all the button closes the screen: through the listener if one was given,
        // otherwise by finishing the host activity.
        if (!selecting) {
            if (closeListener != null) {
                closeListener.onClose();
            } else {
                getHostActivity().finish();
            }
            return;
        }

        // Collected before leaving select-all; with the flag false, the list holds CommonBean
        // entries.
        List<CommonBean> validItems = getSelectedItems(false);
        if (validItems.size() == 0) {
            ToastUtil.showShort("都已在下载队列");
            return;
        }

        // 退出全选状态
        toggleSelectAll();

        // 设置集合 CommonBean 的来源信息
        collectionBean.framePath = this.frPath;
        collectionBean.rootId = this.rootId;

        // 添加到下载队列
        CacheKeyHelper.getInstance().addDownloads(getHostActivity(), validItems, collectionBean);
        ToastUtil.showShort(getResources().getString(R.string.tip_add_download_success));

        Map<String, String> stats = new HashMap<>();
        stats.put("video_pid", collectionBean == null ? "" : collectionBean.resourceId + "");
        stats.put("video_pname", collectionBean == null ? "" : collectionBean.title);
        stats.put("video_nums", "" + validItems.size());
        ShareHelper.onEventWithMap("down_more_coll", stats);
    }

    /** 下载单条视频 */
    private void downloadItem(CommonBean bean, int index) {
        if (bean == null) {
            return;
        }

        // A non-negative state from the history helper means this resource is already recorded
        // there, so it is not queued twice.
        boolean isDuplicate = ContentManager.getInstance().getHisDataHelper().getStateByRid(bean.resourceId) >= 0;
        if (isDuplicate) {
            ToastUtil.showShort(getResources().getString(R.string.tip_cartoon_is_downloading));
            return;
        }

        // Only Melnodex-source items are queued. Any other type is ignored without a message.
        if (bean.resType == VideoSource.Melnodex) {
            CacheKeyHelper.getInstance().startDownload(getHostActivity(), bean, collectionBean);
            DownloadStats.sendDloadLog(bean.resourceId, collectionBean.resourceId, frPath, rootId, 15);
            // Payload 11 makes RecyclerView rebind only this row through the payload path instead
            // of redrawing it fully.
            adapter.notifyItemChanged(index, 11);
            ToastUtil.showShort(getResources().getString(R.string.tip_add_download_success));
        }
    }

    /** 可加入下载的条目；reverse 为 true 时返回 BeanItem，否则返回 CommonBean */
    private List getSelectedItems(boolean reverse) {
        // adapter.getData() must not be null here; the result keeps adapter order.
        final List<BeanItem> dataList = adapter.getData();
        final List beanList = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            BeanItem item = dataList.get(i);
            CommonBean bean = item.getBean();
            boolean isDuplicate = ContentManager.getInstance().getHisDataHelper().getStateByRid(bean.resourceId) >= 0;

            // An item is skipped if it is already in history, fails either access check, or is not
            // Melnodex-source.
            if (isDuplicate || !AccessHelper.isBeanAccessible(bean)
                || !AccessHelper.canAccessBean(bean) || bean.resType != VideoSource.Melnodex) {
                continue;
            }

            // The raw List lets one method serve both callers; each caller reads the element type
            // that matches the flag it passed.
            if (reverse) {
                beanList.add(item);
            } else {
                beanList.add(bean);
            }
        }
        return beanList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the fragment, so a payment made while it is hidden
        // still triggers a reload; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(AccountEvents.PaySuccessEvent e) {
        // Resetting loadCount first makes the next request start at offset 0 rather than
        // continuing from the old page count.
        loadCount = 0;
        refreshData();
    }
}
