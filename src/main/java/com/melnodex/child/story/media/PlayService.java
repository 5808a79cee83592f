/*
 * Android service that owns a PlayController and drives it from three sources: app broadcast
 * actions and storage-removal broadcasts, headset-unplug broadcasts, and audio focus changes.
 * onCreate registers the receivers, creates the player and reads the music-stream volumes.
 * onStartCommand then promotes the service to the foreground. Playback actions that start or
 * change tracks first request transient audio focus. Later focus changes resume or pause the same
 * player. Bound clients get a PlayServiceBinder that reads player position, duration and buffer
 * level, seeks, and sets volume or mute on STREAM_MUSIC. It also installs the status listener that
 * the service shares with the player.
 */
package com.melnodex.child.story.media;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.melnodex.child.story.App;
import com.melnodex.child.story.SessionManager;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.core.log.LogUtil;
import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;
import com.melnodex.base.utils.ToastUtil;

public class PlayService extends Service {
    private static final String TAG = "PlayService";

    /**
     * Static flag, true from onCreate until onDestroy, so other code can check whether the service
     * is running without binding.
     */
    public static boolean is_service_on = false;

    /**
     * Set once through PlayServiceBinder.setListener; notifyListener reports storage removal to
     * it, and a null value makes that a no-op.
     */
    private PlayerContracts.StatusListener listener;

    /**
     * Created in onCreate; every broadcast branch and most binder methods use it.
     */
    private PlayController player;

    private AudioManager audioManager;

    /**
     * Upper bound that setVolume enforces. It is read in onCreate and again in requestAudioFocus
     * if audioManager had been cleared.
     */
    private int maxVolume;

    /**
     * Holds the volume read at setup, then the last value applied through setVolume.
     */
    private int currentVolume;

    // volume before muting, restored when unmuting
    private int savedVolume;

    protected final PlayServiceBinder binder = new PlayServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate()");
        is_service_on = true;

        // One receiver handles the app's own control actions plus storage media removal, unmount
        // and bad removal.
        IntentFilter filter = new IntentFilter();
        filter.addAction("melnodex.child.story.prev");
        filter.addAction("melnodex.child.story.next");
        filter.addAction("melnodex.child.story.play");
        filter.addAction("melnodex.child.story.pause");
        filter.addAction("melnodex.child.story.stop");
        filter.addAction("melnodex.child.story.seek");
        filter.addAction("melnodex.child.story.exit");
        filter.addAction("melnodex.child.story.forcenext");

        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps are not delivered to it; earlier versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }

        player = new PlayController();
        // Headset plug events go to a separate receiver so the headphone-pause preference can gate
        // them on their own.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // Cached for the binder's volume methods and for focus requests; abandonAudioFocus can set
        // it back to null.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        is_service_on = false;

        unregisterReceiver(actionReceiver);
        if (player != null) {
            player.stop();
        }
        // Passing true also removes the foreground notification.
        stopForeground(true);
        // Killing the process ends every component and static state in it, including
        // is_service_on, after the service is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil.getNotificationManager(App.getContext());
        Notification notification = LogUtil.buildNotification(null);

        // The service runs in the foreground under a fixed notification id, with the notification
        // built by LogUtil.
        startForeground(67329, notification);

        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    protected BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // No return follows stopSelf and the session exit. The action is therefore still
            // logged below, but it matches none of the later branches.
            if (action.equals("melnodex.child.story.exit")) {
                Logger.info(TAG, "网络播放 收到停止服务");
                PlayService.this.stopSelf();
                SessionManager.getInstance(PlayService.this).exit(true);
            }

            Logger.info(TAG, "收到播放服务广播：" + action);
            // Any storage removal event notifies the listener and calls resetRetries on the
            // player.
            if (action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                notifyListener();

                player.resetRetries();
            } else if (action.equals("melnodex.child.story.play")) {
                // Without a playlist, play is ignored. With one, focus is requested before play2
                // is called.
                if (PlayListManager.hasPlayList()) {
                    requestAudioFocus();
                    player.play2();

                }
            } else if (action.equals("melnodex.child.story.prev")) {
                Logger.debug("hello", "网络 播放 服务 收到 (上一首)");
                if (PlayListManager.hasPlayList()) {
                    // At the first track only a toast is shown, and the method returns before
                    // focus or the player is touched. For example, index 0 shows the toast and
                    // index 3 calls playPrevious.
                    if (PlayListManager.getPlayIndex() == 0) {
                        ToastUtil.show(AppConstants.TIP_PLAYING_FIRST);
                        return;
                    }
                    requestAudioFocus();
                    player.resetRetries();
                    player.playPrevious();
                }
            } else if (action.equals("melnodex.child.story.next")) {
                Logger.debug("hello", "网络 播放 服务 收到 (下一首)");
                if (PlayListManager.hasPlayList()) {
                    requestAudioFocus();
                    // Next calls resetRetries before skipping; forcenext below skips with
                    // playNextTrack and does not call resetRetries.
                    player.resetRetries();
                    player.skipToNextTrack();
                }
            } else if (action.equals("melnodex.child.story.forcenext")) {
                Logger.debug("hello", "网络 播放 服务 收到 (下一首)");
                if (PlayListManager.hasPlayList()) {
                    requestAudioFocus();
                    player.playNextTrack();
                }
            } else if (action.equals("melnodex.child.story.pause")) {
                // Focus is requested only when togglePlayPause returns false.
                if (!player.togglePlayPause()) {
                    requestAudioFocus();
                }
            } else if (action.equals("melnodex.child.story.seek")) {
                // A missing "pos" extra yields -1, so absent or negative positions never reach
                // seekTo.
                int pos = intent.getIntExtra("pos", -1);
                if (pos >= 0) {
                    player.seekTo(pos);
                }
            } else if (action.equals("melnodex.child.story.stop")) {
                // This branch only calls resetRetries; it does not call stop on the player.
                player.resetRetries();
            }
        }
    };

    /**
     * Handed to bound clients. Its methods act directly on the service's player and audioManager,
     * so they assume onCreate has already run.
     */
    public class PlayServiceBinder extends Binder {
        /**
         * Only the first listener is kept. release resets only this field, not the listener
         * already handed to the player.
         */
        public void setListener(PlayerContracts.StatusListener listener) {
            if (PlayService.this.listener == null) {
                PlayService.this.listener = listener;
                player.setListener(PlayService.this.listener);
            }
        }

        public int getPosition() {
            return player.getCurrentPosition();
        }

        public int getDuration() {
            return player.getDuration();
        }

        public int getBufferPercent() {
            return player.getBufferPercent();
        }

        public void seekTo(int pos) {
            player.seekTo(pos);
        }

        public int getMaxVolume() {
            return maxVolume;
        }

        public PlayService getService() {
            return PlayService.this;
        }

        /**
         * Returns 0 while audioManager is null, which holds after abandonAudioFocus until
         * requestAudioFocus creates it again.
         */
        public int getVolume() {
            if (audioManager != null) {
                return audioManager.getStreamVolume(audioManager.STREAM_MUSIC);
            } else
                return 0;
        }

        /**
         * Volume 0 counts as muted; without an AudioManager this reports false.
         */
        public boolean isMuted() {
            return (audioManager == null) ? false : (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        }

        public boolean isPlaying() {
            return player.isPlaying();
        }

        /**
         * Clears only the service's reference, so a later setListener call is accepted again.
         */
        public void release() {
            PlayService.this.listener = null;
        }

        /**
         * Muting saves the current volume and sets the stream to 0. Unmuting clears the stream
         * mute flag and restores the saved value. For example, volume 7 is saved and set to 0,
         * then restored to 7. Unmuting a stream that was never muted here restores savedVolume's
         * default of 0. Flag 0 means no system volume UI is shown.
         */
        public void setMuted(boolean isMuted) {
            if (audioManager == null) {
                return;
            }
            final boolean isAlreadyMuted = isMuted();

            if (isMuted != isAlreadyMuted) {
                if (isMuted) {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                }
            }
        }

        /**
         * Values outside 0..maxVolume, or equal to the current stream volume, are ignored. With
         * maxVolume 15, both 16 and -1 are dropped, and 10 is applied only if the stream is not
         * already at 10. If audioManager is null, nothing changes.
         */
        public void setVolume(int volume) {
            if (volume < 0 || volume > maxVolume) {
                return;
            }

            if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == volume) {
                return;
            }

            if( null != audioManager ){
                Logger.debug("volume", "player service:" + volume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                currentVolume = volume;
            }

        }


    }


    private final HeadsetReceiver headsetReceiver = new HeadsetReceiver();

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "sp_headphone_pause" preference defaults to true; when it is false, headset
            // events are ignored entirely.
            if (!Prefs.getBoolean("sp_headphone_pause", true)) {
                return;
            }

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Only state 0 acts. Any other value, including the fallback 4 used when the extra
                // is absent, does nothing.
                final int state = intent.getIntExtra("state", 4);

                // headset unplugged
                if (state == 0) {
                    // Toggling only while playing means an unplug can pause but never start
                    // playback.
                    if (player != null && player.isPlaying()) {
                        player.togglePlayPause();
                    }
                }
            }
        }
    }

    /**
     * Created lazily in requestAudioFocus and cleared by abandonAudioFocus.
     */
    private AudioFocusListener focusListener;

    @SuppressLint("NewApi")
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int state) {
            Logger.debug(TAG, "焦点状态改变state change : " + state);
            // Any kind of focus gain resumes playback. A loss that allows ducking is ignored. A
            // permanent or transient loss pauses playback.
            switch (state) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Logger.debug(TAG, "gain focus.");
                    if (player != null) {
                        player.resumePlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (player == null) {
                        return;
                    }
                    player.pausePlayback();
                    break;
                default:
                    Logger.debug(TAG, "unknow audio focus change");
            }
        }
    }

    /**
     * Built on the first request on API 26 and later, then reused. It keeps the listener it was
     * built with even if focusListener is later replaced.
     */
    AudioFocusRequest focusRequest;

    /**
     * Rebuilds audioManager and the listener if they were cleared, then asks for transient focus.
     * The result is only logged, and callers go on to drive the player either way.
     */
    private void requestAudioFocus() {
        Logger.debug(TAG, "Request audio focus");

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        if (focusListener == null) {
            focusListener = new AudioFocusListener();
        }

        final int result;
        // API 26 and later use an AudioFocusRequest for media that accepts delayed gain. Older
        // versions use the stream-based call on STREAM_MUSIC.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
                        .setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(focusListener).build();
            }

            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        // A delayed-gain result is not AUDIOFOCUS_REQUEST_GRANTED, so it is logged in this branch
        // too.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.debug(TAG, "请求焦点失败. " + result);
        } else {
            Logger.debug(TAG, "请求焦点结果. " + result);
        }
    }

    private void abandonAudioFocus() {
        Logger.debug(TAG, "Abandon audio focus");

        // Abandons focus through the listener form, then drops both the manager and the listener,
        // so the next requestAudioFocus rebuilds them.
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
            focusListener = null;
            audioManager = null;
        }
    }

    /**
     * Sends a fixed onInfo(false, 0, 5, 0) to the current listener; with no listener, nothing is
     * sent.
     */
    void notifyListener() {
        if (listener != null) {
            listener.onInfo(false, 0, 5, 0);
        }
    }
}
