/*
 * Shows the contents of one audio resource on top of AudioHomeFrg, with a favourite button that
 * toggles the resource in CacheKeyHelper's collection. loadData picks one of three sources: the
 * local history playlist from AudioRepository, a one-item list when a history list is opened on
 * its own item, or the base class's request. On history lists with a positive bookId, the first
 * appendData call also starts playback through PlayLauncher at that item's position. The adapter
 * is kept in the inherited field, so it is created only once.
 */
package com.melnodex.child.story.ui.frg;

import android.text.TextUtils;
import android.view.View;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.AudioDetailAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.util.AppConstants;

/**
 * 资源详情界面
 */
public class AudioBookListFrg extends AudioHomeFrg {

    private Boolean showAsHome;

    private int bookId; // 需要播放的条目 id
    private boolean highlightBook; // bookId 是否就是当前条目本身
    /**
     * Starts true and is cleared after the first auto-play, so later pages or reloads of a history
     * list do not restart playback.
     */
    private boolean pendingScroll = true;

    /**
     * Passes bookId 0, which leaves highlightBook false and keeps appendData from starting
     * playback.
     */
    public static AudioBookListFrg newInstance(boolean showAsHome, CommonBean bean) {
        return newInstanceAt(showAsHome, bean, 0);
    }

    public static AudioBookListFrg newInstanceAt(boolean showAsHome,
                                                 CommonBean bean, int bookId) {
        AudioBookListFrg f = new AudioBookListFrg();
        f.showAsHome = showAsHome;
        f.commonBean = bean;
        f.bookId = bookId;
        // highlightBook is set only when the target id is positive and equals the resource's own
        // id, e.g. bookId 42 with bean.resourceId 42; with bookId 0 the check stops before bean is
        // read.
        if (bookId > 0 && bookId == bean.resourceId) {
            f.highlightBook = true;
        }
        return f;
    }

    /**
     * rightButton must already exist, so this runs from onRightButtonReady and again after each
     * toggle.
     */
    private void updateFavouriteIcon() {
        rightButton.setImageResource(CacheKeyHelper.getInstance().isCollected(commonBean)
                ? R.drawable.icon_favourite_checked
                : R.drawable.icon_favourite_normal);
    }

    @Override
    public String getTitle() {
        return commonBean == null ? "未知分类" : commonBean.title;
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    protected void onRightButtonReady() {
        if (commonBean == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        updateFavouriteIcon();
    }

    @Override
    protected void onLeftButtonClick() {
        // When hosted by a ContainerActivity, back finishes the activity; otherwise the base
        // handling runs.
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            super.onLeftButtonClick();
        }
    }

    @Override
    protected void onRightButtonClick() {
        if (commonBean == null) {
            return;
        }
        // The state is read once before toggling. The toast and the log both use this pre-toggle
        // value, so !accessible means "collected".
        boolean accessible = CacheKeyHelper.getInstance().isCollected(commonBean);
        if (accessible) {
            CacheKeyHelper.getInstance().removeCollect(commonBean);
        } else {
            CacheKeyHelper.getInstance().addCollect(getHostActivity(), commonBean);
        }
        final int desc = accessible ? R.string.toast_downlaod_delete : R.string.toast_begin_download;
        DownloadStats.sendFavLog(commonBean.resourceId, commonBean.resourceId, !accessible, commonBean.framePath, commonBean.rootId, commonBean.method, VideoSource.Melnodex);
        ToastUtil.show(AppConfig.getStringById(desc) + commonBean.title);
        commonBean.isLocal = !commonBean.isLocal;
        updateFavouriteIcon();
    }

    @Override
    protected void loadData() {
        // The local history framePath is checked first, so it never reaches the single-item branch
        // or the base request.
        if (commonBean != null
                && TextUtils.equals(commonBean.framePath, "history")) {
            // 本地历史列表
            Playlist pl = AudioRepository.Ins.getHistoryList();
            if (pl != null) {
                appendData(null, null, pl);
                // Records how many whole pages are already present; with a page size of 20, 45
                // items give loadCount 2, and parseResponse then ignores pages numbered below
                // that.
                loadCount = pl.size() / LoadableFrg.pageSize;
            }
            // The state is set even when getHistoryList returns null.
            setState(2);
            return;
        } else if (isHistoryList() && highlightBook) {
            // 只显示当前条目
            FilterableList<CommonBean> list = new FilterableList<>();
            // The original bean becomes the only list entry, marked as audio; commonBean is then
            // replaced by a blank bean that keeps only framePath and rootId, so isHistoryList
            // still returns true.
            commonBean.method = AppConstants.METHOD_AUDIO;
            list.add(commonBean);
            CommonBean temp = new CommonBean();
            temp.framePath = commonBean.framePath;
            temp.rootId = commonBean.rootId;
            commonBean = temp;
            // Because isHistoryList is true, bookId is positive and pendingScroll starts true,
            // this call also runs startPlaylist on the single item.
            appendData(null, null, list);
            setState(2);
            return;
        }
        super.loadData();
    }

    @Override
    protected int appendData(FilterableList<CommonBean> ads,
                             FilterableList<CommonBean> nav, FilterableList<CommonBean> data) {
        // 历史列表不显示导航
        final int newState = super.appendData(ads, isHistoryList() ? null : nav,
                data);
        // Runs after the base class has merged the page, so startPlaylist sees the new rows in
        // dataList.
        if (isHistoryList() && bookId > 0 && pendingScroll) {
            startPlaylist();
            pendingScroll = false;
        }
        return newState;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // The adapter is built once and kept in the field, so repeated calls return the same
        // instance.
        if (adapter == null) {
            final AudioDetailAdapter adapter = new AudioDetailAdapter(getHostActivity());
            // Index numbers are hidden when the resource id is 1.
            if (commonBean != null && commonBean.resourceId == 1) {
                adapter.setShowIndex(false);
            }
            return this.adapter = adapter;
        }
        return adapter;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.common_listview_fragment_audio_book_list;
    }

    /**
     * True only for framePath his_audio_user or his_audio; the "history" value handled in loadData
     * is not one of them.
     */
    public boolean isHistoryList() {
        if (commonBean == null)
            return false;
        return TextUtils.equals(commonBean.framePath,
                "his_audio_user")
                || TextUtils.equals(commonBean.framePath,
                "his_audio");
    }

    protected void startPlaylist() {
        // 已经在播放则直接返回
        if (highlightBook) {
            // With highlightBook the check is against bookId, because commonBean has been replaced
            // by the blank bean in loadData.
            if (bookId == PlayListManager.getPlayingId())
                return;
        } else if (PlayListManager.isCurBean(commonBean.resourceId)) {
            return;
        }

        FilterableList<CommonBean> fixedBooks = new FilterableList<>();
        int cur = -1;
        // Copies every row and records where the first row whose id equals bookId sits; ids 5, 9,
        // 9 with bookId 9 give cur 1, and no match leaves cur at -1.
        for (int i = 0; i < dataList.size(); i++) {
            CommonBean bean = dataList.get(i);
            if (cur == -1 && bean.resourceId == bookId) {
                cur = fixedBooks.size();
            }
            fixedBooks.add(bean);
        }
        // The copy carries over dataList's more flag.
        fixedBooks.setMore(dataList.isMore());

        PlayLauncher.getInstanceFor(getHostActivity()).playFromList(fixedBooks, commonBean, cur);
    }
}
