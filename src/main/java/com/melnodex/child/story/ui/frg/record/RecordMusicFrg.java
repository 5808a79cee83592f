/*
 * Runs a karaoke recording screen as a support-library Fragment. It turns a Song into one of seven
 * RecordSongStatus modes, builds a SongStudio recorder from it and, in audio modes, starts
 * recording as soon as the view is created. Setup runs onCreateView → bindClickListeners →
 * initSongPage → prepareSong, which sets the mode, then the MediaPlayer, the eigen URL and
 * setupRecorder → startRecording → toggleRecording → startStatusListening. While listening,
 * timeUpdater is posted on uiHandler and animTicker on a background HandlerThread, and onResume
 * and onPause repost and remove them. Video modes send camera frames through a GPU filter chain
 * that rebuildFilterChain relinks whenever the colour filter, skin level, face effect or camera
 * changes.
 */
package com.melnodex.child.story.ui.frg.record;

import com.gallavia.ksing.KSingConfig;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.gallavia.songstudio.LocalRtmpClient;
import cn.gallavia.songstudio.SongStudio;

import com.melnodex.child.story.App;
import com.gallavia.ksing.bean.ChangeFaceList;
import com.gallavia.ksing.bean.CheckSong;
import com.gallavia.ksing.bean.OpenSLConfig;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.bean.WeiBo;
import com.gallavia.ksing.changeface.ChangeFacePageStar;
import com.gallavia.ksing.changeface.SelectedZipList;
import com.melnodex.child.story.ui.widgets.LoadingDialog;
import com.gallavia.ksing.filter.FilterList;
import com.gallavia.ksing.filter.MixFilter;
import com.gallavia.ksing.filter.RecordFilter;
import com.gallavia.ksing.lyric.Lyric;
import com.gallavia.ksing.lyric.LyricManager;
import com.gallavia.ksing.lyric.LyricPlayer;
import com.gallavia.ksing.utils.AlertUtil;
import com.melnodex.child.story.api.CacheUtil;
import com.gallavia.ksing.utils.CameraConfig;
import com.gallavia.ksing.utils.FileDirs;
import com.melnodex.core.log.LogUtil;
import com.gallavia.ksing.utils.PreferenceUtils;
import com.gallavia.ksing.utils.ProgressUtil;
import com.gallavia.ksing.utils.TimeUtil;
import com.melnodex.base.utils.ToastUtil;
import com.gallavia.ksing.utils.ZipUtil;
import com.gallavia.ksing.video.camera.CameraInput;
import com.gallavia.ksing.video.face.FaceEffectFilter;
import com.gallavia.ksing.video.face.FaceLoader;
import com.gallavia.ksing.video.face.FaceShapeFilter;
import com.gallavia.ksing.video.skin.SkinSmoothFilter;
import com.gallavia.ksing.view.GLScoreView;
import com.gallavia.ksing.view.NoPreloadViewPager;
import com.bumptech.glide.Glide;
import com.melnodex.base.utils.ToastHelper;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.RecordFrgActivity;
import com.melnodex.child.story.ui.frg.BaseFragment;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.AudioNodeMic;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

/**
 * Also receives MediaPlayer prepared, completion and error events, view clicks, lyric timing and
 * RecordPanel callbacks. RecordPanel queries isLowLatency and isHeadsetPlugged and calls
 * toggleEcho; the same SongStudio instance is handed to the panel in setupRecorder.
 */
public class RecordMusicFrg extends BaseFragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        LyricPlayer.Callback, RecordPanel.Callback {
    /**
     * Public what-codes for uiHandler messages. onDestroyView removes every one of them except
     * BEGIN_START_VIDEO, together with 1001 and the constructor-set 3006–3009 and 5002–5005 codes,
     * so queued messages are dropped once the view goes away.
     */
    public static final int BEGIN_DOWNLOADEIGEN = 6002;
    public static final int BEGIN_START_VIDEO = 6003;
    public static final int CHANGE_HEAD_STATUS = 6006;
    public static final int DISMESS_AUDIO_PROCESS = 4002;
    public static final int DISS_JUMPHEAD = 6009;
    public static final int SHOW_ECHO_TIPS = 6005;
    public static final int SHOW_HEAD_TIPS = 6007;
    public static final int UPDATE_CHANGE_FACE_UI = 6000;
    public static final int UPDATE_DOWNBTN = 6001;
    public static final int UPDATE_TIP_TEXT = 4003;
    private static final String TAG = "RecordMusicFrg";
    private static final int MAX_RETRY_TIMES = 3;
    private static final int ANIM_STEP_DELAY_MS = 100;
    private static final long TIMER_INTERVAL_MS = 50L;
    private static final long ANIM_INTERVAL_MS = 100L;
    private static final int ANIM_DURATION_MS = 700;
    private static final int DEFAULT_DELAY_MS = 500;
    private static final int MSG_PROGRESS = 1001;
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    private static final int STATE_4 = 4;
    private static final int STATE_5 = 5;
    private static final int STATE_6 = 6;
    /**
     * Read from CameraConfig once, when the class is loaded. Input and output use the same width
     * and height, and initSongStudio passes all four to initInOutVideo in video modes.
     */
    public static final int IN_VIDEO_WIDTH = CameraConfig.getVideoWidth();
    public static final int IN_VIDEO_HEIGHT = CameraConfig.getVideoHeight();
    public static final int OUT_VIDEO_WIDTH = CameraConfig.getVideoWidth();
    public static final int OUT_VIDEO_HEIGHT = CameraConfig.getVideoHeight();
    /**
     * Slice bounds in milliseconds of the backing track; both zero means no slice.
     * updateProgressUi switches to slice-relative time whenever sliceEndTime is positive, and
     * startRecording hands them to setSlice in seconds during edit mode.
     */
    public long sliceStartTime;
    public long sliceEndTime;
    protected boolean readyFlag;
    protected String lyricContent;
    CountDownTimer countDownTimer;
    protected int pendingSeek;
    private boolean savedInvite;
    private CameraInput cameraInput;
    private ScreenEndpoint screenOutput;
    RecordFilter beautyFilter;
    MixFilter multiInputFilter;
    private YUVOutput yuvOutput;
    private FlipFilter flipFilter;
    private CropFilter cropFilter;
    /**
     * Re-entry guard for switchCamera. Because exceptions are caught inside the switch, the flag
     * is cleared again on every path.
     */
    private boolean switchingCamera;
    private ArrayList<FilterList.Item> filterList;
    private LinearLayout filterContainer;
    private ViewGroup rootView;
    LoadingDialog loadingDialog;
    RecordPanel recordPanel;
    MediaPlayer mediaPlayer;
    private boolean savedHechang;
    private long pausedAt;
    /**
     * Latches on the first showAlert call, so AlertUtil shows at most one alert per fragment
     * instance while later calls only raise activityCount.
     */
    private boolean alertShown;
    private TextView leftLabel;
    private TextView rightLabel;
    private SeekBar sliceStartBar;
    private SeekBar sliceEndBar;
    boolean stopping;
    ProgressUtil.Listener progressHelper;
    private FragmentManager fragmentManager;
    private NoPreloadViewPager facePager;
    private View echoView;
    private View headsetView;
    private View recordButtonView;
    private View tonggingView;
    private View jiegeView;
    private View finishView;
    private View rerecordView;
    private View rerecordTipsView;
    private View finishTipsView;
    private View recordTypeView;
    private View changeFaceView;
    /**
     * Colour filter currently linked after cropFilter; null means the crop stage feeds the outputs
     * or the mixer directly. switchFilter replaces it and releaseRenderPipeline sets it back to
     * null.
     */
    private FilterList.Item currentFilter;
    private ProgressBar progressBar;
    LinearLayout lyricContainer;
    RelativeLayout topMarker;
    RelativeLayout bottomMarker;
    private TextView topLyric;
    private TextView bottomLyric;
    ScrollView lyricScroll;
    private LinearLayout faceContainer;
    private ChangeFacePageAdapter pageAdapter;
    private HorizontalScrollView changeFaceScroll;
    ChangeFaceList faceList;
    private ChangeFaceList cachedFaceList;
    private SelectedZipList zipListCache;
    /**
     * Recently used face zips, read lazily from the CacheUtil key chage_face_select_zip_list on
     * the first new selection in applyChangeFace and rewritten there each time a different zip is
     * chosen.
     */
    private SelectedZipList selectedZips;
    ChangeFaceList fallbackFaceList;
    /**
     * Clone of song taken in prepareSong after the mode is set; a failed clone leaves the previous
     * value.
     */
    private Song songCopy;
    private HeadsetPlugReceiver headsetReceiver;
    GLScoreView.ScoreItem score1;
    GLScoreView.ScoreItem score2;
    GLScoreView.ScoreItem score3;
    GLScoreView.ScoreItem score4;
    GLScoreView.ScoreItem score5;
    GLScoreView.ScoreItem score6;
    GLScoreView.ScoreItem score7;
    GLScoreView.ScoreItem score8;
    GLScoreView.ScoreItem score9;
    public boolean addVideo;
    int selectedLine;
    /**
     * Message codes fixed in the constructor. saveRecord sends 3008 through sendUiMessage, and
     * handleRecordError maps microphone failures to 5002–5004.
     */
    private final int MSG_SETUP_RECORDER;
    private final int MSG_RECORD_FINISH;
    private final int MSG_POST_FINISH;
    private final int MSG_MIC_NOT_ALLOW;
    private final int MSG_MIC_REUSED;
    private final int MSG_MIC_ERROR;
    private final int MSG_RECORD_ERROR;
    /**
     * Recording mode. It starts as AudioOne_AudioOne and initRecordStatus replaces it before any
     * recorder is built; its isVideo, isHechang and isInvite answers drive camera setup,
     * auto-start, echo and button visibility.
     */
    RecordSongStatus recordStatus;
    private String statusText;
    private String timeString;
    private TextView timeText;
    private DuoImageView stopButton;
    /**
     * Total shown after the slash in the time label, in ms. updateProgressUi re-reads the studio
     * duration while this is under 1000 ms, then overwrites it with the slice length whenever a
     * slice end is set.
     */
    long totalTime;
    Song song;
    private String defaultFileUrl;
    /**
     * Recorder engine, created once by initSongStudio and set to null in onDestroyView after
     * stopping. Its status field steers the controls: 3 lets pauseRecording pause, 4 lets the stop
     * button resume, 5 makes toggleRecording start instead of stop, and 0 blocks rerecord.
     */
    public SongStudio songStudio;
    private boolean studioReady;
    public boolean editMode;
    private float playProgress;
    /**
     * When false the jiege button is hidden in edit mode. It turns false for chorus or invite
     * songs in newInstance and again in startRecording for chorus or invite modes.
     */
    public boolean allowJiege;
    /**
     * Output sample rate and frames per buffer as strings, filled by detectLowLatency and parsed
     * with Integer.parseInt when SongStudio is constructed; the 44100 and 1024 fallbacks give that
     * parse a numeric string when the device query fails.
     */
    String nativeSampleRate;
    String nativeBufferSize;
    public Song sourceSong;
    /**
     * Lets the one-time part of prepareSong run once per created view; onCreateView clears it.
     */
    private boolean songInitialized;
    /**
     * 0 in addVideo mode and 1 otherwise, as set by initSongPage. Only 0 lets initSongStudio
     * attach the song's local original track.
     */
    private int recordMode;
    private CheckSong checkSong;
    private boolean checked;
    private int checkCount;
    long recordStartTime;
    private boolean showSkipCountdown;
    boolean lowLatency;
    private SkinSmoothFilter nenfuFilter;
    private FaceEffectFilter effectFilter;
    private FaceShapeFilter faceShapeFilter;
    private View headerView;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Current animated value, 0.5 at rest. Queued AnimSteps take it as their start through
     * updateFrom just before they run, so a step that follows an interrupted one starts where the
     * value actually is.
     */
    float animProgress;
    private float animInitial;
    private boolean animEnabled;
    private boolean animRunning;
    private float animEpsilon;
    private HandlerThread bgThread;
    Handler bgHandler;
    /**
     * Pending animation steps. The queueing methods append to it and tickAnimations takes one step
     * at a time from the head; ConcurrentLinkedQueue lets producers and the ticking thread share
     * it without an extra lock.
     */
    private ConcurrentLinkedQueue<AnimStep> animQueue;
    private AnimStep currentAnim;
    /**
     * beginState is the state the begin animation last switched to. beginStateTime holds when a
     * differing state was first seen, or -1 when none is pending, and a new state must persist for
     * beginDebounceMs before updateBeginAnimation acts on it.
     */
    private int beginState;
    private int beginAnimMode;
    private long beginStateTime;
    private int beginDebounceMs;
    private FastImageProcessingPipeline imagePipeline;
    private int filterStyle;
    FaceLoader faceLoader;
    private boolean canStart;
    private long lastClickTime;
    private boolean facePanelShown;
    private boolean firstShow;
    private boolean faceUOnly;
    /**
     * Id of the face zip being unpacked or applied. ZipDownloadTask compares against it on
     * completion, and a null value makes every pending unzip result be ignored.
     */
    private String selectedZipId;
    long duration;
    private boolean clickBlocked;
    /**
     * Starts true and onResume sets it true again; GiveUpReceiver acts on broadcasts only while it
     * is set.
     */
    protected boolean resumed;
    /**
     * Line indices of the slice in the lyric list, -1 when unset. showInterceptLyrics and
     * resumeStudio both branch on these being -1.
     */
    public int sliceStartLine;
    public int sliceEndLine;
    AudioEigen audioEigen;
    boolean eigenReady;
    protected boolean hasEigen;
    /**
     * Posted after 50 ms on uiHandler whenever listening starts or the fragment resumes; every
     * post is preceded by removeCallbacks so it never runs twice in parallel.
     */
    private Runnable timeUpdater;
    int lastTop;
    int lastBottom;
    private Runnable animTicker;
    private boolean tickEnabled;
    /**
     * Last non-zero played time; updateProgressUi keeps the previous value whenever the studio
     * reports 0.
     */
    long lastPlayedTime;
    Handler uiHandler;
    /**
     * Counts showAlert calls, including those that show nothing because an alert was already
     * shown.
     */
    private int activityCount;
    public boolean destroyed;
    boolean rebuildNeeded;
    int retryCount;
    private boolean scrollPending;
    boolean lyricDirty;
    private int faceCursor;
    private int faceLastIndex;
    public boolean debugMode;
    private int lyricStartLine;
    private int lyricEndLine;
    private int lyricTopIndex;
    private int lyricBottomIndex;
    private int lyricDrawCount;
    boolean isSwitchingFace;
    private int lyricPad;
    private int lyricOffset;
    /**
     * True when the latest pause came from the user, the stop button, onPause or the give-up
     * broadcast, and false when a confirmation dialog paused. restartRecording sets it back to
     * true.
     */
    boolean userPaused;
    private GiveUpReceiver giveUpReceiver;
    /**
     * Headset state kept by HeadsetPlugReceiver: headsetConnected follows the plug state, haveMic
     * mirrors the microphone extra, micUnknown turns false with the first state broadcast, and
     * lastHeadset stores the latest connection state.
     */
    boolean headsetConnected;
    private boolean micPlugged;
    /**
     * echoEnabled is the effective monitoring flag sent to SongStudio; echoPreference is the
     * user's saved choice under record_echo_v2. The effective flag needs echo support, a headset
     * and the preference, and addVideo always forces it off.
     */
    boolean echoEnabled;
    boolean echoPreference;
    boolean haveMic;
    private boolean lastHeadset;
    private boolean micUnknown;
    boolean alone;
    boolean hasStart;
    /**
     * True until updateEchoUi first runs with a studio present, so the no-headset tip is held back
     * at that first check.
     */
    boolean firstEchoCheck;
    Runnable pendingTask;
    /**
     * Tip durations in ms, passed as arg1 of 6007 messages; updateEchoUi uses tipDuration, 4000
     * ms.
     */
    private int tipDuration;
    int tipDurationLong;
    private int tipDurationShort;
    boolean forceRefresh;
    private Song eigenSong;
    String[] tipTexts;
    private int tipIndex;
    private List<String> interceptTexts;
    /**
     * Pixel heights for the intercept lyric list: lineHeight spaces the rows and markerHeight is
     * the height of each draggable marker. Marker Y values are row boundaries minus half a marker,
     * so each marker's centre sits on a boundary.
     */
    int baseLineHeight;
    private int lineHeight;
    private int markerHeight;
    boolean interceptVisible;
    boolean faceAnimPending;
    Handler secondaryHandler;

    /**
     * Sets every field's starting value. The Runnables and Handlers created here receive this
     * fragment so they can reach its state, and each instance gets its own FaceLoader and
     * animation queue.
     */
    public RecordMusicFrg() {
        MSG_SETUP_RECORDER = 3006;
        MSG_RECORD_FINISH = 3008;
        MSG_POST_FINISH = 3009;
        MSG_MIC_NOT_ALLOW = 5002;
        MSG_MIC_REUSED = 5003;
        MSG_MIC_ERROR = 5004;
        MSG_RECORD_ERROR = 5005;
        recordStatus = RecordSongStatus.AudioOne_AudioOne;
        statusText = "\u5f55\u5236\u4e2d";
        timeString = "00:00 / 00:00";
        timeText = null;
        stopButton = null;
        totalTime = 0L;
        song = null;
        defaultFileUrl = null;
        songStudio = null;
        studioReady = false;
        editMode = false;
        playProgress = 0.0F;
        allowJiege = true;
        nativeSampleRate = "";
        nativeBufferSize = "";
        sourceSong = null;
        songInitialized = false;
        recordMode = 0;
        checkSong = null;
        checked = false;
        checkCount = 0;
        recordStartTime = 0L;
        showSkipCountdown = false;
        lowLatency = false;
        nenfuFilter = null;
        effectFilter = null;
        faceShapeFilter = null;
        headerView = null;
        progressTimer = null;
        progressTask = null;
        animProgress = 0.5F;
        animInitial = 0.25F;
        animEnabled = true;
        animRunning = false;
        animEpsilon = 0.01F;
        bgThread = null;
        bgHandler = null;
        animQueue = new ConcurrentLinkedQueue<>();
        currentAnim = null;
        beginState = 0;
        beginAnimMode = 0;
        beginStateTime = 0L;
        beginDebounceMs = 300;
        imagePipeline = null;
        filterStyle = 0;
        faceLoader = new FaceLoader();
        canStart = false;
        lastClickTime = 0L;
        facePanelShown = false;
        firstShow = true;
        faceUOnly = true;
        selectedZipId = null;
        duration = 0L;
        clickBlocked = false;
        resumed = true;
        // -1 marks no slice line chosen; showInterceptLyrics then highlights only the first lyric
        // row, and resumeStudio adds no slice offset when seeking.
        sliceStartLine = -1;
        sliceEndLine = -1;
        audioEigen = null;
        eigenReady = false;
        hasEigen = false;
        timeUpdater = new RecordTimeRunnable(this);
        lastTop = -1;
        lastBottom = -1;
        animTicker = new AnimTickRunnable(this);
        tickEnabled = true;
        lastPlayedTime = 0L;
        uiHandler = new RecordUiHandler(this);
        activityCount = 0;
        destroyed = false;
        rebuildNeeded = false;
        retryCount = 0;
        scrollPending = true;
        lyricDirty = false;
        faceCursor = 0;
        faceLastIndex = 0;
        debugMode = false;
        lyricStartLine = 0;
        lyricEndLine = 0;
        lyricTopIndex = 0;
        lyricBottomIndex = 0;
        lyricDrawCount = 0;
        isSwitchingFace = false;
        lyricPad = 0;
        lyricOffset = 0;
        userPaused = true;
        giveUpReceiver = null;
        headsetConnected = false;
        micPlugged = false;
        echoEnabled = false;
        echoPreference = true;
        haveMic = false;
        lastHeadset = false;
        micUnknown = true;
        alone = false;
        hasStart = false;
        // Starts true so the first updateEchoUi call with a studio never shows the no-headset tip.
        firstEchoCheck = true;
        pendingTask = new RecordPendingRunnable(this);
        tipDuration = 4000;
        tipDurationLong = 5000;
        tipDurationShort = 2000;
        forceRefresh = false;
        eigenSong = null;
        tipTexts = new String[]{"\u5148\u5f55\u97f3\u9891\u53ef\u4ee5\u9010\u53e5\u53cd\u590d\u5f55\u5236\u76f4\u5230\u6ee1\u610f",
                "\u4f69\u6234\u8033\u673a\u53ef\u4ee5\u51cf\u5c11\u6742\u97f3",
                "\u7528\u6e7f\u7eb8\u5dfe\u5305\u88f9\u9ea6\u514b\u98ce\u53ef\u4ee5\u9632\u6b62\u55b7\u9ea6",
                "\u5531\u6b4c\u524d\u5148\u6e05\u6e05\u55d3\u5b50\u3001\u54fc\u54fc\u97f3\u7b26\uff0c\u53ef\u4ee5\u653e\u677e\u58f0\u5e26",
                "\u4e3a\u83b7\u5f97\u6700\u4f73\u97f3\u8d28\uff0c\u6f14\u5531\u65f6\u8bf7\u4f7f\u7528\u8033\u673a",
                "\u5728\u623f\u95f4\u6f14\u5531\uff0c\u80fd\u7ed3\u8bc6\u66f4\u591a\u670b\u53cb",
                "\u5728\u623f\u95f4\u6f14\u5531\uff0c\u53ef\u4ee5\u5347\u7ea7\u66f4\u5feb",
                "\u52a0\u5165\u5408\u5531\u65f6\uff0c\u84dd\u8272\u7684\u6b4c\u8bcd\u8868\u793a\u5bf9\u65b9\u5df2\u5531\u8fc7",
                "\u5206\u4eab\u6b4c\u66f2\u65f6\u53c2\u52a0\u6d3b\u52a8\uff0c\u53ef\u4ee5\u66f4\u5feb\u5730\u5347\u7ea7",
                "\u5206\u4eab\u4f5c\u54c1\uff0c\u8ba9\u66f4\u591a\u7231\u5531\u6b4c\u7684\u4eba\u8ba4\u8bc6\u4f60\u5427",
                "\u5206\u4eab\u7684\u4f5c\u54c1\u5982\u679c\u5f88\u53d7\u6b22\u8fce\uff0c\u4f1a\u4e0a\u699c\u7684\u54e6",
                "\u6b4c\u66f2\u914d\u4e0a\u7f8e\u4e3d\u7684\u5c01\u9762\u56fe\u7247\u4f1a\u5438\u5f15\u66f4\u591a\u4eba\u6765\u542c",
                "\u5f55\u5236\u89c6\u9891\u65f6\uff0c\u6682\u505c\u540e\u7ee7\u7eed\u53ef\u91cd\u5f55\u4e0a\u53e5",
                "\u5408\u5531\u4e92\u52a8\u4e50\u8da3\u591a\uff0c\u5feb\u9080\u8bf7\u597d\u53cb\u52a0\u5165\u5408\u5531\u5427\uff01"};
        tipIndex = 0;
        interceptTexts = new ArrayList<>();
        baseLineHeight = 120;
        lineHeight = 120;
        markerHeight = 120;
        interceptVisible = false;
        faceAnimPending = false;
        secondaryHandler = new RecordTipHandler(this);
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * With no song, a placeholder Song is built whose fileURL is defaultFileUrl, which the
     * constructor has just set to null, and whose lyric path is a fixed remote file.
     */
    public static RecordMusicFrg newInstance(Song song) {
        RecordMusicFrg fragment = new RecordMusicFrg();
        fragment.song = song;
        if (fragment.song == null) {
            fragment.song = new Song();
            fragment.song.fileURL = fragment.defaultFileUrl;
            fragment.song.lyric_path = "http://lyrics.example/lrcx/150/250/39550.lrcx";
        }
        return fragment;
    }

    /**
     * sourceSong must be non-null: its media type, line range and cut times are copied onto the
     * target song in every branch, the placeholder included. A chorus or invite song disables
     * jiege before any view exists.
     */
    public static RecordMusicFrg newInstance(Song song, Song sourceSong, boolean editMode) {
        RecordMusicFrg fragment = new RecordMusicFrg();
        fragment.song = song;
        fragment.sourceSong = sourceSong;
        fragment.editMode = editMode;
        if (fragment.song == null) {
            fragment.song = new Song();
            fragment.song.fileURL = fragment.defaultFileUrl;
            fragment.song.lyric_path = "http://lyrics.example/lrcx/150/250/39550.lrcx";
        } else if (song != null && (song.is_hechang || song.is_invite)) {
            fragment.allowJiege = false;
        }
        fragment.song.setMediaType(sourceSong.getMediaType());
        fragment.song.startLine = sourceSong.startLine;
        fragment.song.endLine = sourceSong.endLine;
        fragment.song.cut_start_time = sourceSong.cut_start_time;
        fragment.song.cut_end_time = sourceSong.cut_end_time;
        return fragment;
    }

    /**
     * Does nothing while detached. The guarded block runs once per created view: it restarts the
     * background thread, fixes recordStatus and either defers to the camera for video or reports
     * the song ready for audio. The steps after it run on every call, so a repeat call creates a
     * new MediaPlayer and RecordPanel.
     */
    private void prepareSong(Song song, int recordMode) {
        if (getActivity() != null) {
            this.song = song;
            // Edit sessions carry the trimmed range on sourceSong; copying it keeps song in step
            // with what newInstance set.
            if (sourceSong != null) {
                this.song.setMediaType(sourceSong.getMediaType());
                this.song.startLine = sourceSong.startLine;
                this.song.endLine = sourceSong.endLine;
                this.song.cut_start_time = sourceSong.cut_start_time;
                this.song.cut_end_time = sourceSong.cut_end_time;
            }
            this.recordMode = recordMode;
            if (!songInitialized) {
                songInitialized = true;
                startBackgroundThread();
                readyFlag = false;
                // In edit mode the mode comes from sourceSong, otherwise from the song itself;
                // initReadyUi then copies slice data only for addVideo.
                if (editMode) {
                    initSongStatus(sourceSong);
                } else {
                    initSongStatus(this.song);
                    initReadyUi((View) rootView);
                }
                if (recordStatus.isVideo()) {
                    canStart = false;
                    // Video modes cannot start yet: startRecording returns early while canStart is
                    // false, and the VideoReadyRunnable queued on uiHandler runs after this call
                    // returns.
                    uiHandler.post(new VideoReadyRunnable(this));
                } else {
                    onSongReady();
                }
            }
            try {
                // A failed clone is ignored, so songCopy keeps its previous value.
                songCopy = (Song) this.song.clone();
            } catch (Exception e) {}
            // recordStatus is already set at this point, so setupRecorder knows whether to set up
            // video and whether to start recording right away.
            prepareMediaPlayer();
            prepareEigenUrl(this.song);
            setupRecorder(rootView);
            // Clears the chorus flag after setup; onDestroy writes both this and is_invite back
            // from the values bindClickListeners saved.
            this.song.is_hechang = false;
            if (!this.song.is_invite && this.song.is_hechang) {}
        }
    }

    /**
     * In addVideo mode the lyric text, cut times and line range are taken from the song; otherwise
     * it only logs the mode.
     */
    private void initReadyUi(View view) {
        LogUtil.log("initReadyUi.mRecordSongStatus:" + recordStatus.name());
        if (addVideo) {
            song.isLocal = true;
            lyricContent = song.lyricContent;
            sliceStartTime = song.cut_start_time;
            sliceEndTime = song.cut_end_time;
            sliceStartLine = song.startLine;
            sliceEndLine = song.endLine;
        }
        LogUtil.log("RecordMusicFrg", "mRecordSongStatus =" + recordStatus.toString());
    }

    /**
     * Does nothing while detached. Creates or refreshes the studio, binds a new RecordPanel to it,
     * starts audio modes at once and remembers the media choice for non-chorus sessions under
     * record_last_media.
     */
    private void setupRecorder(ViewGroup group) {
        if (getActivity() != null) {
            initSongStudio();
            recordPanel = new RecordPanel(getActivity(), songStudio, group, this);
            if (!recordStatus.isVideo()) {
                startRecording(0);
            }
            if (!recordStatus.isHechang()) {
                PreferenceUtils.save(getActivity(), "record_last_media", recordStatus.isVideo());
            }
            if (addVideo) {
                // 8 is View.GONE and 4 is View.INVISIBLE: the record-type control keeps its space
                // while the other three buttons collapse.
                group.findViewById(R.id.record_btn_jiege).setVisibility(8);
                group.findViewById(R.id.record_start_record_type).setVisibility(4);
                group.findViewById(R.id.record_btn_tonging).setVisibility(8);
                group.findViewById(R.id.record_btn_finish).setVisibility(8);
                song.isLocal = true;
                lyricContent = song.lyricContent;
                sliceStartTime = song.cut_start_time;
                sliceEndTime = song.cut_end_time;
                sliceStartLine = song.startLine;
                sliceEndLine = song.endLine;
            }
        }
    }

    /**
     * addVideo sessions use recordMode 0, all others 1; the same song object is passed back in.
     */
    private void initSongPage() {
        if (addVideo) {
            prepareSong(song, 0);
        } else {
            prepareSong(song, 1);
        }
    }

    /**
     * Clears destroyed and songInitialized so a recreated view runs the one-time setup again, and
     * switches face detection off globally before any camera exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        destroyed = false;
        songInitialized = false;
        CameraConfig.setFaceEnabled(false);
        // Inflated without a parent, so the layout root's LayoutParams are not applied until the
        // framework attaches the returned view.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.frg_record_music, null);
        rootView = root;
        fragmentManager = getActivity().getSupportFragmentManager();
        bindClickListeners(root);
        // Has to follow bindClickListeners: that call stores the original chorus and invite flags
        // and the timeText and stopButton views that later state changes write to.
        initSongPage();
        return root;
    }

    private void bindClickListeners(ViewGroup group) {
        LogUtil.log("!!!!!!!!!!!!!!!!mSong:" + song);
        // Connects the singleton LyricPlayer to LyricManager; updateProgressUi later drives that
        // player with updateTime.
        LyricManager.getInstance().setPlayer(LyricPlayer.getInstance());
        // Snapshot of the incoming chorus and invite flags; prepareSong clears is_hechang and
        // onDestroy restores both.
        savedHechang = song.is_hechang;
        savedInvite = song.is_invite;
        findView(group, R.id.btn_page_back).setOnClickListener(this);
        timeText = (TextView) findView(group, R.id.record_time);
        stopButton = (DuoImageView) findView(group, R.id.record_btn_stop);
        stopButton.setOnClickListener(this);
        findView(group, R.id.record_btn_rerecord).setOnClickListener(this);
        findView(group, R.id.record_btn_rerecord_tips).setOnClickListener(this);
        findView(group, R.id.record_btn_finish).setOnClickListener(this);
        findView(group, R.id.record_btn_finish_tips).setOnClickListener(this);
    }

    /**
     * True when either bound is non-zero, so a start with a zero end still counts as a slice.
     */
    private boolean hasSliceRange() {
        return sliceStartTime != 0L || sliceEndTime != 0L;
    }

    @Override
    public boolean isLowLatency() {
        return lowLatency;
    }

    /**
     * When attached, the return value always matches the lowLatency field it leaves behind;
     * initSongStudio uses only the field.
     */
    @TargetApi(17)
    private boolean detectLowLatency() {
        boolean lowLatencySupported = false;
        if (getActivity() != null) {
            lowLatency = false;
            AudioManager audioManager = (AudioManager) getActivity().getSystemService("audio");
            // AudioManager.getProperty needs API 17; this branch requires a level above 17 and an
            // OpenSL setup not reported as normal.
            if (Build.VERSION.SDK_INT > 17 && !OpenSLConfig.getInstance().isNormalOpensl()) {
                try {
                    nativeSampleRate = audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
                    nativeBufferSize = audioManager.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
                    lowLatency = true;
                    // Example: a buffer of 240 frames keeps low latency; 1920 turns it off but
                    // keeps the queried rate and size for the studio.
                    if (Integer.valueOf(nativeBufferSize) < 1024) {
                        lowLatencySupported = true;
                    } else {
                        lowLatency = false;
                    }
                } catch (Exception e) {
                    // a buffer size that cannot be parsed still counts as low latency
                    lowLatencySupported = lowLatency;
                    nativeSampleRate = "44100";
                    nativeBufferSize = "1024";
                }
            } else {
                nativeSampleRate = "44100";
                nativeBufferSize = "1024";
            }
            LogUtil.log("RecordMusicFrg", "nativeSampleReate: " + nativeSampleRate + "; nativeSampleBufSize: "
                    + nativeBufferSize + "; isLowLatency: " + lowLatency);
        }
        return lowLatencySupported;
    }

    /**
     * Called from setupRecorder and again from startRecording. The studio is constructed only when
     * absent, while latency detection, video size and the echo and mic flags are applied on every
     * call.
     */
    private void initSongStudio() {
        if (getActivity() != null) {
            detectLowLatency();
            if (songStudio == null) {
                songStudio = new SongStudio(Integer.parseInt(nativeSampleRate), Integer.parseInt(nativeBufferSize));
                // An invited video outside addVideo mode records over the audio-only track; every
                // other case uses the main fileURL.
                if (song.getMediaType() == WeiBo.MediaType.Video && song.is_invite && !addVideo) {
                    songStudio.attachURL(song.audioFileURL);
                } else {
                    songStudio.attachURL(song.fileURL);
                }
                // The original vocal track is attached only in recordMode 0 and only when the song
                // reports having one.
                if (song.isHasSong && recordMode == 0) {
                    songStudio.setOriginalUrl(song.songLocalPath);
                }
                if (LogUtil.showdebug) {}
            }
            if (recordStatus.isVideo()) {
                songStudio.initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
            }
            // Example: echo supported, headset plugged, saved preference true, low latency →
            // echoEnabled true. A device without low latency, an unplugged headset or addVideo
            // each turn it off.
            echoPreference = PreferenceUtils.getBoolean(getActivity(), "record_echo_v2",
                    OpenSLConfig.getInstance().isSupportEcho());
            if (!lowLatency) {
                echoPreference = false;
            }
            echoEnabled = OpenSLConfig.getInstance().isSupportEcho() && headsetConnected && echoPreference;
            if (addVideo) {
                echoEnabled = false;
            }
            songStudio.setHeadSetPlug(echoEnabled);
            songStudio.setHaveMic(haveMic);
            songStudio.setToLowLatency(lowLatency);
        }
    }

    /**
     * Quits any earlier thread first, so at most one record_back looper exists. bgHandler is null
     * until this runs, and startStatusListening uses it without a check, so prepareSong has to
     * come first.
     */
    private void startBackgroundThread() {
        stopBackgroundThread();
        bgThread = new HandlerThread("record_back");
        bgThread.start();
        bgHandler = new Handler(bgThread.getLooper());
    }

    /**
     * HandlerThread.quit discards pending posts such as animTicker; the null handler makes
     * onResume and onPause skip it.
     */
    private void stopBackgroundThread() {
        if (bgThread != null) {
            bgThread.quit();
            bgHandler = null;
            bgThread = null;
        }
    }

    /**
     * The animator is created empty and gets its values only in startAnim, so updateFrom can still
     * move the start point. Each step lasts 700 ms and keeps AnimStep's 500 ms default delay
     * unless the caller changes it.
     */
    @SuppressLint("NewApi")
    private AnimStep createAnimStep(float from, float to) {
        AnimStep step = new AnimStep();
        step.from = from;
        step.to = to;
        step.animator = ValueAnimator.ofFloat();
        step.animator.addUpdateListener(new AnimUpdateListener(this));
        step.animator.setDuration(700L);
        return step;
    }

    /**
     * Builds one loop start → middle → end → start. With middle 0.0, start 0.5 and end 1.0 the
     * value goes 0.5 → 0.0 → 1.0 → 0.5 over three 700 ms steps.
     */
    private List<AnimStep> createAnimSequence(float middle, float start, float end) {
        ArrayList<AnimStep> steps = new ArrayList<>();
        steps.add(createAnimStep(start, middle));
        steps.add(createAnimStep(middle, end));
        steps.add(createAnimStep(end, start));
        return steps;
    }

    /**
     * Cancelling marks the current step as cancelled, which lets tickAnimations poll the next step
     * instead of waiting for it. With backToCenter, a zero-delay step eases from the current value
     * back to 0.5.
     */
    private void resetAnimQueue(boolean backToCenter) {
        animQueue.clear();
        if (currentAnim != null) {
            currentAnim.cancelAnim();
        }
        if (backToCenter) {
            AnimStep step = createAnimStep(animProgress, 0.5F);
            step.delay = 0;
            animQueue.add(step);
        }
    }

    /**
     * Queues a step, delayed 100 ms, toward the target for the new state: state 0 → 2/3, or 1.0
     * when beginAnimMode is 1; state 1 → 1/3, or 0.0 in mode 1; any other state → 0.5. Repeating
     * the current state sets beginStateTime to -1. Because it starts at 0, the very first
     * differing state passes the debounce at once.
     */
    private void updateBeginAnimation(int state) {
        float target = 0.5F;
        if (beginState == state) {
            beginStateTime = -1L;
        } else {
            if (beginStateTime < 0L) {
                beginStateTime = System.currentTimeMillis();
            }
            // the new state has to hold for the debounce time before the animation changes
            if (System.currentTimeMillis() - beginStateTime >= beginDebounceMs) {
                beginState = state;
                resetAnimQueue(false);
                float from = animProgress;
                switch (state) {
                    case 0:
                        if (beginAnimMode == 1) {
                            target = 1.0F;
                            break;
                        }
                        target = 0.6666667F;
                        break;
                    case 1:
                        if (beginAnimMode == 1) {
                            target = 0.0F;
                            break;
                        }
                        target = 0.33333334F;
                        break;
                    case 2:
                        if (beginAnimMode == 1) {}
                        break;
                    case 3:
                        if (beginAnimMode == 1) {}
                        break;
                    default:
                        break;
                }
                LogUtil.log("RecordMusicFrg", "updateAnimator: " + from + "->" + target);
                AnimStep step = createAnimStep(from, target);
                step.delay = 100;
                animQueue.add(step);
            }
        }
    }

    /**
     * Queues a zero-delay move from the current value to 0.0, a step back to 0.5, then four loops
     * 0.5 → 0.0 → 1.0 → 0.5: fourteen 700 ms steps, every one after the first with the 500 ms
     * default delay. Mode 1 makes later begin targets use the full 0–1 range.
     */
    @SuppressLint("NewApi")
    private void beginDuzhanAnimation() {
        resetAnimQueue(false);
        AnimStep first = createAnimStep(animProgress, 0.0F);
        first.delay = 0;
        animQueue.add(first);
        AnimStep second = createAnimStep(0.0F, 0.5F);
        animQueue.add(second);
        animQueue.addAll(createAnimSequence(0.0F, 0.5F, 1.0F));
        animQueue.addAll(createAnimSequence(0.0F, 0.5F, 1.0F));
        animQueue.addAll(createAnimSequence(0.0F, 0.5F, 1.0F));
        animQueue.addAll(createAnimSequence(0.0F, 0.5F, 1.0F));
        beginAnimMode = 1;
        LogUtil.log("RecordMusicFrg", "begin DuzhanAnimator");
    }

    /**
     * Same shape in the narrower 1/3–2/3 band: a zero-delay move to 2/3, back to 0.5, then four
     * loops 0.5 → 1/3 → 2/3 → 0.5. Mode 0 keeps later begin targets inside that band.
     */
    @SuppressLint("NewApi")
    private void beginFenPinAnimation() {
        resetAnimQueue(false);
        AnimStep first = createAnimStep(animProgress, 0.6666667F);
        first.delay = 0;
        animQueue.add(first);
        AnimStep second = createAnimStep(0.6666667F, 0.5F);
        animQueue.add(second);
        animQueue.addAll(createAnimSequence(0.33333334F, 0.5F, 0.6666667F));
        animQueue.addAll(createAnimSequence(0.33333334F, 0.5F, 0.6666667F));
        animQueue.addAll(createAnimSequence(0.33333334F, 0.5F, 0.6666667F));
        animQueue.addAll(createAnimSequence(0.33333334F, 0.5F, 0.6666667F));
        beginAnimMode = 0;
        LogUtil.log("RecordMusicFrg", "begin beginFenPinAnimator");
    }

    /**
     * Tears down the camera graph only when camera, crop and flip nodes all exist. The camera is
     * stopped and the preview hidden, every node's target list is cleared under its lock, and the
     * nodes are destroyed only after all links are cut.
     */
    private void releaseRenderPipeline() {
        LogUtil.log("RecordMusicFrg",
                "cleanTarget begin: " + cropFilter + "; input: " + cameraInput + "; flipFilter: " + flipFilter);
        if (cropFilter != null && cameraInput != null && flipFilter != null) {
            rootView.findViewById(R.id.record_video).setVisibility(8);
            LogUtil.log("RecordMusicFrg", "cleanTarget begin");
            synchronized (cameraInput.getLockObject()) {
                LogUtil.log("RecordMusicFrg", "input update: addtarget");
                cameraInput.stopCamera();
                cameraInput.getTargets().clear();
            }
            synchronized (cropFilter.getLockObject()) {
                cropFilter.getTargets().clear();
            }
            synchronized (flipFilter.getLockObject()) {
                flipFilter.getTargets().clear();
            }
            if (nenfuFilter != null) {
                synchronized (nenfuFilter) {
                    nenfuFilter.getTargets().clear();
                }
            }
            if (effectFilter != null) {
                synchronized (effectFilter) {
                    effectFilter.getTargets().clear();
                }
            }
            if (currentFilter != null && currentFilter.filter != null) {
                synchronized (currentFilter.filter.getLockObject()) {
                    currentFilter.filter.getTargets().clear();
                    currentFilter = null;
                }
            }
            // The pipeline drops the camera as its root renderer before the camera is destroyed
            // further down.
            if (imagePipeline != null) {
                imagePipeline.removeRootRenderer(cameraInput);
                imagePipeline = null;
            }
            if (screenOutput != null) {
                screenOutput = null;
            }
            if (yuvOutput != null) {
                yuvOutput.destroy();
            }
            yuvOutput = null;
            if (beautyFilter != null) {
                synchronized (beautyFilter.getLockObject()) {
                    beautyFilter.getTargets().clear();
                }
                synchronized (multiInputFilter.getLockObject()) {
                    multiInputFilter.clearRegisteredFilterLocations();
                }
                beautyFilter.destroy();
                multiInputFilter.destroy();
            }
            cameraInput.destroy();
            cropFilter.destroy();
            flipFilter.destroy();
            nenfuFilter.destroy();
            effectFilter.destroy();
            LogUtil.log("RecordMusicFrg", "cleanTarget end");
        }
    }

    /**
     * Relinks the frame graph from scratch: all targets are cleared, then the chain is wired
     * camera → face shape or face effect stage → skin smoothing → crop → colour filter. With a
     * beautyFilter, the last stage and beautyFilter both feed multiInputFilter, which feeds
     * yuvOutput and screenOutput. Without it, the crop or filter stage feeds the two outputs
     * directly. Optional stages are skipped when null.
     */
    private void rebuildFilterChain(BasicFilter filter) {
        if (cameraInput != null) {
            synchronized (cameraInput.getLockObject()) {
                LogUtil.log("RecordMusicFrg", "input update: addtarget");
                cameraInput.getTargets().clear();
            }
            synchronized (cropFilter.getLockObject()) {
                cropFilter.getTargets().clear();
            }
            synchronized (flipFilter.getLockObject()) {
                flipFilter.getTargets().clear();
            }
            if (nenfuFilter != null) {
                synchronized (nenfuFilter) {
                    nenfuFilter.getTargets().clear();
                }
            }
            if (effectFilter != null) {
                synchronized (effectFilter) {
                    effectFilter.getTargets().clear();
                }
            }
            if (beautyFilter != null) {
                synchronized (beautyFilter.getLockObject()) {
                    beautyFilter.getTargets().clear();
                }
                synchronized (multiInputFilter.getLockObject()) {
                    multiInputFilter.clearRegisteredFilterLocations();
                }
                multiInputFilter.registerFilterLocation(beautyFilter);
                beautyFilter.addTarget(multiInputFilter);
                // Face detection follows the global CameraConfig flag at each rebuild, which is
                // why the face setters change the flag before calling switchFilter.
                cameraInput.setFaceDetect(CameraConfig.isFaceEnabled());
                GLTextureOutputRenderer source = cameraInput;
                // The shape filter is used only when a shape zip is active, faceUOnly false, and
                // the filter exists; otherwise effectFilter if present; if neither, the camera
                // itself feeds the next stage.
                if (CameraConfig.isFaceEnabled()) {
                    if (!faceUOnly && faceShapeFilter != null) {
                        cameraInput.addTarget(faceShapeFilter);
                        source = faceShapeFilter;
                    } else if (effectFilter != null) {
                        cameraInput.addTarget(effectFilter);
                        source = effectFilter;
                    }
                }
                if (nenfuFilter != null) {
                    source.addTarget(nenfuFilter);
                    nenfuFilter.addTarget(cropFilter);
                } else {
                    source.addTarget(cropFilter);
                }
                // Each input is registered as a mixer location before it is linked to
                // multiInputFilter; beautyFilter is always registered first.
                if (filter == null) {
                    multiInputFilter.registerFilterLocation(cropFilter);
                    cropFilter.addTarget(multiInputFilter);
                } else {
                    cropFilter.addTarget(filter);
                    multiInputFilter.registerFilterLocation(filter);
                    filter.addTarget(multiInputFilter);
                }
                multiInputFilter.addTarget(yuvOutput);
                multiInputFilter.addTarget(screenOutput);
            } else {
                // In this branch the outputs are linked before the upstream stages, and the camera
                // is connected last.
                if (filter == null) {
                    cropFilter.addTarget(screenOutput);
                    cropFilter.addTarget(yuvOutput);
                } else {
                    cropFilter.addTarget(filter);
                    filter.addTarget(screenOutput);
                    filter.addTarget(yuvOutput);
                }
                cameraInput.setFaceDetect(CameraConfig.isFaceEnabled());
                GLTextureOutputRenderer source = cameraInput;
                if (CameraConfig.isFaceEnabled()) {
                    if (!faceUOnly && faceShapeFilter != null) {
                        cameraInput.addTarget(faceShapeFilter);
                        source = faceShapeFilter;
                    } else if (effectFilter != null) {
                        cameraInput.addTarget(effectFilter);
                        source = effectFilter;
                    }
                }
                if (nenfuFilter != null) {
                    source.addTarget(nenfuFilter);
                    nenfuFilter.addTarget(cropFilter);
                } else {
                    source.addTarget(cropFilter);
                }
            }
        }
    }

    /**
     * Cuts the old filter's outgoing links, then rebuilds the whole chain around the new one.
     * Passing currentFilter re-applies the same filter, which is how skin, face and camera changes
     * get relinked; null means no colour filter.
     */
    private void switchFilter(FilterList.Item item) {
        if (currentFilter != null && currentFilter.filter != null) {
            synchronized (currentFilter.filter.getLockObject()) {
                currentFilter.filter.getTargets().clear();
            }
        }
        if (item != null) {
            rebuildFilterChain(item.filter);
        } else {
            rebuildFilterChain((BasicFilter) null);
        }
        currentFilter = item;
    }

    /**
     * Only a changed style has any effect: a new SkinSmoothFilter at that style's level becomes
     * the smoothing stage, the chain is relinked and the style is stored under key_nenfu.
     */
    public void setFilterStyle(int style) {
        if (filterStyle != style) {
            nenfuFilter = null;
            nenfuFilter = new SkinSmoothFilter(SkinSmoothFilter.getLevel(style));
            filterStyle = style;
            switchFilter(currentFilter);
            PreferenceUtils.save(getActivity(), "key_nenfu", style);
        }
    }

    /**
     * The value is set on effectFilter when present, but only a positive value turns face
     * detection on and relinks the chain; zero or below changes the value and leaves detection and
     * links as they are.
     */
    public void updateFaceEffect(FaceEffectFilter.EffectType type, int value) {
        if (effectFilter != null) {
            effectFilter.setEffect(type, value);
        }
        if (value > 0) {
            CameraConfig.setFaceEnabled(true);
            switchFilter(currentFilter);
        }
    }

    /**
     * Unlike updateFaceEffect, any value, zero included, turns face detection on and relinks the
     * chain.
     */
    public void updateFaceShape(FaceEffectFilter.ShapeType type, int value) {
        if (effectFilter != null) {
            effectFilter.setShape(type, value);
        }
        CameraConfig.setFaceEnabled(true);
        switchFilter(currentFilter);
    }

    /**
     * Applies a face zip and keeps the recently-used list in the cache. The chosen zip moves to
     * index 1, duplicates of it are removed, and entries from index 54 on are dropped. An empty
     * list takes it at index 0. An entry with an empty id at index 0 is kept in memory
     * but not written out.
     */
    public void applyChangeFace(ChangeFaceList.Content.Result.Face.Zip zip) {
        if (getActivity() != null) {
            ((RecordFrgActivity) getActivity()).currentZip = zip;
            // The face button shows the zip's icon through Glide and the song records the zip id;
            // with no zip or no icon the default icon returns, and the id is cleared only while no
            // studio exists yet.
            if (zip != null && !TextUtils.isEmpty(zip.icon)) {
                Glide.with(getActivity()).load(zip.icon)
                        .into((ImageView) rootView.findViewById(R.id.record_btn_changeface));
                song.isUseFace = zip.id;
            } else {
                ((ImageView) rootView.findViewById(R.id.record_btn_changeface))
                        .setImageResource(R.drawable.luzhi_change_face_icon);
                if (songStudio == null) {
                    song.isUseFace = "";
                }
            }
            File file;
            if (zip != null) {
                // Local path <change-face dir>/Star/<id>.zip; ZipDownloadTask unpacks it into the
                // face unzip directory under the id.
                file = new File(String.format("%s/%s", FileDirs.getChangeFaceDir(), "Star"),
                        String.format("%s.zip", zip.id));
            } else {
                file = null;
            }
            if (zip != null && file != null) {
                // An empty id or the zip already selected is ignored, so tapping the same face
                // twice does not start a second unzip.
                if (!TextUtils.isEmpty(zip.id) && !zip.id.equals(selectedZipId)) {
                    if (selectedZips == null) {
                        selectedZips = (SelectedZipList) CacheUtil.read((Context) getActivity(),
                                "chage_face_select_zip_list");
                    }
                    if (selectedZips != null) {
                        for (int i = 0; i < selectedZips.zips.size(); i++) {
                            if (selectedZips.zips.get(i).id.equals(zip.id)) {
                                selectedZips.zips.remove(i);
                                i--;
                            }
                            if (i >= 54) {
                                selectedZips.zips.remove(i);
                                i--;
                            }
                        }
                        selectedZips.zips.add(Math.min(1, selectedZips.zips.size()), zip);
                        SelectedZipList saved = new SelectedZipList();
                        saved.zips.addAll(selectedZips.zips);
                        if (saved.zips.size() > 0 && TextUtils.isEmpty(saved.zips.get(0).id)) {
                            saved.zips.remove(0);
                        }
                        CacheUtil.write(App.getContext(), saved, "chage_face_select_zip_list");
                        // The selected flag is set on the live face list when one exists,
                        // otherwise on the fallback list.
                        if (faceList != null) {
                            if (faceList.content != null && faceList.content.result != null) {
                                markSelectedZip(faceList.content.result, zip.id);
                            }
                        } else if (fallbackFaceList != null && fallbackFaceList.content != null
                                && fallbackFaceList.content.result != null) {
                            markSelectedZip(fallbackFaceList.content.result, zip.id);
                        }
                    }
                    // Set before the task starts, so choosing another zip before this one finishes
                    // makes this task's result be ignored.
                    selectedZipId = zip.id;
                    showTip("\u4f7f\u7528\u4e2d", 3000L);
                    // AsyncTask runs doInBackground off the main thread and onPostExecute back on
                    // it.
                    new ZipDownloadTask(file.getPath(), zip.id, zip.md5).execute(new Void[0]);
                }
            } else {
                // No zip: the camera's shape filter and sticker are switched off and the chain
                // relinked without a shape stage; clearing selectedZipId makes any unzip still
                // running be ignored.
                faceUOnly = true;
                if (cameraInput != null) {
                    cameraInput.setFaceShapeFilter((FaceShapeFilter) null);
                    cameraInput.setFaceU(false, null);
                }
                switchFilter(currentFilter);
                selectedZipId = null;
            }
        }
    }

    /**
     * Marks every zip with this id across all faces; it only ever sets flags to true. Callers pass
     * a non-empty id because equals is called on it.
     */
    private void markSelectedZip(ChangeFaceList.Content.Result result, String zipId) {
        for (int i = 0; i < result.faces.size(); i++) {
            for (int j = 0; j < result.faces.get(i).zips.size(); j++) {
                if (zipId.equals(result.faces.get(i).zips.get(j).id)) {
                    result.faces.get(i).zips.get(j).isSelect = true;
                }
            }
        }
    }

    /**
     * After the switch the crop rotation is reset and the chain relinked so the new camera's
     * frames pass the same filters; the new camera id is saved under camera_id.
     */
    public void switchCamera() {
        if (getActivity() != null && !switchingCamera) {
            switchingCamera = true;
            try {
                if (cameraInput != null) {
                    cameraInput.switchCamera();
                    cropFilter.resetCurRotation();
                    switchFilter(currentFilter);
                    PreferenceUtils.save(getActivity(), "camera_id", cameraInput.getCameraId());
                }
            } catch (Exception e) {}
            switchingCamera = false;
        }
    }

    /**
     * Prepares synchronously from song.fileURL; a failure is only printed, leaving an unprepared
     * player. The listener set afterwards is a PlayerPreparedListener, not this fragment's
     * onPrepared.
     */
    private void prepareMediaPlayer() {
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
     * Outside addVideo mode, slicing is switched off on the studio when either line is negative or
     * no lyric is loaded; valid lines leave the studio's slice untouched. Any exception, including
     * one from a null studio, is logged and dropped.
     */
    public void applySliceRange(int startLine, int endLine) {
        LogUtil.log("RecordMusicFrg", "setSlice: startLine: " + startLine + "; isAddVideo: " + addVideo);
        if (!addVideo) {
            try {
                LogUtil.log("RecordMusicFrg", "startLine: " + startLine + "; endLine: " + endLine
                        + "; getCurrentLyric: " + LyricManager.getInstance().getCurrentLyric());
                if (startLine < 0 || endLine < 0 || LyricManager.getInstance().getCurrentLyric() == null) {
                    songStudio.setSlice(false, sliceStartTime, sliceEndTime);
                }
            } catch (Exception e) {
                LogUtil.log("RecordMusicFrg", "exception: ", e);
            }
        }
    }

    /**
     * Needs OpenSL support and a plugged headset, otherwise only the no-headset tip path runs, and
     * a device-specific toast may come first. The UI update gets the old preference so the close
     * tip appears only when echo was on, and the saved preference follows the toggle even though
     * addVideo keeps the studio flag off.
     */
    @Override
    public void toggleEcho() {
        if (OpenSLConfig.getInstance().isSupport() && headsetConnected) {
            if (OpenSLConfig.getInstance().isSamsung() && !OpenSLConfig.getInstance().isSamsungLowLatency()
                    && !OpenSLConfig.getInstance().hasSetSamsungLowLatency()) {
                ToastUtil.show(getHostActivity(), R.string.samsung_low_lacenty);
            }
            echoEnabled = !echoEnabled;
            updateEchoUi(echoEnabled, true, echoPreference);
            echoPreference = echoEnabled;
            PreferenceUtils.save(getActivity(), "record_echo_v2", echoPreference);
            if (addVideo) {
                echoEnabled = false;
            }
            if (songStudio != null) {
                songStudio.setHeadSetPlug(echoEnabled);
            }
        } else {
            showTip(getString(R.string.echo_tips_no_head), 2000L);
        }
    }

    /**
     * Does nothing while detached or finishing. Installs the studio's status and event listeners
     * before recording begins, toggleRecording calls it first, then restarts both periodic
     * runnables; low-latency sessions also get a LowLatencyRunnable after one second.
     */
    final void startStatusListening() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new RecordStartUiRunnable(this));
            if (lowLatency) {
                uiHandler.postDelayed(new LowLatencyRunnable(this), 1000L);
            }
            songStudio.setStatusChangeListener(new RecordStatusListener(this));
            songStudio.setEventListener(new RecordEventListener(this));
            uiHandler.removeCallbacks(timeUpdater);
            bgHandler.removeCallbacks(animTicker);
            uiHandler.postDelayed(timeUpdater, 50L);
            bgHandler.postDelayed(animTicker, 100L);
        }
    }

    /**
     * Acts only in VideoInvite_VideoHe. An unstarted step waits out its delay, counted from the
     * first tick that checked it, then starts from the current animProgress. A running step blocks
     * the queue; a finished or cancelled one lets the next step be polled and possibly started in
     * the same tick. Example: a 500 ms step first checked at t=1000 starts on the first tick at or
     * after t=1500.
     */
    @SuppressLint("NewApi")
    final void tickAnimations() {
        if (recordStatus == RecordSongStatus.VideoInvite_VideoHe) {
            if (currentAnim != null && !currentAnim.cancelled) {
                if (!currentAnim.started) {
                    if (currentAnim.delay > 0) {
                        if (currentAnim.startTime == 0L) {
                            currentAnim.startTime = System.currentTimeMillis();
                        }
                        if (System.currentTimeMillis() - currentAnim.startTime < currentAnim.delay) {
                            return;
                        }
                    }
                    currentAnim.updateFrom(animProgress);
                    currentAnim.startAnim();
                    return;
                }
                if (currentAnim.isRunning()) {
                    return;
                }
            }
            currentAnim = animQueue.poll();
            if (currentAnim != null) {
                if (currentAnim.delay > 0) {
                    if (currentAnim.startTime == 0L) {
                        currentAnim.startTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - currentAnim.startTime < currentAnim.delay) {
                        return;
                    }
                }
                currentAnim.updateFrom(animProgress);
                currentAnim.startAnim();
            }
        }
    }

    /**
     * Status 5 begins a take written to song.recordFileURL, with startLocal for video and
     * startRecord for audio, after the listeners are installed; any other status stops it and
     * swaps in StopStatusListener. Either way the controls return to their recording look.
     */
    private void toggleRecording() {
        if (songStudio != null) {
            if (songStudio.status == 5) {
                startStatusListening();
                if (recordStatus.isVideo()) {
                    songStudio.startLocal(song.recordFileURL, 0, 0);
                } else {
                    songStudio.startRecord(song.recordFileURL, 0, 0);
                }
            } else {
                songStudio.setStatusChangeListener(new StopStatusListener(this));
                if (recordStatus.isVideo()) {
                    songStudio.stopLocal(false);
                } else {
                    songStudio.stop();
                }
            }
            restartRecording(true);
        }
    }

    /**
     * Uses songStudio without a check, so it can only run while a studio exists.
     */
    final void updateProgressUi() {
        // The duration is re-read until it reaches 1000 ms; duration keeps the raw value while
        // totalTime may be replaced by the slice length below.
        if (totalTime < 1000L) {
            totalTime = duration = songStudio.duration();
            LogUtil.log("RecordMusicFrg", "totaltime = " + totalTime);
        }
        // With a slice, the shown total is the slice length. For example, 10000..30000 ms gives
        // 20000 ms. KSingConfig.OFFSET_TIME is lowered to the slice start when it is larger.
        if (sliceEndTime > 0L) {
            if (sliceStartTime < KSingConfig.OFFSET_TIME) {
                KSingConfig.OFFSET_TIME = sliceStartTime;
            }
            totalTime = sliceEndTime - sliceStartTime;
        }
        long playedTime = songStudio.playedTime();
        // A zero reading keeps the previous value, so lastPlayedTime does not drop back to 0 once
        // it has been set.
        lastPlayedTime = playedTime == 0L ? lastPlayedTime : playedTime;
        if (showSkipCountdown) {
            int current = (int) songStudio.getCurrentPlaybackTime();
            if (current <= LyricManager.getInstance().getCurrentLyric().getFirstLineTime() - 500L) {
                int played = current > LyricManager.getInstance().getCurrentLyric().getFirstLineTime() ? 0 : current;
                int secondsLeft = (int) ((LyricManager.getInstance().getCurrentLyric().getFirstLineTime() - played)
                        / 1000L);
                String.format(getResources().getString(R.string.skip_timeleft), Integer.valueOf(secondsLeft));
            }
        }
        if (beautyFilter != null) {
            LogUtil.log("RecordMusicFrg",
                    "video time: " + beautyFilter.getVideoTime() + "; audio time: " + playedTime);
        }
        if (sliceEndTime > 0L) {
            // In a sliced session, local file writing starts once, on the first tick where played
            // time reaches the studio's start delay; hasCallSaveLocal prevents repeats.
            if (songStudio.isSlice && !songStudio.hasCallSaveLocal && playedTime - songStudio.mStartDelay >= 0L) {
                songStudio.hasCallSaveLocal = true;
                if (songStudio.mRtmpClient instanceof LocalRtmpClient) {
                    ((LocalRtmpClient) songStudio.mRtmpClient).startLocalFile();
                }
            }
            if (!addVideo) {
                // Time before the slice offset shows as 00:00. Example: OFFSET_TIME 10000, played
                // 8000 → 00:00; played 25000 → 00:15 against the slice total.
                if (playedTime - KSingConfig.OFFSET_TIME < 0L) {
                    timeString = String.format(Locale.getDefault(), "%s / %s", TimeUtil.format(0L),
                            TimeUtil.format(totalTime));
                    timeText.setText(statusText + " " + timeString);
                } else {
                    timeString = String.format(Locale.getDefault(), "%s / %s",
                            TimeUtil.format(playedTime - KSingConfig.OFFSET_TIME), TimeUtil.format(totalTime));
                    timeText.setText(statusText + " " + timeString);
                }
            }
        } else {
            // Without a slice the lyric player is driven with the raw played time, and its second
            // argument is true only when not in low-latency mode.
            LyricPlayer.getInstance().updateTime(playedTime, !lowLatency);
            timeString = String.format(Locale.getDefault(), "%s / %s", TimeUtil.format(playedTime),
                    TimeUtil.format(totalTime));
            timeText.setText(statusText + " " + timeString);
        }
    }

    /**
     * Only what is set; arg1, arg2 and obj stay at their defaults.
     */
    public void sendUiMessage(int what) {
        Message message = uiHandler.obtainMessage();
        message.what = what;
        uiHandler.sendMessage(message);
    }

    /**
     * Writes the mode back onto a Song: chorus and invite flags from the mode, and media type
     * Video or Audio except VideoInvite_AudioHe, which becomes VideoHeMissVideo. A null song or
     * mode returns the argument unchanged.
     */
    private Song applyStatusToSong(Song song) {
        if (song != null && recordStatus != null) {
            song.is_hechang = recordStatus.isHechang();
            song.is_invite = recordStatus.isInvite();
            if (recordStatus == RecordSongStatus.VideoInvite_AudioHe) {
                song.setMediaType(WeiBo.MediaType.VideoHeMissVideo);
            } else {
                song.setMediaType(recordStatus.isVideo() ? WeiBo.MediaType.Video : WeiBo.MediaType.Audio);
            }
        }
        return song;
    }

    /**
     * The activity argument is not read; the alert is shown on getActivity().
     */
    public void showAlert(Activity activity, int type) {
        activityCount++;
        if (!alertShown) {
            alertShown = true;
            AlertUtil.show(getActivity(), type, true);
        }
    }

    /**
     * Resumes the camera, reposts both periodic runnables after removing them, and registers the
     * two receivers; the receivers' null checks stop double registration and onPause unregisters
     * them.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (cameraInput != null) {
            cameraInput.resumeCamera();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacks(timeUpdater);
            uiHandler.postDelayed(timeUpdater, 50L);
        }
        if (bgHandler != null) {
            bgHandler.removeCallbacks(animTicker);
            bgHandler.postDelayed(animTicker, 100L);
        }
        // HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug state at
        // once and refreshes the echo and mic flags.
        registerHeadsetReceiver();
        registerGiveUpReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (uiHandler != null) {
            uiHandler.removeCallbacks(timeUpdater);
        }
        if (bgHandler != null) {
            bgHandler.removeCallbacks(animTicker);
        }
        unregisterHeadsetReceiver();
        unregisterGiveUpReceiver();
        // Counts as a user pause; onResume does not resume the take, so the stop button or a
        // give-up cancel broadcast is needed.
        pauseRecording(true);
    }

    /**
     * Stops the studio the way stopRecord does for the current mode, ends its status polling and
     * drops it so later callbacks see null. Then the player and background thread go, the camera
     * graph is torn down and queued UI messages are removed before the lyric manager is released.
     */
    @Override
    public void onDestroyView() {
        if (songStudio != null) {
            songStudio.isSlice();
            if (recordStatus.isVideo()) {
                songStudio.stopLocal(false);
            } else {
                songStudio.stopVivoKaraoke();
                songStudio.stop();
            }
            songStudio.exitPollStatus();
            songStudio = null;
        }
        if (Song.isDownLoading(song.uid)) {}
        if (checkSong != null) {
            checkSong.cancel();
        }
        if (song.is_invite && song.getMediaType() == WeiBo.MediaType.Video || !addVideo) {}
        destroyed = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopBackgroundThread();
        releaseRenderPipeline();
        uiHandler.removeMessages(1001);
        uiHandler.removeMessages(4002);
        uiHandler.removeMessages(3009);
        uiHandler.removeMessages(3006);
        uiHandler.removeMessages(3008);
        uiHandler.removeMessages(5002);
        uiHandler.removeMessages(5003);
        uiHandler.removeMessages(5004);
        uiHandler.removeMessages(5005);
        uiHandler.removeMessages(4003);
        uiHandler.removeMessages(6000);
        uiHandler.removeMessages(6001);
        uiHandler.removeMessages(6002);
        uiHandler.removeMessages(6005);
        uiHandler.removeMessages(6006);
        uiHandler.removeMessages(6007);
        uiHandler.removeMessages(6009);
        LyricManager.getInstance().release();
        super.onDestroyView();
    }

    /**
     * Restores the chorus and invite flags on the caller's Song, undoing the change prepareSong
     * made.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("RecordMusicFrg", "onDestroy");
        canStart = false;
        songStudio = null;
        song.is_invite = savedInvite;
        song.is_hechang = savedHechang;
    }

    @Override
    public void onLyricTime(long time) {}

    private double toSeconds(long millis) {
        // Milliseconds to seconds, rounded half up to three decimals; for example 61500 → 61.5 and
        // 1234 → 1.234.
        return new BigDecimal(millis / 1000.0F).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it goes on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {}

    /**
     * Starts playback as soon as a player that uses this listener reports ready.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }

    /**
     * Ignored while detached, finishing or clickBlocked.
     */
    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        if (getActivity() != null && !getActivity().isFinishing() && !clickBlocked) {
            switch (view.getId()) {
                case R.id.btn_page_back:
                    confirmExit();
                    break;
                case R.id.record_btn_finish:
                case R.id.record_btn_finish_tips: {
                    // Finishing needs more than 30 s recorded, counted from the slice offset when
                    // a slice end exists. Example: OFFSET_TIME 10000 and played 35000 → 25000, so
                    // the toast is shown instead of the dialog.
                    long recorded = sliceEndTime > 0L ? songStudio.playedTime() - KSingConfig.OFFSET_TIME
                            : songStudio.playedTime();
                    if (songStudio != null && recorded > 30000L) {
                        confirmFinish();
                        break;
                    }
                    ToastHelper.show("\u8bf7\u5f55\u6ee130\u79d2\u518d\u5b8c\u6210\u54e6");
                    break;
                }
                case R.id.record_btn_rerecord:
                case R.id.record_btn_rerecord_tips:
                    // Rerecord asks for confirmation whenever the studio status is non-zero.
                    if (songStudio.status != 0) {
                        confirmRerecord();
                    }
                    break;
                case R.id.record_btn_stop:
                    LogUtil.log("RecordMusicFrg", "record_btn_stop");
                    // The stop button toggles: status 3 pauses as a user pause, status 4 resumes,
                    // and any other status does nothing.
                    if (songStudio.status == 3) {
                        pauseRecording(true);
                        break;
                    }
                    if (songStudio.status == 4) {
                        LogUtil.log("RecordMusicFrg", "record_btn_stop");
                        resumeRecording();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    private void setFaceUiState(int state) {}

    @SuppressLint("NewApi")
    public void addTransaction(FragmentTransaction transaction) {}

    /**
     * Any exception, such as the one a null path causes, counts as not existing.
     */
    public boolean fileExists(String path) {
        boolean exists = false;
        try {
            if (new File(path).exists()) {
                exists = true;
            }
        } catch (Exception e) {}
        return exists;
    }

    /**
     * Resets stopping and shows a loading dialog while the studio stops; video modes stop the
     * local writer, audio modes make two stop calls.
     */
    public void stopRecord() {
        LogUtil.log("RecordMusicFrg", "stopRecord");
        stopping = false;
        if (getActivity() != null) {
            loadingDialog = new LoadingDialog(getActivity(), "\u51c6\u5907\u56de\u653e...");
            loadingDialog.show();
        }
        if (songStudio != null) {
            if (recordStatus.isVideo()) {
                songStudio.stopLocal(false);
            } else {
                songStudio.stopVivoKaraoke();
                songStudio.stop();
            }
        }
    }

    /**
     * Hands finishing to uiHandler with 3008, MSG_RECORD_FINISH, rather than doing it on the
     * caller's stack.
     */
    private void saveRecord() {
        LogUtil.log("RecordMusicFrg", "saveRecord");
        sendUiMessage(3008);
    }

    private void confirmRerecord() {
        if (addVideo) {
            getString(R.string.rerecord_alert_info_addvideo);
        } else {
            getString(R.string.rerecord_alert_info);
        }
        View view = getLayoutInflater().inflate(R.layout.dlg_record_redo, null);
        DuoDialog dialog = new DuoDialog.Builder(getActivity()).setCancelable(true).setView(view)
                .setNegativeButton("\u53d6\u6d88", new RerecordCancelListener(this))
                .setPositiveButton("\u786e\u5b9a", new RerecordConfirmListener(this)).create();
        dialog.setOnCancelListener(new RerecordDialogCancelListener(this));
        dialog.show();
        // Paused as a non-user pause while the dialog is open; the dialog's listeners decide what
        // follows.
        pauseRecording(false);
    }

    /**
     * Refuses while detached or finishing, and in video modes until canStart is set. Only mode 0
     * goes on to recording; other modes stop after studio setup.
     */
    private void startRecording(int mode) {
        if (getActivity() != null && !getActivity().isFinishing() && (!recordStatus.isVideo() || canStart)) {
            if (recordStatus.isInvite() || recordStatus.isHechang()) {
                allowJiege = false;
            }
            initSongStudio();
            LogUtil.log("startRecord:" + song.audioFileURL);
            LogUtil.log("RecordMusicFrg", "startRecord: " + mode + "; isLowLatency: " + lowLatency);
            if (mode == 0) {
                applySliceRange(sliceStartLine, sliceEndLine);
                // In edit mode with both times set, the slice is passed in seconds with the start
                // shifted by OFFSET_TIME. Example: start 12000, end 40000, offset 2000 →
                // setSlice(true, 10.0, 40.0).
                if (editMode && sliceStartTime > 0L && sliceEndTime > 0L) {
                    songStudio.setSlice(true, (sliceStartTime - KSingConfig.OFFSET_TIME) / 1000.0F,
                            sliceEndTime / 1000.0F);
                }
                LogUtil.log("startRecord:" + sliceStartLine + "-" + sliceEndLine);
                toggleRecording();
            }
        }
    }

    /**
     * Builds the exit dialog with its own cancel and confirm listeners and pauses as a non-user
     * pause while it is open.
     */
    private void confirmExit() {
        DuoDialog dialog = new DuoDialog.Builder(getActivity())
                .setTitle("\u9000\u51fa").setCancelable(true)
                .setMessage("\u60a8\u786e\u5b9a\u8981\u653e\u5f03\u5f55\u5236\u7684\u6b4c\u66f2\u5e76\u9000\u51fa\u5417?")
                .setNegativeButton("\u53d6\u6d88", new ExitCancelListener(this))
                .setPositiveButton("\u9000\u51fa", new ExitConfirmListener(this)).create();
        dialog.setOnCancelListener(new ExitDialogCancelListener(this));
        dialog.show();
        pauseRecording(false);
    }

    private void checkLyricUrl(String url) {
        if ("".equals(url) || url == null) {
            LogUtil.log("RecordMusicFrg", "\u6b4c\u8bcdurl\u4e3a\u7a7a");
        }
    }

    private void clearAnimations() {}

    private void clearSlice() {}

    private void clearProgress() {}

    private void setPlaybackState(int state) {}

    private void onCreateStudio() {}

    private void onStartPlay() {}

    private void onStopPlay() {}

    private void onPauseMedia() {}

    private void logMessage(String message) {}

    private void onSaveFinished() {}

    /**
     * Builds the finish dialog with its own listeners and pauses as a non-user pause while it is
     * open.
     */
    private void confirmFinish() {
        DuoDialog dialog = new DuoDialog.Builder(getActivity()).setCancelable(true)
                .setTitle("\u5b8c\u6210").setMessage("\u786e\u5b9a\u8981\u5b8c\u6210\u5f55\u5236\u5417\uff1f")
                .setNegativeButton("\u53d6\u6d88", new FinishCancelListener(this))
                .setPositiveButton("\u786e\u5b9a", new FinishConfirmListener(this)).create();
        dialog.setOnCancelListener(new FinishDialogCancelListener(this));
        dialog.show();
        pauseRecording(false);
    }

    /**
     * Records who paused even when nothing is recording, but acts only at status 3: the button
     * shows the continue image, the time label gets the paused text and icon, and the studio
     * pauses, along with beautyFilter in video.
     */
    private void pauseRecording(boolean byUser) {
        userPaused = byUser;
        LogUtil.log("RecordMusicFrg", "pauseRecord");
        if (songStudio != null && songStudio.status == 3) {
            stopButton.setStatusImage("btn_recording_continue");
            statusText = "\u6682\u505c\u4e2d";
            timeText.setText(statusText + " " + timeString);
            timeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recording_mark_paused, 0, 0, 0);
            songStudio.pause();
            if (beautyFilter != null) {
                beautyFilter.pause();
            }
        }
    }

    /**
     * Restores the pause image, the recording text and the recording icon, reusing the last time
     * string so the label does not blank.
     */
    private void showRecordingUi() {
        stopButton.setStatusImage("btn_recording_pause");
        statusText = "\u5f55\u5236\u4e2d";
        timeText.setText(statusText + " " + timeString);
        timeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recording_mark, 0, 0, 0);
    }

    /**
     * In low-latency audio sessions the studio is first seeked to its current playback position,
     * plus the slice offset when a slice line is set. Example: playback 5000 ms, slice start
     * 30000, offset 2000 → seek to 33.0 s. Other sessions just resume.
     */
    private void resumeStudio() {
        if (songStudio != null) {
            if (isLowLatency() && !recordStatus.isVideo()) {
                int current = (int) songStudio.getCurrentPlaybackTime();
                double seconds = toSeconds((long) (sliceStartLine != -1
                        ? (int) (current + (sliceStartTime - KSingConfig.OFFSET_TIME)) : current));
                songStudio.seekToTime(seconds, 0L);
                songStudio.resume();
            } else {
                songStudio.resume();
            }
            LogUtil.log("RecordMusicFrg", "input update: resumeSongStudio");
        }
    }

    /**
     * uiOnly only restores the recording look; otherwise the studio resumes and the look is
     * restored.
     */
    private void restartRecording(boolean uiOnly) {
        userPaused = true;
        if (uiOnly) {
            showRecordingUi();
        } else {
            LogUtil.log("RecordMusicFrg", "resumeRecord: " + beautyFilter);
            // A video session at status 4 is left as it is; audio sessions and any other status
            // resume.
            if (!recordStatus.isVideo() || songStudio == null || songStudio.status != 4) {
                resumeStudio();
                showRecordingUi();
            }
        }
    }

    final void resumeRecording() {
        LogUtil.log("RecordMusicFrg", "resumeRecord");
        restartRecording(false);
    }

    /**
     * Listens for the two give-up actions; the null check keeps a single registration and
     * unregisterGiveUpReceiver clears it for the next resume.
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
     * The receiver is created and registered once per resume cycle; onPause unregisters it and
     * nulls the field.
     */
    private void registerHeadsetReceiver() {
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetPlugReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.HEADSET_PLUG");
            getActivity().registerReceiver(headsetReceiver, filter);
            LogUtil.log("RecordMusicFrg", "registerReceiver");
        }
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            getActivity().unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * Reports the last plug state seen by HeadsetPlugReceiver; before the first broadcast it is
     * false.
     */
    @Override
    public boolean isHeadsetPlugged() {
        return headsetConnected;
    }

    /**
     * Always posts 6006 with the echo icon. With a studio present at most one 6007 tip is sent:
     * open when echo is on and showTip; no-headset when echo is off, unplugged, past the first
     * check and low latency; otherwise close when showTip and echo was on. The panel is refreshed
     * last.
     */
    private void updateEchoUi(boolean echoOn, boolean showTip, boolean wasOn) {
        int icon = echoOn ? R.drawable.echo_select : R.drawable.echo_unselect;
        PreferenceUtils.getInt(getActivity(), "show_echo_tips", 0);
        uiHandler.obtainMessage(6006, icon, 0).sendToTarget();
        if (songStudio != null) {
            if (echoOn) {
                if (showTip) {
                    uiHandler.obtainMessage(6007, tipDuration, 0, getString(R.string.open_echo)).sendToTarget();
                }
            } else if (!headsetConnected && !firstEchoCheck) {
                if (lowLatency) {
                    uiHandler.obtainMessage(6007, tipDuration, 0, getString(R.string.echo_tips_no_head))
                            .sendToTarget();
                }
            } else if (showTip && wasOn) {
                uiHandler.obtainMessage(6007, tipDuration, 0, getString(R.string.close_echo)).sendToTarget();
            }
            firstEchoCheck = false;
        }
        if (recordPanel != null) {
            recordPanel.refresh();
        }
    }

    private void showTip(String text, long durationMs) {}

    /**
     * Sends 6005 with the duration in arg1, cast to int, and the text as obj.
     */
    private void showTipMessage(String text, long durationMs) {
        uiHandler.obtainMessage(6005, (int) durationMs, 0, text).sendToTarget();
    }

    /**
     * A null error is treated as MIC_REUSEED; each microphone error maps to its own code from 5002
     * to 5004, and any other value is dropped.
     */
    private void handleRecordError(AudioNodeMic.RecordErrorException error) {
        AudioNodeMic.RecordErrorException reason = error == null
                ? AudioNodeMic.RecordErrorException.MIC_REUSEED : error;
        switch (reason) {
            case MIC_NOT_ALLOW:
                uiHandler.sendEmptyMessage(5002);
                break;
            case MIC_REUSEED:
                uiHandler.sendEmptyMessage(5003);
                break;
            case MIC_ERROR:
                uiHandler.sendEmptyMessage(5004);
                break;
            default:
                break;
        }
    }

    public void onStatusIdle() {}

    /**
     * Sets recordStatus from the given song; the rest only logs.
     */
    private void initSongStatus(Song song) {
        LogUtil.log("initstart", "initSongStatus 001");
        initRecordStatus(song);
        LogUtil.log("initSongStatus:" + this.song);
        LogUtil.log("initSongStatus.is_invite:" + this.song.is_invite);
        LogUtil.log("initSongStatus.is_hechang:" + this.song.is_hechang);
        LogUtil.log("initSongStatus:" + recordStatus.name());
        LogUtil.log("initstart", "initSongStatus 002: recordSongStatus: " + recordStatus);
        if (recordStatus == RecordSongStatus.AudioOne_VideoInvite) {}
        LogUtil.log("initstart", "initSongStatus 003");
    }

    /**
     * Edit mode: slice data comes from this.song while the mode comes from the argument,
     * sourceSong. Chorus wins over invite: chorus audio → AudioInvite_AudioHe, chorus
     * VideoHeMissVideo → VideoInvite_AudioHe, other chorus → VideoInvite_VideoHe; invite audio →
     * AudioOne_AudioInvite, other invite → AudioOne_VideoInvite; otherwise AudioOne_AudioOne or
     * AudioOne_VideoOne.
     */
    private void initRecordStatus(Song song) {
        LogUtil.log("initRecordStatus:" + editMode);
        LogUtil.log("initRecordStatus.is_hechang:" + song.is_hechang);
        LogUtil.log("initRecordStatus.is_invite:" + song.is_invite);
        LogUtil.log("initRecordStatus.song.getMediaType():" + song.getMediaType());
        if (editMode) {
            lyricContent = this.song.lyricContent;
            sliceStartTime = this.song.cut_start_time;
            sliceEndTime = this.song.cut_end_time;
            sliceStartLine = this.song.startLine;
            sliceEndLine = this.song.endLine;
            if (song.is_invite || song.is_hechang || !allowJiege) {
                rootView.findViewById(R.id.record_btn_jiege).setVisibility(8);
            }
            if (song.is_hechang) {
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    recordStatus = RecordSongStatus.AudioInvite_AudioHe;
                    return;
                }
                if (song.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
                    recordStatus = RecordSongStatus.VideoInvite_AudioHe;
                    return;
                }
                recordStatus = RecordSongStatus.VideoInvite_VideoHe;
                return;
            }
            if (song.is_invite) {
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    recordStatus = RecordSongStatus.AudioOne_AudioInvite;
                    return;
                }
                recordStatus = RecordSongStatus.AudioOne_VideoInvite;
                return;
            }
            if (song.getMediaType() == WeiBo.MediaType.Audio) {
                recordStatus = RecordSongStatus.AudioOne_AudioOne;
            } else {
                recordStatus = RecordSongStatus.AudioOne_VideoOne;
            }
        } else {
            // New solo recordings reuse the last media type saved as lastMediaType in the temp
            // preferences: v means video, anything else or nothing saved means audio. In this
            // branch the argument is this.song.
            String lastMediaType = getContext().getSharedPreferences("temp", 0).getString("lastMediaType", "");
            LogUtil.log("lastMediaType fetch:" + lastMediaType);
            if (!this.song.is_invite && !this.song.is_hechang) {
                if (lastMediaType.equals("v")) {
                    song.setMediaType(WeiBo.MediaType.Video);
                } else {
                    song.setMediaType(WeiBo.MediaType.Audio);
                }
            }
            // Chorus: audio → AudioInvite_AudioHe, any other type → VideoInvite_VideoHe, with the
            // slice times taken from the song.
            if (song.is_hechang) {
                rootView.findViewById(R.id.record_btn_jiege).setVisibility(8);
                sliceStartTime = song.cut_start_time;
                sliceEndTime = song.cut_end_time;
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    recordStatus = RecordSongStatus.AudioInvite_AudioHe;
                    return;
                }
                recordStatus = RecordSongStatus.VideoInvite_VideoHe;
                return;
            }
            // Invite: audio or video with addVideo → AudioOne_VideoInvite; otherwise audio →
            // AudioInvite_AudioHe, video → VideoInvite_VideoHe, and any other type →
            // VideoInvite_AudioHe.
            if (song.is_invite) {
                rootView.findViewById(R.id.record_btn_jiege).setVisibility(8);
                sliceStartTime = song.cut_start_time;
                sliceEndTime = song.cut_end_time;
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    if (addVideo) {
                        recordStatus = RecordSongStatus.AudioOne_VideoInvite;
                        return;
                    }
                    recordStatus = RecordSongStatus.AudioInvite_AudioHe;
                    return;
                }
                if (song.getMediaType() == WeiBo.MediaType.Video) {
                    if (addVideo) {
                        recordStatus = RecordSongStatus.AudioOne_VideoInvite;
                        return;
                    }
                    recordStatus = RecordSongStatus.VideoInvite_VideoHe;
                    return;
                }
                recordStatus = RecordSongStatus.VideoInvite_AudioHe;
                return;
            }
            // Solo: video or addVideo → AudioOne_VideoOne, otherwise AudioOne_AudioOne.
            if (song.getMediaType() == WeiBo.MediaType.Video) {
                recordStatus = RecordSongStatus.AudioOne_VideoOne;
            } else if (addVideo) {
                recordStatus = RecordSongStatus.AudioOne_VideoOne;
            } else {
                recordStatus = RecordSongStatus.AudioOne_AudioOne;
            }
        }
        LogUtil.log("RecordMusicFrg", "mRecordSongStatus =" + recordStatus.toString());
    }

    private void updateDownButton() {
        uiHandler.obtainMessage(6001).sendToTarget();
    }

    /**
     * Built once per fragment with the ids of the first song passed; later songs do not replace
     * it.
     */
    private void ensureEigenSong(Song song) {
        if (eigenSong == null) {
            eigenSong = new Song();
            eigenSong.uid = song.uid;
            eigenSong.userId = song.userId;
            eigenSong.fcid = song.fcid;
        }
    }

    /**
     * Prefers the song's eigenFileUrl, then uploadEigenFile, and copies the choice onto eigenSong;
     * with neither, the song takes eigenSong's URL, which may itself be null.
     */
    private void prepareEigenUrl(Song song) {
        ensureEigenSong(song);
        if (!TextUtils.isEmpty(this.song.eigenFileUrl)) {
            eigenSong.eigenFileUrl = this.song.eigenFileUrl;
        } else if (!TextUtils.isEmpty(this.song.uploadEigenFile)) {
            eigenSong.eigenFileUrl = this.song.uploadEigenFile;
        } else {
            this.song.eigenFileUrl = eigenSong.eigenFileUrl;
            LogUtil.log("SongStudio2", "downloadEigenFile: " + eigenSong.eigenFileUrl);
        }
    }

    public void onSongReady() {}

    final void resetStatus() {}

    private void clearLyrics() {}

    /**
     * Binds the intercept list's scroll view, container, markers and marker labels, and routes the
     * four intercept controls to onClick.
     */
    private void findChildViews() {
        lyricScroll = (ScrollView) rootView.findViewById(R.id.sc);
        lyricContainer = (LinearLayout) rootView.findViewById(R.id.ll_mian);
        topMarker = (RelativeLayout) rootView.findViewById(R.id.rl_top);
        topLyric = (TextView) rootView.findViewById(R.id.tv_top);
        bottomMarker = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);
        bottomLyric = (TextView) rootView.findViewById(R.id.tv_bottom);
        rootView.findViewById(R.id.tv_sing_holonomy).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sing_intercept).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sing_loop).setOnClickListener(this);
        rootView.findViewById(R.id.iv_intercept_close).setOnClickListener(this);
    }

    /**
     * Hides the intercept panel and empties both the text list and the row views, so the next
     * showInterceptLyrics starts clean.
     */
    public void hideIntercept() {
        rootView.findViewById(R.id.ll_intercept_song).setVisibility(View.GONE);
        interceptTexts.clear();
        lyricContainer.removeAllViews();
    }

    /**
     * Fills the list with a blank row, one row per lyric line and another blank row, so lyric line
     * n sits at child n+1 and markers can reach the first and last lines. By default the markers
     * frame child 1; with a slice they frame sliceStartLine+1 through sliceEndLine+1 and colour
     * those rows.
     */
    private void showInterceptLyrics(List<Lyric.Line> lines) {
        lyricContainer.removeAllViews();
        interceptTexts.clear();
        interceptTexts.add("      ");
        View header = View.inflate(getActivity(), R.layout.item_intercept_text, null);
        ((TextView) header.findViewById(R.id.tv)).setText("      ");
        lyricContainer.addView(header);
        for (int i = 0; i < lines.size(); i++) {
            interceptTexts.add(lines.get(i).getText());
            View item = View.inflate(getActivity(), R.layout.item_intercept_text, null);
            ((TextView) item.findViewById(R.id.tv)).setText(lines.get(i).getText());
            lyricContainer.addView(item);
        }
        interceptTexts.add("      ");
        View footer = View.inflate(getActivity(), R.layout.item_intercept_text, null);
        ((TextView) footer.findViewById(R.id.tv)).setText("      ");
        lyricContainer.addView(footer);
        // Default placement: the top marker centres on the first row's top edge and the bottom
        // marker one row lower, so exactly the first lyric row lies between them.
        topMarker.setY(lineHeight - markerHeight / 2);
        bottomMarker.setY(lineHeight * 2 - markerHeight / 2);
        if (sliceEndLine + 1 > 0) {
            int top = (sliceStartLine + 1) * lineHeight - markerHeight / 2;
            int bottom = (sliceEndLine + 1 + 1) * lineHeight - markerHeight / 2;
            topMarker.setY(top);
            bottomMarker.setY(bottom);
            for (int i = sliceStartLine + 1; i < sliceEndLine + 1 + 1; i++) {
                ((TextView) ((LinearLayout) lyricContainer.getChildAt(i)).getChildAt(0))
                        .setTextColor(Color.parseColor("#fe466e"));
            }
            if (scrollPending && editMode) {
                // Only in edit mode with scrollPending set, a LyricScrollRunnable receives the top
                // marker position after 100 ms.
                new Handler().postDelayed(new LyricScrollRunnable(this, top), 100L);
            }
        } else {
            ((TextView) ((LinearLayout) lyricContainer.getChildAt(1)).getChildAt(0))
                    .setTextColor(Color.parseColor("#fe466e"));
        }
        topLyric.setOnTouchListener(new TopMarkerTouchListener(this));
        bottomLyric.setOnTouchListener(new BottomMarkerTouchListener(this));
    }

    /**
     * Example with lineHeight and markerHeight 120: top 250 → centre 310, remainder 70 ≥ 60, so
     * top becomes 300, whose centre 360 is a row boundary. A remainder under 60 snaps up instead.
     */
    private void moveInterceptMarkers(int top, int bottom) {
        int topCenter = markerHeight / 2 + top;
        int bottomCenter = markerHeight / 2 + bottom;
        int topRest = topCenter % lineHeight;
        int bottomRest = bottomCenter % lineHeight;
        // snap both markers to the nearest lyric line
        int newTop;
        if (topRest >= lineHeight / 2) {
            newTop = lineHeight - topRest + top;
        } else {
            newTop = top - topRest;
        }
        int newBottom;
        if (bottomRest >= lineHeight / 2) {
            newBottom = lineHeight - bottomRest + bottom;
        } else {
            newBottom = bottom - bottomRest;
        }
        // With H the list's measured height, the clamps keep top between 60 and H−300 and bottom
        // between 180 and H−180, so neither marker sits in a blank padding row.
        if (newTop < lineHeight - markerHeight / 2) {
            newTop = lineHeight - markerHeight / 2;
        }
        if (newBottom > lyricContainer.getMeasuredHeight() - (lineHeight * 2 - markerHeight / 2)) {
            newBottom = lyricContainer.getMeasuredHeight() - (lineHeight * 2 - markerHeight / 2);
        }
        if (newTop > lyricContainer.getMeasuredHeight() - (lineHeight - markerHeight / 2) - lineHeight * 2) {
            newTop = lyricContainer.getMeasuredHeight() - (lineHeight - markerHeight / 2) - lineHeight * 2;
        }
        if (newBottom < lineHeight * 2 - markerHeight / 2) {
            newBottom = lineHeight * 2 - markerHeight / 2;
        }
        topMarker.setY(newTop);
        bottomMarker.setY(newBottom);
        updateLyricColors(newTop, newBottom);
    }

    /**
     * Colours a row when its top edge lies from the top marker's centre up to, but not including,
     * the bottom marker's centre; child 0, the blank header, is skipped. It reads current row Y
     * values, so the list has to be laid out.
     */
    final void updateLyricColors(int top, int bottom) {
        int topCenter = top + markerHeight / 2;
        int bottomCenter = bottom + markerHeight / 2;
        int childCount = lyricContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i != 0) {
                LinearLayout line = (LinearLayout) lyricContainer.getChildAt(i);
                TextView text = (TextView) line.getChildAt(0);
                // Example: centres at 360 and 720 with 120-pixel rows → the rows at Y 360, 480 and
                // 600 are coloured.
                if (topCenter <= line.getY() && line.getY() < bottomCenter) {
                    text.setTextColor(Color.parseColor("#fe466e"));
                } else {
                    text.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }

    /**
     * Keeps the headset, mic and echo flags in step with plug broadcasts and pushes them into the
     * studio when one exists.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        private HeadsetPlugReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The microphone extra is read from every broadcast, but haveMic only takes it when
            // the intent also carries state.
            RecordMusicFrg.this.micPlugged = intent.getIntExtra("microphone", 0) == 1;
            // state 0 means unplugged and 1 plugged; any other value leaves headsetConnected as it
            // was while still updating mic and echo.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    RecordMusicFrg.this.headsetConnected = false;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    RecordMusicFrg.this.headsetConnected = true;
                }
                RecordMusicFrg.this.micUnknown = false;
                RecordMusicFrg.this.haveMic = RecordMusicFrg.this.micPlugged;
                if (RecordMusicFrg.this.songStudio != null) {
                    RecordMusicFrg.this.songStudio.setHaveMic(RecordMusicFrg.this.haveMic);
                }
                // With echo support, unplugging turns echo off and plugging in restores the saved
                // preference; the UI shows a tip only when plugged, and addVideo then forces the
                // studio flag off.
                if (OpenSLConfig.getInstance().isSupportEcho()) {
                    RecordMusicFrg.this.echoEnabled = RecordMusicFrg.this.headsetConnected;
                    if (RecordMusicFrg.this.headsetConnected) {
                        RecordMusicFrg.this.echoEnabled = RecordMusicFrg.this.echoPreference;
                    }
                    RecordMusicFrg.this.updateEchoUi(RecordMusicFrg.this.echoEnabled,
                            RecordMusicFrg.this.headsetConnected, RecordMusicFrg.this.echoPreference);
                    if (RecordMusicFrg.this.addVideo) {
                        RecordMusicFrg.this.echoEnabled = false;
                    }
                    if (RecordMusicFrg.this.songStudio != null) {
                        RecordMusicFrg.this.songStudio.setHeadSetPlug(RecordMusicFrg.this.echoEnabled);
                    }
                }
                RecordMusicFrg.this.lastHeadset = RecordMusicFrg.this.headsetConnected;
            }
        }
    }

    /**
     * Maps record_give_up_show to a user pause and record_give_up_cannel to a resume, acting only
     * while resumed is true.
     */
    private class GiveUpReceiver extends BroadcastReceiver {
        private GiveUpReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (RecordMusicFrg.this.resumed) {
                if ("record_give_up_cannel".equals(action)) {
                    LogUtil.log("RecordMusicFrg", "give_up_cannel");
                    RecordMusicFrg.this.resumeRecording();
                }
                if ("record_give_up_show".equals(action)) {
                    RecordMusicFrg.this.pauseRecording(true);
                }
            }
        }
    }

    /**
     * One ChangeFacePageStar per face, built up front in the constructor and setFaces rather than
     * in getItem; the page count follows the face list size.
     */
    public class ChangeFacePageAdapter extends FragmentStatePagerAdapter {
        private List<ChangeFaceList.Content.Result.Face> faces = new ArrayList<>();
        private List<ChangeFacePageStar> stars = new ArrayList<>();
        private int selectedFace = -1;
        int selectedZip;

        public ChangeFacePageAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * faces must be non-null; each page receives the whole list plus the selected face and zip
         * indices.
         */
        public ChangeFacePageAdapter(FragmentManager manager, List<ChangeFaceList.Content.Result.Face> faces,
                int selectedFace, int selectedZip) {
            super(manager);
            this.faces = faces;
            this.selectedFace = selectedFace;
            this.selectedZip = selectedZip;
            stars.clear();
            for (int i = 0; i < this.faces.size(); i++) {
                stars.add(ChangeFacePageStar.newInstance(i, this.faces, selectedFace, selectedZip));
            }
        }

        public void setFaces(List<ChangeFaceList.Content.Result.Face> faces, int selectedFace, int selectedZip) {
            this.faces = faces;
            this.selectedFace = selectedFace;
            this.selectedZip = selectedZip;
            stars.clear();
            for (int i = 0; i < this.faces.size(); i++) {
                stars.add(ChangeFacePageStar.newInstance(i, this.faces, selectedFace, selectedZip));
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the stored instance, so the same page object serves each request for that
         * position; a new FacePageSelectListener carrying the position is attached each time.
         */
        @Override
        public Fragment getItem(int position) {
            ChangeFacePageStar star = stars.get(position);
            star.setOnZipSelectListener(new FacePageSelectListener(this, position));
            return star;
        }

        @Override
        public int getCount() {
            return faces.size();
        }
    }

    /**
     * zipUrl receives the local zip path built in applyChangeFace; the output directory is the
     * face unzip directory plus the zip id.
     */
    private class ZipDownloadTask extends AsyncTask<Void, Void, Void> {
        private String zipUrl = null;
        private String zipId = null;
        private File zipFile = null;
        private String zipMd5 = null;

        public ZipDownloadTask(String zipUrl, String zipId, String zipMd5) {
            this.zipUrl = zipUrl;
            this.zipId = zipId;
            this.zipFile = new File(FileDirs.getFaceUnzipDir(), this.zipId);
            this.zipMd5 = zipMd5;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the false flag and md5 are passed straight to
            // ZipUtil.unzip.
            ZipUtil.unzip(zipUrl, zipFile.getPath(), false, zipMd5);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // only the zip that is still selected gets applied
            if (zipId.equals(RecordMusicFrg.this.selectedZipId)) {
                // The unpacked zip's type decides the camera setup: FaceU uses the sticker with no
                // shape filter, FaceU_FaceShape builds a shape filter and enables the sticker,
                // FaceShape builds a shape filter and disables the sticker. Each case relinks the
                // chain, whose face stage follows faceUOnly.
                CameraConfig.setFaceEnabled(true);
                FaceLoader.FaceType type = RecordMusicFrg.this.faceLoader.getType(zipFile.getPath());
                if (type == FaceLoader.FaceType.FaceU) {
                    RecordMusicFrg.this.faceUOnly = true;
                    RecordMusicFrg.this.cameraInput.setFaceShapeFilter((FaceShapeFilter) null);
                    RecordMusicFrg.this.cameraInput.setFaceU(true, zipFile.getPath());
                    RecordMusicFrg.this.switchFilter(RecordMusicFrg.this.currentFilter);
                }
                if (type == FaceLoader.FaceType.FaceU_FaceShape) {
                    RecordMusicFrg.this.faceUOnly = false;
                    RecordMusicFrg.this.faceShapeFilter =
                            RecordMusicFrg.this.faceLoader.createShapeFilter(zipFile.getPath(), true);
                    RecordMusicFrg.this.cameraInput.setFaceShapeFilter(RecordMusicFrg.this.faceShapeFilter);
                    RecordMusicFrg.this.cameraInput.setFaceU(true, zipFile.getPath());
                    RecordMusicFrg.this.switchFilter(RecordMusicFrg.this.currentFilter);
                }
                if (type == FaceLoader.FaceType.FaceShape) {
                    RecordMusicFrg.this.faceUOnly = false;
                    RecordMusicFrg.this.faceShapeFilter =
                            RecordMusicFrg.this.faceLoader.createShapeFilter(zipFile.getPath(), true);
                    RecordMusicFrg.this.cameraInput.setFaceShapeFilter(RecordMusicFrg.this.faceShapeFilter);
                    RecordMusicFrg.this.switchFilter(RecordMusicFrg.this.currentFilter);
                    RecordMusicFrg.this.cameraInput.setFaceU(false, zipFile.getPath());
                }
            }
        }
    }

    /**
     * One queued tween from from to to. started is set once startAnim runs and cancelled once
     * cancelAnim runs, after which tickAnimations moves on; startTime stays 0 until the first tick
     * that checks the delay.
     */
    @TargetApi(11)
    private static class AnimStep {
        private int delay = 500;
        private long startTime = 0L;
        private float from = 0.0F;
        private float to = 0.0F;
        private boolean started = false;
        private boolean cancelled = false;
        private ValueAnimator animator = null;

        private AnimStep() {
            delay = 500;
            started = false;
            cancelled = false;
            startTime = 0L;
        }

        public boolean isRunning() {
            return animator != null ? animator.isRunning() : false;
        }

        /**
         * Values are set only now, so a start changed by updateFrom is used; without an animator
         * nothing starts and started stays false.
         */
        public void startAnim() {
            if (animator != null) {
                animator.setFloatValues(from, to);
                animator.start();
                started = true;
            }
        }

        /**
         * Changes the start only when it differs, and only for steps that have an animator.
         */
        public void updateFrom(float value) {
            if (animator != null && value != from) {
                LogUtil.log("RecordMusicFrg", "updateBegin: " + from + " -> " + value);
                from = value;
            }
        }

        /**
         * Sets cancelled even without an animator, so tickAnimations still skips the step.
         */
        public void cancelAnim() {
            if (animator != null) {
                animator.cancel();
            }
            cancelled = true;
        }
    }

    /**
     * Seven recording modes and three predicates over them. VideoInvite_AudioHe counts as chorus
     * but not video, so it records without the camera and starts at once.
     */
    enum RecordSongStatus {
        AudioOne_AudioOne,
        AudioOne_AudioInvite,
        AudioOne_VideoOne,
        AudioOne_VideoInvite,
        AudioInvite_AudioHe,
        VideoInvite_VideoHe,
        VideoInvite_AudioHe;

        /**
         * True for AudioOne_VideoInvite, AudioOne_VideoOne and VideoInvite_VideoHe; these modes
         * set up video in the studio and wait for canStart before recording.
         */
        public boolean isVideo() {
            boolean video;
            switch (this) {
                case AudioOne_VideoInvite:
                case AudioOne_VideoOne:
                case VideoInvite_VideoHe:
                    video = true;
                    break;
                default:
                    video = false;
                    break;
            }
            return video;
        }

        public boolean isHechang() {
            boolean hechang;
            switch (this) {
                case VideoInvite_VideoHe:
                case VideoInvite_AudioHe:
                case AudioInvite_AudioHe:
                    hechang = true;
                    break;
                default:
                    hechang = false;
                    break;
            }
            return hechang;
        }

        public boolean isInvite() {
            boolean invite;
            switch (this) {
                case AudioOne_VideoInvite:
                case AudioOne_AudioInvite:
                    invite = true;
                    break;
                default:
                    invite = false;
                    break;
            }
            return invite;
        }
    }
}
