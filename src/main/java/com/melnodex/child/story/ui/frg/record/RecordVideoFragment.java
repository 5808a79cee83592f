/*
 * Records a singing take over an accompaniment, as audio only or as camera video, while the lyrics
 * scroll in time with the engine. onCreateView builds the views and calls prepareSong, which leads
 * to setupSong. In video mode setupSong posts initCamera, which builds the image pipeline and then
 * calls initRecordControls; in slice or audio mode setupSong calls initRecordControls itself.
 * initRecordControls creates the SongStudio engine, loads the lyrics, and starts recording either
 * at once or after a countdown. While the engine reports Recording, progressTask polls every 50 ms
 * to move the lyrics and the time label, and it stops the take when the elapsed time reaches the
 * total. Headset and give-up broadcasts change echo and pause or resume the take, and
 * KSingConfig.OFFSET_TIME is static state that this fragment rewrites and reads back.
 */
package com.melnodex.child.story.ui.frg.record;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.songstudio.LocalRtmpClient;
import cn.gallavia.songstudio.SongStudio;

import com.melnodex.child.story.util.FileUtils;
import com.gallavia.base.manager.LyricDownloadManager;
import com.gallavia.ksing.KSingConfig;
import com.gallavia.ksing.bean.OpenSLConfig;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.bean.WeiBo;
import com.gallavia.ksing.lyric.LyricLayouter;
import com.gallavia.ksing.lyric.LyricManager;
import com.gallavia.ksing.lyric.LyricPlayer;
import com.gallavia.ksing.lyric.LyricView;
import com.gallavia.ksing.utils.DensityUtils;
import lib.common.base.log.Logger;
import com.gallavia.ksing.utils.PreferenceUtils;
import format.TimeFormatter;
import com.gallavia.ksing.utils.ToastUtils;
import com.gallavia.ksing.utils.CameraConfig;
import com.gallavia.ksing.video.camera.CameraInput;
import com.gallavia.ksing.view.KalaOKLyricView;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.RecordFrgActivity;
import com.melnodex.child.story.ui.frg.BaseFragment;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import io.reactivex.disposables.CompositeDisposable;
import java.math.BigDecimal;
import java.util.List;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

/**
 * The overridden isHeadsetPlugged, isLowLatency, toggleEcho and onSeekTo come from the implemented
 * listener interfaces; clicks on every record button are routed through onClick.
 */
public class RecordVideoFragment extends BaseFragment implements View.OnClickListener, LyricView.SeekCallback, TongingCtrlView.EffectPanelListener {

    private static final String TAG = "RecordVideoFragment";
    public static final int CHANGE_HEAD_STATUS = 6006;

    /**
     * Input and output sizes both come from CameraConfig, so the engine is set up with equal in
     * and out sizes; the values are read once, when the class loads.
     */
    public static final int IN_VIDEO_WIDTH = CameraConfig.getVideoWidth();
    public static final int IN_VIDEO_HEIGHT = CameraConfig.getVideoHeight();
    public static final int OUT_VIDEO_WIDTH = CameraConfig.getVideoWidth();
    public static final int OUT_VIDEO_HEIGHT = CameraConfig.getVideoHeight();

    /**
     * Just under 10 minutes; it caps both the reported video duration and video slices.
     */
    private static final int MAX_VIDEO_DURATION = 599999;
    /**
     * Fallback total in ms (60 s) that updateProgress uses while the engine reports no positive
     * duration.
     */
    private static final int DEFAULT_DURATION = 60 * 1000;
    /**
     * 1,800,000 ms, which is 30 minutes; this caps both the audio duration and audio slices in
     * updateProgress.
     */
    private static final int MAX_AUDIO_DURATION = 3600000 / 2;
    private static final int MAX_SLICE_DURATION = 600000;

    /**
     * Message codes posted to handler: SHOW_ECHO_TIPS by sendLyricMessage, and SHOW_HEAD_TIPS and
     * CHANGE_HEAD_STATUS by updateEchoState.
     */
    public static final int SHOW_ECHO_TIPS = 6005;
    public static final int SHOW_HEAD_TIPS = 6007;

    private ViewGroup rootView;
    TextView titleView;
    ImageView countDownView;
    MediaPlayer mediaPlayer;

    private FilterDialog filterDialog;
    private FilterHelper cameraHelper;
    private CameraInput cameraController;
    private ScreenEndpoint screenEndpoint;
    private YUVOutput yuvOutput;
    /**
     * Guards switchCamera against a second switch that starts before the first one returns.
     */
    private boolean isSwitchingCamera;

    /**
     * Set to true at the end of initCamera; startRecordWithMode refuses to start a video take
     * until it is true.
     */
    private boolean isPreviewReady;
    public boolean isAddVideo;
    /** Opened from the save screen of an audio recording, and how that one records. */
    public boolean fromRecordMake;
    public int recordType;

    long sliceDuration;
    private final int MSG_LYRIC_STATE = 3006;
    private final int MSG_ECHO_STATE = 3008;
    private final int MSG_HEAD_STATE = 3009;
    private final int MSG_TIPS_STATE = 5005;

    private TextView timeView;
    /**
     * Period in ms of progressTask and of each updateProgress call.
     */
    private static final long POLL_INTERVAL = 50;
    /**
     * Denominator of the time label and the stop threshold in updateProgress; it becomes the slice
     * length once a slice end is known.
     */
    long totalTime = 0;
    Song song = null;
    private String defaultFileUrl;
    /**
     * Created lazily by initSongStudio and set to null in onDestroyView; most methods check it for
     * null before use.
     */
    public SongStudio songStudio = null;

    public boolean isVideoMode;
    public boolean isSliceMode;
    /**
     * 0 hides the lyric view, 1 shows the song name and the lyric view
     */
    public int recordMode;
    private FastImageProcessingPipeline pipeline = null;
    /**
     * Screen height divided by width, set in initViews; setupLyricView treats 0 as unknown.
     */
    private float screenRatio = 0;

    public boolean isDestroyed = false;

    /**
     * Filled by detectAudioConfig and parsed with Integer.parseInt when the engine is created.
     */
    String sampleRate = "";
    String framesPerBuffer = "";
    /**
     * Prefix of the time label, switched between the recording and paused texts by
     * showRecordingState and pauseRecord.
     */
    String recordStatusText = "录制中";
    private boolean isOriginalMode = false;
    /**
     * When set, setupSong copies its media type, line range and cut times onto song.
     */
    public Song cutSong = null;

    /**
     * A non-empty value makes initLyric load the lyric directly instead of downloading it.
     */
    protected String lyricContent;
    private KalaOKLyricView lyricView;

    protected CompositeDisposable subscriptions;

    protected boolean isFirstStart;
    /**
     * Makes setupSong run its start sequence once per view; onCreateView resets it.
     */
    private boolean isStarted = false;
    /**
     * 0 when prepareSong finds a local song file or is adding video, 1 otherwise; 1 disables the
     * original-track button and skips setOriginalUrl.
     */
    private int songSource = 0;

    protected boolean isLyricPaused = false;
    TextView originalButton;
    private HeadsetReceiver headsetReceiver;
    boolean hasMicFlag = false;
    boolean hasLyric = false;
    /**
     * Lyric line indexes of the slice; -1 means no slice. The slice times below are in ms on the
     * song timeline.
     */
    public int sliceStartLine = -1;
    public int sliceEndLine = -1;
    public long sliceStartTime, sliceEndTime;
    /**
     * Tracks the last headset broadcast; echo can only be turned on while it is true.
     */
    boolean headsetPlugged = false;
    private boolean micConnected = false;
    /**
     * echoEnabled is what is sent to the engine, and echoPreference is the user's choice, stored
     * under record_echo_v2.
     */
    private boolean echoEnabled = false;
    private boolean echoPreference = true;
    private boolean haveMic = false;
    private boolean lastHeadsetState = false;
    private boolean firstHeadsetEvent = true;
    /**
     * Reset to false by every detectAudioConfig call; it selects the seek-on-resume path and is
     * passed inverted to LyricPlayer.updateTime.
     */
    boolean lowLatency = false;
    /**
     * The engine duration once it is positive; updateProgress keeps asking the engine for it until
     * then.
     */
    long songDuration = 0;
    /**
     * While true, onClick ignores all buttons; onRecordStarted clears it on the UI thread.
     */
    boolean isCountingDown;
    protected boolean isResumed = true;
    boolean isPaused = true;
    private int echoTipDuration = 4000;
    int tipDuration = 5000;
    private int seekDelay = 2000;
    boolean isRecordingStarted = false;
    boolean isFinishing = false;
    private BottomSheetDialog tongingDialog;
    TongingCtrlView tongingView;
    /**
     * True until updateEchoState first runs with an engine; it lets that first call show the
     * echo-off tip without a headset.
     */
    boolean echoPending = true;
    /**
     * Last non-zero played time, so a zero reading does not overwrite it.
     */
    long playedTimeCache = 0;

    private GiveUpReceiver giveUpReceiver;

    public RecordVideoFragment() {
    }

    /**
     * Reposts itself before updating, and only while the engine status is Recording, so a pause or
     * stop ends the loop by itself; onResume and onRecordStarted start it again.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (songStudio != null) {
                if (songStudio.status == SongStudio.SongStudioStatus_Recording) {
                    handler.postDelayed(this, POLL_INTERVAL);
                    updateProgress();
                }
            }
        }
    };

    Handler handler = new RecordHandler(this);

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * A null song is replaced by an empty Song holding defaultFileUrl and a fixed lyric path, so
     * later code can read song without null checks.
     */
    public static RecordVideoFragment newInstance(Song song) {
        RecordVideoFragment frg = new RecordVideoFragment();
        frg.song = song;
        if (frg.song == null) {
            frg.song = new Song();
            frg.song.fileURL = frg.defaultFileUrl;
            frg.song.lyric_path = "http://lyric.lyrics-host.example/lrcx/150/250/39550.lrcx";
        }
        return frg;
    }

    /**
     * Copies the cut's media type, line range and cut times onto song; setupSong copies them again
     * from cutSong.
     */
    public static RecordVideoFragment newInstanceWithCut(Song song, Song cut,
                                                         boolean sliceMode) {
        RecordVideoFragment frg = new RecordVideoFragment();
        frg.song = song;
        frg.cutSong = cut;
        frg.song.setMediaType(cut.getMediaType());
        frg.song.startLine = cut.startLine;
        frg.song.endLine = cut.endLine;
        frg.song.cut_start_time = cut.cut_start_time;
        frg.song.cut_end_time = cut.cut_end_time;
        frg.isSliceMode = sliceMode;
        if (frg.song == null) {
            frg.song = new Song();
            frg.song.fileURL = frg.defaultFileUrl;
            frg.song.lyric_path = "http://lyric.lyrics-host.example/lrcx/150/250/39550.lrcx";
        }
        return frg;
    }

    /**
     * Chooses songType: 0 when adding video or when songLocalPath names an existing file, else 1.
     * For example, an empty songLocalPath gives 1 and disables the original track.
     */
    private void prepareSong() {
        if(isAddVideo) {
            setupSong(song, 0);
        } else if ((!TextUtils.isEmpty(song.songLocalPath)) && FileUtils.fileExists(song.songLocalPath)) {
            setupSong(song, 0);
        } else {
            setupSong(song, 1);
        }
    }

    /**
     * The disposable container is created once and cleared in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (subscriptions == null) {
            subscriptions = new CompositeDisposable();
        }
    }

    /**
     * Resetting isStarted lets setupSong run its full start sequence for this new view; the layout
     * is inflated with no parent, so its root layout params are not taken from the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isDestroyed = false;
        isStarted = false;
        CameraConfig.setFaceEnabled(false);
        rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_record_music, null);
        initViews();
        prepareSong();
        return rootView;
    }

    /**
     * Removing progressTask before posting it keeps only one polling loop running; the two
     * receivers are registered here and removed again in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        isResumed = true;
        if (cameraController != null)
            cameraController.onResume();

        if (handler != null) {
            handler.removeCallbacks(progressTask);
            handler.postDelayed(progressTask, POLL_INTERVAL);
        }
        registerHeadsetReceiver();
        registerGiveUpReceiver();
    }

    /**
     * pauseRecord(true) pauses any running take and sets the stop button to its start look, so the
     * user resumes by hand.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        if (cameraController != null)
            cameraController.onPause();
        if (handler != null) {
            handler.removeCallbacks(progressTask);
        }
        unregisterHeadsetReceiver();
        unregisterGiveUpReceiver();
        pauseRecord(true);
    }

    /**
     * The engine is stopped the same way as in stopRecording, for each mode.
     * removeCallbacksAndMessages(null) drops any pending countdown step, camera init or progress
     * poll, so none of them runs after the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (songStudio != null) {
            if (isVideoMode) {
                songStudio.stopLocal(false);
            } else {
                songStudio.stopVivoKaraoke();
                songStudio.stop();
            }
            songStudio.exitPollStatus();
            songStudio = null;
        }
        if (pipeline != null) {
            pipeline.removeRootRenderer(cameraController);
            pipeline = null;
        }
        if (cameraHelper != null) {
            cameraHelper.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isDestroyed = true;
        handler.removeCallbacksAndMessages(null);
        LyricManager.getInstance().release();
    }

    /**
     * Detaches the lyric view from the LyricPlayer singleton and clears its seek callback, so the
     * shared player no longer refers to this fragment's view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lyricView != null) {
            lyricView.setSeekToCallback(null);
            LyricPlayer.getInstance().removeView(lyricView);
        }
        isPreviewReady = false;
        tongingView = null;
        songStudio = null;
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    /**
     * recordMode 0 hides the lyrics and shows a status title, and 1 shows the song name and the
     * lyrics; any other value leaves both as inflated. Video mode shows the preview area and
     * camera buttons, and audio mode shows the audio settings area.
     */
    private void initViews() {
        LyricManager.getInstance().setLyricPlayer(LyricPlayer.getInstance());
        titleView = (TextView) findView(rootView, R.id.tv_title);
        lyricView = (KalaOKLyricView) findView(rootView, R.id.lyricview);
        switch (recordMode) {
            case 0:
                if (isVideoMode) {
                    titleView.setText(R.string.please_start_record);
                } else {
                    titleView.setText(R.string.recording);
                }
                lyricView.setVisibility(View.GONE);
                break;
            case 1:
                titleView.setText(song.name);
                lyricView.setVisibility(View.VISIBLE);
                break;
        }

        if (isVideoMode) {
            findView(rootView, R.id.rl_record_video).setVisibility(View.VISIBLE);
            findView(rootView, R.id.rl_audio_setting).setVisibility(View.GONE);
            findView(rootView, R.id.btn_camera_switch).setOnClickListener(this);
            findView(rootView, R.id.record_btn_filter).setOnClickListener(this);
        } else {
            findView(rootView, R.id.rl_record_video).setVisibility(View.GONE);
            findView(rootView, R.id.rl_audio_setting).setVisibility(View.VISIBLE);
            findView(rootView, R.id.btn_camera_switch).setVisibility(View.GONE);
            findView(rootView, R.id.record_btn_filter).setVisibility(View.GONE);
        }

        findView(rootView, R.id.btn_page_back).setOnClickListener(this);
        screenRatio = (float) DensityUtils.getScreenHeight(getActivity()) / DensityUtils.getScreenWidth(getActivity());
    }

    /**
     * The original-track button looks usable (state 0) only when the song has an original and
     * songSource is not 1; otherwise it is disabled (state -1).
     */
    private void updateOriginalState() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (song.isHasSong && songSource != 1) {
            setOriginalButtonState(0);
        } else {
            setOriginalButtonState(-1);
        }
    }

    /**
     * State -1 disables the button and greys its text, 0 shows it unselected in white, and 1 shows
     * it selected. The button is made visible only for a lyric-mode take that is not adding video,
     * and the method returns silently when the activity or views are gone.
     */
    private void setOriginalButtonState(int state) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (rootView == null) return;

        if (originalButton == null) {
            originalButton = (TextView) rootView.findViewById(R.id.record_btn_original);
        }

        if (originalButton == null)
            return;
        if (!isAddVideo && recordMode == 1) {
            originalButton.setVisibility(View.VISIBLE);
        }
        switch (state) {
            case -1:
                originalButton.setEnabled(false);
                originalButton.setTextColor(getResources().getColor(R.color.disable_text_color));
                break;
            case 0:
                originalButton.setSelected(false);
                originalButton.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                originalButton.setSelected(true);
                originalButton.setTextColor(getResources().getColor(R.color.original_select_text_color));
                break;
            default:
                break;
        }
    }

    /**
     * For adding video, marks the song local and takes its lyric text, line range and cut times as
     * the slice.
     */
    private void applyAddVideoRange() {
        if (isAddVideo) {
            song.isLocal = true;
            lyricContent = song.lyricContent;
            sliceStartTime = song.cut_start_time;
            sliceEndTime = song.cut_end_time;
            sliceStartLine = song.startLine;
            sliceEndLine = song.endLine;
        }
    }

    /**
     * In slice mode, takes the slice line range, times and lyric text from song, which setupSong
     * has already filled from cutSong.
     */
    private void applyCutRange() {
        if (isSliceMode) {
            lyricContent = song.lyricContent;
            sliceStartTime = song.cut_start_time;
            sliceEndTime = song.cut_end_time;
            sliceStartLine = song.startLine;
            sliceEndLine = song.endLine;
        }
    }

    /**
     * Later calls only replace song, re-apply cutSong and refresh the original-track button,
     * because isStarted stops the start sequence from running twice. Non-slice video only sets up
     * the ranges here; the camera init posted to the handler runs after onCreateView has returned
     * the view, and it starts the controls once the preview exists.
     */
    private void setupSong(Song newSong, int songType) {
        if (getActivity() == null) {
            return;
        }
        song = newSong;
        if (cutSong != null) {
            song.setMediaType(cutSong.getMediaType());
            song.startLine = cutSong.startLine;
            song.endLine = cutSong.endLine;
            song.cut_start_time = cutSong.cut_start_time;
            song.cut_end_time = cutSong.cut_end_time;
        }
        songSource = songType;
        updateOriginalState();
        if (isStarted) {
            return;
        }
        isStarted = true;
        isFirstStart = false;
        if (!isSliceMode && isVideoMode) {
            applyCutRange();
            applyAddVideoRange();
        } else {
            applyCutRange();
            initRecordControls();
        }
        if (isVideoMode) {
            isPreviewReady = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initCamera();
                }
            });
        }
        preparePlayer();
    }

    /**
     * Builds the preview chain in order: pipeline, camera input bound to the view, saved camera id
     * (-1 means none was saved), screen output, YUV output at the input size, then the filter
     * helper over these. Rendering starts before isPreviewReady is set, and isPreviewReady must be
     * set before initRecordControls, whose start call checks it.
     */
    final void initCamera() {
        if (getActivity() == null) return;
        FastImageProcessingView preview = (FastImageProcessingView) rootView.findViewById(R.id.record_video);
        preview.setVisibility(View.VISIBLE);
        pipeline = new FastImageProcessingPipeline();
        preview.setPipeline(pipeline);
        cameraController = new CameraInput(preview, getActivity());
        cameraController.setPreviewConfig(CameraConfig.getPreviewConfig());
        cameraController.setPreviewListener(new CameraPreviewListener(this));

        int cameraId = PreferenceUtils.getInt(getActivity(), "camera_id", -1);
        if (cameraId >= 0 && cameraController != null) {
            cameraController.setCameraId(cameraId);
        }
        screenEndpoint = new ScreenEndpoint(pipeline);
        yuvOutput = new YUVOutput(new YuvDataCallback(this));
        yuvOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
        cameraHelper = new FilterHelper(getHostActivity(), cameraController, screenEndpoint, yuvOutput);
        pipeline.addRootRenderer(cameraController);
        pipeline.startRendering();
        song.isUseFace = "";
        layoutPreview();
        isPreviewReady = true;
        initRecordControls();
    }

    /**
     * Fits the video aspect inside the screen, filling the limiting side. With a 720x1280 video on
     * a 1080x2160 screen, 0.5625 > 0.5, so the width is 1080 and the height is 1080*1280/720 =
     * 1920. Integer division truncates any remainder.
     */
    private void layoutPreview() {
        if (cameraController == null) {
            return;
        }
        RelativeLayout rl_record_video = (RelativeLayout) rootView.findViewById(R.id.rl_record_video);
        RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) rl_record_video.getLayoutParams();
        int screenWidth = DensityUtils.getScreenWidth(getActivity());
        int screenHeight = DensityUtils.getScreenHeight(getActivity());
        if ((float) IN_VIDEO_WIDTH / IN_VIDEO_HEIGHT > (float) screenWidth / screenHeight) {
            rl_params.width = screenWidth;
            rl_params.height = screenWidth * IN_VIDEO_HEIGHT / IN_VIDEO_WIDTH;
        } else {
            rl_params.width = screenHeight * IN_VIDEO_WIDTH / IN_VIDEO_HEIGHT;
            rl_params.height = screenHeight;
        }
        rl_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_record_video.setLayoutParams(rl_params);
    }

    /**
     * Forwards one camera frame with its full byte length; frames are dropped while no engine
     * exists.
     */
    public void pushVideoData(byte[] data, int width, int height, int rotation, long ts,
                  boolean isGlesTexture) {
        if (songStudio == null) return;
        songStudio.pushVideoData(data, data.length, width, height, rotation, ts, isGlesTexture);
    }

    /**
     * Finish checks a minimum length: 3000 ms for video and 30000 ms for audio, measured after the
     * lead-in when a slice end is set. For example, a slice with 10000 ms played and OFFSET_TIME
     * 6000 gives 4000, enough for video but not for audio.
     */
    @Override
    public void onClick(View v) {
        if (isCountingDown) {
            return;
        }
        long duration;
        switch (v.getId()) {
            case R.id.btn_page_back:
                RecordFrgActivity.onBackClick(getActivity());
                break;
            case R.id.btn_camera_switch:
                switchCamera();
                break;
            case R.id.record_btn_rerecord:
                if (songStudio.status != SongStudio.SongStudioStatus_Inited)
                    showRerecordDialog();
                break;
            case R.id.record_btn_original:
                // Toggling the original track is accepted only while recording.
                if (songStudio != null && songStudio.status == SongStudio.SongStudioStatus_Recording) {
                    isOriginalMode = !isOriginalMode;
                    songStudio.enableOriginalType(isOriginalMode ? 1 : 0);
                    setOriginalButtonState(isOriginalMode ? 1 : 0);
                }
                break;
            case R.id.record_btn_tonging:
                showTongingDialog();
                break;
            // Toggles pause and resume by engine status; any other status is ignored.
            case R.id.record_btn_stop:
                if (songStudio.status == SongStudio.SongStudioStatus_Recording) {
                    pauseRecord(true);
                } else if (songStudio.status == SongStudio.SongStudioStatus_Paused) {
                    resumeRecord();
                }
                break;
            case R.id.record_btn_filter:
                // The filter dialog is built once over cameraHelper and reused on later clicks.
                if (filterDialog == null) {
                    filterDialog = new FilterDialog(getHostActivity(), cameraHelper);
                }
                filterDialog.show();
                break;
            case R.id.record_btn_finish:
                if (sliceEndTime > 0) {
                    duration = songStudio.playedTime() - KSingConfig.OFFSET_TIME;
                } else {
                    duration = songStudio.playedTime();
                }
                if (isVideoMode) {
                    if (songStudio == null || duration <= 3000) {
                        ToastUtil.show("请至少录3秒再完成哦");
                    } else {
                        showFinishDialog();
                    }
                } else {
                    if (songStudio == null || duration <= 30000) {
                        ToastUtil.show("请录满30秒再完成哦");
                    } else {
                        showFinishDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The take is paused while the dialog is open; pauseRecord(false) records isPaused as false.
     */
    private void showFinishDialog() {
        new DuoDialog.Builder(getActivity()).setCancelable(false)
                .setMessage(getString(R.string.wanchang))
                .setMessage(getString(R.string.alert_record_end))
                .setPositiveButton("完成", new FinishConfirmListener(this))
                .setNegativeButton("取消", new FinishCancelListener(this))
                .create()
                .show();
        pauseRecord(false);
    }

    /**
     * The message differs for adding video; the take is paused while the dialog is open.
     */
    private void showRerecordDialog() {
        String msg;
        if (isAddVideo) {
            msg = getString(R.string.rerecord_alert_info_addvideo);
        } else {
            msg = getString(R.string.rerecord_alert_info);
        }
        new DuoDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("重录", new RerecordConfirmListener(this))
                .setNegativeButton("取消", new RerecordCancelListener(this))
                .create()
                .show();
        pauseRecord(false);
    }

    /**
     * Any exception from the switch is swallowed, so the guard flag is always cleared. The new
     * camera id is saved for initCamera to reuse next time.
     */
    public void switchCamera() {
        if (getActivity() == null) {
            return;
        }

        if (isSwitchingCamera) {
            return;
        }
        isSwitchingCamera = true;
        try {
            if (cameraController != null) {
                cameraController.switchCamera();
                cameraHelper.onCameraSwitched();
                PreferenceUtils.putInt(getActivity(), "camera_id",
                        cameraController.getCameraId());
            }
        } catch (Exception e) {
        }
        isSwitchingCamera = false;
    }

    /**
     * Wires the record buttons, then creates the engine, lyric view and lyrics, and the effect
     * panel: a bottom sheet for video and an inline panel for audio. Audio starts at once with
     * startRecordWithMode(0); video shows a 3-second countdown that ends in the same call.
     */
    private void initRecordControls() {
        if (getActivity() == null) {
            return;
        }
        findView(rootView, R.id.rl_record_setting).setVisibility(View.VISIBLE);
        findView(rootView, R.id.record_btn_stop).setOnClickListener(this);
        findView(rootView, R.id.record_btn_tonging).setOnClickListener(this);
        findView(rootView, R.id.record_btn_finish).setOnClickListener(this);
        findView(rootView, R.id.record_btn_rerecord).setOnClickListener(this);
        findView(rootView, R.id.record_btn_original).setOnClickListener(this);
        countDownView = (ImageView) rootView
                .findViewById(R.id.record_count_down);
        timeView = (TextView) rootView.findViewById(R.id.record_time);
        initSongStudio();
        setupLyricView();
        initLyric();
        if (isVideoMode) {
            initTongingDialog();
        } else {
            initTongingView();
            findView(rootView, R.id.record_btn_tonging).setVisibility(View.GONE);
        }
        if (!isVideoMode) {
            startRecordWithMode(0);
        } else {
            showCountdown(false, 3);
        }
    }

    /**
     * The panel is inserted at index 0, so it sits beneath the container's other children and
     * fills it.
     */
    private void initTongingView() {
        tongingView = new TongingCtrlView(getActivity(), songStudio, this);
        RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.rl_audio_setting);
        RelativeLayout.LayoutParams containParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(tongingView, 0, containParams);
    }

    /**
     * The loaded lyric is cleared first. Inline lyric text is loaded and bound at once; otherwise
     * the lyric is downloaded from lyric_path, with a fixed path used when song is null.
     */
    private void initLyric() {
        Logger.log("initLyricData");
        LyricManager.getInstance().loadFile((File) null);

        String url;
        if (song == null) {
            Song defaultSong = new Song();
            defaultSong.lyric_path = "http://lyric.lyrics-host.example/lrcx/150/250/39550.lrcx";
            url = defaultSong.lyric_path;
        } else {
            url = song.lyric_path;
        }
        if (!TextUtils.isEmpty(lyricContent)) {
            LyricManager.getInstance().loadLyric(lyricContent, null);
            bindLyricToPlayer();
            song.lyricContent = lyricContent;
            hasLyric = true;
        } else {
            fetchLyricByApi(url);
        }
    }

    /**
     * Binds the current lyric to the shared LyricPlayer and places it at sliceStartTime, which is
     * 0 when no slice was set.
     */
    final void bindLyricToPlayer() {
        if (lyricView == null) {
            return;
        }
        LyricPlayer.getInstance().setLyric(LyricManager.getInstance().getCurrentLyric());
        LyricPlayer.getInstance().reset();
        LyricPlayer.getInstance().addView(lyricView);
        lyricView.postInvalidate();
        LyricPlayer.getInstance().updateTime(sliceStartTime, !lowLatency);
    }

    /**
     * An empty or null URL marks the take as having no lyric and hides the lyric view instead of
     * downloading.
     */
    private void fetchLyricByApi(String apiLyricUrl) {
        Logger.d(TAG, "getLyricByAPI: " + apiLyricUrl);
        if ("".equals(apiLyricUrl) || apiLyricUrl == null) {
            Logger.d(TAG, "歌词url为空");
            hasLyric = false;
            lyricView.setVisibility(View.GONE);
        } else {
            loadLyricFromUrl(apiLyricUrl);
        }
    }

    /**
     * Shows the message inside the lyric view, then redraws it.
     */
    private void showLyricError(String errorMessage) {
        if (lyricView != null) {
            Logger.d(TAG, errorMessage);
            lyricView.setError(errorMessage);
            lyricView.postInvalidate();
        }
    }

    /**
     * The listener is set on the shared download manager before the download starts, replacing any
     * earlier listener.
     */
    private void loadLyricFromUrl(String apiLyricUrl) {
        LyricDownloadManager.getInstance().setListener(new LyricLoadListener(this));
        LyricDownloadManager.getInstance().download(apiLyricUrl);
    }

    /**
     * Slice and add-video takes limit the lyric view to the slice lines. Screens shorter than 16:9
     * get a 22 dp font: 1280/800 = 1.6 qualifies, while 1920/1080 equals 16/9 and does not.
     */
    private void setupLyricView() {
        lyricView.setVisibility(View.VISIBLE);
        lyricView.setSeekToCallback(this);
        if (isSliceMode || isAddVideo) {
            lyricView.setRange(sliceStartLine, sliceEndLine);
        }
        if (screenRatio < 16f / 9f && screenRatio > 0 && lyricView instanceof KalaOKLyricView) {
            lyricView.setFontSize(DensityUtils.dip2px(getActivity(), 22.0F));
        }
    }

    /**
     * The engine is created once, with the detected sample rate and buffer size. An invited video
     * takes its audio from audioFileURL, and the original track is attached only for songSource 0.
     * Echo preference is forced off without low latency, and echo is kept off when adding video.
     */
    private void initSongStudio() {
        if (getActivity() == null) {
            return;
        }
        detectAudioConfig();
        if (songStudio == null) {
            songStudio = new SongStudio(Integer.parseInt(sampleRate), Integer.parseInt(framesPerBuffer));
            songStudio.setMod(0);
            if (song.getMediaType() == WeiBo.MediaType.Video
                    && song.is_invite && !isAddVideo) {
                songStudio.attachURL(song.audioFileURL);
            } else {
                songStudio.attachURL(song.fileURL);
            }
            if (song.isHasSong && songSource == 0) {
                songStudio.setOriginalUrl(song.songLocalPath);
            }
        }
        if (isVideoMode) {
            songStudio.initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
        }
        echoPreference = PreferenceUtils.getBoolean(getActivity(), "record_echo_v2", OpenSLConfig.getInstance().isSupportEcho());
        if (!lowLatency) {
            echoPreference = false;
        }
        echoEnabled = OpenSLConfig.getInstance().isSupportEcho();
        if (isAddVideo) {
            echoEnabled = false;
        }
        songStudio.setHeadSetPlug(echoEnabled);
        songStudio.setHaveMic(haveMic);
        songStudio.setToLowLatency(lowLatency);
    }

    @Override
    public boolean isHeadsetPlugged() {
        return headsetPlugged;
    }

    @Override
    public boolean isLowLatency() {
        return lowLatency;
    }

    /**
     * Acts only with OpenSL support and a headset plugged. The tip uses the preference from before
     * the flip, and the new state is then stored as the preference. When adding video, the engine
     * still gets echo off.
     */
    @Override
    public void toggleEcho() {
        if (OpenSLConfig.getInstance().isSupport() && headsetPlugged) {
            if (OpenSLConfig.getInstance().isSamsung() && !OpenSLConfig.getInstance().isSamsungLowLatency()
                    && !OpenSLConfig.getInstance().hasSetSamsungLowLatency()) {
                ToastUtils.show(getHostActivity(), R.string.samsung_low_lacenty);
            }
            echoEnabled = !echoEnabled;
            updateEchoState(echoEnabled, true, echoPreference);
            echoPreference = echoEnabled;
            PreferenceUtils.putBoolean(getActivity(), "record_echo_v2", echoPreference);
            if (isAddVideo) {
                echoEnabled = false;
            }
            if (songStudio != null)
                songStudio.setHeadSetPlug(echoEnabled);
        }
    }

    /**
     * On API levels above 17 without normal OpenSL, the output rate and buffer size are read from
     * AudioManager; otherwise, or if reading throws, 44100 and 1024 are used. Returns true only
     * when both properties were read without an exception.
     */
    private boolean detectAudioConfig() {
        if (getActivity() == null) {
            return false;
        }
        boolean lowLatencySupport = false;
        lowLatency = false;
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && !OpenSLConfig.getInstance().isNormalOpensl()) {
            try {
                sampleRate = audioManager
                        .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                framesPerBuffer = audioManager
                        .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
                lowLatencySupport = true;
                lowLatency = false;
            } catch (Exception e) {
                sampleRate = "44100";
                framesPerBuffer = "1024";
            }
        } else {
            sampleRate = "44100";
            framesPerBuffer = "1024";
        }
        return lowLatencySupport;
    }

    /**
     * countDownMode 0 starts now, and any other value runs a countdown of that many seconds that
     * ends back here with 0. Slice bounds are given to the engine in seconds, starting OFFSET_TIME
     * early: a start of 20000, offset of 6000 and end of 50000 give 14.0 and 50.0.
     */
    private void startRecordWithMode(int countDownMode) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isVideoMode && !isPreviewReady) {
            return;
        }
        initSongStudio();
        if (countDownMode == 0) {
            setSliceRange(sliceStartLine, sliceEndLine);
            if (isSliceMode && sliceStartTime > 0 && sliceEndTime > 0 ) {
                songStudio.setSlice(true, (float) (sliceStartTime - KSingConfig.OFFSET_TIME) / 1000,
                        (float) sliceEndTime / 1000);
            }
            startOrStopSong();
        } else {
            showCountdown(false, countDownMode);
        }
    }

    /**
     * Derives the slice from lyric lines. OFFSET_TIME becomes the lead-in, the smaller of the
     * start and 6000, and LYRIC_SEEK_TIME is capped to it. The end gets a tail of up to 3000 ms,
     * clamped at 0. Example: lines from 20000 to 50000 in a 200000 ms song give the tail
     * min(150000, 3000) = 3000, so setSlice(true, 14.0, 53.0). Negative lines or no lyric turn the
     * slice off, and any exception is logged and swallowed.
     */
    public void setSliceRange(int startLine, int endLine) {
        Logger.d(TAG, "setSlice: startLine: " + startLine + "; isAddVideo: " + isAddVideo);
        if (isAddVideo) {
            return;
        }
        try {
            Logger.d(TAG, "startLine: " + startLine + "; endLine: " + endLine + "; getCurrentLyric: " +
                    LyricManager.getInstance().getCurrentLyric());
            if (startLine >= 0 && endLine >= 0 && LyricManager.getInstance().getCurrentLyric() != null) {
                List<LyricLayouter.LayoutLine> lines = lyricView.getAllRealSentences();
                if (lines != null && lines.size() > endLine) {
                    sliceStartTime = lines.get(startLine).getStartTime();
                    // A line with no last word has no end time, so its start time serves as the
                    // end.
                    if (lines.get(endLine).getLastWord() == null) {
                        sliceEndTime = lines.get(endLine).getStartTime();
                    } else {
                        sliceEndTime = lines.get(endLine).getTimeEnd();
                    }
                    KSingConfig.OFFSET_TIME = 6000;
                    KSingConfig.OFFSET_TIME = sliceStartTime < KSingConfig.OFFSET_TIME ? sliceStartTime : 6000;
                    if (KSingConfig.LYRIC_SEEK_TIME > KSingConfig.OFFSET_TIME) {
                        KSingConfig.LYRIC_SEEK_TIME = KSingConfig.OFFSET_TIME;
                    }

                    long savedTime;
                    if (endLine + 1 < lines.size()) {
                        lines.get(endLine + 1).getStartTime();
                        savedTime = songDuration - sliceEndTime;
                    } else {
                        savedTime = 3000;
                    }
                    if (savedTime > 3000) {
                        savedTime = 3000;
                    }
                    if (savedTime < 0) {
                        savedTime = 0;
                    }
                    sliceEndTime += savedTime;

                    songStudio.setSlice(true, (float) (sliceStartTime - KSingConfig.OFFSET_TIME) / 1000,
                            (float) sliceEndTime / 1000);
                    Logger.d(TAG, "endTime = " + sliceEndTime);
                    songStudio.setStartDelay(KSingConfig.OFFSET_TIME - KSingConfig.LYRIC_SEEK_TIME);

                    lyricView.setRange(startLine, endLine);
                }
            } else {
                songStudio.setSlice(false, sliceStartTime, sliceEndTime);
                lyricView.setRange(startLine, endLine);
            }
        } catch (Exception e) {
            Logger.e(TAG, "exception: " + e);
        }
    }

    /**
     * From Stopped it starts a take: onRecordStarted runs first, so the listener and echo state
     * are set before the engine starts. From any other status it installs a stop listener and
     * stops. Either way, the stop button is then set to its recording look.
     */
    private void startOrStopSong() {
        if (songStudio != null) {
            if (songStudio.status == SongStudio.SongStudioStatus_Stopped) {
                onRecordStarted();
                if (isVideoMode) {
                    songStudio.startLocal(song.recordFileURL, 0, 0);
                } else {
                    songStudio.startRecord(song.recordFileURL, 0, 0);
                }
            } else {
                songStudio.setStatusChangeListener(new StopStatusListener(this));
                if (isVideoMode) {
                    songStudio.stopLocal(false);
                } else {
                    songStudio.stop();
                }
            }
            restoreRecording(true);
        }
    }

    /**
     * Echo goes on only when the device supports echo and a headset is plugged, and then it
     * follows the stored preference; adding video keeps it off. The countdown view is hidden
     * through rootView.post on the UI thread, and the progress poll is restarted.
     */
    final void onRecordStarted() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (lowLatency) {
            handler.postDelayed(new LowLatencyTask(this), 1000);
        }
        songStudio.setStatusChangeListener(new RecordStatusListener(this));
        isLyricPaused = false;
        if (OpenSLConfig.getInstance().isSupportEcho()) {
            echoEnabled = false;
            if (headsetPlugged) {
                echoEnabled = echoPreference;
            }
            updateEchoState(echoEnabled, false, echoPreference);
            if (isAddVideo) {
                echoEnabled = false;
            }
            songStudio.setHeadSetPlug(echoEnabled);
        } else {
            echoEnabled = false;
            updateEchoState(echoEnabled, false, echoPreference);
            if (isAddVideo) {
                echoEnabled = false;
            }
            songStudio.setHeadSetPlug(echoEnabled);
        }
        songStudio.setHaveMic(haveMic);
        if (tongingView != null) {
            tongingView.initState();
        }
        startLyricScroll();
        rootView.post(new Runnable() {
            @Override
            public void run() {
                isCountingDown = false;
                countDownView.setVisibility(View.GONE);
            }
        });
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, POLL_INTERVAL);
    }

    private void startLyricScroll() {
        lyricView.resume();
    }

    private void stopLyricScroll() {
        lyricView.pause();
    }

    /**
     * Each step plays a 500 ms fade and shrink, then reschedules itself 1000 ms later with one
     * second fewer. Starting at 3, the steps show 3, 2 and 1, and the third one ends the
     * countdown. Only 5 picks the five image; every other count shows the three image. The end
     * either resumes a paused take or starts a new one.
     */
    private void showCountdown(final boolean isFromPause, final int countDownSeconds) {
        isCountingDown = true;
        countDownView.setVisibility(View.VISIBLE);

        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(countDownView, "alpha", 0.9F, 1F, 0F);
        fadeAnimator.setDuration(500);
        fadeAnimator.start();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(countDownView, "scaleX", 1F, 1.2F, 0F);
        scaleXAnimator.setDuration(500);
        scaleXAnimator.start();
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(countDownView, "scaleY", 1F, 1.2F, 0F);
        scaleYAnimator.setDuration(500);
        scaleYAnimator.start();

        if (countDownSeconds == 5) {
            countDownView.setImageResource(R.drawable.bg_record_five);
        } else {
            countDownView.setImageResource(R.drawable.bg_record_three);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countDownSeconds - 1 <= 0) {
                    if (isFromPause) {
                        isCountingDown = false;
                        resumeSongStudio();
                        showRecordingState();
                    } else {
                        startRecordWithMode(0);
                    }
                } else {
                    showCountdown(isFromPause, countDownSeconds - 1);
                }

            }
        }, 1000);
    }

    /**
     * For low-latency audio the engine is first sought to its own position, moved onto the song
     * timeline for slices: position 12345, slice start 20000 and offset 6000 give 26345 ms, that
     * is 26.345 s.
     */
    final void resumeSongStudio() {
        if (songStudio != null) {
            if (isLowLatency() && !isVideoMode) {
                int currentPos = (int) songStudio
                        .getCurrentPlaybackTime();
                if (sliceStartLine != -1) {
                    currentPos += sliceStartTime - KSingConfig.OFFSET_TIME;
                }
                double position = toSeconds(currentPos);
                songStudio.seekToTime(position, 0);
                songStudio.resume();
            } else {
                songStudio.resume();
            }
            startLyricScroll();
            Logger.d(TAG, "input update: resumeSongStudio");
        }
    }

    /**
     * showButton is stored in isPaused. Nothing happens unless the engine is recording. The button
     * and label change only if the button is not already in its paused look, while the lyrics and
     * engine are paused every time.
     */
    private void pauseRecord(boolean showButton) {
        isPaused = showButton;
        Logger.d(TAG, "pauseRecord");
        if (songStudio != null && songStudio.status == SongStudio.SongStudioStatus_Recording) {
            View stopButton = rootView.findViewById(R.id.record_btn_stop);
            if (!stopButton.isSelected()) {
                stopButton.setSelected(true);
                TextView stopButtonText = (TextView) stopButton;
                Drawable drawable = getResources().getDrawable(R.drawable.ic_record_pause);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                stopButtonText.setCompoundDrawables(null, drawable, null, null);
                stopButtonText.setCompoundDrawablePadding((int) getResources().getDimension(
                        R.dimen.record_btn_drawable_padding));
                stopButtonText.setText("开始");
                recordStatusText = getString(R.string.pauseing);
                long playedTime = songStudio.playedTime();
                timeView.setText(recordStatusText
                        + " "
                        + TimeFormatter.format(playedTime) + "/"
                        + TimeFormatter.format(totalTime));
                timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recording_mark_paused, 0, 0, 0);
                if (recordMode == 0) {
                    titleView.setText(recordStatusText);
                }
            }
            stopLyricScroll();
            songStudio.pause();
        }
    }

    /**
     * Milliseconds to seconds, rounded half-up to 3 decimals: 1500 becomes 1.5 and 12345 becomes
     * 12.345.
     */
    private double toSeconds(long mills) {
        float value = (float) mills / 1000;
        return new BigDecimal(value).setScale(3,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * From start it only updates the button. On resume, audio takes, a missing engine or a
     * non-paused status resume at once, while a paused video take resumes after a 3-second
     * countdown.
     */
    private void restoreRecording(boolean isFromStart) {
        isPaused = true;
        if (isFromStart) {
            showRecordingState();
        } else {
            if (!isVideoMode || songStudio == null || songStudio.status != SongStudio.SongStudioStatus_Paused) {
                resumeSongStudio();
                showRecordingState();
            } else {
                showCountdown(true, 3);
            }
        }
    }

    final void resumeRecord() {
        Logger.d(TAG, "resumeRecord");
        restoreRecording(false);
    }

    /**
     * Acts only when the button is in its paused look, so repeated calls change nothing.
     */
    final void showRecordingState() {
        View stopButton = rootView.findViewById(R.id.record_btn_stop);
        if (stopButton.isSelected()) {
            stopButton.setSelected(false);
            TextView stopButtonText = (TextView) stopButton;
            Drawable drawable = getResources().getDrawable(
                    R.drawable.ic_recording);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            stopButtonText.setCompoundDrawables(null, drawable, null, null);
            stopButtonText.setCompoundDrawablePadding((int) getResources()
                    .getDimension(R.dimen.record_btn_drawable_padding));
            stopButtonText.setText("暂停");
            recordStatusText = getString(R.string.recording);
            timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recording_mark,
                    0, 0, 0);
            if (recordMode == 0) {
                titleView.setText(recordStatusText);
            }
        }
    }

    /**
     * The position is cut to an int and sent as arg1, with the tip text as the message object.
     */
    private void sendLyricMessage(String tip, long position) {
        handler.obtainMessage(SHOW_ECHO_TIPS, (int) position, 0, tip)
                .sendToTarget();
    }

    /**
     * The parameters shadow the fields of the same name. The icon change is always posted. With an
     * engine, it posts the echo-on tip when forced, the echo-off tip when forced with the
     * preference on and either a headset or a still-pending first call, and otherwise the
     * no-headset tip under low latency.
     */
    private void updateEchoState(boolean echoEnabled,
                                 boolean forceShowToast, boolean echoPreference) {
        int echoImageId = echoEnabled ? R.drawable.echo_select
                : R.drawable.echo_unselect;
        PreferenceUtils.getInt(getActivity(), "show_echo_tips", 0);
        handler.obtainMessage(CHANGE_HEAD_STATUS, echoImageId, 0).sendToTarget();
        if (songStudio != null) {
            if (echoEnabled) {
                if (forceShowToast) {
                    handler.obtainMessage(SHOW_HEAD_TIPS, echoTipDuration, 0,
                            getString(R.string.open_echo)).sendToTarget();
                }
            } else if (headsetPlugged || echoPending) {
                if (forceShowToast && echoPreference) {
                    handler.obtainMessage(SHOW_HEAD_TIPS, echoTipDuration, 0,
                            getString(R.string.close_echo))
                            .sendToTarget();
                }
            } else {
                if (lowLatency) {
                    handler.obtainMessage(SHOW_HEAD_TIPS, echoTipDuration, 0,
                            getString(R.string.echo_tips_no_head)).sendToTarget();
                }
            }
            echoPending = false;
        }
        if (tongingView != null) {
            rootView.post(new TongingRefreshTask(this));
        }
    }

    final void updateProgress() {
        long duration;
        // The duration is read again until the engine reports at least 1000 ms. Until then the
        // total falls back to 60000, and a longer duration is capped at the limit for the mode.
        if (totalTime < 1000 || songDuration <= 0) {
            duration = songStudio.getDuration();
            long maxDuration = isVideoMode ? MAX_VIDEO_DURATION : MAX_AUDIO_DURATION;
            if (duration > maxDuration) {
                duration = maxDuration;
            }
            if (duration <= 0) {
                duration = DEFAULT_DURATION;
            } else {
                songDuration = duration;
            }
            totalTime = duration;
            Logger.d(TAG, "totaltime = " + totalTime);
        }
        // A slice replaces the total with its length, capped per mode: a slice from 20000 to 53000
        // gives 33000. OFFSET_TIME is lowered to a slice start earlier than it.
        if (sliceEndTime > 0) {
            if (sliceStartTime < KSingConfig.OFFSET_TIME) {
                KSingConfig.OFFSET_TIME = sliceStartTime;
            }
            totalTime = sliceEndTime - sliceStartTime;
            if (isVideoMode) {
                if (totalTime > MAX_VIDEO_DURATION) {
                    totalTime = MAX_VIDEO_DURATION;
                }
            } else {
                if (totalTime > MAX_AUDIO_DURATION) {
                    totalTime = MAX_AUDIO_DURATION;
                }
            }
        }
        long playedTime = songStudio.playedTime();
        playedTimeCache = playedTime != 0 ? playedTime:playedTimeCache;
        if (sliceEndTime > 0) {
            // Once the slice engine has played past its start delay, the local file save starts;
            // hasCallSaveLocal limits this to one call per take.
            if(songStudio.isSlice && !songStudio.hasCallSaveLocal && (playedTime
                    - songStudio.mStartDelay) >= 0){
                songStudio.hasCallSaveLocal = true;
                if (songStudio.mRtmpClient instanceof LocalRtmpClient){
                    ((LocalRtmpClient)songStudio.mRtmpClient).startLocalFile();
                }
            }
            // Adding video times the lyric by LYRIC_SEEK_TIME and shows the raw played time.
            if (isAddVideo) {
                if (playedTime - KSingConfig.LYRIC_SEEK_TIME < 0) {
                    LyricPlayer.getInstance().updateTime(sliceStartTime, !lowLatency);
                } else {
                    LyricPlayer.getInstance().updateTime(sliceStartTime + playedTime - KSingConfig.LYRIC_SEEK_TIME, !lowLatency);
                }
                timeView.setText(recordStatusText + " "
                        + TimeFormatter.format(playedTime) + "/"
                        + TimeFormatter.format(totalTime));
            } else {
                // During the lead-in, the label stays at 0 and the lyric holds at the slice start,
                // while a seconds hint is set: offset 6000 and played 2500 give 3 + 1 = 4. After
                // the lead-in, the lyric and label run from played minus offset.
                if (playedTime - KSingConfig.OFFSET_TIME < 0) {
                    LyricPlayer.getInstance().updateTime(sliceStartTime, !lowLatency);
                    timeView.setText(recordStatusText + " " + TimeFormatter.format(0L) + "/" + TimeFormatter.format(totalTime));
                    lyricView.setOnstartDrawWordTime((int) ((KSingConfig.OFFSET_TIME - playedTime) / 1000) + 1);
                } else {
                    lyricView.setOnstartDrawWordTime(0);
                    LyricPlayer.getInstance().updateTime(sliceStartTime + playedTime - KSingConfig.OFFSET_TIME, !lowLatency);
                    timeView.setText(recordStatusText + " "
                            + TimeFormatter.format(playedTime - KSingConfig.OFFSET_TIME) + "/"
                            + TimeFormatter.format(totalTime));
                }
            }
        } else {
            lyricView.setOnstartDrawWordTime(0);
            LyricPlayer.getInstance().updateTime(playedTime, !lowLatency);
            timeView.setText(recordStatusText + " " + TimeFormatter.format(playedTime) + "/"
                    + TimeFormatter.format(totalTime));
        }
        // The lead-in is left out of the elapsed time for slices: played 39000 minus offset 6000
        // reaches a total of 33000, which stops the take.
        long elapsedTime = (sliceEndTime > 0 && !isAddVideo)
                ? playedTime - KSingConfig.OFFSET_TIME : playedTime;
        if (elapsedTime >= totalTime) {
            stopRecording();
        }
    }

    /**
     * The player is prepared synchronously on this thread; a failure is only printed. The prepared
     * listener is attached after prepare returns.
     */
    private void preparePlayer() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(song.fileURL);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
    }

    /**
     * Uses the same stop path for each mode as onDestroyView, but keeps the engine instance.
     */
    public void stopRecording() {
        if (songStudio != null) {
            if (isVideoMode) {
                songStudio.stopLocal(false);
            } else {
                songStudio.stopVivoKaraoke();
                songStudio.stop();
            }
        }
    }

    /**
     * Sets the media type from the current mode on the same object and returns it; null passes
     * through.
     */
    private Song applyMediaType(Song song) {
        if (song == null) return song;

        song.setMediaType(isVideoMode ? WeiBo.MediaType.Video : WeiBo.MediaType.Audio);
        return song;
    }

    /**
     * Built once; a zero dim amount keeps the preview behind the sheet undimmed.
     */
    private void initTongingDialog() {
        if (tongingDialog == null) {
            tongingDialog = new BottomSheetDialog(getHostActivity());
            tongingView = new TongingCtrlView(getActivity(), songStudio, this);
            tongingView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.c_101637));
            tongingDialog.setContentView(tongingView);
            tongingDialog.getWindow().setDimAmount(0);
        }
    }

    private void showTongingDialog() {
        initTongingDialog();
        tongingDialog.show();
    }

    /**
     * Posts an empty message with only its what code set.
     */
    public void sendMessageWhat(int msgType) {
        Message msg = handler.obtainMessage();
        msg.what = msgType;
        handler.sendMessage(msg);
    }

    /**
     * The null check keeps a single registration, which onPause undoes; the activity must be
     * attached.
     */
    private void registerHeadsetReceiver() {
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            getActivity().registerReceiver(headsetReceiver, filter);
            Logger.d(TAG, "registerReceiver");
        }
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            getActivity().unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * Listens for the give-up dialog being shown or cancelled.
     */
    private void registerGiveUpReceiver() {
        if (giveUpReceiver == null) {
            giveUpReceiver = new GiveUpReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("record_give_up_show");
            filter.addAction("record_give_up_cannel");
            getActivity().registerReceiver(giveUpReceiver, filter);
        }
    }

    private void unregisterGiveUpReceiver() {
        if (giveUpReceiver != null) {
            getActivity().unregisterReceiver(giveUpReceiver);
            giveUpReceiver = null;
        }
    }

    /**
     * Seek requests from the lyric view are ignored.
     */
    @Override
    public void onSeekTo(long time) {
    }

    /**
     * The microphone extra equal to 1 means a mic. State 0 unplugs and 1 plugs, while other values
     * keep the last state; broadcasts without state change only micConnected. With echo support,
     * unplugging turns echo off, and plugging in restores the preference and forces the tip.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            micConnected = (intent.getIntExtra("microphone", 0) == 1);
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    headsetPlugged = false;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    headsetPlugged = true;
                }
                firstHeadsetEvent = false;
                haveMic = micConnected;
                if (songStudio != null) {
                    songStudio.setHaveMic(haveMic);
                }

                if (OpenSLConfig.getInstance().isSupportEcho()) {
                    echoEnabled = headsetPlugged;
                    if (headsetPlugged) {
                        echoEnabled = echoPreference;
                    }
                    updateEchoState(echoEnabled, headsetPlugged, echoPreference);
                    if (isAddVideo) {
                        echoEnabled = false;
                    }
                    if (songStudio != null) {
                        songStudio.setHeadSetPlug(echoEnabled);
                    }
                }
                lastHeadsetState = headsetPlugged;
            }
        }
    }

    /**
     * Ignored while not resumed. A cancel resumes the take, and a show pauses it with the button
     * set to its start look.
     */
    private class GiveUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isResumed) return;
            if ("record_give_up_cannel".equals(action)) {
                Logger.d(TAG, "give_up_cannel");
                resumeRecord();
            }
            if ("record_give_up_show".equals(action)) {
                pauseRecord(true);
            }

        }
    }
}
