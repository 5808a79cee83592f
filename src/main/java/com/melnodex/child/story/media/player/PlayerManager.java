/*
 * Implements the app's single player: it keeps one Playlist, copies the shared play mode into it,
 * records it and routes playback to a screen. startPlayer and openPlayer both run prepare first,
 * which stores the list, saves it to AudioRepository and records the current album and item, or
 * opens VideoViewActivity directly for user video list items; they then pick the portrait or
 * regular player screen by videoOrientation. playList wraps items into a Playlist and goes through
 * startPlayer, while setPlaylist stores and records a list without opening anything.
 */
package com.melnodex.child.story.media.player;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.media.mgr.MediaPlayManager;
import com.melnodex.child.story.media.playlist.PlayMode;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.PortraitVideoActivity;
import com.melnodex.child.story.ui.activity.VideoViewActivity;
import com.melnodex.child.story.ui.activity.play.PlayLauncher;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.util.AppConstants;

public class PlayerManager extends MediaPlayManager {
    private static PlayerManager instance = null;

    /**
     * Created on the first call; later calls return the same object, so all callers share one
     * playlist and play mode.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * Static, so the mode outlives any one Playlist; prepare, setPlaylist and setPlayMode copy it
     * into the current list. It defaults to CIRCLE, while a fresh Playlist defaults to ORDER.
     */
    public static PlayMode mPlayMode = PlayMode.CIRCLE;


    private boolean prepare(Activity act, final Playlist list) {
        playlist = list;
        playlist.setPlayMode(mPlayMode);
        // The list is stored and given the mode before this check, so a false return still leaves
        // it as the current list.
        if (act == null) {
            return false;
        }

        // 类型 103 交给 VideoViewActivity 播放
        if(playlist.currentBean != null && playlist.currentBean.method == AppConstants.METHOD_USER_VIDEO_LIST){
            // Inside VideoViewActivity the screen reloads instead of stacking another; SINGLE_TOP
            // also avoids a duplicate when that screen is on top.
            if(act instanceof VideoViewActivity){
                ((VideoViewActivity)act).reload();
            }else{
                Intent i = new Intent(act, VideoViewActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                act.startActivity(i);
            }
            return true;
        }

        // The item at the current index, or null when the index is out of range, recorded together
        // with the album.
        final CommonBean lastSubbean = playlist.getCurrent();
        // 保存播放信息到媒体库
        AudioRepository.Ins.savePlaylist(playlist);
        if (playlist.currentBean != null) {
            ContentManager.getInstance().getDownDataHelper().recordCurrentPlay(playlist.currentBean, lastSubbean);
        }
        return true;
    }



    @Override
    public void appendList(final FilterableList<CommonBean> list) {
        // The new list wraps an empty album bean and starts at index 0, or -1 if list is empty; it
        // is not given the shared mode, so it plays in ORDER until setPlayMode or prepare runs.
        if (playlist == null) {
            playlist = new Playlist(new CommonBean(), list, 0);
        } else {
            playlist.addAll(list);
        }
    }

    @Override
    public boolean startPlayer(Activity act, Playlist playlist) {
        if (!prepare(act, playlist)) {
            return false;
        }

        // prepare already opened VideoViewActivity for this type and returned true, so returning
        // here keeps a second screen from starting.
        if(this.playlist.currentBean != null && this.playlist.currentBean.method == AppConstants.METHOD_USER_VIDEO_LIST){
            // 已在 prepare 中打开 VideoViewActivity
            return true;
        }
        // videoOrientation 1 selects the portrait screen; any other value uses PlayActivity.
        if (this.playlist.currentBean != null && this.playlist.currentBean.videoOrientation == 1) {
            PortraitVideoActivity.startActivity(act);
        } else {
            PlayActivity.startActivity(act);
        }
        return true;
    }

    @Override
    public boolean openVideo(Activity context, int resPos, CommonBean bean, String from, int pos) {
        // The VIP access check receives the bean, the activity and the label video_click; when it
        // fails nothing opens.
        if (null == bean || !AccessHelper.checkVipAccess(bean, context, "video_click")) {
            return false;
        }
        // A null bean is rejected above.
        if (bean.videoOrientation == 1) {
            PortraitVideoActivity.startSearch(context, resPos, bean, from, pos);
        } else {
            PlayLauncher.open(context, bean, from, pos);
        }
        // The result is false on every path, so a caller cannot tell from it whether a screen
        // opened.
        return false;
    }

    @Override
    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    @Override
    public boolean openPlayer(Activity act, Playlist playlist) {
        if (!prepare(act, playlist)) {
            return false;
        }
        if(this.playlist.currentBean != null && this.playlist.currentBean.method == AppConstants.METHOD_USER_VIDEO_LIST){
            // 已在 prepare 中打开 VideoViewActivity
            return true;
        }
        // Same routing as startPlayer, but through each screen's startFromHistory entry.
        if (this.playlist.currentBean != null && this.playlist.currentBean.videoOrientation == 1) {
            PortraitVideoActivity.startFromHistory(act);
        } else {
            PlayActivity.startFromHistory(act);
        }
        return true;
    }

    @Override
    public void setIndex(int index) {
        if (playlist != null) {
            playlist.setIndex(index);
        }
    }

    @Override
    public boolean playList(final Activity act, CommonBean bean, FilterableList<CommonBean> list, int index) {
        // Rejects a null or empty list or a missing activity with a toast before any Playlist is
        // built.
        if (list == null || list.size() == 0 || act == null) {
            ToastUtil.show("暂时无法播放");
            return false;
        }
        // The index is clamped by Playlist: index 5 on a 3-item list starts at 0.
        return startPlayer(act, new Playlist(bean, list, index));
    }

    @Override
    public boolean setPlaylist(CommonBean bean, FilterableList<CommonBean> list, int index) {
        // Saves and records like prepare, but opens no screen; the recorded item is the entry at
        // the clamped index.
        playlist = new Playlist(bean, list, index);
        playlist.setPlayMode(mPlayMode);
        AudioRepository.Ins.savePlaylist(playlist);
        if (bean != null) {
            ContentManager.getInstance().getDownDataHelper().recordCurrentPlay(bean, playlist.getCurrent());
        }
        return true;
    }

    @Override
    public void setPlayMode(PlayMode mPlayMode) {
        // The static mode is set first so lists created later get it even when no list exists now.
        PlayerManager.mPlayMode = mPlayMode;
        if (playlist != null) {
            playlist.setPlayMode(mPlayMode);
        }
    }

    public boolean isPendingDownload() {
        CommonBean bean = PlayerLocator.getPlayer().getCurrent();
        if (bean == null) {
            return false;
        }
        // True when the current item has no local path but has a download URL; TextUtils treats
        // null and empty strings alike here.
        return TextUtils.isEmpty(bean.localPath) && ! TextUtils.isEmpty(bean.downloadUrl);
    }

    /**
     * A live stream is one served over a streaming protocol (rtmp/rtsp); it has no end of its
     * own, so callers measure it against the item's configured totalTime.
     */
    public boolean isLiveStream() {
        CommonBean bean = getCurrent();
        String url = bean == null ? null : bean.getPlayUrl();
        // Only the scheme prefix is checked, and case-sensitively, so an uppercase scheme does not
        // match.
        return url != null && (url.startsWith("rtmp://") || url.startsWith("rtsp://"));
    }

    /**
     * Ad mode: a video splash ad plays before the video (ads and the video-splash switch on, no VIP
     * rights), as VideoSplashAdView.showAd decides. The short loading screen it shows otherwise is
     * no ad: the video buffers under it and starts when it ends.
     */
    public boolean isAdMode() {
        return AppConfig.AD_ENABLE && AppConfig.VSPLASH_AD_CONF.isVSplashEnable() && !UserManager.getInstance().canUseVip();
    }

    public int getCurrentVideoId() {
        CommonBean bean = getCurrent();
        // -1 means there is no current item.
        return bean == null ? -1 : bean.videoId;
    }
}
