/*
 * Playback screen that shows either an audio fragment or a video fragment in R.id.v_container and
 * switches between them. onCreate sets up a full-screen, keep-awake window and calls restoreState.
 * From a saved bundle, restoreState rebuilds the playlist and restarts playback. Without one, it
 * reads entry type and ids from the Intent. Either way it then drops old fragments and shows the
 * right one. onSaveInstanceState writes under the same keys restoreState reads, and onNewIntent
 * reruns restoreState on the new Intent. switchAudioVideo hides one fragment and shows or lazily
 * creates the other, adjusting orientation, full-screen and status bar flags.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.gson.RecreatePlayActBean;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.mvcache.DuoMvCacheMgr;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.play.PlayRadioActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.frg.AudioPlayFrg;
import com.melnodex.child.story.ui.frg.AudioPlayRadioFrg;
import com.melnodex.child.story.ui.frg.VideoPlayFrg;
import com.melnodex.child.story.ui.util.PlaybackSettings;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.EntryType;
import com.huawei.android.hms.agent.common.UIUtils;

import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.melnodex.child.story.ui.activity.game.BaseActivity;

/**
 * 播放页，在音频播放和视频播放的Fragment之间切换
 */
public class PlayActivity extends BaseActivity {

    /**
     * These hold system UI visibility flags, not colors; restoreState captures them, and the audio
     * value has the light-status-bar flag cleared.
     */
    public static int sAudioStatusColor;
    public static int sVideoStatusColor;

    public static final String TAG = PlayActivity.class.getSimpleName();
    /**
     * Bundle keys shared by onSaveInstanceState and restoreState; both must use the same strings.
     */
    private final String keyPlaylist = "playlist";
    private final String keyPbean = "pbean";
    private final String keyIndex = "index";
    private final String keyIsAudio = "isaudio";
    public static final String PARAM_IS_AUDIO = "PARAM_IS_AUDIO";

    /**
     * 记录当前节目类型。是否为音频
     */
    private boolean isAudio;
    protected VideoPlayFrg videoFrag;
    private AudioPlayFrg audioFrag;
    /**
     * Comes from the "gameId" extra, or from searchBean.parentPid for search entries, and is
     * passed to VideoPlayFrg factories.
     */
    protected int gameId = 0;
    /**
     * When true, restoreState forces the entry type to Outer whatever the Intent says.
     */
    protected boolean fromOuter;
    protected EntryType from = EntryType.Normal;

    private CommonBean searchBean;
    protected String frPath;
    protected int rootId;
    public static final String PARAM_BEAN = "PARAM_BEAN";
    public static final String PARAM_PBEAN = "PARAM_PBEAN";
    public static final String PARAM_FROM = "PARAM_FROM";
    public static final String PARAM_RID = "PARAM_RID";
    public static final String PARAM_PID = "PARAM_PID";
    public static final String PARAM_FR_PATH = "PARAM_FR_PATH";
    public static final String PARAM_ROOT_ID = "PARAM_ROOT_ID";

    /**
     * Read only for the Common entry type and used only by createVideoFrag.
     */
    private int pid;
    private int rid;


    private void applyStatusBar(final boolean audio) {
        // Below Android M this does nothing, since light status bar flags need API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(audio ? sAudioStatusColor : sVideoStatusColor);
        }
    }

    /**
     * @param savedInstanceState 解析保存的状态，为空时解析Intent参数
     */
    private void restoreState(Bundle savedInstanceState) {
        boolean isaudio = false;
        if (savedInstanceState != null) {
            isaudio = savedInstanceState.getBoolean(keyIsAudio);
            List<CommonBean> beans = savedInstanceState.getParcelableArrayList(keyPlaylist);
            // An empty or missing saved playlist closes the screen and skips fragment setup
            // entirely.
            if (beans == null || beans.size() == 0) {
                finish();
                return;
            }
            int index = savedInstanceState.getInt(keyIndex);
            CommonBean bean = savedInstanceState.getParcelable(keyPbean);
            FilterableList<CommonBean> list = new FilterableList<>();
            list.addAll(beans);
            Logger.d(TAG, "savedInstanceState不为空 1");
            // Audio is restored through PlayLauncher and video through PlayerManager; both then
            // reconnect MainPlayController in the matching mode.
            if (isaudio) {
                Logger.d(TAG, "savedInstanceState不为空 2 isAudio");
                PlayLauncher.getInstanceFor(this).playFromList(list, bean, index);
                MainPlayController.getInstance().connectAndPlay(true);

            } else {
                PlayerManager.getInstance().setPlaylist(bean, list, index);
                MainPlayController.getInstance().connectAndPlay(false);
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                this.gameId = intent.getIntExtra("gameId", this.gameId);
                isaudio = intent.getBooleanExtra(PARAM_IS_AUDIO, false);

                // The extra is an EntryType ordinal; a missing extra gives 0, the first constant,
                // and an out-of-range value keeps the earlier entry type.
                int fc = intent.getIntExtra(PARAM_FROM, 0);
                if (fc >= 0 && fc < EntryType.values().length) {
                    from = EntryType.values()[fc];
                }

                if (fromOuter) {
                    from = EntryType.Outer;
                }
                // Must come after the entry type is settled, because readExtras branches on it.
                readExtras(intent);
            }
        }

        // 移除已存在的Fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            Logger.d(TAG, "恢复的时候fragments不为空");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment item : fragments) {
                transaction.remove(item);
            }
            transaction.commit();
            audioFrag = null;
            videoFrag = null;
        }

        // For example, if the current flags are 0x2004, video keeps 0x2004 and audio gets 0x0004,
        // with the light-status-bar bit 0x2000 removed.
        sVideoStatusColor = sAudioStatusColor = getWindow().getDecorView().getSystemUiVisibility();
        sAudioStatusColor = sAudioStatusColor & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        // Only audio changes the status bar here; the video path sets landscape inside
        // createVideoFrag.
        if (isaudio) {
            showAudioFrag();
            applyStatusBar(true);
        } else {
            showVideoFrag();
        }
    }

    public static void startActivity(Context context) {
        Intent itt = new Intent(context, PlayActivity.class);
        // SINGLE_TOP lets an instance already on top get onNewIntent instead of a new instance
        // starting.
        itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(itt);
    }

    public static void startActivity(Context act, boolean isaudio, String from) {
        Intent itt = new Intent(act, PlayActivity.class);
        itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itt.putExtra(PARAM_IS_AUDIO, isaudio);

        // The analytics event fires only for audio launches that name a source.
        if (isaudio && !TextUtils.isEmpty(from)) {
            Map<String, String> map = new HashMap<>();
            map.put("from", from);

            ShareHelper.onEventWithMap("to_audio_play", map);

        }

        if (!TextUtils.isEmpty(from)) {
            // Only a source containing "Floating" sets an entry type; any other source leaves
            // PARAM_FROM unset, so it decodes as ordinal 0.
            if (from.contains("Floating")) {
                itt.putExtra(PARAM_FROM, EntryType.Floating.ordinal());
            }
        }

        act.startActivity(itt);
    }

    /**
     * isaudio is the new mode, so true is logged as video_to_audio, tagged with the current hour
     * of day as a string.
     */
    public static void reportModeSwitch(boolean isaudio) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Map<String, String> map = new HashMap<>();
        map.put("hours", hour + "");
        String label;
        if (isaudio) {
            label = "video_to_audio";
        } else {
            label = "audio_to_video";
        }
        ShareHelper.onEventWithMap(label, map);
    }

    protected AudioPlayFrg createSearchAudioFrag() {
        // Only search entries get a custom audio fragment; null tells showAudioFrag to pick
        // another one.
        if (from == EntryType.Search) {
            return AudioPlayFrg.newSearchInstance(searchBean.resourceId, searchBean.parentPid, frPath, rootId);
        }
        return null;
    }

    /**
     * 检测是否是从浮窗进入电台播放页
     */
    private boolean isFloatingRadio() {
        // True only for a floating entry whose current item is a radio item.
        CommonBean bean = PlayListManager.getCurBean();
        return from == EntryType.Floating && bean != null
                && bean.method == AppConstants.METHOD_RADIO;
    }

    private void showAudioFrag() {
        audioFrag = createSearchAudioFrag();
        // Fallback order: the search fragment, then the radio fragment for a floating radio entry,
        // then a plain AudioPlayFrg.
        if (audioFrag == null) {
            if (isFloatingRadio()) {
                CommonBean bean = PlayListManager.getCurBean();
                audioFrag = AudioPlayRadioFrg.newInstance(bean, bean.framePath, bean.rootId);
            } else {
                audioFrag = new AudioPlayFrg();
            }
        }
        getSupportFragmentManager().beginTransaction().add(R.id.v_container, audioFrag).commit();
        isAudio = true;
    }

    private void showVideoFrag() {
        videoFrag = createVideoFrag();
        getSupportFragmentManager().beginTransaction().add(R.id.v_container, videoFrag).commit();
        isAudio = false;
        // The cache manager is started only when the video fragment is shown.
        DuoMvCacheMgr.getInstance().start();
    }

    public static void startFromHistory(Context context) {
        Intent itt = new Intent(context, PlayActivity.class);
        itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itt.putExtra(PARAM_FROM, EntryType.His.ordinal());
        context.startActivity(itt);
    }

    /**
     * 处理播放电台FM
     */
    @Deprecated
    public static void startRadio(Context context, CommonBean bean, String frPath, int rootId) {
        // Only forwards to PlayRadioActivity; the activity itself does not handle radio.
        PlayRadioActivity.start(context, bean, frPath, rootId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d(TAG, "onSaveInstanceState " + this);
        outState.putBoolean(keyIsAudio, isAudio);
        // Audio saves from PlayListManager, video from PlayerManager's playlist; nothing but the
        // mode flag is saved when the video playlist is null.
        if (isAudio) {
            FilterableList<CommonBean> list = PlayListManager.getPlayList();
            int index = PlayListManager.getPlayIndex();
            outState.putInt(keyIndex, index);
            outState.putParcelableArrayList(keyPlaylist, list);
            outState.putParcelable(keyPbean, PlayListManager.getCurBean());
        } else {
            Playlist list = PlayerManager.getInstance().getPlaylist();
            if (list != null) {
                // Playlists over 300 items are cut to the current item alone at index 0, so a
                // 500-item list restores as one item.
                if (list.size() > 300) {
                    Playlist listNew = new Playlist(list.currentBean);
                    listNew.add(list.getCurrent());
                    listNew.setIndex(0);
                    outState.putInt(keyIndex, 0);
                    outState.putParcelableArrayList(keyPlaylist, listNew);
                    outState.putParcelable(keyPbean, list.currentBean);
                } else {
                    // ensureIndex supplies the index saved next to the full playlist.
                    outState.putInt(keyIndex, list.ensureIndex());
                    outState.putParcelableArrayList(keyPlaylist, list);
                    outState.putParcelable(keyPbean, list.currentBean);
                }
            }
        }
        // A JSON snapshot of the mode, play mode and sleep timer total is also stored in Prefs
        // under key_sp_recreate_info.
        RecreatePlayActBean recreatePlayActBean = new RecreatePlayActBean();
        recreatePlayActBean.setAudio(isAudio);
        recreatePlayActBean.setPlayMode(PlayListManager.mPlayMode);
        recreatePlayActBean.setSleepMode(SleepTimer.getInstance().getTotal());
        Prefs.putString("key_sp_recreate_info", GsonHelper.getGson()
                .toJson(recreatePlayActBean));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        UIUtils.hideBottomUIMenu(this);

        // The layout has to exist before restoreState, because the fragments are added into
        // R.id.v_container.
        setContentView(R.layout.activity_play);
        restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The play mode is reset whenever this screen is destroyed.
        PlaybackSettings.resetPlayMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets ShareHelper handle results from share flows started on this screen.
        ShareHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the restoreState(null) call read the new Intent's extras rather than the
        // ones from the original launch.
        setIntent(intent);
        restoreState(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In video mode the back key goes to the video fragment first, and the activity handles it
        // only if the fragment does not.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isAudio && videoFrag != null) {
            if (videoFrag.onKeyEvent(keyCode, event))
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected VideoPlayFrg createVideoFrag() {
        // Activity设为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        VideoPlayFrg fg;
        // Search and default entries use newInstanceOfType with gameId; the Common entry uses the
        // pid, rid, path and root id from readExtras.
        if (from == EntryType.Search) {
            fg = VideoPlayFrg.newInstanceOfType(gameId, 0, from);
            fg.setFromInfo(searchBean, frPath, rootId);
        } else if (from == EntryType.Common) {
            fg = VideoPlayFrg.newInstanceFrom(pid, rid, frPath, rootId);
        } else {
            fg = VideoPlayFrg.newInstanceOfType(gameId, 0, from);
        }
        return fg;
    }

    protected void readExtras(Intent extra) {
        // Search entries read a bean, path and root id, and take gameId from the bean's parentPid;
        // Common entries read path, root id, pid and rid.
        if (from == EntryType.Search) {
            this.searchBean = extra.getParcelableExtra(PARAM_BEAN);
            this.frPath = extra.getStringExtra(PARAM_FR_PATH);
            this.rootId = extra.getIntExtra(PARAM_ROOT_ID, 0);
            if (searchBean != null) {
                gameId = searchBean.parentPid;
            }
        } else if (from == EntryType.Common) {
            this.frPath = extra.getStringExtra(PARAM_FR_PATH);
            this.rootId = extra.getIntExtra(PARAM_ROOT_ID, 0);
            this.pid = extra.getIntExtra(PARAM_PID, 0);
            this.rid = extra.getIntExtra(PARAM_RID, 0);
        }
    }

    /**
     * sId and position are passed to the target fragment as a pending seek so playback resumes
     * where it left off.
     */
    public void switchAudioVideo(final boolean isaudio, final int sId, final int position) {
        reportModeSwitch(isaudio);
        applyStatusBar(isaudio);
        Logger.d(TAG, "changeAudioOrVideo  progress: " + position + " isAudio: " + isaudio + " pos: " + sId);
        if (videoFrag != null) {
            // Orientation locking is switched on for the video fragment while audio is showing and
            // off otherwise.
            videoFrag.setOrientationLocked(isaudio);
        }
        FragmentTransaction mTransaction = getSupportFragmentManager()
                .beginTransaction();
        if (isaudio) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mTransaction.hide(videoFrag);
            // A new audio fragment starts at the given position; an existing one is shown and
            // given the current PlayerManager playlist for its pending seek.
            if (audioFrag == null) {
                audioFrag = AudioPlayFrg.newFromPlayInstance(position);
                mTransaction.add(R.id.v_container, audioFrag);
            } else {
                mTransaction.show(audioFrag);
                Playlist list = PlayerManager.getInstance().getPlaylist();
                audioFrag.setPendingSeek(list, list != null ? list.currentBean : null, sId, position);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isAudio = true;
        } else {
            mTransaction.hide(audioFrag);
            if (videoFrag == null) {
                // A new video fragment is built from the playing bean's albumId, or 0 when nothing
                // is playing.
                CommonBean bean = PlayListManager.getPlayingBean();
                int painId = bean == null ? 0 : bean.albumId;
                videoFrag = VideoPlayFrg.newAudioInstance(painId, true, position);
                mTransaction.add(R.id.v_container, videoFrag);
            } else {
                mTransaction.show(videoFrag);
                videoFrag.setPendingSeek(null, null, sId, position);
            }
            // A locked video stays landscape and full screen; otherwise the stored audio UI flags
            // are applied and full screen is cleared.
            if (videoFrag.isLocked()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = getWindow();
                    View decor = window.getDecorView();
                    decor.setSystemUiVisibility(sAudioStatusColor);
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            isAudio = false;
        }
        // Both the hide and the show or add go through this one commit.
        mTransaction.commit();
    }
}
