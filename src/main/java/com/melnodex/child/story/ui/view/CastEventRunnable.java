/*
 * Applies the result of one AV transport action to the cast-screen controller's player state and
 * views. run() does nothing once the controller's player controller is null. A successful PLAY,
 * STOP or PAUSE sets the matching PlayerState, and a failed PLAY shows a toast. START drives the
 * connect flow. On success it shows the casting UI, starts the progress timer, schedules a seek
 * back to the earlier position, reports analytics and resets the retry counter. On failure it
 * calls startCasting again up to three times, then shows the failure UI.
 */
package com.melnodex.child.story.ui.view;

import android.view.View;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.dlna.control.AvTransportControl;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.thirdparty.analytics.AnalyticsTracker;

/**
 * 事件处理
 */
class CastEventRunnable implements Runnable {

    final CastScreenController controller;
    final AvTransportControl.TransportAction event;
    final boolean isSuccess;

    CastEventRunnable(CastScreenController controller, AvTransportControl.TransportAction event, boolean isSuccess) {
        this.controller = controller;
        this.event = event;
        this.isSuccess = isSuccess;
    }

    @Override
    public void run() {
        // The player controller is gone, so the event is dropped without touching any view.
        if (controller.controller == null) {
            return;
        }
        switch (event) {
            case PLAY:
                if (isSuccess) {
                    // 播放成功
                    controller.controller.setListener(PlayerState.PLAYING);
                } else {
                    ToastUtils.show(controller.activity.getString(R.string.connect_exception_play_failed));
                }
                break;
            case STOP:
                if (isSuccess) {
                    // 停止
                    controller.controller.setListener(PlayerState.STOPPED);
                }
                break;
            case PAUSE:
                if (isSuccess) {
                    // 暂停
                    controller.controller.setListener(PlayerState.PAUSED);
                }
                break;
            case START:
                // 初次播放
                controller.controller.setListener(PlayerState.PLAYING);
                // The PLAYING state above is set whether or not the start succeeded.
                if (isSuccess) {
                    // 开始投屏
                    controller.castStatus.setText(R.string.cast_screening);
                    // 显示控制视图
                    controller.changeDeviceButton.setVisibility(View.VISIBLE);
                    // 隐藏提示投屏失败视图
                    controller.retryButton.setVisibility(View.GONE);
                    // 启动进度定时器
                    controller.progressTimer.start(1000, 1000);
                    // 重新连接恢复原来的进度
                    if (controller.startPosition > 1000) {
                        // Only positions above 1000 are restored. With startPosition 5000,
                        // CastRestoreRunnable seeks to 5000 one second later; with 500, no seek
                        // happens.
                        controller.containerView.postDelayed(new CastRestoreRunnable(this), 1000);
                    }
                    // The retry count is appended to the event name, so a start that succeeds
                    // after two retries logs "start_successed2". The counter is then reset so the
                    // next session starts from zero.
                    AnalyticsTracker.onEvent("tv_dlna", "start_successed" + controller.retryCount);
                    // 投屏成功后重置重试次数
                    controller.retryCount = 0;
                } else if (controller.retryCount < 3) {
                    // 重试次数小于3次则尝试重试
                    controller.retryCount++;
                    // The counter is raised before retrying. Failures seen at counts 0, 1 and 2
                    // trigger three retries, and the failure seen at count 3 falls through to the
                    // message below.
                    controller.startCasting();
                } else {
                    // 重试三次不成功则提示失败
                    controller.castStatus.setText(R.string.cast_screen_failed);
                    // The retry and change-device buttons let the user start casting again after
                    // the automatic retries are used up.
                    controller.retryButton.setVisibility(View.VISIBLE);
                    controller.changeDeviceButton.setVisibility(View.VISIBLE);
                    AnalyticsTracker.onEvent("tv_dlna", "start_failed");
                }
                break;
        }
    }

}
