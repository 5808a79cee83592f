/*
 * Shows downloaded video collections page by page in the manage screen of BaseManageFrg. On the
 * first page, a summary row from buildPendingSummary is put ahead of the collections. Any row with
 * a count of 1 opens the downloading manager, and other rows open the video manager for their
 * bean. Paging and deletion both pass type 2 to the helpers. Most bus events reload the list,
 * while progress events only patch row 0 in place.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.event.BeanChangeEvent;
import com.melnodex.child.story.event.BeanListEvent;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecord;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.down.CachedVideoAdapter;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import com.melnodex.base.utils.CollectionUtil;
import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDownCollFrg extends BaseManageFrg {
    public static VideoDownCollFrg newInstance() {
        return new VideoDownCollFrg();
    }

    @Override
    protected void onItemClick(int pos, View cellView) {
        // Rows with a count of 1 open the downloading manager, and only outside edit mode; all
        // other rows open the video manager whatever the mode.
        BeanItem item = ((List<BeanItem>) this.adapter.getData()).get(pos);
        if (item.getCount() == 1) {
            if (!this.adapter.isEditMode()) {
                MgtContainerActivity.startDowningManage(this.getActivity());
            }
        } else {
            if (item.getBean() != null) {
                // The bean comes from the adapter's own row, so framePath also stays set on the
                // displayed item.
                item.getBean().framePath = "down_video";
            }

            MgtContainerActivity.startVideoManage(this.getActivity(), item.getBean());
        }
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> ls) {
        // Type 2 matches the collection type that loadData pages through.
        return CacheKeyHelper.getInstance().deleteCollections(ls, 2);
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new CachedVideoAdapter(this.getActivity());
    }

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(this.getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        TextViewBinder.setTextAndClick(emptyView, R.id.btn_action, this.getString(R.string.his_empty_video_bt_hint), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.switchMainTabWithTitle(VideoDownCollFrg.this.getActivity(), KidsMode.VIDEO, "");
                VideoDownCollFrg.this.getActivity().finish();
            }
        });
        TextViewBinder.setText(emptyView, R.id.empty_indicate_tv, this.getString(R.string.hint_empty_video));
        ((ImageView) emptyView.findViewById(R.id.empty_iv)).setImageResource(R.drawable.ic_empty_video);
        return emptyView;
    }

    @Override
    protected FilterableList<BeanItem> loadData() {
        // Post-increment: the request uses the current page, then page advances by one.
        List<CollectRecord> ls = ContentManager.getInstance().getDownCollDataHelper().getPagedColls(2, this.page++, this.pageSize);
        // More data is expected only when a full page came back, e.g. with pageSize 20, a page of
        // 20 rows keeps paging and a page of 12 rows stops it.
        this.hasMore = !CollectionUtil.isEmpty(ls) && ls.size() == this.pageSize;
        FilterableList<BeanItem> dataList = CollectRecord.toRecordList(ls);
        // page equals 1 only right after page 0 was requested, so the summary row is added once,
        // at index 0.
        if (this.page == 1) {
            BeanItem hisItem = ContentManager.getInstance().getHisDataHelper().buildPendingSummary();
            if (hisItem != null) {
                dataList.add(0, hisItem);
            }
        }

        return dataList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanChangeEvent.NullBean event) {
        this.refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(BeanChangeEvent.LoadedBean event) {
        this.refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownGameFin(BeanListEvent.FirstBean event) {
        this.refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(BeanChangeEvent.FailedBean event) {
        // Does nothing while the list is empty. Only row 0 is updated, and only when its count is 1.
        if (this.adapter.getData().isEmpty()) {
            return;
        }
        BeanItem item = (BeanItem) this.adapter.getData().get(0);
        if (item != null && item.getCount() == 1) {
            if (event.getBean() == null) {
                return;
            }

            // Percent values above 98 reset to 0, e.g. 99 becomes 0 while 50 stays 50; the result
            // is stored as the row's order.
            int order = event.getBean().getPercent();
            if (order > 98) {
                order = 0;
            }

            item.setOrder(order);
            // Payload 21 rebinds only row 0 instead of reloading from the helpers.
            this.adapter.notifyItemChanged(0, 21);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanChangeEvent.EmptyBean event) {
        this.refreshData();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Turns on load-more, which loadData backs by advancing page and setting hasMore.
        return true;
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个视频合集";
    }
}
