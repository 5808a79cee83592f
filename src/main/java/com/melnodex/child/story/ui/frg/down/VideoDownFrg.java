/*
 * Shows the downloaded episodes under one parent video, read from the history store by the
 * parent's resourceId. When the parent is valid and the cache holds more than the parent alone, a
 * pinned header row sits at index 0. Clicking the header opens the parent's full listing, and any
 * other click plays the cached episodes as a playlist starting at the clicked one. Edit mode
 * removes the header so selection and deletion see only episodes, and leaving edit mode puts it
 * back. While the fragment is registered, between onCreate and onDestroy, a finished-download
 * event reloads the list.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.event.BeanChangeEvent;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.adapter.down.CacheMoreAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.AppConstants;

import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频分集缓存
 */
public class VideoDownFrg extends BaseManageFrg {
    /**
     * Parent video taken from the fragment arguments in initArguments; it stays null when no
     * arguments were passed.
     */
    private CommonBean bean;
    /**
     * Set only by loadData; true only when the query returns exactly one record and that record
     * is the parent itself, false otherwise.
     */
    private boolean onlyItemIsSelf;//是否只有自己这一集 的缓存
    private HashMap<Integer, Playlist> mediaMap = new HashMap<>();

    /**
     * Decides whether row 0 is the pinned header: the parent id must not be -1 and the cache must
     * hold more than the parent alone. loadData, setEditMode and onItemClick all use this same
     * test, which keeps the header offset they apply in step.
     */
    private boolean hasValidParent() {
        return bean.resourceId != -1
                && !onlyItemIsSelf;
    }

    /**
     * Opens the parent's listing in ContainerActivity with root id 8, then reports a
     * "down_more_click" event carrying the parent's id and title.
     */
    private void openMoreActivity() {
        String framePath = bean == null ? "down_video" : bean.framePath;

        // 缓存过来的挂在 down_video下
        ContainerActivity.start(getActivity(), bean.resourceId, framePath, 8);

        Map<String, String> parm_list = new HashMap<>();
        parm_list.put("video_pid", "" + bean.resourceId);
        parm_list.put("video_pname", bean.title);
        ShareHelper.onEventWithMap("down_more_click", parm_list);
    }

    /**
     * inx is an index into the episode list without the header, not an adapter position.
     */
    private void downloadSelected(int inx) {
        ArrayList<BeanItem> srcData = adapter.getData();
        // 复制一份
        FilterableList<CommonBean> outData = new FilterableList<CommonBean>();
        // Pinned rows are headers, so they are skipped. With a header and three episodes the copy
        // holds three beans, and inx 0 plays the first episode.
        for (BeanItem item : srcData) {
            if (item.isPinned()) {
                continue;
            }
            outData.add(item.getBean());
        }
        // The copy is marked as having no more pages, so the player gets only the cached episodes.
        outData.setMore(false);
        // Parent bean for the playlist, built from the fragment's parent with rootId 8 and the
        // video-list method. When there is no parent, "down_video", id 0 and empty title and image
        // fill in.
        CommonBean pbean = new CommonBean();
        pbean.framePath = bean == null ? "down_video" : bean.framePath;
        pbean.rootId = 8;
        pbean.resourceId = bean == null ? 0 : bean.resourceId;
        pbean.method = AppConstants.METHOD_VEDIO_LIST;

        pbean.title = bean == null ? "" : bean.title;
        pbean.image = bean == null ? "" : bean.image;

        PlayerLocator.getPlayer().playList(getActivity() //
                , pbean //
                , outData //
                , inx);
    }


    /**
     * Header row: pinned and holding no bean, which is how downloadSelected tells it apart from
     * episodes.
     */
    private BeanItem createHeaderItem() {
        BeanItem more = new BeanItem();
        more.setPinned(true);
        return more;
    }

    public static VideoDownFrg newInstance() {
        return new VideoDownFrg();
    }

    @Override
    public void setEditMode(boolean isEdit) {
        // Nothing changes when the header test fails or the list is empty. Entering edit mode
        // drops row 0, the header, and leaving it inserts a fresh one. This runs before
        // super.setEditMode, so the base class works on the adjusted list.
        if (hasValidParent()) {
            List<BeanItem> dataList = adapter.getData();
            if (dataList != null && dataList.size() > 0) {

                if (isEdit) { // 进入编辑图
                    dataList.remove(0);
                } else {// 进入正常模式
                    dataList.add(0, createHeaderItem());

                }
            }
        }
        super.setEditMode(isEdit);
    }

    @Override
    protected void onItemClick(int position, View itemView) {
        // Adapter positions shift by one when the header is present, so position 3 becomes episode
        // index 2.
        if (position == 0 && hasValidParent()) {
            // 查看更多
            openMoreActivity();
        } else {
            // 直接播放
            int selectInx = hasValidParent() ? position - 1 : position;
            downloadSelected(selectInx);
        }
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> items) {
        // isSame is true when the selection covers every adapter row. In edit mode the header has
        // already been removed, so this means every cached episode was chosen. The flag, the
        // parent bean and 2 are passed to deleteDownloads.
        boolean isSame = items != null && items.size() != 0 && items.size() == adapter.getItemCount();
        CacheKeyHelper.getInstance().deleteDownloads(items, isSame, bean, 2);
        return true;
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new CacheMoreAdapter(getActivity());
    }

    @Override
    protected void initArguments() {
        Bundle arg = getArguments();
        if (arg != null) {
            bean = CommonBean.fromBundle(arg);
        }
    }

    @Override
    protected View createEmptyView() {
        // Inflated without a parent view. Its button switches the main screen to the video tab and
        // finishes this activity.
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
        // Reads the downloaded records stored under the parent's resourceId. This dereferences
        // bean, so the arguments must have supplied one.
        List<CollectRecordV2> dataList = ContentManager.getInstance().getHisDataHelper().getDownloadedByParent(
                bean.resourceId);

        // A single record whose type (its rid) equals the parent's own id means the only cached item is the
        // parent itself, so no header is shown.
        onlyItemIsSelf = false;
        // Because the flag was just reset, any result other than exactly one record, including
        // null or empty, leaves it false, even if an earlier load had set it.
        if (dataList != null && dataList.size() == 1) {
            if (dataList.get(0).getType() == bean.resourceId) {
                onlyItemIsSelf = true;
            } else {
                onlyItemIsSelf = false;
            }
        }

        // Three records give three rows, and the header makes four, with episodes at positions 1
        // to 3.
        FilterableList<BeanItem> items = CollectRecordV2.toRecordList(dataList);
        if (hasValidParent()) {
            items.add(0, createHeaderItem());
        }
        return items;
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
     * Runs on the main thread. A finished download triggers a full reload here rather than a
     * single-row update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(BeanChangeEvent.LoadedBean event) {
        refreshData();
    }
}
