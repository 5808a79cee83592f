/*
 * Keeps one shared controller that starts and binds the playback service, sends play, pause, seek,
 * next, previous and stop commands as broadcasts, and mirrors playback state for UI callbacks. The
 * service reports events to a PlayerListener, which writes this class's package-visible fields and
 * fans out to the callbacks list through forEachListener and ListenerAction objects. The same
 * fields drive a buffering guard: updateBuffer sends the pause broadcast when too little is
 * buffered ahead, and updateProgress sends it again and clears the flag once enough is. As the
 * seek bar listener, it maps the 0–200 bar scale onto the duration and stops progress updates
 * while the user drags.
 */
package com.melnodex.child.story.ui.controller;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.SeekBar;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.SessionManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.listener.PlayEventMessage;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayerContracts.StatusListener;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.core.log.LogUtil;

import lib.common.base.log.Logger;
import lib.core.app.util.StorageUtil;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

// 纯单例类：播放控制器，负责绑定服务、发送控制命令与UI联动。
public class MainPlayController implements SeekBar.OnSeekBarChangeListener {

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static MainPlayController inst;
    /**
     * Application context captured when the class loads; every broadcast and the service binding
     * go through it.
     */
    private static Context context = App.getContext();

    // 服务绑定与状态
    private PlayService.PlayServiceBinder service;
    /**
     * Set true in onServiceConnected and cleared by onServiceDisconnected and disconnect2; the
     * getters return 0 or false while it is false.
     */
    private boolean connected = false;
    /**
     * PlayerListener handed to the service in onServiceConnected, so service events reach this
     * controller.
     */
    private StatusListener listener;
    /**
     * UI listeners in registration order; addListener keeps at most one entry per listener.
     */
    private List<StatusListener> callbacks;
    /**
     * Set once the current bean has been reported past 5000 in onTick, and cleared by
     * onBeanChanged.
     */
    boolean hasReported;
    CommonBean item;
    /**
     * Written only in setPlayState and replayed to new listeners by addListener.
     */
    private boolean isPlaying;

    // 进度与缓冲状态
    long playedPosition;
    /**
     * updateProgress stores its total in bufferedPosition and the reached point in bufferPosition;
     * the two are equal when everything is buffered.
     */
    private long bufferPosition;
    long dur;
    /**
     * True from the pause that updateBuffer sends until updateProgress sends the broadcast again.
     */
    private boolean isBuffering = false;
    long bufferedPosition;
     /**
      * Last position from onPosition, replayed by addListener.
      */
     long prepositon;
    /**
     * True while the seek bar is dragged; updateBuffer then returns before storing the position or
     * checking the buffer.
     */
    private boolean isTouching = false;
    /**
     * Limits seeks to one per second; onStartTrackingTouch zeroes it, so the first release after a
     * touch always passes the check.
     */
    private long lastSeekTime = 0;
    /**
     * Full scale for progress and seek bar values; every percentage in this class is out of 200,
     * not 100.
     */
    private final int PROGRESS_MAX = 200;
    private final String tag = "MainPlayController";
    /**
     * Tells onServiceConnected to send one play broadcast once the binding completes.
     */
    private boolean pendingPlay;
    private Handler handler;

    /**
     * Static but built in the constructor, so it belongs to the single instance and writes that
     * instance's fields.
     */
    private static PlayServiceConnection conn;

    private MainPlayController() {
        item = null;
        hasReported = false;
        callbacks = new ArrayList<>();
        listener = new PlayerListener(this);
        conn = new PlayServiceConnection();
    }

    interface ListenerAction {
        void apply(StatusListener statusListener);
    }

    /**
     * Applies the action to each callback by index, in registration order, on the caller's thread;
     * a null list counts as empty.
     */
    final void forEachListener(ListenerAction action) {
        if (callbacks == null) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
            action.apply(callbacks.get(i));
        }
    }

    // 计算进度（0~200）
    private int calcProgress(long duration, long pos) {
        // A zero duration returns 0 instead of dividing by zero. Example: duration 60000 and pos
        // 15000 give 15000 * 200 / 60000 = 50, a quarter of the bar.
        if (duration == 0) {
            return 0;
        }
        return (int) (pos * PROGRESS_MAX / duration);
    }

    // 单例入口
    public static MainPlayController getInstance() {
        if (inst == null) {
            inst = new MainPlayController();
        }
        return inst;
    }

    // 兼容旧调用：忽略传入上下文
    @Deprecated
    public static MainPlayController getInstanceCompat(Context ctx) {
        return getInstance();
    }

    private void sendAction(String action) {
        sendActionAndReport(null, null, action);
    }

    /**
     * Broadcasts the action, then reports an event through ShareHelper only when a category is
     * given, so sendAction sends without reporting.
     */
    private void sendActionAndReport(String category, String event, String broadcastAction) {
        Intent intent = new Intent(broadcastAction);
        if (context != null) {
            context.sendBroadcast(intent);
        }
        if (!StringUtils.isEmpty(category)) {
            ShareHelper.onEventWithLabel(category, event);
        }
    }

    /**
     * The target reaches the service as pos after a cast to int, with local set to false.
     */
    private void sendSeek(int position) {
        Intent intent = new Intent("melnodex.child.story.seek");
        intent.putExtra("local", false);
        intent.putExtra("pos", position);
        context.sendBroadcast(intent);
    }

    /**
     * Runs through postToMain, so listener callbacks and the notification update happen on the
     * main thread whichever thread reports the change.
     */
    final void setPlayState(final boolean playing) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                isPlaying = !playing;
                forEachListener(new ListenerAction() {
                    @Override
                    public void apply(StatusListener statusListener) {
                        statusListener.onPlayStateChanged(playing);
                    }
                });
                // The notification is only touched when it has been created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && LogUtil.noti != null) {
                    NotificationManager manager = LogUtil.getNotificationManager(context);
                    if (playing) {
                        LogUtil.noti.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_start_selector);
                    } else {
                        LogUtil.noti.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_pause_selector);
                    }
                    // Notifying under the same id replaces the notification already shown with the
                    // updated icon.
                    manager.notify(67329, LogUtil.noti);
                }
            }
        });
    }

    /**
     * Starts the service before binding so it keeps running after unbind; the connection state
     * arrives later in PlayServiceConnection. Any exception from starting or binding is ignored
     * and leaves connected false.
     */
    public void bindPlayService() {
        if (connected) {
            return;
        }
        try {
            context.startService(new Intent(context, PlayService.class));
            context.bindService(new Intent(context, PlayService.class), conn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    /**
     * Releases the binder and unbinds only when connected, optionally broadcasting the exit
     * action. Without a connection it ends the session through SessionManager instead. In both
     * cases connected ends up false.
     */
    public void disconnect2(boolean finishOnExit) {
        Logger.info(tag, "disconnect()");
        if (service != null) {
            service.release();
        }

        if (context != null && connected) {
            context.unbindService(conn);
            Logger.info(tag, "disconnect");
            if (finishOnExit) {
                Intent intent = new Intent("melnodex.child.story.exit");
               MainPlayController. context.sendBroadcast(intent);
            }
        } else {
            SessionManager.getInstance(App.getContext()).exit(true);
        }
        connected = false;
    }

    public int getPosition() {
        // Returns 0 until the service is connected; getDuration and getBufferPercent follow the
        // same rule.
        return connected ? service.getPosition() : 0;
    }

    public int getDuration() {
        return connected ? service.getDuration() : 0;
    }

    public int getBufferPercent() {
        return connected ? service.getBufferPercent() : 0;
    }

    public void play() {
        connectAndPlay(true);
    }

    /**
     * pendingPlay is set after binding is requested and read in onServiceConnected. If the service
     * is already connected, no new connection event fires, so the flag waits for the next one.
     */
    public void connectAndPlay(boolean autoPlay) {
        bindPlayService();
        pendingPlay = autoPlay;
    }

    public boolean isPlaying() {
        return connected ? service.isPlaying() : false;
    }

    public void resume() {
        play();
    }

    public void playNext() {
        // Ignored unless PlayListManager reports that something is playing; playPrev follows the
        // same rule.
        if (!PlayListManager.mPlaying) {
            return;
        }
        Intent intent = new Intent("melnodex.child.story.forcenext");
        context.sendBroadcast(intent);
        ShareHelper.onEventWithLabel("ActPlayOperate", "next");
    }

    public void playOrPause() {
        // Debounced per key, so repeated taps inside the debounce window are dropped.
        if (!ClickDebouncer.isAllowed("play_pause_btn")) {
            return;
        }
        // With nothing playing, no command is sent and a toast is shown. The checks run in order:
        // no SD card, then free space of 10 or less in StorageUtil's units, then no song chosen.
        if (!PlayListManager.mPlaying) {
            if (!StorageUtil.hasSdCard()) {
                ToastUtil.show(AppConstants.TIP_NO_SDCARD_PLAY);
                return;
            }
            if (StorageUtil.getFreeSpace() <= 10) {
                ToastUtil.show(AppConstants.TIP_NO_SPACE);
                return;
            }
            ToastUtil.show(AppConfig.getStringById(R.string.choose_song_to_play));
            return;
        }
        sendActionAndReport("ActPlayOperate", "PlayOrPause", "melnodex.child.story.pause");
    }

    public void playPrev() {
        if (!PlayListManager.mPlaying) {
            return;
        }
        Intent intent = new Intent("melnodex.child.story.prev");
        context.sendBroadcast(intent);
        ShareHelper.onEventWithLabel("ActPlayOperate", "prev");
    }

    /**
     * The handler is created lazily on the main looper, so posted runnables always run on the main
     * thread.
     */
    public void postToMain(Runnable action) {
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        handler.post(action);
    }

    /**
     * Stores the mode in PlayListManager's static field, then dispatches an OBSERVER_PLAY event
     * whose callback calls onLoopChanged(false).
     */
    public void setPlayMode(int mode) {
        PlayListManager.mPlayMode = mode;
        EventCenter.getInstance().dispatch(EventType.OBSERVER_PLAY, new EventCenter.EventCallback<PlayEventMessage>() {
            @Override
            public void call() {
                observer.onLoopChanged(false);
            }
        });
    }

    public void seekTo(int position) {
        // Seeks directly through the binder and is ignored when not connected; the seek bar uses
        // the seek broadcast instead.
        if (connected) {
            service.seekTo(position);
        }
    }

    public void stop() {
        Intent intent = new Intent("melnodex.child.story.stop");
        context.sendBroadcast(intent);
    }

    public void addListener(StatusListener cb) {
        if (cb == null) {
            return;
        }
        // Removing first keeps one entry per listener and moves a re-added listener to the end.
        // The new listener then receives the current state at once, with forceRefresh false.
        callbacks.remove(cb);
        callbacks.add(cb);
        cb.onState(item, dur, playedPosition, prepositon, bufferedPosition, isPlaying, false);
    }

    public void updateBuffer(long duration, long position) {
        this.dur = duration;
        // dur is stored even on an early return, but playedPosition is left alone while the bar is
        // being dragged.
        if (duration <= 0 || isTouching) {
            return;
        }
        this.playedPosition = position;
        if (duration <= 0 || position < 0) {
            return;
        }
        int playPercent = calcProgress(duration, position);
        // There is nothing to guard when everything is buffered, when no total is known yet, or
        // when a pause is already pending.
        if (this.bufferPosition == this.bufferedPosition || this.bufferedPosition == 0 || isBuffering) {
            return;
        }
        int bufferPercent = calcProgress(this.bufferedPosition, this.bufferPosition);
        if (playPercent >= bufferPercent) {
            return;
        }
        // Example: bufferedPosition 200000 and bufferPosition 100000 give bufferPercent 100; at
        // playPercent 95 the lead is 5 * 200000 / 200 = 5000. A lead at or below BUFFER_PAUSE_LEN
        // triggers the pause unless bufferPercent is 190 or more.
        long bufferLength = (bufferPercent - playPercent) * this.bufferedPosition / PROGRESS_MAX;
        if (bufferLength <= AppConstants.BUFFER_PAUSE_LEN && bufferPercent < 190) {
            isBuffering = true;
            sendAction("melnodex.child.story.pause");
        }
    }

    public void updateProgress(long totalDuration, long totalPosition) {
        this.bufferedPosition = totalDuration;
        this.bufferPosition = totalPosition;
        if (totalDuration <= 0 || totalPosition < 0) {
            return;
        }
        int percent;
        // Equal values mean everything is buffered, so percent is the full 200.
        if (totalDuration == totalPosition) {
            percent = PROGRESS_MAX;
        } else {
            percent = (int) (totalPosition * PROGRESS_MAX / totalDuration);
        }
        // The rest runs only while a pause from updateBuffer is pending.
        if (!isBuffering) {
            return;
        }
        int progress = calcProgress(dur, playedPosition);
        // The lead is scaled back by bufferedPosition as in updateBuffer. Reaching
        // BUFFER_RESUME_LEN, or full buffering, sends the pause broadcast again and clears
        // isBuffering.
        long bufferSec = (percent - progress) * bufferedPosition / PROGRESS_MAX;
        if (bufferSec >= AppConstants.BUFFER_RESUME_LEN || percent == PROGRESS_MAX) {
            Intent pauseIntent = new Intent("melnodex.child.story.pause");
            context.sendBroadcast(pauseIntent);
            Logger.debug(tag, "sendSeekEvent 6");
            isBuffering = false;
        }
    }

    public void pauseIfPlaying() {
        // Uses the service's own state, which counts as not playing while disconnected.
        if (!isPlaying()) {
            return;
        }
        Intent intent = new Intent("melnodex.child.story.pause");
        context.sendBroadcast(intent);
        ShareHelper.onEventWithLabel("ActPlayOperate", "VideoPlayOrPause");
    }

    public void removeListener(StatusListener cb) {
        if (cb == null || !callbacks.contains(cb)) {
            return;
        }
        callbacks.remove(cb);
    }

    // SeekBar 事件
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        lastSeekTime = 0;
        isTouching = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A release within 1000 of the last seek sends nothing, but isTouching is still cleared at
        // the end.
        long now = System.currentTimeMillis();
        if (now - lastSeekTime > 1000) {
            lastSeekTime = now;
            int progress = seekBar.getProgress();
            int secondary = seekBar.getSecondaryProgress();
            // Seeks only into the buffered part below the secondary progress, or to the very end.
            // Example: dur 300000 and progress 50 give a target of 75000. Each branch sends the
            // same seek and differs only in the label it logs.
            if (progress < secondary) {
                long target = dur * progress / PROGRESS_MAX;
                if (bufferPosition == bufferedPosition) {
                    sendSeek((int) target);
                    Logger.debug(tag, "sendSeekEvent 5");
                } else if (!isBuffering && (secondary - progress) * bufferedPosition / PROGRESS_MAX <= AppConstants.BUFFER_PAUSE_LEN) {
                    sendSeek((int) target);
                    Logger.debug(tag, "sendSeekEvent 1");
                } else if (isBuffering && (secondary - progress) * bufferedPosition / PROGRESS_MAX >= AppConstants.BUFFER_RESUME_LEN) {
                    sendSeek((int) target);
                    Logger.debug(tag, "sendSeekEvent 2");
                } else {
                    sendSeek((int) target);
                    Logger.debug(tag, "sendSeekEvent 3");
                }
            } else if (progress == PROGRESS_MAX) {
                // A full bar seeks to dur itself.
                sendSeek((int) dur);
                Logger.debug(tag, "sendSeekEvent 4");
            }
        }
        // Cleared last so updateBuffer resumes storing playedPosition.
        isTouching = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // no-op
    }

    /**
     * Connection callbacks that keep connected and service in step with the binding.
     */
    private class PlayServiceConnection implements ServiceConnection {
        private PlayServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            connected = true;
            service = (PlayService.PlayServiceBinder) binder;
            // Registers PlayerListener so service events reach the controller's fields and
            // callbacks.
            service.setListener(listener);
            // The pending play is consumed once and sent as a broadcast.
            if (pendingPlay) {
                pendingPlay = false;
                if (context != null) {
                    Intent intent = new Intent("melnodex.child.story.play");
                    context.sendBroadcast(intent);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Releases and drops the binder, so the getters return 0 again.
            if (service != null) {
                service.release();
            }
            service = null;
            connected = false;
        }
    }
}
