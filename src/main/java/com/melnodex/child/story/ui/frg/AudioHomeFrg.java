/*
 * Shows an audio resource's items in a list with a header, parsing JSON responses into item,
 * navigation and ad lists and handing them to appendData. Each parsed bean gets its cached
 * download state from CacheKeyHelper, and pages already shown are dropped. Tapping a row plays
 * from a copy of dataList at that position, while share and download buttons find their row
 * through a numeric tag. Download progress reaches rows through the DownloadStateHandler attached
 * to downloading beans and through PlayStateEvent messages matched by resourceId.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.data.parser2.ListCodec;
import com.melnodex.child.story.event.EventMessages;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.adapter.AudioDetailAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.home.AudioHeaderAdapter;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.util.DensityUtil;

import com.melnodex.base.utils.ToastUtil;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AudioHomeFrg extends DuoHomeListViewFrg
        implements View.OnClickListener {

    /**
     * Created lazily by getDataFactory and reused for every response.
     */
    private ListCodec<CommonBean> listLoader;
    /**
     * Built in onViewReady, so downloads started from onClick depend on that having run first.
     */
    private DownloadStateHandler itemUpdater = null;


    @Override
    protected int parseResponse(JSONObject response, boolean fromCache) {
        // A null response leaves the current state unchanged.
        if (response == null) {
            return getState();
        }

        final String cdnHost = JsonUtil.getString(response, "cdnhost", "");
        FilterableList<CommonBean> ads = null;
        FilterableList<CommonBean> list;

        if (response.has("list")) {
            list = getDataFactory().parsePage(response, "list",
                    CommonBeanParser.forBaseUrl(cdnHost), null, new Callback<CommonBean>() {
                        // Each parsed bean is checked for a download and gets its cached state
                        // applied before it is stored; nav beans get the same treatment below.
                        @Override
                        public CommonBean call(CommonBean bean, Object param) {
                            CacheKeyHelper.getInstance().isDownloaded(bean);
                            CacheKeyHelper.getInstance().applyState(bean);
                            return bean;
                        }
                    });
        } else {
            list = null;
        }
        // No list key or no items: further loading is turned off and state 4 is returned.
        if (list == null || list.size() == 0) {
            if (adapter != null && listView != null) {
                listView.setHasMore(false);
            }
            return 4;
        }
        // A page numbered below loadCount was already shown, e.g. page 1 when loadCount is 2, so
        // it is ignored; so is a response that arrives before the adapter exists.
        if (list.getPage() < loadCount || adapter == null) {
            return getState();
        }

        FilterableList<CommonBean> navs = response.has("nav") ? getDataFactory()
                .parsePage(response, "nav", CommonBeanParser.forBaseUrl(cdnHost), null, new Callback<CommonBean>() {
                    @Override
                    public CommonBean call(CommonBean bean, Object param) {
                        CacheKeyHelper.getInstance().isDownloaded(bean);
                        CacheKeyHelper.getInstance().applyState(bean);
                        return bean;
                    }
                }) : null;

        // Ads are parsed only when the response has an ad key; otherwise null goes to appendData.
        if (response.has("ad")) {
            ads = JsonListParser.parseListFiltered(response, "ad",
                    CommonBeanParser.forBaseUrl(cdnHost),
                    null);
        }
        return appendData(ads, navs, list);
    }

    @Override
    protected void onViewReady(View view) {
        // Links download progress back to the list: getItem reads through the adapter and update
        // redraws one row.
        itemUpdater = new DownloadStateHandler(new DownloadStateHandler.ItemSource() {
            @Override
            public CommonBean getItem(int pos) {
                return adapter.getItem(pos);
            }

            @Override
            public void update(int pos) {
                listView.refreshItem(pos);
            }
        });
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return new AudioDetailAdapter(getHostActivity());
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected CommHeaderAdapter createHeaderAdapter() {
        AudioHeaderAdapter headerAdapter = new AudioHeaderAdapter(commonBean);
        // With columnCount set to 3 in onCreate, the header shows at most 9 items.
        headerAdapter.setMaxVisibleCount(columnCount * 3);
        return headerAdapter;
    }

    @Override
    protected ListCodec<CommonBean> getDataFactory() {
        if (listLoader == null)
            listLoader = new JsonArrayParser<>();
        return listLoader;
    }

    @Override
    protected void configRecyclerView(RecyclerView recyclerView) {
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setBackgroundResource(R.color.block_divider);
    }

    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        // Ad views carry their AdData as tag and are handled before the position parse below,
        // since that tag is not a number.
        if (view.getId() == R.id.click_ad_tv) {
            if (view.getTag() != null) {
                final AdData adData = (AdData) view.getTag();
                adData.trackClick(view, -1);
            }
            return;
        }
        // Other clickable views carry the adapter position as their tag; tag "4" selects adapter
        // item 4.
        int position = Integer.parseInt(view.getTag().toString());
        final CommonBean bean = adapter.getItem(position);
        if (bean == null)
            return;

        final int id = view.getId();
        switch (id) {
            case R.id.iv_share:
                ShareHelper.shareContent(getHostActivity(),
                        bean, commonBean, commonBean.framePath, 3);
                break;
            case R.id.download_btn: // 下载
                // Stops here when the VIP check fails, so no toast, download or log happens.
                if (!AccessHelper.checkVipAccess(bean, getHostActivity(), "download")) {
                    return;
                }
                final String tip = AppConfig.getStringById(R.string.toast_begin_download_song) + bean.title;
                ToastUtil.show(tip);
                // Attaching itemUpdater lets the download report progress through
                // DownloadStateHandler, which redraws the row through listView.
                bean.mediaInfo = itemUpdater;
	            CacheKeyHelper.getInstance().startDownload(getHostActivity(), bean, commonBean);
                // The log pairs the item's id with the parent resource's id, framePath and rootId.
                DownloadStats.sendDloadLog(bean.resourceId, commonBean.resourceId, commonBean.framePath, commonBean.rootId, 1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These layout values are set after super.onCreate returns; columnCount also bounds the
        // header size.
        paddingSmall  = 0;
        paddingLarge  = DensityUtil.dip2px(App.getContext(), 8.0F);
        paddingTop    = 0;
        paddingBottom = 0;
        columnCount   = 3;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Plays from a copy of dataList: curPos becomes position when it is in range, so position
        // 2 of 5 items gives 2, and stays -1 otherwise.
        final FilterableList<CommonBean> filtered = new FilterableList<>();
        int curPos = -1;
        for (int i = 0; i < dataList.size(); i++) {
            CommonBean item = dataList.get(i);
            if (curPos == -1 && i == position) {
                curPos = filtered.size();
            }
            filtered.add(item);
        }
        // The copy keeps dataList's more flag.
        filtered.setMore(dataList.isMore());

        PlayLauncher.getInstanceFor(getHostActivity())
                .playFromList(filtered, commonBean, curPos);
    }


    /**
     * EventBus delivers this on the main thread, so the adapter and listView are only touched
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Download_Update(EventMessages.PlayStateEvent event) {
        CommonBean bean = event.getBean();
        if (bean == null)
            return;
        // Every row with the event's resourceId gets the new percent and downloadSize and is
        // redrawn, so duplicate entries of one item all update.
        for (int i = 0; i < adapter.getCount(); i++) {
            CommonBean item = adapter.getItem(i);
            if (item == null) {
                continue;
            }
            if (item.resourceId == bean.resourceId) {
                item.percent = bean.percent;
                item.downloadSize = bean.downloadSize;
                listView.refreshItem(i);
            }
        }
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Returns false, turning off the base class's load-more for this list.
        return false;
    }
}
