/*
 * Requests and releases transient audio focus for media playback through one shared instance,
 * choosing the focus API by platform level. requestFocus gets the audio service and a listener
 * only when they are missing, builds an AudioFocusRequest once on API 26 and above, and logs
 * whether focus was granted. abandonFocus releases focus through that same request or listener,
 * then clears the service and listener so the next requestFocus gets them again. abandonFocus
 * never clears focusRequest, so that request object is reused by every later requestFocus.
 */
package com.melnodex.child.story.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.melnodex.child.story.App;

import lib.common.base.log.Logger;

public class AudioFocusManager {

    private final String tag = AudioFocusManager.class.getSimpleName();
    //声音焦点适配 版本的更改
    //API 26 版本以上：AudioFocusRequest 及 AudioFocusRequest.Builder 请求音频焦点的。
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private AudioFocusRequest focusRequest;
    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share the fields below.
     */
    private static final AudioFocusManager instance = new AudioFocusManager();

    public static AudioFocusManager getInstance() {
        return instance;
    }

    public void abandonFocus() {
        Logger.info(tag, "Abandon audio focus");
        // Both fields are set only by requestFocus, so abandoning before any request, or twice in
        // a row, does nothing.
        if (audioManager != null && focusListener != null) {
            // On API 26 and above, focus has to be released with the same AudioFocusRequest object
            // that asked for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
            // Clearing these lets a later requestFocus start from a fresh service and listener.
            focusListener = null;
            audioManager = null;
        }
    }

    public void requestFocus() {
        Logger.info(tag, "Request audio focus");
        if (audioManager == null) {
            audioManager = (AudioManager) App.getContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (focusListener == null) {
            // Focus changes are delivered here but ignored, so nothing pauses or ducks when
            // another app takes focus.
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {//音频焦点变化时调用
                }
            };
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //请求音频焦点和监听器的设置
            if (focusRequest == null) {
                // AUDIOFOCUS_GAIN_TRANSIENT asks for focus only for a short time. Because delayed
                // gain is accepted, the system may answer AUDIOFOCUS_REQUEST_DELAYED instead of
                // granting at once.
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(new AudioAttributes.Builder() // 也需要设置 audio attributes
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                .build())
                        .setAcceptsDelayedFocusGain(true)//是否延迟获取焦点，api在26及以上才有
                        .setOnAudioFocusChangeListener(focusListener) // 需要和上面一样的 handler
                        .build();
            }
            //请求音频焦点
            result = audioManager.requestAudioFocus(focusRequest);// 请求AudioFocus
        } else {
            //请求音频焦点
            result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);//音频流类型，焦点类型
        }
        // Any result other than GRANTED is logged as a failure, including a delayed grant that may
        // still arrive later.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.info(tag, "请求焦点失败. " + result);
        } else {
            Logger.info(tag, "请求焦点结果. " + result);
        }
    }

}
