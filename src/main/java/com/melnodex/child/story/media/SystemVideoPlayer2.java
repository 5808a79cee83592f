/*
 * Plays video on top of Android's MediaPlayer by tracking two states: playState, which follows
 * what the player has actually reached through its async callbacks, and targetState, which records
 * what the last caller asked for. A URI given by setVideoUri opens a fresh MediaPlayer through
 * openVideo, attaching whichever display target was set and preparing asynchronously. Control
 * calls such as start, pause and seekTo act on the player only once it is prepared. Until then,
 * pause and start just record targetState, and seekTo stores its position for the next start. Each
 * state change is passed to notifyPlayState, and the inner listener classes forward player events
 * to the inherited listener.
 */
package com.melnodex.child.story.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;

import com.melnodex.child.story.ui.util.PlaybackSettings;

import lib.common.base.log.Logger;

import java.io.IOException;

@SuppressLint("NewApi")
public final class SystemVideoPlayer2 extends MediaEngine implements MediaController.MediaPlayerControl {
    private static final String TAG = "SystemVideoPlayer";

    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_COMPLETED = 5;

    private Context context;

    private SurfaceHolder surfaceHolder = null;
    private Surface surface = null;

    private MediaPlayer mediaPlayer;

    private int videoWidth;
    private int videoHeight;

    private boolean canPause;
    private boolean canSeekBackward;
    private boolean canSeekForward;
    private int bufferPercentage;

    // playState is the player's current state.
    // targetState is the state that a method caller intends to reach.
    // For instance, regardless of the current state,
    // calling pause() intends to bring the player to a target state
    // of STATE_PAUSED.
    private int playState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private int duration;
    protected boolean autoStart = true;
    /**
     * Set when an error is not handled by the listener, so MediaPlayer will follow with a
     * completion callback; cleared by reset.
     */
    private boolean completionPending;

    /**
     * A seek asked for before preparation finishes, applied by the next start; zero means none is
     * pending.
     */
    private int pendingSeekPosition;

    MediaPlayer.OnPreparedListener preparedListener = new PreparedListener();
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingListener();
    private MediaPlayer.OnCompletionListener completionListener = new CompletionListener();

    private MediaPlayer.OnErrorListener errorListener = new ErrorListener();

    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener();
    private Uri videoUri;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;

    /**
     * True from PREPARED onward, which includes PAUSED, PLAYING and COMPLETED; ERROR, IDLE,
     * PREPARING or no player all give false.
     */
    private boolean isInPlaybackState() {
        return (mediaPlayer != null && playState != STATE_ERROR && playState != STATE_IDLE
                && playState != STATE_PREPARING);
    }

    /**
     * Does nothing until both a URI and a Context are set, so setContext must come before
     * setVideoUri.
     */
    private void openVideo() {
        if (videoUri == null || context == null) {
            return;
        }
        // Passing false keeps targetState, so a start() called before the video opened is still
        // recorded after the old player is dropped.
        releasePlayer(false);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            // Clears the cached length so getDuration asks the new player again.
            duration = -1;
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnErrorListener(errorListener);
            bufferPercentage = 0;
            mediaPlayer.setDataSource(context, videoUri);
            // A SurfaceHolder takes precedence over a raw Surface when both are set.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            } else if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            if (seekCompleteListener != null) {
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            }
            // Preparation finishes later in PreparedListener; until then the player is not in a
            // playback state.
            mediaPlayer.prepareAsync();

            // we don't set the target state here either, but preserve the
            // target state that was there before.
            playState = STATE_PREPARING;
            notifyPlayState(playState);
        } catch (IOException ex) {
            Log.w(TAG, "Unable to open content: " + videoUri, ex);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            notifyPlayState(STATE_ERROR);
            // The open failure is also sent through the normal error path with
            // MEDIA_ERROR_UNKNOWN, so the outer listener hears about it as it would hear about a
            // player error.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + videoUri, ex);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            notifyPlayState(STATE_ERROR);
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (Exception ex) {
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            notifyPlayState(STATE_ERROR);
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public static SystemVideoPlayer2 newInstance() {
        return new SystemVideoPlayer2();
    }

    /**
     * Both stop and release are attempted even if one throws, and state changes and notification
     * happen only when a player existed.
     */
    private void releasePlayer(boolean resetTargetState) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {

            }
            mediaPlayer = null;
            playState = STATE_IDLE;
            if (resetTargetState) {
                targetState = STATE_IDLE;
            }
            Logger.d("SystemVideoPlayer", "release, set play state : idle");
            notifyPlayState(playState);
        }
    }

    /**
     * Forgets both display targets and detaches any live player from them.
     */
    public void clearSurface() {
        surfaceHolder = null;
        surface = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.setSurface(null);
        }
    }

    public int getTargetState() {
        return targetState;
    }

    /**
     * Compares by reference, so an equal but different Context gives false.
     */
    public boolean isSameContext(Context ctx) {
        return context != null && context == ctx;
    }

    /**
     * Keeps the surface for the next openVideo and, if a player exists, attaches it at once; a
     * null surface is stored but not pushed to the live player.
     */
    public void setSurface(Surface sf) {
        surface = sf;
        if (mediaPlayer != null && sf != null) {
            mediaPlayer.setSurface(sf);
        }
    }

    /**
     * For size 800 with a 600 spec: AT_MOST gives min(800, 600) = 600, EXACTLY gives 600, and
     * UNSPECIFIED keeps 800.
     */
    public int resolveSize(int size, int measureSpec) {
        int result = size;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case View.MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        this.seekCompleteListener = l;
    }

    /**
     * Moves the state to PREPARED, enables pause and seeking, records the video size and then
     * tells the outer listener.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        public void onPrepared(MediaPlayer mp) {
            playState = STATE_PREPARED;
            Logger.d("SystemVideoPlayer", "onPrepared, set play state : prepared");
            notifyPlayState(playState);

            canSeekForward = true;
            canSeekBackward = true;
            canPause = true;

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            if (listener != null) {
                listener.onPrepared(SystemVideoPlayer2.this);
            }
        }
    }

    class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
        /**
         * Reads the size from the player instead of trusting the arguments, but forwards the
         * callback's own width and height.
         */
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            if (listener != null) {
                listener.onVideoSizeChanged(SystemVideoPlayer2.this, width, height);
            }
        }
    }

    class ErrorListener implements MediaPlayer.OnErrorListener {
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            Logger.d(TAG, "onError: " + framework_err + "," + impl_err);
            // This exact code pair is swallowed as handled with no state change; the open-failure
            // path passes MEDIA_ERROR_UNKNOWN and so never takes this exit.
            if (framework_err == -1 && impl_err == 0) {
                Logger.d(TAG, "onError 1, return true");
                return true;
            }
            /* If an error handler has been supplied, use it and finish. */
            playState = STATE_ERROR;
            notifyPlayState(playState);
            Logger.d(TAG, "onError, set play state : error");
            targetState = STATE_ERROR;
            if (listener != null) {
                // If the outer listener handles the error, returning true stops MediaPlayer from
                // also firing a completion.
                if (listener.onError(SystemVideoPlayer2.this, framework_err, impl_err)) {
                    Logger.d(TAG, "onError 2, return true");
                    return true;
                }
            }
            Logger.d(TAG, "onError 3, return false, will cause oncompletion");
            // Returning false makes MediaPlayer go on to call the completion listener.
            completionPending = true;
            return false;
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {
            // The duration is read before the state becomes COMPLETED, while the player still
            // counts as in a playback state.
            int dur = getDuration();
            Logger.d("SystemVideoPlayer", "onCompletion, 收到播放完毕的通知, curpos:" + getCurrentPosition() + ",duration:" + dur);
            playState = STATE_COMPLETED;
            Logger.d("SystemVideoPlayer", "onCompletion listener, set play state : completed");
            targetState = STATE_COMPLETED;
            notifyPlayState(playState);
            if (listener != null) {
                listener.onCompletion(SystemVideoPlayer2.this);
            }
        }
    }

    class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;

            if (listener != null) {
                listener.onBufferingUpdate(SystemVideoPlayer2.this, percent);

            }
        }
    }

    /**
     * 使用播放器速度播放
     */
    private boolean usePlaybackSpeed = false;

    /**
     * Forces the configured speed path even when the saved mode is NORMAL.
     */
    public void startWithSpeed() {
        startInternal(true);
    }

    /**
     * A non-null surface clears the stored URI, so a new URI must be set before a video can be
     * opened again; setDisplay does the same.
     */
    public void attachSurface(Surface sf) {
        surface = sf;
        if (sf != null) {
            videoUri = null;
        }
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public void setVideoPath(String url) {
        setVideoUri(Uri.parse(url));
    }

    public void setVideoUri(Uri uri) {
        // A new URI drops any seek left over from the previous video.
        videoUri = uri;
        pendingSeekPosition = 0;
        openVideo();
    }

    /**
     * When not yet prepared only targetState changes, so the player does not begin by itself here.
     */
    public void startInternal(boolean useSpeed) {
        if (isInPlaybackState()) {
            // A pending seek of 0 is not replayed, since 0 also means none is pending.
            if (pendingSeekPosition > 0) {
                seekTo(pendingSeekPosition);
            }
            try {
                // The speed path needs Marshmallow or later and is taken when the saved mode is
                // not NORMAL or the caller asked for it; setting a nonzero speed also starts
                // playback. The choice is kept so pause can undo it the same way.
                usePlaybackSpeed = PlaybackSettings.isMarshmallowOrLater() && (PlaybackSettings.getPlayMode() != PlaybackSpeed.NORMAL || useSpeed);
                if (usePlaybackSpeed) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(PlaybackSettings.getPlayMode().getSpeed()));
                } else {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The state becomes PLAYING even if the start call threw, since the exception is only
            // printed.
            playState = STATE_PLAYING;
            Logger.d(TAG, "start play, set play state : playing");
            notifyPlayState(playState);
        }
        targetState = STATE_PLAYING;
    }

    public void stopPlayback() {
        releasePlayer(true);
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public boolean canPause() {
        return canPause;
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return canSeekForward;
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 when no player exists, even if an older value is still stored.
        if (mediaPlayer != null) {
            return bufferPercentage;
        } else {
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * A positive length is cached; 0 or a negative reading is fetched again on the next call, and
     * outside a playback state the cache is reset to -1.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            if (duration > 0) {
                return duration;
            }
            duration = mediaPlayer.getDuration();
            return duration;
        }
        duration = -1;
        return duration;
    }

    @Override
    public void release() {
        releasePlayer(true);
    }

    @Override
    public boolean isPlaying() {
        // The state check comes first so mediaPlayer is never touched while missing or unprepared.
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public void reset() {
        // Clears the pending completion, releases the player with targetState reset to IDLE and
        // then notifies that a reset happened.
        completionPending = false;
        stopPlayback();

        notifyReset(true);
    }

    @Override
    public void play() {
        start();
    }

    @Override
    public void setDisplay(SurfaceHolder h) {
        surfaceHolder = h;
        if (h != null) {
            videoUri = null;
        }
    }

    @Override
    public void pause() {
        // Only a player that is prepared and currently playing is paused; otherwise just the
        // target changes.
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                try {
                    if (usePlaybackSpeed) {
                        // Mirrors the speed path used by startInternal: a speed of 0 pauses a
                        // player started through setPlaybackParams.
                        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(0));
                    } else {
                        mediaPlayer.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                playState = STATE_PAUSED;
                Logger.d(TAG, "pause, set play state : paused");
                notifyPlayState(playState);
            }
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public void seekTo(int msec) {
        // When not in a playback state the position is stored for the next start, replacing any
        // earlier pending one.
        if (isInPlaybackState()) {
            try {
                mediaPlayer.seekTo(msec);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = msec;
        }
    }

    @Override
    public void start() {
        startInternal(false);
    }

    @Override
    public int getAudioSessionId() {
        // Always reports 0 instead of querying the MediaPlayer's session.
        return 0;
    }
}
