/*
 * Handles row actions for the owning SimpleUserAudios: a download after a VIP access check, a
 * delete after confirmation, playback of the whole song list starting at the tapped song, and
 * opening an album page.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.ui.adapter.user.UserListAdapter2;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import com.melnodex.base.utils.ToastUtil;

class SongActionListener implements UserListAdapter2.ItemActionListener {
    final SimpleUserAudios owner;

    SongActionListener(SimpleUserAudios host) {
        owner = host;
    }

    @Override
    public void onDownload(CommonBean bean) {
        String frameName = "user_audio_download";
        if (!AccessHelper.checkVipAccess(bean, owner.getHostActivity(), frameName)) {
            return;
        }
        String strLoad = AppConfig.getStringById(R.string.toast_begin_download_song);
        ToastUtil.show(strLoad + bean.title);
        // mediaInfo is set before startDownload, so the download begins with listController
        // already attached to the bean.
        bean.mediaInfo = owner.listController;
        CacheKeyHelper cacheHelper = CacheKeyHelper.getInstance();
        cacheHelper.startDownload(owner.getHostActivity(), bean, owner.parentBean());
        DownloadStats.logDownload(bean.resourceId, 0);
    }

    @Override
    public void onDelete(CommonBean bean) {
        // Only the confirm button's DeleteClickListener starts a delete; the cancel button has no
        // handler.
        DialogBuilder.create(owner.getHostActivity(), R.id.common_dialog).show("提示", "确定要删除\"" + bean.title + "\"吗？", new DialogButton("确定", new DeleteClickListener(this, bean)), new DialogButton("取消", null));
    }

    /**
     * Copies songList and finds the tapped bean by resourceId. If it is absent, play starts at 0,
     * and with duplicate ids the last match wins; for example, tapping the third song gives index
     * 2.
     */
    @Override
    public void onPlay(CommonBean bean) {
        FilterableList<CommonBean> list = new FilterableList<CommonBean>();
        int playIndex = 0;
        for (int i = 0; i < owner.songList.size(); i++) {
            CommonBean tmpBean = owner.songList.get(i);
            if (tmpBean.resourceId == bean.resourceId) {
                playIndex = i;
            }
            list.add(tmpBean);
        }

        PlayLauncher launcher = PlayLauncher.getInstanceFor(owner.getHostActivity());
        // An empty CommonBean replaces a null parent bean.
        CommonBean own = owner.parentBean() == null ? new CommonBean() : owner.parentBean();
        launcher.playFromList(list, own, playIndex);
    }

    @Override
    public void onOpenAlbum(CommonBean bean) {
        // The album page takes over the list area and receives the user id, album id, title and
        // parent bean.
        FragmentNavigator.replaceFragment(owner.getHostActivity(), R.id.list_frag_layout, UserAlbumSongFrg.newInstance(owner.userId, bean.resourceId, bean.title, owner.parentBean()));
    }
}
