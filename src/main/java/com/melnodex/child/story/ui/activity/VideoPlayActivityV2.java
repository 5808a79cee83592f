/*
 * Runs a full-screen video page that plays the playlist's current media through either the
 * layout's Melnodex player or the Youku player view, showing one and hiding the other by the
 * media's play type. onCreate adds the shared PlayerController view over the layout, wires up the
 * Youku view and starts playCurrentMedia. Players hand themselves in through registerPlayer into
 * playersByType, and the controller is given the player matching the media being started. Next,
 * previous, playAt and loop each release the current player, move PlayManager's position and call
 * playCurrentMedia again. The playType field records which engine is active and steers back-key,
 * pause and resume handling.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melnodex.base.log.AppLog;
import com.melnodex.common.util.NetworkUtil;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.base.util.StringUtil;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.config.ConfigKey;
import com.melnodex.child.story.data.MediaInfo;
import com.melnodex.child.story.data.PlayConfig;
import com.melnodex.child.story.data.PlayType;
import com.melnodex.child.story.data.carrier.CarrierPackageManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.task.DelayedExecutor;
import com.melnodex.child.story.manager.AppStateManager;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.media.manager.PlayManager;
import com.melnodex.child.story.thirdparty.youku.DuoYoukuPlayer;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.ui.view.video.DefaultPlayerController;
import com.melnodex.child.story.ui.view.video.DuoMvPlayer;
import com.melnodex.child.story.ui.view.video.PlaybackListener;
import com.melnodex.child.story.ui.view.player.PlayerController;
import com.melnodex.child.story.ui.view.video.VideoPlayer;
import com.melnodex.ui.util.ClickThrottle;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.umeng.analytics.MobclickAgent;
import com.youku.cloud.base.UrlContainer;

import java.util.HashMap;

public class VideoPlayActivityV2 extends FragmentActivity implements PlaybackListener {

    /**
     * Created in onCreate before the layout is inflated; registerPlayer and getPlayerController
     * return this same instance, so the registered players and the view added to the layout share
     * one controller.
     */
    private PlayerController playerController;
    private DuoMvPlayer duoPlayer;
    private DuoYoukuPlayer youkuPlayer;
    /**
     * Starts as Melnodex and is reassigned in playMedia before playback begins, so it always names
     * the engine of the most recently started media.
     */
    private PlayType playType = PlayType.Melnodex;
    private String logTag = "VideoPlayActivity";

    /**
     * One player per type: a later registration of the same type replaces the earlier one, and
     * null type or player is ignored.
     */
    HashMap<PlayType, VideoPlayer> playersByType = new HashMap<PlayType, VideoPlayer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log(logTag, "onCreate");
        // Mask equals flags, so both fullscreen and keep-screen-on are switched on.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        // Window features must be requested before content is added, so this has to stay ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playerController = getPlayerController();

        setContentView(R.layout.activity_video_v2);

        View mainLayout = findViewById(R.id.main_layout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Inserting at the current child count places the controller view last, so it draws above
        // every view from the layout.
        int preIndex = ((RelativeLayout) mainLayout).getChildCount();
        View controlView = playerController.getView();
        ((RelativeLayout) mainLayout).addView(controlView, preIndex, lp);

        duoPlayer = (DuoMvPlayer) findViewById(R.id.melnodex_player);
        initYoukuPlayer();
		
        // Both players must already be looked up, since playMedia shows, hides and drives them.
        playCurrentMedia();
        AppStateManager.getInstance().onVideoPageOpened();
    }

    private void initYoukuPlayer() {
        youkuPlayer = (DuoYoukuPlayer) findViewById(R.id.youku_player);
        youkuPlayer.attachActivity(this);
        youkuPlayer.updateLayout();
        youkuPlayer.setFullScreen(true);
        youkuPlayer.setUIListener(new YoukuUiListener(this));
    }

    @Override
    public PlayerController registerPlayer(VideoPlayer player, PlayType playType) {
        if (playType != null && player != null) {
            playersByType.put(playType, player);
        }
        return getPlayerController();
    }

    private PlayerController getPlayerController() {
        if (null == playerController) {
            playerController = new DefaultPlayerController(this, this);
        }
        return playerController;
    }

    /**
     * Left empty, so any call to change orientation on this activity has no effect.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // 忽略方向变更请求
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.log(logTag, "onDestroy");
        if (youkuPlayer != null)
            youkuPlayer.destroy();
        if (getPlayerController() != null)
            getPlayerController().release();
    }

    /**
     * Back is consumed only for non-Melnodex media; in Melnodex mode the result comes from the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 物理按键点击事件回调
        boolean res = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppLog.log(logTag, "on back keydown in");
                // Melnodex lets the default handler close the page; other types tear down Youku and
                // finish here, consuming the key.
                if (playType == PlayType.Melnodex) {
                    releaseCurrentPlayer();
                    res = super.onKeyDown(keyCode, event);
                } else {
                    if (youkuPlayer != null) {
                        youkuPlayer.pause();
                        youkuPlayer.destroy();
                    }
                    PlayerController playerController = getPlayerController();
                    if (playerController != null) {
                        playerController.pause();
                    }
                    res = true;
                    finish();
                }
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }

    /**
     * Same teardown as the back key, but it always finishes: Melnodex releases its registered
     * player, other types pause and destroy the Youku view.
     */
    final void finishPlayback() {
        if (playType == PlayType.Melnodex) {
            releaseCurrentPlayer();
        } else if (youkuPlayer != null) {
            youkuPlayer.pause();
            youkuPlayer.destroy();
        }
        PlayerController playerController = getPlayerController();
        if (playerController != null) {
            playerController.pause();
        }
        finish();
    }

    /**
     * The Youku view is paused and re-laid out for the new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (youkuPlayer != null) {
            youkuPlayer.pause();
            youkuPlayer.updateLayout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("VideoPlayActivityV2");
        // duoPlayer is paused only in Melnodex mode, while the Youku view is paused whatever the
        // type.
        if (playType == PlayType.Melnodex) {
            duoPlayer.pause();
        }
        if (youkuPlayer != null) {
            youkuPlayer.pause();
            youkuPlayer.updateLayout();
        }
        if (playerController != null)
            playerController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("VideoPlayActivityV2");
        if (playerController != null) {
            playerController.resume();
        }
        if (playType == PlayType.Melnodex) {
            duoPlayer.resume();
        }
        if (youkuPlayer != null) {
            // Youku resumes only when it is the active engine, but its layout is refreshed either
            // way.
            if (playType == PlayType.Youku) {
                youkuPlayer.resume();
            }
            youkuPlayer.updateLayout();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (youkuPlayer != null) {
            youkuPlayer.updateLayout();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (youkuPlayer != null) {
            youkuPlayer.updateLayout();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void playCurrentMedia() {
        MediaInfo mediaInfo = PlayManager.getInstance().getCurrentMedia();
        if (mediaInfo != null) {
            // Shows a toast and schedules DelayedVipCheck 500 ms later; the playback request below
            // is still attempted in the same pass.
            if (mediaInfo.needVip && !UserManager.getInstance().canUseVip()) {
                ToastUtil.showLong("请购买VIP服务播放此资源，开始播放下一首");
                DelayedExecutor.getInstance().postDelayed(500, new DelayedVipCheck(this));
            }
            // Within 200 ms a second request is dropped, so a fast repeat does not start the same
            // media twice (releaseCurrentPlayer lets the next one through).
            if (ClickDebouncer.isAllowedWithin("beginRequest", 200)) {
                playMedia(mediaInfo);
            }
        }
    }

    private void playMedia(MediaInfo mi) {
        // The controller enters the preparing state before either engine is chosen.
        getPlayerController().setState(PlayerState.PREPAREING);
        // playType still holds the previous engine here, so this test must come before the
        // assignment; Youku is paused only when switching away from Youku to another type.
        if ((youkuPlayer != null) && (PlayType.Youku == playType) && (PlayType.Youku != mi.playType)) {
            youkuPlayer.pause();
        }
        playType = mi.playType;
        if (mi.playType == PlayType.Youku) {
            playYoukuMedia(mi);
        } else if (mi.playType == PlayType.Melnodex) {
            playMelnodexMedia(mi);
        }else{
        	
        	ToastUtil.show("版本过低不支持此视频，请升级至最新版本");
        }
    }


    private void playMelnodexMedia(MediaInfo mi) {
        // Uses the player registered for Melnodex if there is one, otherwise the layout's duoPlayer.
        VideoPlayer videoPlayer = playersByType.get(PlayType.Melnodex);
        if (videoPlayer != null) {
            getPlayerController().setPlayer(videoPlayer);
        } else if (duoPlayer instanceof VideoPlayer) {
            getPlayerController().setPlayer(duoPlayer);
        }
        // Youku mode is turned off and the Youku view hidden before duoPlayer is shown and
        // started.
        getPlayerController().setYoukuMode(false);
        youkuPlayer.setVisibility(View.INVISIBLE);
        duoPlayer.setVisibility(View.VISIBLE);
        // The global "play_from" value is set to "new_start" just before play is called.
        App.getGlobalParams().put("play_from", "new_start");
        duoPlayer.play();
    }

    private void playYoukuMedia(MediaInfo mi) {
        getPlayerController().setYoukuMode(true);
        // A confirmation dialog appears only when downloadFlag is 0, the network is mobile, and
        // PLAY_MOBILE_CONFIRM is false; otherwise playback starts at once.
        if (mi.downloadFlag == 0 && NetworkUtil.isMobileNetwork() && !PlayConfig.PLAY_MOBILE_CONFIRM) {
            String noPkgStr = "本资源为第三方资源，电信包月服务不支持，继续播放将按照正常流量费用由运营商收取，确定要继续播放么？";
            String pkgStr = "当前正在使用手机流量，本资源仅支持在线观看，确定要继续播放么？";
            String msg;
            String btnRuleLabel = "";
            // A carrier subscription selects the first message and adds the rules button; without
            // one, the label stays empty and that button slot is passed as null.
            if (CarrierPackageManager.getInstance().isSubscribed()) {
                msg = noPkgStr;
                btnRuleLabel = "查看包月细则";
            } else {
                msg = pkgStr;
            }

            DuoDialog.create(this, R.id.common_dialog).show("提示", msg, new DialogButton[]{new DialogButton("取消", new CancelClickListener(this)),
                    StringUtil.isEmpty(btnRuleLabel) ? null : new DialogButton(btnRuleLabel, new ShowPackageRulesListener(
                            this)), new DialogButton("继续播放", new ContinuePlayListener(this, mi))});
            // Playback does not start here; only the dialog's button handlers can go on, with
            // ContinuePlayListener holding mi.
            return;
        }
        startYoukuPlayback(mi);
    }

    /**
     * Without a current collection, kind is 0 and area stays 0; for example, with no collection
     * the ad test becomes shouldShowAd(0, 0) and PlayManager's area is never read.
     */
    final void startYoukuPlayback(MediaInfo mi) {
        MediaInfo currMi = PlayManager.getInstance().getCurrentCollection();
        int kind = (currMi != null) ? currMi.kind : 0;
        int area = 0;
        if (kind != 0) {
            area = PlayManager.getInstance().getArea();
        }
        // SHOW_AD is a static flag, set to true only when the user cannot use VIP and the config
        // asks for ads for this kind and area.
        if (!UserManager.getInstance().canUseVip() && ConfigKey.YOUKU_CONF.shouldShowAd(kind, area)) {
            UrlContainer.SHOW_AD = true;
        } else {
            UrlContainer.SHOW_AD = false;
        }
        youkuPlayer.setVisibility(View.VISIBLE);
        duoPlayer.setVisibility(View.INVISIBLE);
        // If no Youku player is registered, the controller keeps whatever player it had before.
        VideoPlayer videoPlayer = playersByType.get(PlayType.Youku);
        if (videoPlayer != null) {
            getPlayerController().setPlayer(videoPlayer);
        }
        // Layout and fullscreen are reapplied after the video id is handed to the Youku view.
        youkuPlayer.playVideo(mi.getVideoId());
        youkuPlayer.updateLayout();
        youkuPlayer.setFullScreen(true);
    }

    @Override
    public void exitPlay() {
        PlayerController playerController = getPlayerController();
        if (playerController != null) {
            playerController.pause();
        }

        if (duoPlayer != null)
            duoPlayer.destroy();
        finish();
    }

    @Override
    public void playNext() {
        // The "videoplaynext" key is shared with playNextLoop, so both paths pass through the same
        // 500 ms throttle.
        if (ClickThrottle.canRun("videoplaynext", 500)) {
            // Release must come before the list moves, because getCurrentPlayer finds the player
            // by the current media's type.
            releaseCurrentPlayer();
            Playlist pl = PlayManager.getInstance().getPlayList();
            if (pl == null) {
                return;
            }
            // A null result means there is no next item; otherwise playCurrentMedia reads the
            // current media back from PlayManager.
            MediaInfo mi = pl.next();
            if (mi == null) {
                ToastUtil.show("没有下一首了");
                return;
            }
            playCurrentMedia();
        }
    }


    @Override
    public void playPrevious() {
        // Unlike playNext, this path has no throttle.
        releaseCurrentPlayer();
        Playlist pl = PlayManager.getInstance().getPlayList();
        if (pl == null) {
            return;
        }
        MediaInfo mi = pl.previous();
        if (mi == null) {
            ToastUtil.show("没有上一首了");
            return;
        }
        playCurrentMedia();
    }

    @Override
    public void playAt(int index) {
        releaseCurrentPlayer();
        // The index goes to PlayManager without any range check here.
        PlayManager.getInstance().setCurrentIndex(index);
        playCurrentMedia();
    }

    private VideoPlayer getCurrentPlayer() {
        // Returns null when there is no current media or no player is registered for its type.
        MediaInfo mi = PlayManager.getInstance().getCurrentMedia();
        return mi == null ? null : playersByType.get(mi.playType);
    }

    private void releaseCurrentPlayer() {
        VideoPlayer currPlayer = getCurrentPlayer();
        if (currPlayer != null)
            currPlayer.release();
        // Nothing is left playing for a repeated request to double, so the next one within
        // playCurrentMedia's 200 ms goes through.
        ClickDebouncer.forget("beginRequest");
    }

    @Override
    public void playNextLoop() {
        if (ClickThrottle.canRun("videoplaynext", 500)) {
            releaseCurrentPlayer();
            Playlist pl = PlayManager.getInstance().getPlayList();
            if (pl == null || pl.size() == 0) {
                return;
            }
            // Wraps to the start: with size 5, position 4 gives (4+1)%5 = 0 and position 2 gives
            // 3.
            int nextPos = (pl.ensureIndex() + 1) % pl.size();
            PlayManager.getInstance().setCurrentIndex(nextPos);
            playCurrentMedia();
        }
    }

}
