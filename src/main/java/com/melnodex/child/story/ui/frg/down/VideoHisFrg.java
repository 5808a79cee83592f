/*
 * Shows the video play history one page at a time and plays an entry when it is tapped. Each
 * loadData call fetches the next page and, through toPlayItems, fills mediaMap with a Playlist per
 * resourceId. Clicks look up that stored playlist rather than building one. The list is reloaded
 * on every resume, and deletion goes through the download data helper with false as its second
 * argument.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.PlayHistory;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.adapter.down.EpisodeCacheAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import com.melnodex.base.utils.CollectionUtil;
import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoHisFrg extends BaseManageFrg {
    /**
     * Playlists keyed by resourceId, filled while pages load and read on click. It is cleared when
     * the first page is loaded.
     */
    private HashMap<Integer, Playlist> mediaMap = new HashMap<>();

    /**
     * A missing row, or a playlist that is absent or empty, makes the click do nothing. The
     * current bean is tagged with "his_video" and root id 8 before playback starts.
     */
    private void playHistoryItem(int position) {
        BeanItem beanItem = (BeanItem) adapter.getItem(position);
        if (beanItem == null) {
            return;
        }
        CommonBean bean = beanItem.getBean();
        Playlist playList = mediaMap.get(bean.resourceId);
        if (playList == null || playList.size() < 1) {
            return;
        }
        if (playList.currentBean != null) {
            playList.currentBean.framePath = "his_video";
            playList.currentBean.rootId = 8;
        }

        PlayerLocator.getPlayer().startPlayer(getActivity(), playList);
    }

    public static VideoHisFrg newInstance() {
        return new VideoHisFrg();
    }

    @Override
    protected void onItemClick(int position, View itemView) {
        playHistoryItem(position);
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> items) {
        ContentManager.getInstance().getDownDataHelper().deleteByRids(items, false);
        return true;
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new EpisodeCacheAdapter(getActivity());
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
        List<PlayHistory> dataList = ContentManager.getInstance().getDownDataHelper().getRecentYoukuPaged(page++, pageSize);
        // With pageSize 20, a full page of 20 keeps hasMore true. Seven rows, no rows or null end
        // paging.
        hasMore = (CollectionUtil.isEmpty(dataList) || dataList.size() != pageSize) ? false : true;
        // page was post-incremented, so it reads 1 only after page 0 was requested. A fresh load
        // therefore clears playlists from earlier loads, while later pages add to the map.
        if (page == 1) {
            mediaMap.clear();
        }
        return PlayHistory.toPlayItems(dataList, mediaMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume, not only when the fragment is first created.
        refreshData();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

}
