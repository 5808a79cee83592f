/*
 * Fragment that comes after a video recording: it previews the recorded video on a SurfaceView
 * alongside the studio's audio preview and lets the user seek, switch control tabs, pick a cover
 * frame, rerecord or save. onCreateView runs findViews (layout, video player, save dialog), then
 * initStudio (studio, slice window, progress ticker, lyric clock), then bindClickListeners, and
 * selects the volume tab. Saving runs from a name dialog to save(), which starts studio.save();
 * its finish listener posts back to the fragment's handler, and on success SaveTask optimizes the
 * mp4, fills in mixSong and stores it before finishRecord leaves the screen. The handler, the
 * saved flag and coverFile are shared by these paths: onDestroy nulls the handler so late
 * callbacks are dropped, saved stops a second save, and a cover file written by CoverTask is
 * attached to the saved song.
 */
package com.melnodex.child.story.ui.frg.record;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallavia.ksing.KSingConfig;
import com.gallavia.ksing.bean.OpenSLConfig;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.dialog.SaveProgressDialog;
import com.gallavia.ksing.player.VideoPlayerListener;
import com.gallavia.ksing.timer.LyricTimer;
import com.gallavia.ksing.timer.PlayTimer;
import com.gallavia.ksing.utils.BitmapUtils;
import com.gallavia.ksing.utils.DensityUtils;
import com.gallavia.ksing.utils.DpUtil;
import lib.common.base.log.Logger;
import com.gallavia.ksing.utils.VoiceOffsetUtils;
import com.gallavia.ksing.utils.SoftInputUtils;
import com.gallavia.ksing.utils.ToastUtils;
import com.gallavia.ksing.utils.CameraConfig;
import com.gallavia.ksing.view.MyLinearLayout;
import com.gallavia.ksing.view.OneLineLyricView;
import com.gallavia.ksing.view.RoundProgressBar;
import com.gallavia.ksing.view.VideoPreviewPlayer;
import com.gallavia.ksing.view.PitchMatcher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.SongSheetEvents.SongSheetEvent;
import com.melnodex.child.story.ui.activity.RecordFrgActivity;
import com.melnodex.child.story.util.BcsUploader;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.ui.widget.duodialog.DuoDialog2;
import com.garretra.songstudio.AudioConvert;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import cn.gallavia.songstudio.SongStudio;
import com.garretra.songstudio.StreamDescription;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener so that one onClick method handles every registered button,
 * dispatching on the view id.
 */
public class RecordVideoMakeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "RecordVideoMakeFragment";
    private static final int TAB_VOLUME = 0;
    private static final int TAB_EFFECT = 1;
    /**
     * song is the recording handed to the studio for preview and save; mixSong is the record that
     * takes the user's name, cover, output path and metadata and is then stored locally.
     */
    Song song, mixSong;
    private StreamDescription streamDescription = null;
    /**
     * Read by findViews, bindClickListeners, initStudio and surfaceCreated, so it must be set
     * before onCreateView runs to take effect.
     */
    public boolean addedVideo = false;
    private SaveProgressDialog saveDialog;
    /**
     * Decides in initStudio whether the title is shown and is copied into mixSong.mRecordType when
     * saving.
     */
    public int recordType;

    /**
     * Turned by OpenSLConfig.getDelay into the studio's initial delay in initStudio.
     */
    private long syncTime = 0;
    long previewStartTime = 0;

    /**
     * 输入视频的宽高
     */
    public static final int IN_VIDEO_WIDTH = CameraConfig.getVideoWidth();

    /**
     * The input height comes from CameraConfig, like the output size below, so the studio is set
     * up with matching in and out sizes; adjustVideoLayout uses the input size for the aspect
     * ratio.
     */
    public static final int IN_VIDEO_HEIGHT = CameraConfig.getVideoHeight();

    /**
     * 输出视频的宽高
     */
    public static final int OUT_VIDEO_WIDTH = CameraConfig.getVideoWidth();

    public static final int OUT_VIDEO_HEIGHT = CameraConfig.getVideoHeight();

    /**
     * Period in milliseconds between runs of progressTicker.
     */
    private static final long DELAY_MS = 50;

    private SurfaceView videoView;
    TextView escapedTimeText = null;
    private TextView titleText = null;
    /**
     * Set only when a CoverTask has saved a frame; while it is null, surfaceCreated schedules an
     * automatic capture and no cover path is written into the saved song.
     */
    private File coverFile;
    TextView seekText = null;
    private View saveButton = null;
    private View uploadView = null;
    View rerecordButton = null;
    private OneLineLyricView lyricView;
    private ImageView faceImage;
    SeekBar progressBar = null;
    PitchMatcher tuner;
    /**
     * Set by the add-video button; when present, finishRecord runs it instead of posting the
     * song-sheet event.
     */
    private Runnable finishAction;
    ImageView playPauseButton;
    LocalVideoSongStudio studio;
    private PowerManager.WakeLock wakeLock;
    /**
     * Total length in milliseconds, supplied through setSongDuration; it is the seek bar maximum
     * and the total shown in the time text.
     */
    long songDuration;
    /**
     * Created in initStudio on the main thread and set to null in onDestroy; the save finish
     * listener checks it for null before posting.
     */
    Handler handler;

    RoundProgressBar saveProgress;
    private ImageView saveStatus;
    private MyLinearLayout progressLayout;
    private ImageView coverImage;
    private FrameLayout videoContainer;
    VideoPreviewPlayer videoPlayer;
    private String coverPath;
    /**
     * Non-null while a capture may still be running; the cover button ignores taps until the task
     * has finished, and onCoverReady clears it.
     */
    private CoverTask coverTask;
    /**
     * Guards startSaveTask and save() so the song is written at most once.
     */
    private boolean saved;
    String savedPath;

    public void setRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }

    private int recordIndex = 0;
    private long saveStartTime = 0;

    public View headLayout;
    public View delayLayout;
    public View effectScroll;
    public View moveLayout;
    public TextView volumeTab, effectTab, moveTab;
    public ImageView uploadButton;
    public TextView coverText, addVideoText;
    public TextView reportText;
    public RelativeLayout playerLayout;
    public RelativeLayout pauseLayout;

    /**
     * song must be non-null here because getMediaType is called on it before anything else.
     */
    public RecordVideoMakeFragment(Song song, Song mixedSong, StreamDescription streamDescription, long syncTime) {
        Logger.d(TAG, "song: " + song.getMediaType());
        this.song = song;
        this.mixSong = mixedSong;
        this.streamDescription = streamDescription;
        this.syncTime = syncTime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "RecordMusicActivity onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without a parent; findViews then sets the player area height by
        // hand.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_post_production_video, null);

        // Order matters: initStudio uses lyricView and titleText found here, and clickVolumeTab
        // only works after bindClickListeners has registered the tab listener.
        findViews(contentView);
        initStudio();
        bindClickListeners();
        clickVolumeTab();
        KSingConfig.getInstance().reset();
        // Built after initStudio because it is given the studio; its delayTime is later copied
        // into the saved song and its matchedOffset is compared in onResume.
        tuner = new PitchMatcher(this, studio, contentView);
        tuner.start();
        // The clones have lyric, pitch and score data cleared so the log lines stay short while
        // this.song and this.mixSong keep their data.
        try {
            Song song = (Song) this.song.clone();
            song.lyricContent = null;
            song.pitchContent = null;
            song.sentenceScore = null;

            Song mixsong = (Song) this.mixSong.clone();
            mixsong.lyricContent = null;
            mixsong.pitchContent = null;
            mixsong.sentenceScore = null;
            Logger.log("mSongStudio.song: " + song);
            Logger.log("mSongStudio.mixsong: " + mixsong);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

        return contentView;
    }

    /**
     * For a slice recording, mixSong's score, grade and sentence score are blanked here, so the
     * saved record carries no score.
     */
    private void bindClickListeners() {
        if (this.mixSong.isSlice()) {
            this.mixSong.score = 0;
            this.mixSong.grade = "";
            this.mixSong.sentenceScore = "";
        }

        if (this.addedVideo) {
            this.addVideoText.setVisibility(View.GONE);
        }

        // The touch listener only changes the background tint and returns false, so the click
        // listeners set next still fire.
        TouchClickListener touchListener = new TouchClickListener();
        coverText.setOnTouchListener(touchListener);
        addVideoText.setOnTouchListener(touchListener);
        coverText.setOnClickListener(this);
        addVideoText.setOnClickListener(this);

        volumeTab.setOnClickListener(this);
        effectTab.setOnClickListener(this);
        moveTab.setOnClickListener(this);
        reportText.setOnClickListener(this);
    }

    /**
     * performClick runs onClick's volume-tab branch, which colours the tab and shows the delay
     * panel, so the screen opens on that tab.
     */
    private void clickVolumeTab() {
        volumeTab.performClick();
    }

    /**
     * If either song is missing the activity is finished and studio stays null; later handlers
     * test studio for null before using it.
     */
    private void initStudio() {
        if (song == null || mixSong == null) {
            getActivity().finish();
            return;
        }

        studio = new LocalVideoSongStudio(song, false, streamDescription);

        // The studio's initial delay is derived from the sync time measured during recording.
        studio.setInitDelayTime(OpenSLConfig.getInstance().getDelay(syncTime));

        Logger.d(TAG, "syncTime: " + syncTime);

        studio.initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
        // The lyric view's window is the mixed song's cut range in milliseconds.
        lyricView.startTime = this.mixSong.cut_start_time;
        lyricView.endTime = this.mixSong.cut_end_time;

        // Slicing applies only when a start line is set and no video was added; times are
        // converted from ms to seconds with the start moved back by OFFSET_TIME, so a cut of 30000
        // to 60000 ms with a 2000 ms offset gives a slice from 28.0 s to 60.0 s.
        if (mixSong.startLine >= 0 && !addedVideo) {
            studio.setSlice(true, (lyricView.startTime - KSingConfig.OFFSET_TIME) / 1000.0f,
                    (lyricView.endTime) / 1000.0f);
            // The extra start delay is OFFSET_TIME minus LYRIC_SEEK_TIME.
            studio.setStartDelay(KSingConfig.OFFSET_TIME - KSingConfig.LYRIC_SEEK_TIME);
        }

        // The title shows the song name when a video was added or for any nonzero record type;
        // otherwise it is hidden.
        if (addedVideo || recordType != 0) {
            titleText.setText(this.song.name);
        } else {
            titleText.setVisibility(View.GONE);
        }

        playerListener.onVideoError(null);

        // removeCallbacks before postDelayed keeps a single ticker chain running on this handler.
        handler = new Handler();
        handler.removeCallbacks(progressTicker);
        handler.postDelayed(progressTicker, 50);

        PlayTimer.getInstance().addListener(LyricTimer.getInstance());

        // Must follow the PlayTimer listener line: the lyric timer shares the play timer's clock
        // and starts counting at the cut start time.
        syncAudioTime();

        lyricView.setPlayPosition(mixSong.cut_start_time, mixSong.cut_end_time);
    }

    private void findViews(ViewGroup rootView) {
        this.playerLayout = (RelativeLayout) rootView.findViewById(R.id.record_player_layout);
        this.pauseLayout = ((RelativeLayout) rootView.findViewById(R.id.playmusic_imgbtn_pauseorplay_layout));

        headLayout = rootView.findViewById(R.id.record_layout_head);
        addVideoText = (TextView) rootView.findViewById(R.id.tv_addvideo);
        coverText = (TextView) rootView.findViewById(R.id.tv_cover);
        volumeTab = (TextView) rootView.findViewById(R.id.tv_tab_volum);
        effectTab = (TextView) rootView.findViewById(R.id.tv_tab_effect);
        moveTab = (TextView) rootView.findViewById(R.id.tv_tab_move);
        delayLayout = rootView.findViewById(R.id.btn_tonging_delay_layout);
        effectScroll = rootView.findViewById(R.id.record_effect_horizontal_scrollview);
        moveLayout = rootView.findViewById(R.id.ll_voice_move);
        reportText = (TextView) rootView.findViewById(R.id.tv_report);

        uploadButton = (ImageView) rootView.findViewById(R.id.record_btn_upload);
        coverImage = (ImageView) rootView.findViewById(R.id.iv_cover);
        videoContainer = (FrameLayout) rootView.findViewById(R.id.fl_video_view);

        // Needs videoContainer, which is looked up just above.
        adjustVideoLayout();

        initVideoView(rootView);

        if (this.addedVideo) {
            headLayout.setVisibility(View.GONE);
        }

        // This is the same view as playerLayout; giving it the screen width as height makes the
        // player area square.
        View startRecordLayout = rootView.findViewById(R.id.record_player_layout);
        ViewGroup.LayoutParams params = startRecordLayout.getLayoutParams();
        params.height = DensityUtils.getScreenWidth(getActivity());
        startRecordLayout.setLayoutParams(params);

        rootView.findViewById(R.id.head_back).setOnClickListener(this);
        addVideoText.setOnClickListener(this);
        titleText = ((TextView) rootView.findViewById(R.id.head_title));
        // Made visible here; initStudio, which runs next, may hide it again.
        titleText.setVisibility(View.VISIBLE);

        escapedTimeText = (TextView) rootView.findViewById(R.id.record_time_escaped_text);
        seekText = (TextView) rootView.findViewById(R.id.seekbar_text);

        saveButton = rootView.findViewById(R.id.record_btn_save);
        saveButton.setOnClickListener(this);

        uploadView = rootView.findViewById(R.id.record_btn_upload);
        uploadView.setOnClickListener(this);

        rerecordButton = rootView.findViewById(R.id.record_btn_rerecord);
        rerecordButton.setOnClickListener(this);

        lyricView = (OneLineLyricView) rootView.findViewById(R.id.recordmusic_lyricsview_lyric);

        progressBar = (SeekBar) rootView.findViewById(R.id.record_progressbar);
        progressLayout = (MyLinearLayout) rootView.findViewById(R.id.record_progressbar_linearlayout);
        progressBar.setOnSeekBarChangeListener(seekListener);

        playPauseButton = (ImageView) rootView.findViewById(R.id.playmusic_imgbtn_pauseorplay);
        playPauseButton.setOnClickListener(this);
        faceImage = (ImageView) rootView.findViewById(R.id.record_bg_face);
        faceImage.setVisibility(View.GONE);

        // The save dialog is built once up front; its progress ring and status icon are found
        // inside it so onSaveFail and the low-score dialog can swap between them.
        saveDialog = new SaveProgressDialog(getActivity());
        saveDialog.setOnKeyListener(keyListener);
        // Not cancelable, so back does not close it; keyListener also consumes the search key.
        saveDialog.setCancelable(false);
        saveProgress = ((RoundProgressBar) saveDialog.findViewById(R.id.roundProgressBar));
        saveStatus = ((ImageView) saveDialog.findViewById(R.id.save_statu));
    }

    /**
     * 按视频比例调整视频显示框宽高
     */
    private void adjustVideoLayout() {
        // Fits the video frame to the screen while keeping its aspect ratio, using the screen size
        // rather than the parent's. With a 1080x1920 screen (ratio 0.5625) and a 640x480 video
        // (ratio 1.33) the video is wider, so the box is 1080 wide and 480*1080/640 = 810 high; a
        // narrower video instead fills the height. Integer division truncates the computed side.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        int displayWidth = DensityUtils.getScreenWidth(getActivity());
        int displayHeight = DensityUtils.getScreenHeight(getActivity());
        float screenRate = (float) displayWidth / displayHeight;
        int videoWidth = IN_VIDEO_WIDTH;
        int videoHeight = IN_VIDEO_HEIGHT;
        float videoRate = (float) videoWidth / videoHeight;

        if (videoRate > screenRate) {
            param.width = displayWidth;
            param.height = (videoHeight * displayWidth) / videoWidth;
        } else {
            param.width = (videoWidth * displayHeight) / videoHeight;
            param.height = displayHeight;
        }

        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.setLayoutParams(param);
    }

    /**
     * 初始化视频播放视图
     *
     * @param rootView
     */
    private void initVideoView(ViewGroup rootView) {
        // The player reads the shared static video path; actual playback starts only in
        // SurfaceCallback.surfaceCreated, once a surface exists.
        videoPlayer = new VideoPreviewPlayer();
        videoPlayer.setListener(playerListener);
        this.mixSong.pitchContent = null;
        Logger.log( "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!mixSong:" + mixSong);
        videoPlayer.setDataSource(BaseSongStudio.videoFilePath);
        videoView = (SurfaceView) rootView.findViewById(R.id.record_video_play);
        videoView.setVisibility(View.VISIBLE);
        videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps the screen on for as long as this surface is shown.
        videoView.getHolder().setKeepScreenOn(true);
        videoView.getHolder().addCallback(new SurfaceCallback());
    }

    /**
     * Every callback only writes a log line; no playback state depends on them.
     */
    VideoPlayerListener playerListener = new VideoPlayerListener() {

        @Override
        public void onVideoDuration(int duration) {
            Logger.log( "videoPlayer song duration: " + duration);
        }

        @Override
        public void onVideoStarted() {
            Logger.log( "onVideoStarted");
        }

        @Override
        public void onVideoEnded() {
            Logger.log( "onVideoEnded");
        }

        @Override
        public void onVideoError(Exception e) {
            Logger.log( "onVideoError: " + e);
        }

        @Override
        public void onVideoPlay() {
            Logger.log( "onVideoPlay");
        }

        @Override
        public void onUpdateDisplay() {
            Logger.log( "onUpdateDisplay");
        }
    };


    /**
     * Should be called before playback starts, since the ticker and seek handling read
     * songDuration for the bar maximum and the total time.
     */
    public void setSongDuration(long duration) {
        songDuration = duration;
    }

    /**
     * Ties the player and studio to the surface's lifetime, except while the studio is saving.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.d(TAG, "surfaceCreated()");
            try {
                // Both the player and the studio must exist; the whole body is inside a try whose
                // exceptions are dropped.
                if (videoPlayer != null && studio != null) {
                    videoPlayer.setDisplay(videoView.getHolder());
                    // While saving, the preview is left alone so the running save is not
                    // disturbed.
                    if (studio != null && studio.status != BaseSongStudio.SongStudioStatus.Saving) {
                        // Starts both the video and the audio preview and pauses them at once, so
                        // a frame is shown and both stay at the start until the play button is
                        // pressed.
                        videoPlayer.play();
                        if (addedVideo) {
                            studio.setVolume(1, 0f);
                        }

                        studio.preview();
                        studio.previewPause();
                        videoPlayer.pause();
                    }

                    // Only while no cover exists, a frame is captured one second later, with no
                    // toast if it fails.
                    if (coverFile == null) {
                        captureCoverLater(false);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Detaches the display; unless saving, it stops the studio and swaps in a fresh player on
         * the same file so the next surfaceCreated can start over.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.i(TAG, "surfaceDestroyed()");
            if (videoPlayer != null) {
                videoPlayer.setDisplay((SurfaceHolder) null);
                if (studio != null && studio.status != BaseSongStudio.SongStudioStatus.Saving) {
                    studio.stop();
                    videoPlayer.release();
                    videoPlayer = new VideoPreviewPlayer();
                    videoPlayer.setListener(playerListener);
                    videoPlayer.setDataSource(BaseSongStudio.videoFilePath);
                }
            }
        }
    }

    private void onSaveSuccess() {
        saveDialog.setStatusText("保存成功");

        saveProgress.setVisibility(View.GONE);
        saveStatus.setVisibility(View.VISIBLE);
        saveStatus.setImageResource(R.drawable.savesong_success);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                saveDialog.cancel();
                finishRecord();
            }
        }, 2000);
    }

    /**
     * Swaps the ring for the failure icon and resets saveStartTime; the dialog stays open.
     */
    private void onSaveFail() {
        saveStartTime = 0;
        saveDialog.setStatusText("保存失败");

        saveProgress.setVisibility(View.GONE);
        saveStatus.setVisibility(View.VISIBLE);
        saveStatus.setImageResource(R.drawable.savesong_fail);
    }

    /**
     * Runs only once the player knows its duration: it sets the bar maximum to songDuration and
     * resets progress to 0, and the ticker calls it when playback time passes the current maximum.
     */
    final void updateSeekBar() {
        if (videoPlayer.getDuration() > 0) {
            progressBar.setMax((int) songDuration);
            progressBar.setProgress(0);
        }
    }

    private void showLowScoreDialog(final int score) {
        new DuoDialog2.Builder(getActivity()).setTitle("提示").setMessage("分数太低了,重唱一次吧!").setPositiveButton("重录", new DialogInterface
                .OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSaveFail();
                showRerecordDialog();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (saveProgress != null) {
                    saveProgress.setVisibility(View.GONE);
                }
                if (saveStatus != null) {
                    saveStatus.setVisibility(View.VISIBLE);
                    saveStatus.setImageResource(R.drawable.savesong_fail);
                }
            }
        }).create().show();
    }

    /**
     * Runs every DELAY_MS on the handler for as long as the fragment lives, reposting itself
     * whether or not the studio is playing; onDestroy removes it.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (studio != null && studio.isPlaying()) {
                long secondProgress = studio.getCurrentPlaybackTime();
                int seekProgress = progressBar.getProgress();
                long altTime = secondProgress - seekProgress;

                // Elapsed whole seconds; the total shown is (songDuration + 1000) / 1000, so 12345
                // ms played of 61500 gives 12"/62 ".
                int showEscapedTime = (int) secondProgress / 1000;

                long showOffset = 1000;
                escapedTimeText.setText(String.format(Locale.getDefault(), "%1$d\"", showEscapedTime) + "/"
                        + (songDuration + showOffset) / 1000 + " \"");
                // The seek text becomes visible once the bar has moved past 0.
                if (seekProgress > 0 && seekText.getVisibility() == View.INVISIBLE) {
                    seekText.setVisibility(View.VISIBLE);
                }

                if (progressBar.getMax() < secondProgress) {
                    updateSeekBar();
                }

                int duration = (int) studio.getDuration();

                // While lastTime is 0 the bar is updated on every tick; otherwise the change is
                // the bar's own progress (playback time minus altTime), raised by the studio
                // duration if negative, and the bar updates only when it exceeds 150 ms. With
                // playback at 5200 and the bar at 5000, altTime is 200 and the change is 5000.
                boolean updateProgress = false;
                if (lastTime == 0) {
                    updateProgress = true;
                } else {
                    long deltaPosition = secondProgress - altTime;
                    if (deltaPosition < 0) {
                        deltaPosition += duration;
                    }
                    if (deltaPosition > 150) {
                        updateProgress = true;
                    }
                }

                if (updateProgress) {
                    progressBar.setProgress((int) secondProgress);
                    lastTime = 0;
                }

            }
            handler.postDelayed(this, DELAY_MS);
        }
    };

    /**
     * Position in milliseconds of the last seek the user made.
     */
    long lastPosition = 0;

    /**
     * Seeks only when the user lets go of the bar, not while dragging.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int currentPostion = seekBar.getProgress();
            Logger.d(TAG, "onStopTrackingTouch; setProgress: " + currentPostion + "; getProgress: " +
                    seekBar.getProgress());
            // The bar value is in milliseconds, the same unit as songDuration, so it is passed
            // straight to the studio.
            studio.seekToMillsec(currentPostion);
            int currentTime = currentPostion / 1000;
            escapedTimeText.setText(String.format("%1$d\"", currentTime) + "/" + (songDuration + 1000) / 1000 + "\"");

            lastPosition = currentPostion;
        }
    };

    /**
     * lastTime is read by the ticker to choose between updating every tick and the 150 ms rule.
     */
    long lastTime = 0;
    int lastProgress = 0;

    /**
     * Makes the lyric timer use the play timer's clock with the cut start as origin, so lyrics
     * follow the preview position.
     */
    private void syncAudioTime() {
        LyricTimer.getInstance().setClock(PlayTimer.getInstance().getClock());
        LyricTimer.getInstance().setStartTime(mixSong.cut_start_time);
    }

    /**
     * Consumes only the search key; other keys, back included, get their default handling.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
            return false;
        }
    };

    /**
     * One handler for all registered views; the branch is chosen by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.record_btn_save) {
            LayoutInflater factory = getActivity().getLayoutInflater();
            final View textEntryView = factory.inflate(R.layout.dialog_editview, null);

            // The name is capped at 40 characters by a length filter.
            final int maxLength = 40;
            InputFilter[] FilterArray;
            FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);

            final EditText mEditText = (EditText) textEntryView.findViewById(R.id.dialog_edittext);
            mEditText.setHint("请输入故事名称");
            mEditText.setFilters(FilterArray);

            // The current name becomes the hint unless it is empty or the reserved name 清唱.
            if (!StringUtils.isEmpty(this.mixSong.name) && !"清唱".equals(this.mixSong.name)) {
                mEditText.setHint(this.mixSong.name);
            }

            // Only a hint has been set, so the text is empty and the cursor goes to position 0.
            mEditText.setSelection(mEditText.getText().toString().length());

            SoftInputUtils.showSoftInput((Context) getActivity());
            new DuoDialog2.Builder(getActivity()).setTitle("为你的故事起个名字吧").setView(textEntryView).setPositiveButton
                    ("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty entry falls back to mixSong's current name; if that is
                            // still empty or the reserved name, a toast is shown and nothing is
                            // saved.
                            String name = mEditText.getText().toString().trim();
                            if (StringUtils.isEmpty(name)) {
                                name = mixSong.name;
                            }
                            if (StringUtils.isEmpty(name) || "清唱".equals(name)) {
                                ToastUtils.show(getActivity(), "亲,请起个一个有品味的名称");
                                return;
                            }

                            mixSong.name = name;
                            dialog.dismiss();
                            // save() runs 100 ms after the dialog is dismissed rather than right
                            // away (through the fragment's handler: the dismissed dialog's views
                            // are detached and would never run it).
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    save();
                                }
                            }, 100);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else if (id == R.id.record_btn_upload) {
            // 上传按钮在此不做处理
        } else if (id == R.id.record_btn_rerecord) {
            Logger.log("重录");
            showRerecordDialog();
        } else if (id == R.id.tv_addvideo) {
            // The action is kept in finishAction as well as run now, so a later finishRecord takes
            // the same path back to the activity with mixSong.
            finishAction = new Runnable() {
                @Override
                public void run() {
                    try {
                        RecordFrgActivity activity = (RecordFrgActivity) getActivity();
                        if (activity != null) {
                            activity.finishRecord(false, mixSong);
                        }
                    } catch (Exception e) {

                    }
                }
            };
            finishAction.run();
        } else if (id == R.id.head_back) {
            RecordFrgActivity.showGiveUpConfirm(getActivity());
        } else if (id == R.id.tv_cover) {
            // 还在异步截图时,不重复截图
            if (coverTask != null && coverTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }

            // A paused player is started first and the capture is delayed one second; a playing
            // player is captured at once. Both paths show a toast on failure.
            if (videoPlayer.isPaused()) {
                videoPlayer.play();
                captureCoverLater(true);
            } else {
                startCoverTask(true);
            }
        } else if (id == R.id.playmusic_imgbtn_pauseorplay) {
            // Studio and player are paused or played together, and the icon is set to match the
            // new state.
            if (studio == null || videoPlayer == null) {
                return;
            }
            if (studio.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.player_video_pause_v3);
                studio.previewPause();
                videoPlayer.pause();
            } else {
                playPauseButton.setImageResource(R.drawable.player_video_playing_v3);
                studio.previewPlay();
                videoPlayer.play();
            }
        } else if (id == R.id.tv_tab_volum) {
            // Each tab branch highlights one tab and shows its panel; the other two panels become
            // INVISIBLE, so they keep their layout space.
            volumeTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text_selected));
            effectTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text));
            moveTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text));
            delayLayout.setVisibility(View.VISIBLE);
            effectScroll.setVisibility(View.INVISIBLE);
            moveLayout.setVisibility(View.INVISIBLE);
        } else if (id == R.id.tv_tab_effect) {
            volumeTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text));
            effectTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text_selected));
            moveTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text));
            delayLayout.setVisibility(View.INVISIBLE);
            effectScroll.setVisibility(View.VISIBLE);
            moveLayout.setVisibility(View.INVISIBLE);
        } else if (id == R.id.tv_tab_move) {
            volumeTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text));
            effectTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text));
            moveTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text_selected));
            delayLayout.setVisibility(View.INVISIBLE);
            effectScroll.setVisibility(View.INVISIBLE);
            moveLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message differs when a video was added; on confirm the upload button is disabled before
     * the activity restarts recording.
     */
    private void showRerecordDialog() {
        String msgText = getString(R.string.rerecord_alert_info);
        if (addedVideo) {
            msgText = getString(R.string.rerecord_alert_info_addvideo);
        }
        new DuoDialog2.Builder(getActivity()).setTitle("提示").setMessage(msgText).setPositiveButton
                ("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RecordFrgActivity activity = (RecordFrgActivity) getActivity();
                        if (activity != null) {
                            uploadButton.setEnabled(false);
                            activity.rerecord();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());

        // Registered here and unregistered in onStop, so the lyric view follows the timer only
        // while visible.
        LyricTimer.getInstance().register(lyricView);

        // The wake lock is taken at most once per resume and released in onPause.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager
                    .SCREEN_BRIGHT_WAKE_LOCK, "RecordMusic");
            wakeLock.acquire();
        }


        // When the voice-offset flag is set, the preview resumes a second later and the flag is
        // cleared so this happens only once; it needs the handler from initStudio.
        if (VoiceOffsetUtils.isEnabled(getActivity())) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (studio != null) {
                            studio.previewPlay();
                        }
                    }


                }, 1000);
                VoiceOffsetUtils.setEnabled(false, getActivity());
            }
        }

        // The hint shows only when the saved offset equals the tuner's matched one; a positive
        // value reads as the voice moved forward, zero or negative as moved back.
        long delayTime = VoiceOffsetUtils.getOffset((Context) getActivity());
        if (delayTime == tuner.matchedOffset) {
            if (delayTime > 0) {
                tuner.showHint("根据智能匹配，人声前移" + delayTime + "ms");
            } else {
                tuner.showHint("根据智能匹配，人声后移" + delayTime + "ms");
            }
        }
    }

    /**
     * Unless a save is running, preview and video are paused and the icon shows paused; during a
     * save they are left as they are.
     */
    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        if (studio != null) {
            if (studio.status != BaseSongStudio.SongStudioStatus.Saving) {
                playPauseButton.setImageResource(R.drawable.player_video_pause_v3);
                if (studio.isPlaying()) {
                    studio.previewPause();
                }
                if (videoPlayer != null) {
                    videoPlayer.pause();
                }
            }
        }

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "RecordMusicActivity onStop");
        LyricTimer.getInstance().unregister(lyricView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cover capture still running is cancelled before the studio and player go away.
        if (coverTask != null && coverTask.getStatus() != AsyncTask.Status.FINISHED) {
            coverTask.cancel(true);
        }
        Logger.d(TAG, "onDestroy");
        if (studio != null) {
            // Nulling studio makes the null checks in callbacks that are still pending skip their
            // work.
            studio.stop();
            studio = null;
        }

        if (videoPlayer != null) {
            videoPlayer.release();

        }

        // Stops the ticker; nulling the handler makes the save finish listener drop its result.
        if (handler != null) {
            handler.removeCallbacks(progressTicker);
        }
        handler = null;

        if (tuner != null) {
            tuner.release();
        }
        tuner = null;

        PlayTimer.getInstance().release();
    }

    /**
     * With no song nothing happens; an add-video action hands control to the activity; otherwise
     * the saved song is posted on the EventBus as a song-sheet event and the activity is finished.
     */
    private void finishRecord() {
        if (mixSong == null) {
            return;
        } else if (finishAction != null) {
            finishAction.run();
        } else {
            Song song = mixSong;
            EventBus.getDefault().post(new SongSheetEvent(song.toMySongSheet()));
            getActivity().finish();
        }
    }

    /**
     * @param showErrorToast 是否弹出toast错误提示
     */
    public void captureCoverLater(final boolean showErrorToast) {
        // The Handler is made on the calling thread, so this must be called on a thread with a
        // Looper; the capture starts one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCoverTask(showErrorToast);
            }
        }, 1000);
    }

    private void startCoverTask(boolean showErrorToast) {
        coverTask = new CoverTask(showErrorToast);
        coverTask.execute();
    }

    /**
     * Its own coverFile is written off the main thread and copied to the fragment only after
     * success, on the main thread in onCoverReady.
     */
    class CoverTask extends AsyncTask<Void, Void, Integer> {
        private File coverFile;
        private boolean showError;

        CoverTask(boolean showToast) {
            showError = showToast;
        }

        /**
         * Any exception leaves coverFile null, which onCoverReady treats as failure; the Integer
         * result is always null.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                if (!isCancelled() && videoPlayer != null) {
                    // The output path comes from BcsUploader as a jpg key; an old file there is
                    // deleted first.
                    String newFileName = BcsUploader.buildObjectKey(BcsUploader.ObjectType.videoCover, "jpg");
                    File coverFile = new File(newFileName);
                    if (coverFile.exists()) {
                        coverFile.delete();
                    }

                    Bitmap bitmap = videoPlayer.captureFrame();
                    // The frame is cut to the centred 3:4 region (the 540x720 sizes only give the
                    // ratio) before being saved.
                    bitmap = cropCenter(bitmap, 540, 720);
                    boolean result = BitmapUtils.saveBitmap(bitmap, coverFile.getPath());
                    if (result) {
                        this.coverFile = coverFile;
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onCoverReady(result);
        }

        /**
         * On success it plays the crop animation, records the bar position as the cover position
         * in mixSong, marks it on the progress layout and shows the image; coverTask is cleared in
         * both cases so a new capture is allowed.
         */
        protected void onCoverReady(Integer result) {
            try {
                if (coverFile == null) {
                    if (showError) {
                        ToastUtils.show(getActivity(), "截图失败!");
                    }
                } else {
                    RecordVideoMakeFragment.this.coverFile = coverFile;

                    if (videoView != null && progressLayout != null) {
                        videoView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim
                                .crop_cir_anim));
                        mixSong.jietu_position = progressBar.getProgress();
                        progressLayout.setCoverPosition(progressBar, mixSong.jietu_position);
                    }

                    coverPath = coverFile.getPath();
                    coverImage.setVisibility(View.VISIBLE);
                    // Memory and disk caches are skipped so Glide reads the file each time rather
                    // than a cached image.
                    Glide.with(getContext()).load(coverFile).apply(new RequestOptions()
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(coverImage);
                }

                coverTask = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Synchronized together with the saved flag, this starts at most one SaveTask however many
     * times the studio reports success.
     */
    final synchronized void startSaveTask() {
        if (saved) {
            return;
        }

        saved = true;

        new SaveTask().execute();
    }

    private class SaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return saveSong();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaveDone(aVoid);
        }

        /**
         * Runs on a background thread. The recording is optimized into <songDir>/<uuid>.mp4; if
         * that returns nonzero, the original file is moved to that path when it exists, so fileURL
         * is the same path either way.
         */
        protected Void saveSong() {
            Logger.d(TAG, "StartSaveTask");
            Song song = mixSong;

            String encodedFilePath = DpUtil.getSongDir() + song.uuid + ".mp4";
            String scoreFilePath = DpUtil.getSongDir() + song.uuid + ".score";

            String mixSongRecordFilePath = BaseSongStudio.RecordFilePath;
            Logger.d(TAG, "mixedSong: " + mixSong + "; isinvite: " + mixSong.is_invite);
            Logger.log("mixedSong.recordFileURL.exist:" + new File(mixSong.recordFileURL).exists());
            int ret = AudioConvert.mp4Optimize(song.recordFileURL, encodedFilePath);
            Logger.d(TAG, "recordFileUrl: " + song.recordFileURL);
            Logger.d(TAG, "mp4Optimize: ret: " + ret);
            if (ret != 0) {
                File file = new File(song.recordFileURL);
                // 优化失败时把原录制文件移到目标路径
                if (file.isFile()) {
                    Logger.d(TAG, "has file mixedSong: " + song.recordFileURL);
                    file.renameTo(new File(encodedFilePath));
                } else {
                    Logger.d(TAG, "no file mixedSong: " + song.recordFileURL);
                }
            }

            mixSong.uid = mixSong.uuid;
            mixSong.initStatus();

            mixSong.delayTime = tuner.delayTime;
            mixSong.fileURL = encodedFilePath;
            // File.length returns 0 for a missing file, so the size is "0" when neither optimize
            // nor the move produced it.
            mixSong.size = String.valueOf(new File(mixSong.fileURL).length());
            if (coverFile != null) {
                mixSong.uploadCoverImg = coverFile.getPath();
            }
            mixSong.makeTime = System.currentTimeMillis();
            mixSong.isAddedVideo = addedVideo;
            mixSong.duration = songDuration;
            mixSong.mRecordType = recordType;

            mixSong.isVideo = true;

            // Every field above must be set before this call, since it is what stores the record.
            mixSong.saveLocal();

            return null;
        }

        /**
         * Runs on the main thread after saveSong: it closes the dialog and leaves through
         * finishRecord.
         */
        protected void onSaveDone(Void aVoid) {
            super.onPostExecute(aVoid);

            saveDialog.cancel();
            finishRecord();
            Logger.d(TAG, "end SaveTask");
        }
    }

    /**
     * Stops the tuner first; a second call after a save only shows a toast and leaves.
     */
    final void save() {
        tuner.stop();
        if (saved) {
            ToastUtils.show(getActivity(), "录音已经被保存");
            finishRecord();
            return;
        }
        if (mixSong == null) {
            return;
        }

        saveDialog.show();

        // Set before studio.save() so the finish callback cannot be missed. It may arrive off the
        // main thread, so the result is posted to the handler; a saveResult of 0 starts SaveTask,
        // anything else shows the failure state.
        studio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {
            @Override
            public void onFinished(BaseSongStudio finished) {
                final int errorCode = ((LocalVideoSongStudio) finished).saveResult;
                Handler uiHandler = handler;
                if (uiHandler == null) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            startSaveTask();
                        } else {
                            onSaveFail();
                        }
                    }
                });
            }
        });

        studio.save();
    }

    /**
     * 截取拓展的图片的中央部分
     *
     * @param source  源图
     * @param destWid 裁剪后框宽
     * @param destHei 裁剪后框高
     * @return 裁剪后的图
     */
    public static Bitmap cropCenter(Bitmap source, float destWid, float destHei) {
        // Finds the largest centred region with the target aspect ratio; right and bottom end up
        // as width and height, which is what createBitmap expects. For a 1280x720 frame and a
        // 540x720 target, the ratio is 1.33 and the width 720/1.33 = 540, so the crop is x 370, y
        // 0, 540x720. source must be non-null because it is read before the try; a failing
        // createBitmap returns null.
        float left = 0;
        float top = 0;
        float right = source.getWidth();
        float bottom = source.getHeight();

        if (destWid > destHei) { //1.框的宽 > 框的高， 先裁剪.
            float rectRatio = destWid / destHei;
            float newHei = right / rectRatio;
            if (bottom > newHei) { //向上向下进行裁剪.
                top = (source.getHeight() - newHei) / 2;
                bottom = newHei;
            } else { //向左向右进行裁剪.
                float newWid = bottom * rectRatio;
                left = (source.getWidth() - newWid) / 2;
                right = newWid;
            }

        } else if (destWid < destHei) { //1.框的宽 < 框的高， 先裁剪.
            float rectRatio = destHei / destWid;
            float newWid = bottom / rectRatio;
            if (right > newWid) {
                left = (source.getWidth() - newWid) / 2;
                right = newWid;
            } else {
                float newHei = right * rectRatio;
                top = (source.getHeight() - newHei) / 2;
                bottom = newHei;
            }
        } else if (right > bottom) {  //裁剪为正方形
            left = (source.getWidth() - bottom) / 2;
            right = bottom;
        } else {
            top = (source.getHeight() - right) / 2;
            bottom = right;
        }

        try {
            return Bitmap.createBitmap(source, (int) left, (int) top, (int) right, (int) bottom, null, false);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Darkens the tint of the cover, add-video or upload view on press and restores it on release;
     * returning false lets the click still go through.
     */
    private class TouchClickListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.tv_cover) {
                    ViewCompat.setBackgroundTintList(coverText, getResources().getColorStateList(R.color.btn_bg_color_touch));
                } else if (v.getId() == R.id.tv_addvideo) {
                    ViewCompat.setBackgroundTintList(addVideoText, getResources().getColorStateList(R.color.btn_bg_color_touch));
                } else if (v.getId() == R.id.record_btn_upload) {
                    ViewCompat.setBackgroundTintList(uploadButton, getResources().getColorStateList(R.color.btn_bg_color_touch));
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v.getId() == R.id.tv_cover) {
                    ViewCompat.setBackgroundTintList(coverText, getResources().getColorStateList(R.color.btn_bg_color));
                } else if (v.getId() == R.id.tv_addvideo) {
                    ViewCompat.setBackgroundTintList(addVideoText, getResources().getColorStateList(R.color.btn_bg_color));
                } else if (v.getId() == R.id.record_btn_upload) {
                    ViewCompat.setBackgroundTintList(uploadButton, getResources().getColorStateList(R.color.btn_bg_color));
                }
            }

            return false;
        }
    }


    /* 从视频中抽取帧
     *
     * @return
     */
    public Bitmap extractFrame() {
        // Opens the same static video path as the preview and returns the frame closest to time 0,
        // or null if the retriever throws; the retriever is released in every case.
        final String videoPath = BaseSongStudio.videoFilePath;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(videoPath);
            //get the video length
            String stringDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
        return bitmap;
    }

}
