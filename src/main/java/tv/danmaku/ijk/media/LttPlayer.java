/*
 * Wraps an IjkVideoView in a frame that adds a play button, a seek bar, time labels, a loading
 * spinner and a bottom controller that hides itself. Playback events from the video view drive
 * setState, which switches the spinner, status text and controller. A main-looper Handler runs a
 * 500 ms loop that copies position, duration and buffer level into the seek bar and labels, and
 * reports them to an optional PlayerStateListener. Seek-bar drags are held in pendingSeekPosition
 * and applied only when the finger lifts. Call setUrl before start, and release when the view is
 * no longer needed.
 */
package tv.danmaku.ijk.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallavia.ksing.R;
import com.gallavia.ksing.bean.WeiBo;
import com.gallavia.ksing.view.PlayImageView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LttPlayer extends FrameLayout {

    /**
     * The six SCALETYPE strings are the only values setScaleType reacts to; each maps to an
     * aspect-ratio index from 0 to 5, in the order declared here.
     */
    public static final String SCALETYPE_FITPARENT = "fitParent";

    public static final String SCALETYPE_FILLPARENT = "fillParent";

    public static final String SCALETYPE_WRAPCONTENT = "wrapContent";

    public static final String SCALETYPE_FITXY = "fitXY";

    public static final String SCALETYPE_16_9 = "16:9";

    public static final String SCALETYPE_4_3 = "4:3";

    /**
     * Handler message codes: MSG_UPDATE_PROGRESS_DELAYED carries the repeating 500 ms tick and
     * MSG_HIDE_CONTROLLER carries the controller auto-hide.
     */
    private static final int MSG_START_PROGRESS = 1;

    private static final int MSG_HIDE_CONTROLLER = 2;

    private static final int MSG_UPDATE_PROGRESS = 3;

    private static final int MSG_UPDATE_PROGRESS_DELAYED = 4;

    private static final int MSG_EXTRA = 5;

    IjkVideoView videoView;

    ImageView playButton;

    private LinearLayout videoContainer;

    private SeekBar seekBar;

    RelativeLayout videoBox;

    private ProgressBar loadingView;

    private RelativeLayout bottomBox;

    TextView statusText;

    TextView currentTimeView;

    private TextView endTimeView;

    private PlayerStateListener stateListener;

    /**
     * When true the controller is treated as always visible: it never auto-hides, it is not hidden
     * on idle, taps never reach the gesture detector, and drags do not pause the progress loop.
     */
    private boolean bottomControlAllShow = false;

    private String url;

    public void setBottomControlAllShow(boolean bottomControlAllShow) {
        this.bottomControlAllShow = bottomControlAllShow;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return 播放器状态
     */
    public int getStatus() {
        return state;
    }

    // Internal state flags
    int STATE_IDLE = -1;

    /**
     * These values are matched as the literals -1 to 3 in setState and in the videoBox touch
     * listener, so renumbering one means editing those switches too.
     */
    private int STATE_INITIAL = 0;

    int STATE_LOADING = 1;

    int STATE_PLAYING = 2;

    int STATE_PAUSED = 3;

    /**
     * Starts at STATE_INITIAL, which no switch handles, so until the first playback callback a
     * touch on the video box is consumed without reaching the gesture detector.
     */
    private int state = STATE_INITIAL;

    /**
     * 控件自动隐藏前的显示时长（毫秒）
     */
    private int controllerTimeoutMs = 3000;

    private Context context;

    private String logTag = "LttPlayer";

    public LttPlayer(Context context) {
        super(context);
        initPlayer(context);
    }

    public LttPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    public LttPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer(context);
    }

    /**
     * 点击事件
     */
    private final OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggle between pause and play.
            togglePlayPause();
        }
    };

    /**
     * Leaves playback alone once state is STATE_IDLE, which onVideoComplete sets, but still
     * re-arms the controller timeout.
     */
    final void togglePlayPause() {
        if (state != STATE_IDLE) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        }
        if (!bottomControlAllShow) {
            showController(controllerTimeoutMs);
        }
    }

    /**
     * Reads the video view's isPlaying rather than the state field to choose the image.
     */
    private void updatePlayButton() {
        if (videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.player_video_playing_v3);
        } else {
            playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
    }

    // Seek bar listener
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Removing the 500 ms tick while the thumb is held keeps updateProgress from moving
            // the bar under the finger.
            if (!bottomControlAllShow) {
                handler.removeMessages(MSG_UPDATE_PROGRESS_DELAYED);
                progressPaused = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is issued here, once per drag, using the last position computed in
            // onProgressChanged. Resetting to -1 lets scheduleProgressUpdate post immediate
            // refreshes again.
            if (pendingSeekPosition >= 0) {
                videoView.seekTo((int) pendingSeekPosition);
                pendingSeekPosition = -1;
            }
            if (!bottomControlAllShow) {
                progressPaused = false;
                scheduleProgressUpdate();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps the 0–1000 bar to milliseconds using the duration cached by the last
                // updateProgress. For example, duration 200000 and progress 250 give 50000. Before
                // the first update, duration is 0, so any drag yields 0.
                long position = duration * progress / 1000L;
                pendingSeekPosition = position;
            }
        }
    };

    /**
     * Media length in ms; written by updateProgress and read by the seek-bar listener.
     */
    long duration;

    private int currentPosition;

    /**
     * 控件是否正在显示
     */
    private boolean controllerShown;

    /**
     * 当前引进的第三方库加载是否成功
     */
    private boolean libraryLoaded;

    /**
     * Milliseconds to seek to when the current drag ends; -1 means no drag is pending.
     */
    long pendingSeekPosition = -1;

    /**
     * While true, updateProgress returns 0 without touching any view.
     */
    boolean progressPaused;

    boolean isAutoHideDisabled;

    /**
     * Bound to the main looper, so every view update triggered by these messages runs on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by start and resume: clears the drag pause, starts the progress loop and
                // shows the controller.
                case MSG_START_PROGRESS: {
                    removeMessages(MSG_START_PROGRESS);
                    progressPaused = false;
                    scheduleProgressUpdate();
                    if (!bottomControlAllShow) {
                        showController(controllerTimeoutMs);
                    }
                    break;
                }
                case MSG_UPDATE_PROGRESS: {
                    updateProgress();
                    break;
                }
                // Each tick calls scheduleProgressUpdate, which queues the next tick. The loop
                // therefore runs every 500 ms until a drag or release removes its message.
                case MSG_UPDATE_PROGRESS_DELAYED: {
                    removeMessages(MSG_UPDATE_PROGRESS_DELAYED);
                    progressPaused = false;
                    scheduleProgressUpdate();
                    break;
                }
                case MSG_HIDE_CONTROLLER: {
                    hideController(false);
                    break;
                }
            }
        }
    };

    /**
     * Posts an immediate refresh only while no seek is pending, then always reschedules the next
     * tick 500 ms later. Removing before sending keeps at most one of each message queued.
     */
    final void scheduleProgressUpdate() {
        if (pendingSeekPosition < 0) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        handler.removeMessages(MSG_UPDATE_PROGRESS_DELAYED);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS_DELAYED, 500);

    }

    /**
     * Only -1, 1 and 2 change views; STATE_INITIAL and STATE_PAUSED are only recorded. Entering
     * playing hides the status text and spinner, refreshes the button and shows the controller
     * with the default timeout.
     */
    private void setState(int newState) {
        state = newState;

        switch (newState) {

            case -1:
                if (!bottomControlAllShow) {
                    setControllerVisible(false);
                }
                break;

            case 1:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 2:
                statusText.setVisibility(GONE);

                loadingView.setVisibility(View.GONE);
                updatePlayButton();
                if (!bottomControlAllShow) {
                    showController(controllerTimeoutMs);
                }
                break;
        }
    }

    /**
     * 释放播放器资源
     */
    public void release() {
        // Clearing every queued message first keeps pending ticks and auto-hides from touching the
        // video view after its resources are released.
        handler.removeCallbacksAndMessages(null);
        playImageView = null;
        // Playback is stopped only when background play is off; the listeners are detached in both
        // cases.
        if (!videoView.isBackgroundPlayEnabled()) {
            videoView.stopPlayback();
        }
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnInfoListener(null);
        videoView.setmOnIjkVideoViewStatusListener(null);
        videoView.releaseResources();
    }

    /**
     * Used for playback errors and for a failed library load; it also hides the spinner.
     */
    private void showStatusMessage(String message) {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
        loadingView.setVisibility(View.GONE);
    }

    public void initPlayer(Context context) {
        // A load failure is caught and logged instead of thrown, which leaves libraryLoaded false.
        // start and resume then do nothing, and the end of this method shows a status message.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            libraryLoaded = true;
        } catch (Throwable t) {
            Log.e(logTag, "loadLibraries error", t);
        }

        this.context = context;

        // Initialize the root view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ijkplayer_layout, this);
        videoView = (IjkVideoView) rootView.findViewById(R.id.video_view);
        playButton = (ImageView) rootView.findViewById(R.id.app_video_play);
        videoContainer = (LinearLayout) rootView.findViewById(R.id.video_view_container);
        seekBar = (SeekBar) rootView.findViewById(R.id.app_video_seekBar);
        videoBox = (RelativeLayout) rootView.findViewById(R.id.app_video_box);
        loadingView = (ProgressBar) rootView.findViewById(R.id.app_video_loading);
        bottomBox = (RelativeLayout) rootView.findViewById(R.id.app_video_bottom_box);
        statusText = (TextView) rootView.findViewById(R.id.app_video_status_text);
        currentTimeView = (TextView) rootView.findViewById(R.id.app_video_currentTime);
        endTimeView = (TextView) rootView.findViewById(R.id.app_video_endTime);
        // playImageView is made visible by the pause, completion and error callbacks registered
        // below.
        playImageView = (PlayImageView) findViewById(R.id.player_image_play);

        // The bar works in thousandths of the duration, so the progress and seek calculations
        // multiply or divide by 1000.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        playButton.setOnClickListener(playClickListener);
        final GestureDetector gesture = new GestureDetector(context, new GestureHandler());
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                setState(STATE_PLAYING);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Unsupported-stream errors get their own message; every other error shows a
                // generic message with the numeric code appended.
                switch (what) {
                    case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        showStatusMessage(context.getResources().getString(R.string.streaam_unsuppported));
                        break;
                    default:
                        showStatusMessage(context.getResources().getString(R.string.play_error) + what);
                        break;
                }
                return false;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // For this info code, extra is used as a spinner percentage: 0 or below becomes 70
                // and anything above 100 is capped, so extra 150 shows 100.
                if (what == 701) {
                    if (extra <= 0) {
                        extra = 70;
                    }
                    if (extra <= 100) {
                        loadingView.setProgress(extra);
                    } else {
                        loadingView.setProgress(100);
                    }
                } else if (what == 38800610) {
                    Message message = Message.obtain();
                    message.what = MSG_EXTRA;
                    message.arg1 = extra;
                    handler.sendMessage(message);
                }
                // Every info code is reported as handled.
                return true;
            }

        });

        videoView.setmOnIjkVideoViewStatusListener(new IjkVideoView.OnIjkVideoViewStatusListener() {
            @Override
            public void onPlayValid() {

            }

            @Override
            public void onVideoStart() {
                setState(STATE_PLAYING);
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onVideoPause() {
                // Shows the overlay play image in its normal state; setState records STATE_PAUSED
                // but changes no view for it.
                playImageView.setVisibility(View.VISIBLE);
                playImageView.setState(playImageView.getSTATE_NORMAL());

                setState(STATE_PAUSED);

            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onVideoComplete() {
                // On completion the overlay image returns and the box turns half-transparent
                // (resume sets it back to black). State becomes IDLE, so togglePlayPause stops
                // acting, and the listener is told that playback stopped.
                playImageView.setVisibility(View.VISIBLE);
                videoBox.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                setState(STATE_IDLE);

                if (stateListener != null) {
                    stateListener.onPlayerStopped();
                }

            }

            @Override
            public void onVideoError() {
                // Errors show the overlay image and hide the controller but leave state unchanged.
                playImageView.setVisibility(View.VISIBLE);
                playImageView.setState(playImageView.getSTATE_NORMAL());
                hideController(false);

            }

            @Override
            public void onStateChanged(int newState) {

            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void beginShowController() {

            }

            @Override
            public void beginHideController() {

            }
        });
        videoBox.setClickable(true);
        videoBox.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Gestures are handled only while the controller can hide and the state is idle,
                // playing or paused; in every other case the touch is consumed with no effect.
                if (!bottomControlAllShow) {
                    switch (getStatus()) {
                        case -1:
                        case 2:
                        case 3:
                            return gesture.onTouchEvent(event);

                    }
                }

                return true;
            }
        });

        if (!libraryLoaded) {
            showStatusMessage(context.getResources().getString(R.string.not_support));
        }
    }

    public void setImageView(String imageUrl) {
        videoView.setImageView(imageUrl);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Returns the position it displayed, or 0 while a drag pauses progress. For example, position
     * 30000 with duration 120000 puts the bar at 250, and a buffer level of 40 percent sets the
     * secondary bar to 400. A duration of zero or less leaves the primary bar where it was.
     */
    final long updateProgress() {
        if (progressPaused) {
            return 0;
        }

        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        // Report the new position to the state listener.
        if (stateListener != null) {
            stateListener.onProgressUpdate(position);
        }
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setProgress((int) (1000 * position / duration));
            }
            seekBar.setSecondaryProgress(videoView.getBufferPercentage() * 10);
        }

        // Caching the duration here is what gives onProgressChanged a nonzero base for seek
        // positions.
        this.duration = duration;

        currentTimeView.setText(formatTime(position));
        endTimeView.setText(formatTime(duration));
        return position;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and drops the hour field when it is
     * zero: 3725000 gives 01:02:05 and 125000 gives 02:05.
     */
    private String formatTime(long timeMs) {
        int totalSeconds = (int) (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Hides the controller.
     *
     * @param force 是否强制隐藏
     */
    public void hideController(boolean force) {
        // Without force, the call is skipped when controllerShown is already false, so the
        // listener is not notified again.
        if (force || controllerShown) {
            setControllerVisible(false);
            controllerShown = false;
        }
    }

    /**
     * Shows the controller.
     *
     * @param showForeverTimeoutMs 如果超时时间为0则一直显示
     */
    public void showController(int showForeverTimeoutMs) {
        // Each call cancels the pending auto-hide and re-arms it, so repeated calls extend the
        // visible time. A timeout of 0 keeps the controller up until hideController runs.
        if (!controllerShown) {
            setControllerVisible(true);
            controllerShown = true;
        }
        handler.removeMessages(MSG_HIDE_CONTROLLER);
        if (showForeverTimeoutMs != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_CONTROLLER), showForeverTimeoutMs);
        }
    }

    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // When the controls are always shown, a tap toggles play/pause;
            // otherwise it toggles the controller.
            if (bottomControlAllShow) {
                playButton.performClick();
            } else {
                if (controllerShown) {
                    hideController(false);
                } else {
                    showController(controllerTimeoutMs);
                }
            }
            return true;
        }

        /**
         * Double taps are consumed and do nothing.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return true;
        }
    }

    /**
     * Shows or hides the controller.
     * 设置控件可见
     */
    public void setControllerVisible(boolean showing) {
        // Every call notifies the state listener, including calls that do not change visibility.
        bottomBox.setVisibility(showing ? View.VISIBLE : View.GONE);
        if (stateListener != null) {
            stateListener.onControllerVisibilityChanged(showing);
        }
    }

    public void setScaleType(String type) {
        // A null or unrecognised type falls through and leaves the current ratio unchanged.
        if (SCALETYPE_FITPARENT.equals(type)) {
            videoView.setAspectRatio(0);
        } else if (SCALETYPE_FILLPARENT.equals(type)) {
            videoView.setAspectRatio(1);
        } else if (SCALETYPE_WRAPCONTENT.equals(type)) {
            videoView.setAspectRatio(2);
        } else if (SCALETYPE_FITXY.equals(type)) {
            videoView.setAspectRatio(3);
        } else if (SCALETYPE_16_9.equals(type)) {
            videoView.setAspectRatio(4);
        } else if (SCALETYPE_4_3.equals(type)) {
            videoView.setAspectRatio(5);
        }
    }

    /**
     * 附着到一个窗口
     */
    public void attachVideoTo(ViewGroup viewGroup) {
        // videoView moves between its own container and the given group, and the group's
        // visibility records where it is. Attaching to a group that is already visible, or
        // detaching from one that is hidden, does nothing.
        if (viewGroup.getVisibility() == View.GONE) {
            videoContainer.removeAllViews();
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.VISIBLE);
            viewGroup.addView(videoView);
        }
    }

    public void setMediaType(WeiBo.MediaType mediaType){
        if (videoView != null){
            videoView.setmMediaType(mediaType);
        }
    }

    /**
     * 将覆盖到父窗口的Video收回到自己布局中
     */
    public void detachVideoFrom(ViewGroup viewGroup) {
        if (viewGroup.getVisibility() == View.VISIBLE) {
            videoContainer.removeAllViews();
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.GONE);
            videoContainer.addView(videoView);
            if (!bottomControlAllShow) {
                showController(controllerTimeoutMs);
            }
        }
    }

    private PlayImageView playImageView;

    public PlayImageView getPlayer_image_play() {
        return playImageView;
    }

    /**
     * 当前视频是否在播放
     */
    public boolean isPlaying() {
        return videoView != null ? videoView.isPlaying() : false;
    }

    /**
     * Does nothing without a url or the native library. Otherwise it broadcasts
     * floatijkplayer_set_song_message, shows the spinner, hands the url to the video view and
     * starts the progress loop. The spinner stays until onPrepared or onVideoStart moves state to
     * playing.
     */
    public void start() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (libraryLoaded) {
            context.sendBroadcast(new Intent("floatijkplayer_set_song_message"));
            loadingView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(url);
            videoView.beginPlayback();
            handler.sendEmptyMessage(MSG_START_PROGRESS);
        }
    }

    /**
     * Does not start playback itself. It re-syncs the button, restarts the progress loop and
     * restores the black background that completion replaced.
     */
    public void resume() {
        if (libraryLoaded) {
            if (!bottomControlAllShow) {
                showController(controllerTimeoutMs);
            }
            updatePlayButton();
            handler.sendEmptyMessage(MSG_START_PROGRESS);
            videoBox.setBackgroundColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Stops playback only; the listener cleanup done by release is skipped.
        videoView.stopPlayback();
    }

    /**
     * Unlike a seek-bar drag, the seek is applied at once; returns this so calls can be chained.
     */
    public LttPlayer seekTo(int msec, boolean showController) {
        videoView.seekTo(msec);
        if (showController && !bottomControlAllShow) {
            showController(controllerTimeoutMs);
        }
        return this;
    }

    public int getCurrentPosition() {
        // The fetched value is also kept in currentPosition.
        currentPosition = videoView.getCurrentPosition();
        return currentPosition;
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public void setOnServiceConnectedListener(IjkVideoView.ServiceConnectedListener serviceConnectedListener) {
        videoView.setOnServiceConnectedListener(serviceConnectedListener);
    }

    public void setPlayerStateListener(PlayerStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Called from setControllerVisible, from each unpaused updateProgress, and from
     * onVideoComplete.
     */
    public static interface PlayerStateListener {

        void onControllerVisibilityChanged(boolean showing);

        void onProgressUpdate(long position);

        void onPlayerStopped();
    }
}
