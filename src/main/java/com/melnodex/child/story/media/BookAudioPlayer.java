/*
 * Wraps one MediaPlayer for story audio and listens for headset plug broadcasts. open hands reset,
 * setDataSource and prepareAsync to a lazily built thread pool. The player's own onPrepared
 * callback then starts playback, so no start call is needed after open. Errors reset the player to
 * idle. The constructor registers the headset receiver, which unregisterHeadsetReceiver removes;
 * release frees the player and shuts the pool, after which open returns at once.
 */
package com.melnodex.child.story.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;

import lib.common.base.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 故事书音频播放器，同时监听耳机插拔事件。
 * 注：本类实现了MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener，准备完成后自动开始播放。
 */
public class BookAudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private final String logTag = "BookPlayer";
    private Context context;

    private MediaPlayer player;                     // 播放器
    private PlayerListener listener;                // 播放事件监听

    /**
     * Its listener field is read at event time, so setListener can be called at any point after
     * construction.
     */
    private final HeadsetReceiver receiver = new HeadsetReceiver();

    public BookAudioPlayer(Context ctx) {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);

        context = ctx;
        // 注册耳机广播接收器
        context.registerReceiver(receiver, new IntentFilter(Intent
                .ACTION_HEADSET_PLUG));
    }

    private ExecutorService executor;

    /**
     * Built on first use with no core threads, an unbounded maximum and a hand-off queue, so each
     * task runs on an idle thread or a new one, and idle threads end after 60 seconds. After
     * release the same shut-down instance is returned, which is how open detects a released
     * player.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
        return executor;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Reports false both after release, when player is null, and when the isPlaying call itself
     * throws.
     */
    public boolean isPlaying() {
        try {
            if (player != null) {
                return player.isPlaying();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Pausing only happens on a player that reports it is playing, so on a released or idle player
     * this does nothing; a failing pause is swallowed.
     */
    public void pause() {
        if (!isPlaying()) {
            return;
        }

        try {
            player.pause();
        } catch (Exception e) {
            return;
        }
    }

    public void open(final String path) {
        if (getExecutor().isShutdown()) {
            return; // 已销毁
        }

        // Preparation runs off the caller's thread; exceptions such as a bad path or an illegal
        // state are caught and dropped, and no listener hears of them.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player == null) {
                        return;
                    }

                    // reset returns the player to the idle state that setDataSource requires,
                    // whether it was playing, finished or in error; prepareAsync returns at once
                    // and onPrepared starts playback later.
                    player.reset();
                    player.setDataSource(path);
                    player.prepareAsync();
                } catch (Exception e) {
                    // 预防IllegalStateExcpetion
                }
            }
        });
    }

    /**
     * From here player is null, so isPlaying, start and any open task still queued do nothing.
     */
    public void release() {
        player.release();
        player = null;

        // 关闭线程池
        if (executor != null) {
            try {
                executor.shutdown();
                // Running tasks get only 10 ms, then shutdownNow interrupts whatever is still
                // running.
                boolean success = executor.awaitTermination(10, TimeUnit.MILLISECONDS);
                if (!success) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                // 强制关闭
                executor.shutdownNow();
            } catch (Exception e) {
                Logger.d(logTag, "mExecutorService.shutdown() failed" + e);
            }
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (player != null) {
            try {
                player.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer sends no completion callback; the
     * reset leaves the player idle so the next open can set a new source.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Logger.d(logTag, "onError: " + what + "," + extra);

        player.reset();

        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }

    /**
     * Pairs with the registration in the constructor; a receiver that is no longer registered
     * makes unregisterReceiver throw IllegalArgumentException.
     */
    public void unregisterHeadsetReceiver() {
        context.unregisterReceiver(receiver);
    }

    /* 耳机插拔 */

    // 耳机插拔通知广播接收器
    private class HeadsetReceiver extends BroadcastReceiver {

        // 忽略第一次收到的广播
        public boolean ignoreNextEvent = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the last
                // known state at once; that first delivery is skipped and only later plug changes
                // count.
                if (ignoreNextEvent) {
                    ignoreNextEvent = false;
                    return;
                }

                // 耳机是否插入。0：拔出，1：插入
                int state = intent.getIntExtra("state", 4);
                // Only state 0 reaches the listener; any other value, including a missing extra
                // that reads as the default 4, is ignored.
                if (state == 0) {
                    if (listener != null) {
                        listener.onHeadsetUnplugged();
                    }
                }
            }
        }
    }

    /* interfaces */

    public interface PlayerListener {
        void onStart();
        /** 耳机拔出事件 */
        void onHeadsetUnplugged();
    }
}
