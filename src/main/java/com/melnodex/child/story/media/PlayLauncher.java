/*
 * Starts audio playback from a list or opens the picture-book reader, through one eagerly created
 * shared instance. Each path first runs the VIP access check, and the book paths also stop when
 * the keep-no-activities developer option is on. Audio playback stores the list in
 * PlayListManager, broadcasts a play intent and records the play. Book playback stores the book in
 * PlayListManager, posts a PicPlayEvent and starts BookActivity.
 */
package com.melnodex.child.story.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.event.PicPlayEvent;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.book.BookActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;
import lib.common.app.util.ApkInstaller;
import com.melnodex.base.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("deprecation")
public class PlayLauncher {

    private static PlayLauncher instance = new PlayLauncher();

    /**
     * The activity is ignored and the same shared instance as getInstance is returned.
     */
    @Deprecated
    public static PlayLauncher getInstanceFor(Activity activity) {
        return instance;
    }

    /**
     * 获取播放启动器实例
     */
    public static PlayLauncher getInstance() {
        return instance;
    }

    /**
     * 从外部启动内部播放
     *
     * @param list        文件所属列表
     * @param bean        文件对象，播放列表中指定的一个文件
     * @param cur_pos     文件在播放列表中定位下标
     */
    public void playFromList(FilterableList<CommonBean> list, CommonBean bean, int cur_pos) {
        if (list == null) {
            ToastUtil.show("数据错误，无法播放");
            return;
        }

        // 播放VIP内容
        if (list != null) {
            // The VIP check runs only for a position inside the list; an out-of-range position
            // skips it and setup continues.
            if (cur_pos >= 0 && cur_pos < list.size() && !AccessHelper.checkVipAccess(list.get(cur_pos), getContext(), "audo_click"))
                return;
        }

        if (AccessHelper.isHuaweiDevice()){
            // On Huawei devices the controller is connected first, before the list is
            // set.
            MainPlayController.getInstance().connectAndPlay(true);
        }

        // 非Wifi提示
        showMobileTrafficTip();

        // 播放列表
        PlayListManager.setPlayList(list, cur_pos);

        // 当前文件
        if (bean != null)
            PlayListManager.setCurBean(bean);

        // 通知播放
        Intent intent = new Intent("melnodex.child.story.play");
        // Sent through the application context after the list and current bean have been stored.
        getContext().sendBroadcast(intent);

        AudioRepository.Ins.onPlay(bean, cur_pos, list);

        // 播放统计
        if (bean != null) {
            // A null bean still reaches AudioRepository, but no statistics event is sent for it.
            ShareHelper.onEventWithLabel("PlaySrc", "" + bean.framePath);
        }
    }

    /**
     * 跳转到图书翻页页面
     */
    public void openBookFromList(Activity activity, CommonBean path, ArrayList<CommonBean> list, int curSongIdx) {
        // A missing or empty list, or an index outside it, returns without any message.
        if (list == null || list.size() == 0 || curSongIdx < 0 || list.size() <= curSongIdx) {
            return;
        }

        CommonBean item = list.get(curSongIdx);

        if (!AccessHelper.checkVipAccess(item, getContext(), "pic_click"))
            return;

        if (!checkDeveloperOptions(activity)) return;
        // 把播放列表和点击文件告诉控制器
        PlayListManager.setPictureStory(item, path);
        // Posted after PlayListManager has been given the selected list item first and path
        // second, and before BookActivity opens at curSongIdx.
        EventBus.getDefault().post(new PicPlayEvent());
        BookActivity.start(activity, list, curSongIdx);
    }

    /**
     * 播放图书
     */
    public void openPictureStory(Activity activity, CommonBean path, CommonBean curItem) {
        if (path == null)
            return;

        // Here the access check is on the book argument itself rather than on a list item.
        if (!AccessHelper.checkVipAccess(path, getContext(), "pic_click"))
            return;

        if (!checkDeveloperOptions(activity)) return;

        PlayListManager.setPictureStory(path, curItem);
        EventBus.getDefault().post(new PicPlayEvent());
        Intent intent = new Intent(getContext(), BookActivity.class);
        activity.startActivity(intent);
        if (curItem != null) {
            // The book id is read from PlayListManager after setPictureStory above, and the log is
            // sent only when a current item is given.
            DownloadStats.sendPlayLogSimple(PlayListManager.mPictureStoryBean.resourceId,
                    curItem.resourceId, curItem.rootId,
                    18,
                    curItem.framePath);
        }
    }

    private Context getContext() {
        return App.getContext();
    }

    // 非Wifi提示
    private void showMobileTrafficTip() {
        // AppConfig.PLAY_MOBILE_TIP is set once the toast shows, so on a mobile connection the tip
        // appears only while that flag is still false.
        if (!AppConfig.PLAY_MOBILE_TIP && NetworkStateUtil.isMobileConnected()) {
            ToastUtil.showLong(com.melnodex.child.story.config.AppConfig.getStringById(R.string.toast_traffic_tips));
            AppConfig.PLAY_MOBILE_TIP = true;
        }
    }

    private boolean checkDeveloperOptions(Activity activity) {
        // When the setting is on, a dialog offers cancel or opening developer settings, and false
        // stops the caller; otherwise true lets it continue.
        if (AccessHelper.isAlwaysFinishActivities()) {
            DialogBuilder.create(activity, R.id.common_dialog).show("提示",
                    "请关闭'开发者选项'中'不保留活动'功能，再尝试播放",
                    new DialogButton("取消 ", null),
                    new DialogButton("设置 ", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApkInstaller.openDeveloperSettings();
                        }
                    }));
            return false;
        }
        return true;
    }
}
