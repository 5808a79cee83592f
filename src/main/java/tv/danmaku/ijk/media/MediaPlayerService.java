/*
 * Bound service that holds one IMediaPlayer and relays its events. setMediaPlayer installs a fixed
 * set of handler objects on the player, and each handler forwards to a listener field that clients
 * can replace at any time without re-registering. onCreate registers a pause/play broadcast
 * receiver, a call-state listener, a phone-state receiver and an audio-focus request; onDestroy
 * undoes each of them. Pauses and starts caused by broadcasts, incoming calls and focus changes
 * all act on the same player and PlaybackCallback.
 */
package tv.danmaku.ijk.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import lib.common.base.log.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class MediaPlayerService extends Service {
    private String logTag = MediaPlayerService.class.getSimpleName();

    /**
     * Replaced only through setMediaPlayer, which wires it to the handler fields below.
     */
    private IMediaPlayer mediaPlayer;

    private AudioManager audioManager;

    private AudioFocusHandler audioFocusHandler;

    /**
     * Reset to false by releasePlayer; in Receiver it chooses between a direct pause and pause().
     */
    Boolean userPaused = false;

    public interface PlaybackCallback {

        public void onPlaybackStarted();

        public void onPlaybackPaused();

    }

    /**
     * Told about starts and pauses made by start, pause, the broadcast receiver and a transient
     * focus loss.
     */
    private PlaybackCallback playbackCallback;

    public void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    /**
     * Client listeners. Any of them may be null, and the matching handler checks before calling
     * it.
     */
    IMediaPlayer.OnPreparedListener preparedListener;
    IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    IMediaPlayer.OnCompletionListener completionListener;
    IMediaPlayer.OnCompletionListener secondaryCompletionListener;
    IMediaPlayer.OnErrorListener errorListener;
    IMediaPlayer.OnInfoListener infoListener;
    IMediaPlayer.OnInfoListener secondaryInfoListener;
    IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    IMediaPlayer.OnTimedTextListener timedTextListener;

    public void setSecondaryCompletionListener(IMediaPlayer.OnCompletionListener secondaryCompletionListener) {
        this.secondaryCompletionListener = secondaryCompletionListener;
    }

    public void setSecondaryInfoListener(IMediaPlayer.OnInfoListener secondaryInfoListener) {
        this.secondaryInfoListener = secondaryInfoListener;
    }

    public void setCompletionListener(IMediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setErrorListener(IMediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setInfoListener(IMediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener) {
        this.videoSizeChangedListener = videoSizeChangedListener;
    }

    public void setBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    public void setSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    public void setTimedTextListener(IMediaPlayer.OnTimedTextListener timedTextListener) {
        this.timedTextListener = timedTextListener;
    }

    /**
     * The handlers read the listener fields when an event fires, so a setter called after
     * setMediaPlayer still takes effect.
     */
    IMediaPlayer.OnPreparedListener preparedHandler = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        }
    };

    IMediaPlayer.OnVideoSizeChangedListener videoSizeHandler = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            if (null != videoSizeChangedListener) {
                videoSizeChangedListener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
            }
        }
    };

    private IMediaPlayer.OnCompletionListener completionHandler = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (null != completionListener) {
                completionListener.onCompletion(mp);
            }
        }
    };

    private IMediaPlayer.OnInfoListener infoHandler = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // With no listener set, the info is reported as unhandled by returning false;
            // otherwise the listener's own result is returned.
            return null != infoListener && infoListener.onInfo(mp, what, extra);
        }
    };

    private IMediaPlayer.OnErrorListener errorHandler = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // With no errorListener set, returns false; otherwise returns the listener's result.
            return null != errorListener && errorListener.onError(mp, what, extra);
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingHandler = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (null != bufferingUpdateListener) {
                bufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteHandler = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (null != seekCompleteListener) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private IMediaPlayer.OnTimedTextListener timedTextHandler = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
            if (timedTextListener != null) {
                timedTextListener.onTimedText(mp, text);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The pause/play receiver registered here is unregistered in onDestroy.
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ijk_videoview_pause");
        filter.addAction("ijk_videoview_play");
        registerReceiver(receiver, filter);

        // 申请音频焦点
        requestAudioFocus();
        // 注册电话的监听
        registerPhoneListener();
        registerPhoneStateReceiver();
    }

    @Override
    public void onDestroy() {
        // Clears every client listener so that no client callback runs after destruction.
        super.onDestroy();
        mediaPlayer = null;
        completionListener = null;
        preparedListener = null;
        errorListener = null;
        infoListener = null;
        videoSizeChangedListener = null;
        bufferingUpdateListener = null;
        seekCompleteListener = null;
        timedTextListener = null;

        secondaryCompletionListener = null;
        secondaryInfoListener = null;

        if (null != receiver) {
            unregisterReceiver(receiver);
        }
        // Passing LISTEN_NONE with the same phoneListener instance is what stops call-state
        // updates, so the field must still hold that instance here.
        TelephonyManager mPhoneStateServer = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mPhoneStateServer.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        phoneListener = null;

        unregisterPhoneStateReceiver();

        // Passes the same handler object given to requestAudioFocus.
        audioManager.abandonAudioFocus(audioFocusHandler);
        Logger.log(logTag, "onDestroy");

    }

    /**
     * Stops the player only if it is playing, then releases it; with no player, the method does
     * nothing. userPaused is reset along with it.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            userPaused = false;
        }

    }

    /**
     * 获取当前service，用于绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind hands out a new LocalBinder, and every one of them returns this same service.
        return new LocalBinder();
    }

    public void setMediaPlayer(IMediaPlayer newPlayer) {
        // A different existing player is released before it is replaced. Passing the same instance
        // again only re-installs the handlers; passing null releases the old player and leaves
        // none.
        if (null != mediaPlayer && mediaPlayer != newPlayer) {
            releasePlayer();
        }
        mediaPlayer = newPlayer;
        if (null != mediaPlayer) {
            mediaPlayer.setOnPreparedListener(preparedHandler);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeHandler);
            mediaPlayer.setOnCompletionListener(completionHandler);
            mediaPlayer.setOnErrorListener(errorHandler);
            mediaPlayer.setOnInfoListener(infoHandler);
            mediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteHandler);
            mediaPlayer.setOnTimedTextListener(timedTextHandler);
        }
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }


    public void start() {
        // Starts and notifies only when a player exists and is not already playing.
        if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (null != playbackCallback) {
                playbackCallback.onPlaybackStarted();
            }
        }

    }

    public void pause() {
        // Pauses and notifies only when a player exists and is playing.
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (null != playbackCallback) {
                playbackCallback.onPlaybackPaused();
            }
        }
    }

    public boolean isPlaying() {
        return null != mediaPlayer && mediaPlayer.isPlaying();
    }

    class LocalBinder extends Binder {

        public MediaPlayerService getService() {
            // Return the parent Service object
            return MediaPlayerService.this;
        }
    }

    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The first branch pauses and notifies without checking isPlaying; the other branch
            // goes through pause(), which notifies only if playback was running.
            if ("ijk_videoview_pause".equals(intent.getAction())) {
                if (!userPaused && null != mediaPlayer) {
                    mediaPlayer.pause();
                    if (null != playbackCallback) {
                        playbackCallback.onPlaybackPaused();
                    }
                } else {
                    pause();
                }

            }
            if ("ijk_videoview_play".equals(intent.getAction())) {
                start();
            }
        }
    }

    private BroadcastReceiver receiver;

    private PhoneStateListener phoneListener;

    protected void registerPhoneListener() {
        phoneListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                    default:
                        break;
                }
            }
        };

        // Registers for call-state changes; onDestroy removes this same listener with LISTEN_NONE.
        TelephonyManager mPhoneStateServer = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mPhoneStateServer.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public PhoneStatReceiver phoneStateReceiver;

    public void registerPhoneStateReceiver() {
        phoneStateReceiver = new PhoneStatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        // Gives the receiver the highest priority for this filter.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(phoneStateReceiver, filter);
    }

    public class PhoneStatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
            Logger.log(logTag, "tm.getCallState() = "+tm.getCallState());
            // Reads the current call state on each broadcast and pauses only while the phone is
            // ringing; other states leave playback alone.
            if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                pause();
            }
        }
    }

    public void unregisterPhoneStateReceiver() {
        if (null != phoneStateReceiver) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    /**
     * 申请音频焦点
     */
    private void requestAudioFocus() {
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioFocusHandler = new AudioFocusHandler();
        // Requests long-lived focus on the music stream. A refusal is only logged and does not
        // block playback.
        int result = audioManager.requestAudioFocus(audioFocusHandler, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.log(logTag, "requestAudioFocus successfully.");
        } else {
            Logger.log(logTag, "requestAudioFocus failed.");
        }
    }

    /**
     * Marks a pause caused by transient focus loss, so regaining focus resumes only that pause and
     * not one made another way.
     */
    private boolean pausedByFocusLoss = false;

    private class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {

            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // 暂时失去AudioFocus，但是很快就会再获得
                Logger.log(logTag, "暂时失去AudioFocus，可以很快再次获取AudioFocus，");

                // Sets the flag only if something was actually playing.
                if(null != mediaPlayer && mediaPlayer.isPlaying()){
                    pausedByFocusLoss = true;
                    mediaPlayer.pause();
                    if(null != playbackCallback){
                        // 音视频被抢占焦点时更新状态
                        playbackCallback.onPlaybackPaused();
                    }
                }


            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Logger.log(logTag, "获取了AudioFocus");
                if(pausedByFocusLoss){
                    // start() also fires onPlaybackStarted, so the client sees the resume.
                    start();
                    pausedByFocusLoss = false;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // 失去AudioFocus，并且会持续很长时间。
                Logger.log(logTag, "会长时间的失去AudioFoucs");
            }
        }
    }

}
