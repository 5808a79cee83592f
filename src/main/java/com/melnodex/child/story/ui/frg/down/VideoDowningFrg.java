/*
 * Lists the downloads that are still pending and keeps each row current from EventBus events
 * delivered on the main thread while the fragment is registered, between onCreate and onDestroy.
 * Events are matched to rows by resourceId. A finished item leaves the list, while others only
 * have their percent and speed refreshed. Outside edit mode, clicking a row queues a video
 * download task or starts a game download depending on the bean's method; in edit mode the click
 * toggles selection instead.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.event.BeanChangeEvent;
import com.melnodex.child.story.event.BeanListEvent;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.adapter.down.DownloadingAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.GameDownloadManager;
import com.melnodex.child.story.util.AppConstants;

import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDowningFrg extends BaseManageFrg {

    public static VideoDowningFrg newInstance() {
        return new VideoDowningFrg();
    }

    /**
     * Finds the first row whose bean has the event's resourceId by linear search. When none
     * matches, i ends equal to the size and nothing happens. The event bean's percent and speed
     * are copied onto the row's own bean, which the adapter draws from.
     */
    private void updateDownloadItem(CommonBean bean) {
        ArrayList<BeanItem> items = adapter.getData();
        if (items == null || items.size() == 0)
            return;
        int i = 0;
        for (i = 0; i < items.size(); i++) {
            CommonBean itemBean = items.get(i).getBean();
            if (itemBean.resourceId == bean.resourceId) {
                break;
            }
        }
        if(i<items.size()){
            CommonBean fatherBean = items.get(i).getBean();
            fatherBean.setPercent(bean.getPercent());
            fatherBean.setSpeed(bean.getSpeed());
            // A finished download removes the row. A full refresh is needed because every later
            // position shifts down by one.
            if(CacheKeyHelper.getInstance().isDownloaded(bean)){
                items.remove(i);
                adapter.notifyDataSetChanged();
            }
            else{
                // Only this row is rebound, passing 21 as the change payload, as onItemClick also
                // does.
                adapter.notifyItemChanged(i,21);
            }
        }
    }

    @Override
    protected void onItemClick(int position, View itemView) {
        BeanItem beanItem = (BeanItem) adapter.getItem(position);
        CommonBean bean = beanItem.getBean();

        // A video whose id CacheKeyHelper already tracks is left alone, so a second click never
        // queues a duplicate task. Otherwise the task is added and the row is redrawn.
        if (bean.method == AppConstants.METHOD_VIDEO) {
            if(CacheKeyHelper.getInstance().contains(bean.resourceId)){
                return;
            }
            CacheKeyHelper.getInstance().addTask(bean, null);
            adapter.notifyItemChanged(position,21);
        }
        else if(bean.method == 25){
            GameDownloadManager.startDownload(bean, position, getActivity());
        }
    }

    @Override
    protected void addLoadMoreListener(View loadMoreView) {
        // Installs the adapter's row click listener, which filters clicks before the fragment's
        // own onItemClick sees them.
        adapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View itemView) {
                BeanItem item = (BeanItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }

                CommonBean bean = item.getBean();


                DownloadingAdapter cacheAdapter = (DownloadingAdapter) adapter;
                // Clicks are dropped for a row whose adapter download state is 2 and for a game
                // that GameDownloadManager reports as downloading.
                int state = cacheAdapter.getDownloadState(bean);
                if (state == 2) {

                    return;
                }

                if (GameDownloadManager.isDownloading(bean)) {
                    return;
                }

                if (!adapter.isEditMode()) {
                    VideoDowningFrg.this.onItemClick(position, itemView);
                    return;
                } else {
                    // toggleItem's result steers the count: true adds one and false subtracts one,
                    // so with selectedCount 2 a true result reports 3.
                    boolean pre = adapter.toggleItem(position, true);
                    int count = (!pre ? -1 : 1) + selectedCount;
                    updateSelectedCount(count);
                }

            }
        });
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> items) {
        // Deletes the records by rid from the history store, removes their queued tasks, then
        // posts an EmptyBean event for other subscribers.
        ContentManager.getInstance().getHisDataHelper().deleteByRids(items);
        CacheKeyHelper.getInstance().removeTasks(items);
        EventBus.getDefault().post(new BeanChangeEvent.EmptyBean());
        return true;
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new DownloadingAdapter(getActivity());
    }

    @Override
    protected View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);

        ImageView ivEmpty = (ImageView) view.findViewById(R.id.empty_iv);
        ivEmpty.setImageResource(R.drawable.ic_empty_video);

        TextViewBinder.setText(view, R.id.empty_indicate_tv, getString(R.string.hint_empty_video));
        TextViewBinder.setTextAndClick(view, R.id.btn_action, getString(R.string.his_empty_video_bt_hint), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.switchMainTabWithTitle(getActivity(), KidsMode.VIDEO, "");
                getActivity().finish();
            }
        });

        return view;
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个视频";
    }

    @Override
    protected FilterableList<BeanItem> loadData() {
        // Unlike the downloaded list, this one has no header row, so adapter positions map
        // straight to items.
        return CollectRecordV2.toRecordList(ContentManager.getInstance().getHisDataHelper().getPendingList());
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

    /**
     * All four subscriptions, for failure, finish and two further event types, feed the same row
     * update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(BeanChangeEvent.FailedBean event) {
        updateDownloadItem(event.getBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(BeanChangeEvent.LoadedBean event) {
        updateDownloadItem(event.getBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(BeanListEvent.SecondBean event) {
        updateDownloadItem(event.getBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGameFin(BeanListEvent.FirstBean event) {
        updateDownloadItem(event.getBean());
    }


}
