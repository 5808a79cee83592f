/*
 * Lists audio items sorted by hot or by new, loaded page by page into songs, with a filtered copy
 * that leaves out user-video items for audio playback. parseResponse appends each page, rebuilds
 * the filtered copy, reads an optional ad list and calls updateSongs, which refills the adapter
 * and shows the ads in the header. A row click plays either all user-video items as one playlist
 * or the audio items through PlayLauncher. Button clicks share an item, open its album, start a
 * download or open the uploader's page. Download progress arrives as a PlayStateEvent on the main
 * thread and updates matching rows in place.
 */
package com.melnodex.child.story.ui.frg.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.EventMessages;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.user.AudioListAdapter;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.PageJumpUtils;

import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.util.AppConstants;
import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserSongRankFrg extends DuoHomeListViewFrg {

    private boolean isHotSort = true;
    /**
     * Every item loaded so far, user videos included; row positions index into this list.
     */
    private FilterableList<CommonBean> songs = new FilterableList<>();
    /**
     * songs minus METHOD_USER_VIDEO items, rebuilt after each page; audio playback indexes into
     * this list, not into songs.
     */
    FilterableList<CommonBean> filteredSongs = new FilterableList<>();
    private LinearLayout headerLayout4;
    private DownloadStateHandler downloadHelper = null;

    /**
     * Last ad list passed to updateSongs; loadData reuses it when cached songs are shown again.
     */
    private FilterableList<CommonBean> adSongs = new FilterableList<>();
    private int pageIndex;

    /**
     * Refills the adapter from songs, not from the argument; the argument only supplies header ads
     * and becomes the stored adSongs, even when null or empty.
     */
    private void updateSongs(FilterableList<CommonBean> adSongs) {
        if (adapter != null && songs != null) {
            adapter.replaceItems(songs);
            listView.setHasMore(songs.isMore());
            if (adSongs != null && !adSongs.isEmpty()) {
                headerView.showAd(commonBean, adSongs);
            }
            this.adSongs = adSongs;
        }
    }

    private LinearLayout createHeaderLayout() {
        return new LinearLayout(getHostActivity());
    }

    /**
     * True for the his_audio_user and his_audio frame paths, where isAutoLoadEnabled returns
     * false.
     */
    private boolean isHisAudioPage() {
        return null != commonBean && (TextUtils.equals(commonBean.framePath, "his_audio_user")
                || TextUtils.equals(commonBean.framePath, "his_audio"));
    }

    public static UserSongRankFrg newInstance(CommonBean bean, boolean isHotSort) {
        UserSongRankFrg f = new UserSongRankFrg();
        f.commonBean = bean;
        f.isHotSort = isHotSort;
        f.showStatus = false;
        return f;
    }


    @Override
    protected RequestParams buildRequest(boolean isPullToRefresh) {
        if (isPullToRefresh) {
            if (isHotSort) {
                return BabyApi.hotList(0, pageSize);
            } else {
                return BabyApi.newList(0, pageSize);
            }
        }
        if (isHotSort) {
            return BabyApi.hotList(loadCount, pageSize);
        }
        return BabyApi.newList(loadCount, pageSize);
    }

    @Override
    protected void loadData() {
        if (adapter != null) {
            adapter.clear();
        }
        if (songs != null && songs.size() > 0) {
            updateSongs(adSongs);
            setState(2);
        } else {
            super.loadData();
        }
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        if (isHisAudioPage()) {
            return false;
        }
        return super.isAutoLoadEnabled();
    }

    @Override
    protected int parseResponse(JSONObject newJson, boolean loadfromFile) {
        if (null == newJson) {
            return getState();
        }
        FilterableList<CommonBean> beans = null;
        if (newJson.has("list")) {
            PagedListParser<CommonBean> pl = new PagedListParser<>();
            beans = pl.parsePage(newJson,
                    "list", CommonBeanParser.getInstance(),
                    null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean bean, Object o) {
                            CacheKeyHelper cm = CacheKeyHelper.getInstance();
                            cm.applyState(bean);
                            cm.applyCacheState(bean);
                            return bean;
                        }
                    });
        }
        if (beans == null) {
            return getState();
        }

        int page = beans.getPage();
        if (page < loadCount || adapter == null) {
            // 页码落后于已加载的页数时不处理
            return getState();
        }
        songs.append(beans);

        // Cleared and refilled from all of songs every time, so it keeps the order of songs
        // without the user-video items.
        filteredSongs.clear();
        filteredSongs.addAll(songs);
        CollectionUtil.filter(filteredSongs, new ItemFilter<CommonBean>() {
            @Override
            public boolean accept(CommonBean bean) {
                return bean.method != AppConstants.METHOD_USER_VIDEO;
            }
        });

        if (null == songs || songs.size() == 0)
            return 4;

        FilterableList<CommonBean> adSongs = null;
        // Ads are read only when the response has an ad key; otherwise null reaches updateSongs
        // and showAd is not called.
        if (newJson.has("ad")) {
            adSongs = getDataFactory().parsePage(newJson,
                    "ad", CommonBeanParser.getInstance(),
                    null, null);
        }
        updateSongs(adSongs);
        return 2;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return new AudioListAdapter(getHostActivity());
    }

    @Override
    protected void onViewReady(View v) {
        // The handler finds rows by adapter index and redraws them; it is attached to a bean as
        // mediaInfo when that bean's download starts.
        downloadHelper = new DownloadStateHandler(new DownloadStateHandler.ItemSource() {
            @Override
            public CommonBean getItem(int nIndex) {
                return adapter.getItem(nIndex);
            }

            @Override
            public void update(int nIndex) {
                listView.refreshItem(nIndex);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();
        // Each button carries its CommonBean as the view tag; a view without one is ignored.
        CommonBean bean = (CommonBean) v.getTag();
        if (null != bean) {
            switch (nId) {
                case R.id.tv_share:
                    ShareHelper.shareContent(getHostActivity(), bean, commonBean,
                            commonBean.framePath, 3);
                    break;

                case R.id.tv_act_album:
                    FragmentNavigator.replaceFragment(getHostActivity(), R.id.app_child_layout,
                            UserAlbumSongFrg.newInstance(bean.uid,
                                    bean.parentPid, bean.album,
                                    commonBean));
                    break;

                case R.id.tv_act_download:
                    // A download does not start when VIP access is denied, when downloadSize is 1,
                    // or when percent is above 0.
                    if (!AccessHelper.checkVipAccess(bean, getHostActivity(), "user_audio_download")) {
                        return;
                    }
                    if (bean.downloadSize == 1 || bean.percent > 0) {
                        return;
                    }
                    ToastUtil.show(AppConfig.getStringById(R.string.toast_begin_download_song) + bean.title);
                    bean.mediaInfo = downloadHelper;
                    CacheKeyHelper.getInstance().startDownload(getHostActivity(), bean, commonBean);
                    DownloadStats.logDownload(bean.resourceId, 0);
                    break;

                case R.id.layout_user_panel:
                    PageJumpUtils.openUserHome(getHostActivity(), commonBean == null ? 0 : commonBean.rootId,
                            bean.uid, bean.subtitle);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int method = songs.get(position).method;
        if (method == AppConstants.METHOD_USER_VIDEO) {
            // For a video row, all user-video items in songs form the playlist, and resId becomes
            // the tapped item's index within it. With songs [audio, video A, audio, video B] and B
            // tapped, the playlist is [A, B] and resId is 1.
            int resId = 0;
            FilterableList<CommonBean> adSongs = new FilterableList<>();
            for (CommonBean adItem : songs) {
                if (adItem.method == AppConstants.METHOD_USER_VIDEO) {
                    if (adItem.resourceId == songs.get(position).resourceId) {
                        resId = adSongs.size();
                    }
                    adSongs.add(adItem);
                }
            }
            CommonBean user_rank = new CommonBean
                    .Builder()
                    .setMethod(103)
                    .setFramePath("user_rank")
                    .setRootId(commonBean != null ? commonBean.rootId : 0)
                    .build();
            Playlist playlist = new Playlist(user_rank, adSongs, resId);
            PlayerLocator.getPlayer().startPlayer(getHostActivity(), playlist);
        } else {
            // For audio, playback runs over filteredSongs, so the tapped item's index is found
            // again by resourceId; if no match is found, nothing plays. resourceId 1 marks the hot
            // sort and 2 the new sort.
            CommonBean userRank = new CommonBean(0, 101, isHotSort ? "最热" : "最新", "");
            userRank.framePath = commonBean == null ? "default" : commonBean.framePath;
            userRank.rootId = commonBean == null ? 0 : commonBean.rootId;
            userRank.resourceId = isHotSort ? 1 : 2;
            CommonBean selected = songs.get(position);
            for (int index = 0; index < filteredSongs.size(); ++index) {
                if (filteredSongs.get(index).resourceId == selected.resourceId) {
                    PlayLauncher.getInstanceFor(getHostActivity()).playFromList(filteredSongs, userRank, index);
                    break;
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Download_Update(EventMessages.PlayStateEvent event) {
        CommonBean bean = event.getBean();
        if (null == bean) {
            return;
        }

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
}
