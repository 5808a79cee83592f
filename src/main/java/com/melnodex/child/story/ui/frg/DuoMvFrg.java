/*
 * Plays the current playlist item's video in a TextureView and keeps a player panel in step with
 * it. resume() picks a path: a cached file, the network with a mobile-data prompt, or a no-network
 * dialog. It then asks DuoMvCacheMgr for a play URI, and the answer comes back through
 * mvUrlCallback, which calls playUri. In texture mode, playback starts only once MvSurfaceListener
 * reports a surface. The player is created lazily by getOrCreatePlayer and is released and nulled
 * on stop, background and reload, so the next call builds a new one. A CountdownTimer drives
 * onTick, which refreshes the position and turns urlWaitTicks into one URL re-request and then a
 * failure timeout, while recordFailure counts errors per bean to decide between retry, reload and
 * handing off to the panel.
 */
package com.melnodex.child.story.ui.frg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.observer.MVCacheMessage;
import com.melnodex.child.story.data.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.media.MediaEngine;
import com.melnodex.child.story.media.PlaybackSpeed;
import com.melnodex.child.story.media.SystemVideoPlayer2;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.mvcache.DuoMvCacheMgr;
import com.melnodex.child.story.base.network.DnsDetector;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.frg.videocache.VideoCacheChecker;
import com.melnodex.child.story.ui.view.player.MediaPlayerControl;
import com.melnodex.child.story.ui.view.player.PlayerController;
import com.melnodex.child.story.ui.view.player.PlayerPanel;
import com.melnodex.child.story.util.SplashAdManager;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import lib.common.core.callback.Callback;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.core.thread.ThreadPool;
import lib.common.base.log.Logger;
import common.core.base.util.CountdownTimer;
import com.melnodex.common.util.NetworkUtil;
import com.melnodex.base.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * MV播放Fragment。负责获取MV的播放Url，并用TextureView播放视频。
 */
public class DuoMvFrg extends BaseFragment implements CountdownTimer.TickListener, MediaPlayerControl {

	public final static String Tag = "DuoMvFrg";
	public final static String QUALITYTYPE_HIGH = "MP4";

	/**
	 * onCreateView sets viewCreated; a resume() that runs before that only sets pendingLoad, which
	 * onCreateView then replays. detached is set in onDetach and makes resume() return at once.
	 */
	private boolean viewCreated = false;
	private boolean pendingLoad = false;
	private boolean detached = false;

	private PlayerController playerController;
	private PlayerPanel playerPanel;
	public String quality = null;  // 视频画质

	/**
	 * onTick divides both thresholds by tickInterval, so with the 1000 ms interval they become 12
	 * and 32 ticks.
	 */
	private static final int URL_REQUEST_THRESHOLD = 12 * 1000; // 请求播放Url的等待时间
	private static final int URL_FAIL_THRESHOLD = 32 * 1000; // 超过这个时间仍未播放，则认为播放失败
	protected static final int RESERVED_LIMIT = 5;

	/**
	 * Stored by playUri or createTextureView and read again when a surface becomes available, so
	 * the URI outlives the player that first used it.
	 */
	private Uri videoUri = null;           // 视频播放Url
	private MvTextureView textureView = null;
	private MvSurfaceListener surfaceListener = null;

	///-- 播放时间及状态控制
	CountdownTimer timer = new CountdownTimer(this);
	/**
	 * Besides seeks, prepareTexture, releasePlayerForBackground, setSpeed and the IO-error path
	 * write it, and the next full surface attach or network URI seeks to it; resetState zeroes it.
	 */
	int seekPosition = 0;    // 保存Seek时请求的 position 值
	int duration = 0;        // 视频时长
	int playPosition = 0;    // 当前播放的位置
	boolean preparing = false; // 是否正在准备
	/**
	 * onTick counts only while this is 0 or more. A timeout sets it to -1 and reaching state 4
	 * sets it to -2, which stops the count until requestMvUrl, playUri or onSurfaceAvailable set
	 * it back to 0.
	 */
	int urlWaitTicks = -1;   // 请求Url后的计时次数
	int tickInterval = 1000; // 计时器时间间隔
	private boolean playing = false; // 播放状态
	private boolean localPlayback = false; // 是否为本地播放
	private boolean destroyed = false;     // mv页面是否被销毁

	/// 播放器相关
	SystemVideoPlayer2 player; // 播放器引用
	private Surface surface;           // 播放用的 Surface
	private RelativeLayout videoContainer;
	private int videoWidth;
	private int videoHeight;
	private int marginLeft = 0;
	private int marginTop = 0;
	private int lastVideoWidth = 0;
	private int lastVideoHeight = 0;
	/**
	 * isBuffering flips it and isCompleted returns it; open, close, detachView and the URI
	 * callbacks branch on it.
	 */
	private boolean textureMode = true;    // 为 true 时，播放前新建 TextureView

	
	///-- URL加载相关控制参数
	private boolean requested = false;      // 是否已经重新请求过Url
	/**
	 * checkRequested and markRequested keep this pair per bean, so onTick re-requests a URL at
	 * most once for a bean until a timeout clears the flag.
	 */
	private long requestedBeanId = 0;       // 上一次请求的id

	boolean seekWarned = false;
	boolean unusedD = false;
	boolean unusedY = false;
	boolean unusedZ = false;
	boolean cacheIncomplete = false;  // cache文件是否完整
	String pendingUrl = "";
	/**
	 * Set just before retryAt in the IO-error path and cleared by the cache manager's
	 * setOldFileSize callback.
	 */
	boolean retrying = false;  // 网络错误重试
	private int unusedF = 0;
	private int unusedG = 0;
	
	///-- 防守式处理
	protected boolean unusedB0 = false;
	protected long lastBeanId = 0;          // 上次失败播放的歌曲Bean的Id
	/**
	 * With recordFailure, a bean's first failure sets this to 0 and each further one adds 1, so
	 * the fifth failure in a row without reaching state 4 makes it 4 and onError stops retrying.
	 */
	protected int failCount = 0;            // 记录失败的次数，超过三次不再尝试原来的播放方式
	protected boolean unusedE0 = false;
	protected boolean unusedF0 = false;

	/// MV播放Url获取结果的回调
	private MVCacheMessage mvUrlCallback = new MVCacheMessage() {
		@Override
		public void setUseWoProxy(boolean userAction) {
			// The cache manager sends this at every start and proxy change; it does not close the page.
		}

		@Override
		public void resetStatus(int status) {
		}

		@Override
		public void setSavePath(String status) {
		}

		public void onPercent(int percent) {
		}

		@Override
		public void setStatus(int errorCode) {
			// A URL failure counts against the current bean, puts the panel in ERROR and reports a
			// play_fail event carrying the error code.
			pendingUrl = "";
			cacheIncomplete = false;
			Logger.info("DuoMvFrg", "get mv antistealingurl error:" + errorCode);
			recordFailure();
			playerPanel.setListener(PlayerState.ERROR);
			Map<String, String> map = new HashMap<String, String>();
			map.put("reason", "onGetMVPlayerUrlFailed:" + errorCode);
			ShareHelper.onEventWithMap("play_fail", map);
		}

		@Override
		public void setLocalUri(Uri uri, boolean isCompleted) {
			Logger.info("mvtrace", "onGetMVPlayerCacheFile");
			// In texture mode a result that arrives while the fragment is not resumed is dropped;
			// outside texture mode it is played regardless. setCacheUri and setPlayUri use the
			// same check.
			if (!isResumed() && isCompleted())
				return;
			localPlayback = true;
			pendingUrl = "";
			if (uri != null) {
				// An unfinished cache file is still growing, so getBufferPercent measures its size
				// against the bean's downloadSize instead of reporting 100.
				cacheIncomplete = !isCompleted;
				playUri(uri);
				if (isCompleted)
					logStartPlay("finish_cache");
				else
					logStartPlay("unfinish_cache");
				Logger.debug(Tag, "startplay：" + uri.toString() + " pos:" + seekPosition);
			} else {
				Logger.info(Tag, "get cache mv antistealingurl error!");
			}
		}

		@Override
		public void clear() {

		}

		@Override
		public void setOldFileSize(long tobeanid) {
			retrying = false;
		}

		@Override
		public void setCacheUri(Uri uri) {
			if (!isResumed() && isCompleted())
				return;
			localPlayback = true;
			pendingUrl = "";
			if (uri != null) {
				cacheIncomplete = false;
				playUri(uri);
				Logger.debug(Tag, "startplay：" + uri.toString() + " pos:" + seekPosition);
				// A downloaded file is complete, so the buffer bar is filled at once.
				playerPanel.setBufferProgress(100);
				logStartPlay("download");
			} else {
				Logger.info(Tag, "get download mv antistealingurl error!");
			}
		}

		@Override
		public void setPlayUri(Uri uri) {
			if (!isResumed() && isCompleted())
				return;
			localPlayback = false;

			if (uri != null) {
				cacheIncomplete = false;
				playUri(uri);
				// A network URI resumes at the saved position, for example 45000 after an IO error
				// hit at 45 s.
				if (seekPosition != 0) {
					getOrCreatePlayer().seekTo(seekPosition);
					Logger.debug(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + seekPosition);
					Logger.debug(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + seekPosition);
				}
				logStartPlay("network");
			} else {
				Logger.info(Tag, "get mv antistealingurl error!");
			}
		}
	};

	private boolean skipFirstResume = true;
	private boolean wasPlaying = true;
	private boolean resumePending = false;

	/**
	 * Seek完成时的回调
	 */
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			playerPanel.onSeekComplete();
		}
	};

	/**
	 * Receives events from the player built by getOrCreatePlayer. onStateChanged and onError
	 * ignore events once onDestroyView has set destroyed.
	 */
	private MediaEngine.MediaEngineListener mediaEngineListener = new MediaEngine.MediaEngineListener() {
		@Override
		public void onStateChanged(MediaEngine source) {
			if (destroyed) {
				Logger.debug(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
				return;
			}
			updatePosition();
			SystemVideoPlayer2 player = getOrCreatePlayer();
			// State 4, the same value isPlaying() tests, marks playback as running. It also sets
			// urlWaitTicks to -2 so onTick stops the URL timeout, and clears failCount so a later
			// failure starts counting again.
			if (player.getState() == 4) {
				playing = true;
				urlWaitTicks = -2;
				failCount = 0;
				playerPanel.setListener(PlayerState.PLAYING);
			} else if (player.getState() == 1) {
				// A non-zero playPosition separates a stall in mid-video (BUFFERING) from the
				// first load (PREPAREING).
				if (playPosition > 0)
					playerPanel.setListener(PlayerState.BUFFERING);
				else
					playerPanel.setListener(PlayerState.PREPAREING);
			}

			if (player.isCompleted()) {
				Logger.info(Tag, "mv complete");

				playerPanel.setListener(PlayerState.COMPLETED);
				playing = false;
			}
		}

		@Override
		public void onPrepared(MediaEngine source) {
			Logger.debug(Tag, "onPrepared");
			final SystemVideoPlayer2 player = getOrCreatePlayer();
			// The panel is asked to start only when the player's target state is 4; duration is
			// cached for later reads either way.
			if (player.getTargetState() == 4) {
				startPlayback(player);
			}
			duration = player.getDuration();
			preparing = false;
		}

		@Override
		public void onBufferingUpdate(MediaEngine source, int percent) {
			playerPanel.setBufferProgress(percent);
		}

		@Override
		public void onVideoSizeChanged(MediaEngine source, int width, int height) {
			// The size is stored first because setLooping reads videoWidth and videoHeight. With
			// force false, setLooping does nothing once a layout was already computed for the
			// current video.
			videoWidth = width;
			videoHeight = height;
			setLooping(false);
		}

		@Override
		public boolean onError(MediaEngine source, final int what, final int extra) {
			if (destroyed) {
				Logger.debug(Tag, "onError, " + what + "--->" + extra);
				Logger.debug(Tag, "onError, mvFrag 已经退出，不在处理错误");
				return false;
			}
			Logger.debug(Tag, "onError, " + what + "--->" + extra);

			// A malformed-media error with what unknown or 260 drops the cached file for this bean
			// and quality, so any later load fetches it again.
			if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260) && extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
				DuoMvCacheMgr.getInstance().clearCache(PlayerLocator.getPlayer().getPlayingBean(), quality);
			}

			recordFailure();
			// Once the same bean has failed five times in a row, the panel's handleSeek takes the
			// error and no retry is attempted.
			if (failCount > 3) {
				playerPanel.handleSeek(what, extra, VideoSource.Melnodex);
				return true;
			} else {
				if (playPosition > 0)
					playerPanel.setListener(PlayerState.BUFFERING);
				else
					playerPanel.setListener(PlayerState.PREPAREING);
			}

			if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260 || what == 261) && extra == MediaPlayer.MEDIA_ERROR_IO) {
				// The position is saved first so the replacement URL resumes where playback
				// stopped. setPlayUri seeks to seekPosition.
				seekPosition = playPosition;
				Logger.debug(Tag, "onError  position:" + seekPosition + "--->");
				// retryAt runs on the main thread; if it returns false, the error goes to the
				// panel instead.
				EventCenter.getInstance().runOnMain(new EventCenter.HubTask() {
					@Override
					public void call() {
						retrying = true;
						if (!DuoMvCacheMgr.getInstance().retryAt(PlayerLocator.getPlayer().getPlayingBean(), quality)) {
							playerPanel.handleSeek(what, extra, VideoSource.Melnodex);
						}
					}
				});
				Logger.debug("MVCache", seekPosition + "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######" + source.getState());
			} else {
				// Any other error is logged with the last requested bean id, the cached file is
				// cleared and resume() reloads through the whole URL flow.
				DownloadStats.emptyStringLog("player_error", what + "--->" + extra, "&rid=" + requestedBeanId);
				App.getGlobalParams().put("play_from", "player_error");
				DuoMvCacheMgr.getInstance().clearCache(PlayerLocator.getPlayer().getPlayingBean(), quality);
				resume();
			}
			return true;
		}

		@Override
		public void onCompletion(MediaEngine source) {

		}

		@Override
		public void onInfo(MediaEngine source, int what, int extra) {

		}
	};

	/**
	 * 交给播放面板，由面板开始播放
	 */
	private void startPlayback(final SystemVideoPlayer2 player) {
		// The player is not started here; start() runs only when the panel calls the callback it
		// is given.
		playerPanel.setCallback(new Callback<Object>() {

			@Override
			public Object call(Object data, Object extra) {
				player.start();
				return null;
			}

		});
	}

	/**
	 * 播放器播放视频
	 */
	private void playUri(Uri uri) {
		// In texture mode a new TextureView is built and onSurfaceAvailable hands the URI to the
		// player later. Otherwise the URI goes straight to the current player and urlWaitTicks
		// restarts the timeout.
		if (textureMode) {
			prepareTexture();
			createTextureView(uri);
		} else {
			videoUri = uri;
			final SystemVideoPlayer2 player = getOrCreatePlayer();
			if (player == null)
				return;

			if (videoUri != null) {
				player.setVideoUri(videoUri);
				urlWaitTicks = 0;
				player.start();
			}
		}
	}

	/**
	 * 释放播放器，并记录播放位置
	 */
	private void releasePlayerForBackground() {
		final SystemVideoPlayer2 player = getOrCreatePlayer();

		// The position is kept for the next load unless the state is 2. Because of short-circuit
		// evaluation, consumeSplashPending is called only when the state is not 2.
		if (player.getState() != 2 && !SplashAdManager.consumeSplashPending()) {
			seekPosition = player.getCurrentPosition();
		}

		wasPlaying = player.isPlaying();
		// Release player
		ThreadPool.run(ThreadPool.Priority.IMMEDIATELY, new Runnable() {

			@Override
			public void run() {
				player.release();

			}
		});
		this.player = null;

		if (this.surfaceListener != null) {
			this.surfaceListener = null;
		}

		// Removing the view and zeroing the last video size lets setLooping lay out the next
		// TextureView from scratch.
		this.clearVideoContainer();
		this.lastVideoWidth = 0;
		this.lastVideoHeight = 0;
	}

	/**
	 * 播放器控件可用后，重新播放视频
	 */
	private void onSurfaceAvailable(Surface s, boolean videoChanged) {
		SystemVideoPlayer2 player = getOrCreatePlayer();
		// Nothing happens until playUri or createTextureView has stored videoUri.
		if (player == null || videoUri == null)
			return;

		// videoChanged is true only for the listener that isBuffering builds. Then only the
		// surface is swapped and the loaded video keeps going.
		if (videoChanged) {
			player.setSurface(s);
		} else {
			// The first surface after open() uses up resumePending. Outside texture mode it
			// returns here, because open() did not release the player and it is still set up.
			if (resumePending) {
				resumePending = false;
				if (!isCompleted())
					return;
			}
			// This uses the field, which onSurfaceTextureAvailable set to the same Surface just
			// before the call.
			player.attachSurface(surface);
			player.setVideoUri(videoUri);
			if (seekPosition != 0) {
				player.seekTo(seekPosition);
			}
			startPlayback(player);
			if (playerPanel != null) {
				playerPanel.showControls();
			}
			// Zeroing starts the onTick timeout from the moment playback is requested.
			urlWaitTicks = 0;
		}
	}

	/**
	 * 获取缓冲百分比
	 */
	private int getBufferPercent() {
		// A complete local file reports 100. An incomplete one reports its size against the bean's
		// downloadSize: for example 3,000,000 of 12,000,000 bytes gives 25. A missing file reports
		// 0. Network playback reports the player's own percentage.
		if (localPlayback) {
			if (cacheIncomplete) {
				String cachedPath = DuoMvCacheMgr.getInstance().getCacheFile(PlayerLocator.getPlayer().getPlayingBean(), quality);
				if (!TextUtils.isEmpty(cachedPath)) {
					File cachedFile = new File(cachedPath);
					if (cachedFile.exists()) {
						long fileLength = cachedFile.length();
						return (int) (fileLength * 1.0f / PlayerLocator.getPlayer().getPlayingBean().downloadSize * 1.0f * 100);
					}
				}
				return 0;
			} else {
				return 100;
			}
		} else {
			SystemVideoPlayer2 player = getOrCreatePlayer();
			if (player != null)
				return player.getBufferPercentage();
			else
				return 0;
		}
	}

	private boolean checkRequested(long beanid) {
		// Returns whether a URL was already re-requested for this bean. A different id replaces
		// requestedBeanId and clears the flag, so the first call for a new bean returns false.
		if (requestedBeanId != beanid) {
			requestedBeanId = beanid;
			requested = false;
		}
		return requested;
	}

	private void logStartPlay(String url) {
		// The label, such as network or finish_cache, goes to DownloadStats together with the
		// current bean's resourceId. Nothing is logged when there is no current bean.
		CommonBean bean = PlayerLocator.getPlayer().getPlaylist().getCurrent();
		if (bean != null) {
			String extraInfo = "&rid=" + bean.resourceId;
			DownloadStats.emptyStringLog(url, "video_start_play", extraInfo);
			Logger.info("startPlay", "logStartPlay:" + url);
		}
	}

	private void markRequested(long beanId) {
		// Records the re-request for this bean so the next checkRequested with the same id returns
		// true.
		if (requestedBeanId != beanId) {
			requestedBeanId = beanId;
		}
		requested = true;
	}

	/**
	 * 新建MV播放页面
	 */
	public static DuoMvFrg newInstance(PlayerController controller) {
		// The controller must be set before onCreateView, which builds the panel from it; without
		// one, playerPanel stays null.
		final DuoMvFrg frg = new DuoMvFrg();
		frg.playerController = controller;

		return frg;
	}

	/**
	 * 请求播放Url
	 */
	private void requestMvUrl() {
		final CommonBean bean = PlayerLocator.getPlayer().getCurrent();
		if (bean == null)
			return;

		// The panel may be null when a request comes before onCreateView or without a controller.
		if (playerPanel != null) {
			playerPanel.setAutoNext(CommonBean.canCastToAudio(bean));

			playerPanel.setLocked(CommonBean.isLocked(bean));
		}

		Logger.debug("DuoMvFrg", "requestMvUrl");
		// Zeroing starts the onTick count that leads to a re-request after 12 ticks and a failure
		// after 32.
		urlWaitTicks = 0;
		DuoMvCacheMgr.getInstance().requestMvUrl(bean, quality);
	}

	private void resetState() {
		// stop() calls this, so the next video starts at position 0 and setLooping computes fresh
		// margins.
		seekPosition = 0;
		playing = false;
		duration = 0;
		playPosition = 0;
		localPlayback = false;
		marginLeft = 0;
		marginTop = 0;
		lastVideoWidth = 0;
		lastVideoHeight = 0;
	}

	/**
	 * 创建播放器视图
	 */
	private void createTextureView(Uri uri) {
		this.videoUri = uri;
		// Any previous view is removed first, so the container holds a single TextureView.
		this.clearVideoContainer();

		textureView = new MvTextureView(getActivity());
		// surfaceListener was built just before by prepareTexture or isBuffering, and its
		// videoChanged flag decides how onSurfaceAvailable treats the new surface.
		textureView.setSurfaceTextureListener(surfaceListener);

		textureView.setFocusable(true);
		textureView.setFocusableInTouchMode(true);
		textureView.requestFocus();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		textureView.setLayoutParams(layoutParams);

		addVideoView(textureView, layoutParams);
		playerPanel.showControls();
		showVideoContainer();

		textureView.requestLayout();
		textureView.invalidate();
		textureView.requestFocus();
	}

	/**
	 * 释放当前播放器，重新请求播放Url
	 */
	private void startPlayNow() {
		// Quality is reset to MP4 and the current player is released and nulled, so a new one with
		// both listeners exists when the URI comes back. If no player exists, getOrCreatePlayer
		// makes one only to release it.
		quality = QUALITYTYPE_HIGH;
		preparing = true;
		unusedY = false;
		getOrCreatePlayer().release();
		player = null;
		requestMvUrl();
	}

	public void clearVideoContainer() {
		videoContainer.removeAllViews();
		videoContainer.setVisibility(View.GONE);
	}

	/**
	 * 按视频宽高比调整播放视图的边距
	 * @param force 是否强制重新计算
	 */
	@Override
	public void setLooping(boolean force) {

		// Sizes the TextureView from the video and screen size and records the margin in marginTop
		// or marginLeft. It returns early when no video width is known yet, or when a layout was
		// already computed and force is false: after a first call for a 1280-wide video,
		// lastVideoWidth is 1280 and unforced calls stop here.
		double videoRatio = 0;
		int width = this.videoWidth;
		int height = this.videoHeight;
		// Screen metrics are refreshed from the host activity on each call before FULL_WIDTH and
		// FULL_HEIGHT are read.
		com.melnodex.child.story.config.AppConfig.initScreenMetrics(getHostActivity());
		int videoDisplayHeight = com.melnodex.child.story.config.AppConfig.FULL_HEIGHT;
		int videoDisplayWidth = com.melnodex.child.story.config.AppConfig.FULL_WIDTH;
		if (width == 0 || (lastVideoWidth != 0 || lastVideoHeight != 0) && !force) {
			return;
		}
		double displayRatio = (double) videoDisplayWidth / (double) videoDisplayHeight;
		videoRatio = (double) height / (double) width;
		int marginSize = 0;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (displayRatio * 1.0 > videoRatio * 1.0) {
			// 上下留边距
			int videoWidth = videoDisplayHeight * height / width;
			marginSize = (videoDisplayWidth - videoWidth) / 2;
			params.setMargins(0, marginSize, 0, marginSize);
			marginTop = marginSize;
			marginLeft = 0;
		} else {
			// 左右留边距
			int videoHeight = videoDisplayWidth * width / height;
			marginSize = (videoDisplayHeight - videoHeight) / 2;
			params.setMargins(marginSize, 0, marginSize, 0);
			marginLeft = marginSize;
			marginTop = 0;
		}

		textureView.setLayoutParams(params);
		lastVideoHeight = height;
		lastVideoWidth = width;
		// Only unforced calls post showControls through ThreadPool after the layout changes.
		if (playerPanel != null && !force) {
			ThreadPool.post(new Runnable() {
				@Override
				public void run() {
					playerPanel.showControls();
				}
			});
		}
	}

	@Override
	public int getCurrentPosition2() {
		// Reports the horizontal margin last computed by setLooping; getAudioSessionId reports the
		// vertical one.
		return marginLeft;
	}

	/**
	 * 关闭视频播放窗口
	 */
	public void closeMv() {
		// Cache-manager work is stopped before the controller is released. The back key and the
		// cancel buttons of the network dialogs use this.
		DuoMvCacheMgr.getInstance().stop();
		if (null != playerController)
			playerController.release();
	}

	/**
	 * Synchronized lazy creation: a new player is wired to both listeners and the activity, and
	 * every call after a release gets a new instance.
	 */
	synchronized SystemVideoPlayer2 getOrCreatePlayer() {

		if (player == null) {
			Logger.debug(Tag, "create new media player");
			player = SystemVideoPlayer2.newInstance();
			player.setEngineListener(mediaEngineListener);
			player.setOnSeekCompleteListener(seekCompleteListener);
			player.setContext(getActivity());
		}
		return player;
	}

	void prepareTexture() {

		// A positive position from the controller becomes seekPosition so the new surface resumes
		// there; otherwise the existing seekPosition stays. The listener is built with
		// videoChanged false so the surface takes the full load path.
		int currPos = playerController.getPosition();
		if (currPos > 0) {
			seekPosition = currPos;
		}

		surfaceListener = new MvSurfaceListener(false);
		duration = 0;
		getOrCreatePlayer();
	}

	@Override
	public void setPlaybackSpeed(PlaybackSpeed player) {
		if (getOrCreatePlayer() == null)
			return;
		getOrCreatePlayer().startWithSpeed();
	}

	/**
	 * 每次计时回调时更新播放位置，并检查获取播放Url是否超时
	 */
	@Override
	public void onTick() {
		// The position is refreshed first; the timeout logic is skipped while the panel is showing
		// or the player is playing.
		updatePosition();
		if (playerPanel.isShowing())
			return;

		if (getOrCreatePlayer() != null && getOrCreatePlayer().isPlaying())
			return;

		// This check comes after the early returns, so the timer is stopped only on a tick that
		// gets this far.
		if (destroyed) {
			Logger.debug(Tag, "onTimer, Frg has destroyed, return");
			timer.stop();
			return;
		}

		// With 1000 ms ticks this is 12. The count rises before the checks, so tick 13 re-requests
		// once for the bean, ticks 14 to 32 pass both branches, and tick 33 exceeds 32 and times
		// out.
		int requestThreshold = URL_REQUEST_THRESHOLD / tickInterval;
		if (urlWaitTicks >= 0) {
			urlWaitTicks++;
			CommonBean bean = PlayerLocator.getPlayer().getCurrent();
			if (urlWaitTicks > requestThreshold && bean != null && !checkRequested(bean.resourceId)) {
				DuoMvCacheMgr.getInstance().requestMvUrl(bean, quality);
				markRequested(bean.resourceId);
			} else if (urlWaitTicks > URL_FAIL_THRESHOLD / tickInterval) {
				// 请求URL超时
				urlWaitTicks = -1;
				Logger.info("mvtrace", "playNextMv");
				recordFailure();
				if (playerPanel != null && !playerPanel.isReady()) {
					playerPanel.setListener(PlayerState.ERROR);
					Map<String, String> map = new HashMap<String, String>();
					map.put("reason", "changeUrlfail");
					ShareHelper.onEventWithMap("play_fail", map);
				}
				requested = false;
			}
		}
	}

	/**
	 * 注册MV缓存回调
	 */
	@Override
	public void showControls() {
		// Pairs with prepareAsync, which detaches the same callback; onAttach and onDetach do the
		// same around the fragment's attachment.
		MessageManager.getInstance().attach(MessageID.OBSERVER_MVCACHE, mvUrlCallback);
	}

	public void bindPanel(CommonBean bean) {
		if (bean != null && playerPanel != null) {
			playerPanel.setTitle(bean.title);
			// The bean's totalTime fills the progress until updatePosition replaces it with the
			// player's duration.
			playerPanel.setProgress(bean.totalTime);
		}
	}

	@Override
	public void pausePlayback() {
		Logger.debug(Tag, "retryPlay");

		// The cached file for the playing bean is cleared before reloading, so the retry does not
		// reuse it.
		App.getGlobalParams().put("play_from", "user_retry");
		DuoMvCacheMgr.getInstance().clearCache(PlayerLocator.getPlayer().getPlayingBean(), quality);
		resume();
	}

	@Override
	public void prepareAsync() {
		MessageManager.getInstance().detach(MessageID.OBSERVER_MVCACHE, this.mvUrlCallback);
	}

	public void showVideoContainer() {
		videoContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新播放进度
	 */
	void updatePosition() {
		// No-op unless the fragment is resumed. The position is read on the calling thread and the
		// panel is updated through runOnMain.
		if (!isResumed())
			return;

		final SystemVideoPlayer2 player = getOrCreatePlayer();
		if (player.isPlaying()) {
			this.playPosition = player.getCurrentPosition();

			if (playerPanel != null) {
				EventCenter.getInstance().runOnMain(new EventCenter.HubTask() {
					@Override
					public void call() {
						playerPanel.setPosition(playPosition);
						playerPanel.setProgress(player.getDuration());
					}
				});
			}
		}
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public boolean isBuffering() {
		// Flips textureMode and returns the new value. Leaving texture mode clears the player's
		// surface. Entering it reattaches the saved surface, or builds a new TextureView whose
		// listener has videoChanged true so onSurfaceAvailable only sets the surface.
		SystemVideoPlayer2 player = getOrCreatePlayer();
		if (textureMode) {
			player.clearSurface();
		} else {
			if (this.surface != null) {
				player.setSurface(this.surface);
			} else {
				surfaceListener = new MvSurfaceListener(true);
				createTextureView(videoUri);
			}
		}
		textureMode = !textureMode;
		return textureMode;
	}

	@Override
	public boolean isCompleted() {
		return textureMode;
	}

	/**
	 * 页面暂停时停止计时，并释放播放器
	 */
	@Override
	public void open() {
		// Marks resumePending for the next surface. The player is released and its position saved
		// only in texture mode.
		Logger.debug(Tag, "fragment pasue");
		timer.stop();

		ensurePlayer();

		resumePending = true;

		if (!isCompleted()) {
			return;
		}
		releasePlayerForBackground();
	}

	/**
	 *  页面恢复时，重新加载视频播放
	 */
	@Override
	public void close() {
		Logger.debug(Tag, "fragment resume");
		// The timer restarts on every call. The first call returns right after, and later calls
		// reload through resume() only in texture mode.
		timer.start(tickInterval);
		if (skipFirstResume) {
			skipFirstResume = false;
			return;
		}
		if (!isCompleted()) {
			return;
		}
		App.getGlobalParams().put("play_from", "page_resume");
		resume();
	}

	/**
	 * 是否可以现在播放
	 */
	protected boolean canPlayNow() {
		return true;
	}

	/**
	 * 加载MV播放Url并开始播放
	 */
	@Override
	public void resume() {

		// Each step may end the load early: no view yet defers it, a detached fragment or missing
		// playlist stops it, and an unplayable bean shows a toast.
		if (!viewCreated) {
			pendingLoad = true;
			return;
		}

		if (detached) return;

		Logger.verbose(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());

		localPlayback = false;
		quality = QUALITYTYPE_HIGH;
		timer.start(tickInterval);
		Playlist playInfo = PlayerLocator.getPlayer().getPlaylist();
		if (playInfo == null)
			return;

		// The playlist index is synced into AudioRepository.Ins before the current bean is
		// resolved.
		AudioRepository.Ins.setIndex(playInfo.ensureIndex());
		CommonBean bean = playInfo.getResolvedCurrent();
		if (bean == null || StringUtils.isEmpty(bean.getPlayUrl())) {
            ToastUtil.show("该视频无法播放");
			return;
		}

		// This block only logs the play URL when a server host is known and the URL has a host; it
		// does not change the flow.
		if(bean.resType == VideoSource.Melnodex) {
			String allow = DnsDetector.getInstance().getServerHost();
			if (!StringUtils.isEmpty(allow) && !StringUtils.isEmpty(bean.getPlayUrl())) {
				Uri uri = Uri.parse(bean.getPlayUrl());
				if (uri != null && !StringUtils.isEmpty(uri.getHost())) {
					Logger.info("mvtrace", "play url::" + bean.getPlayUrl());
				}
			}
		}

		// A cached video skips the network and mobile-data checks.
		if (VideoCacheChecker.isCached(bean)) {
			startPlayNow();
			return;
		}

		if (NetworkUtil.isAvailable()) {
			// On mobile data the user is asked until they choose to continue, which sets
			// PLAY_MOBILE_CONFIRM so later loads skip the prompt. Without an activity a toast is
			// shown and playback starts anyway.
			if (!AppConfig.PLAY_MOBILE_CONFIRM
                    && NetworkUtil.isMobile()) {
				if (getActivity() != null) {
					DialogBuilder
							.create(getActivity(), R.id.common_dialog)
							.show("提示", "当前正在使用手机流量，会由运营商收取流量费用，确定要继续播放么？",
							new DialogButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									closeMv();
								}
							}), new DialogButton("继续播放",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											AppConfig.PLAY_MOBILE_CONFIRM = true;
											startPlayNow();
										}
									})
					);
				} else {
					ToastUtil.show("当前正在试用移动网络，请注意流量");
					startPlayNow();
				}
				return;
			}

			startPlayNow();
		} else {
			// With no network, the dialog offers only a cancel button, which closes the video;
			// without an activity the fragment shows a toast and closes at once.
			if (getActivity() != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("当前网络不可用，建议您播放已下载资源。")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										closeMv();
									}
								}).show();
			} else {
				ToastUtil.showLong("当前网络不可用，建议您播放已下载资源。");
				closeMv();
			}
		}
	}

	/**
	 * 点击手机返回键，关闭视频
	 */
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Back closes the video and consumes the key; other keys are passed on by returning false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Logger.debug(Tag, "KEYCODE_BACK");
			closeMv();
			return true;
		}
		return false;
	}

	public int getCurrentPosition() {
		return getOrCreatePlayer().getCurrentPosition();
	}

	/**
	 * Get media duration.
	 * 
	 * @return Duration.
	 */
	@Override
	public int getDuration() {
		return getOrCreatePlayer().getDuration();
	}

	@Override
	public boolean isPlaying() {
		// Uses the same state 4 as onStateChanged and releasePlayer.
		return getOrCreatePlayer().getState() == 4;
	}

	/**
	 * 获取播放视频高
	 */
	@Override
	public int getVideoHeight() {
		SystemVideoPlayer2 player = getOrCreatePlayer();
		if (player != null)
			return player.getVideoHeight();
		return 0;
	}

	/**
	 * 获取播放视频宽
	 */
	@Override
	public int getVideoWidth() {
		SystemVideoPlayer2 player = getOrCreatePlayer();
		if (player != null)
			return player.getVideoWidth();
		return 0;
	}

	/**
	 * 指定位置播放
	 * @param msec  时间位置
	 */
	@Override
	public boolean seekTo(int msec) {
		// seekPercent is msec over duration: 30000 of 120000 gives 25. With 40 buffered the seek
		// happens at once and the method returns false; with 10 buffered it takes the
		// beyond-buffer path.
		SystemVideoPlayer2 player = getOrCreatePlayer();
		if (player != null) {
			final int duration = player.getDuration();
			int bufPercent = getBufferPercent();
			int seekPercent = (int) (msec * 1.0f / duration * 100);
			Logger.debug(Tag, "changeProgress, bufPercent:" + bufPercent + ", playPercent:" + seekPercent);
			// With zero duration and a positive msec the float division gives Infinity, which
			// casts to Integer.MAX_VALUE, so the method returns false.
			if (seekPercent >= 100) {
				return false;
			} else if (seekPercent <= bufPercent) {
				Logger.info("SeekTo", "track seeTo::" + msec);
				if (msec < 0)
					msec = 0;
				player.seekTo(msec);
				player.start();
				return false;
			} else {
				// Beyond the buffer, msec is clamped to the duration and the cache manager
				// decides; only this path sets playPosition, shows BUFFERING and returns true.
				if (msec > duration)
					msec = duration;
				if (DuoMvCacheMgr.getInstance().canSeek()) {
					DuoMvCacheMgr.getInstance().markSeek();
					playPosition = msec;
					player.seekTo(msec);
					player.start();
					Logger.debug("SeekTo", "at buffer outter:" + seekPercent + ">" + bufPercent + ",but <" + duration);
					playerPanel.setListener(PlayerState.BUFFERING);
					return true;
				} else {
					// seekWarned keeps the toast from repeating once shown.
					if (!seekWarned) {
						seekWarned = true;
						ToastUtil.show("无法调整进度，请下载完成后重试");
					}
				}
			}
		}
		return false;
	}

	/**
	 * 停止播放视频
	 */
	@Override
	public void stop() {
		Logger.debug(Tag, "Stop play mv");
		// Release, clearing and resetState leave no player, no view and seekPosition 0, so the
		// next video starts at the beginning.
		getOrCreatePlayer().release();
		player = null;
		this.clearVideoContainer();
		resetState();
	}

	/**
	 * 暂停或继续播放
	 */
	@Override
	public void releasePlayer() {
		final SystemVideoPlayer2 player = getOrCreatePlayer();
		// Toggles playback: state 4 pauses, any other state calls play().
		if (player.getState() == 4) {
			player.pause();
		} else {
			player.play();
		}
	}

	/**
	 * 播放下一首视频
	 */
	public void next() {
		// Local playback is stopped before the controller moves to the next item.
		stop();
		if (playerController != null) {
			playerController.next();
		}
	}

	@Override
	public void setSpeed(int speed) {
		// The value is stored as seekPosition, which the next full surface attach or network URI
		// seeks to.
		this.seekPosition = speed;
	}

	@Override
	public View getSurfaceView() {
		return textureView;
	}

	@Override
	public void detachView() {
        // The reverse of open(): the player is released here only outside texture mode.
        if (isCompleted())
            return;

        releasePlayerForBackground();
    }

	@Override
	public int getBufferedPosition() {
		// Buffer percent times duration, for example 40 of 200000 ms gives 80000 ms.
		return getBufferPercent() * getDuration() / 100;
	}

	@Override
	public int getAudioSessionId() {
		return marginTop;
	}

	protected void recordFailure() {
		// A bean's first failure sets lastBeanId and leaves failCount at 0; each further failure
		// of the same bean adds 1. Without a current bean nothing is counted.
		CommonBean asBean = PlayerLocator.getPlayer().getCurrent();
		if (asBean != null) {
			long beanId = asBean.resourceId;
			if (lastBeanId != beanId) {
				lastBeanId = beanId;
				failCount = 0;
			} else {
				failCount++;
			}
		}
	}

	public void addVideoView(MvTextureView view, RelativeLayout.LayoutParams params) {
		// Clipping keeps the view within the container's bounds.
		videoContainer.setClipChildren(true);
		videoContainer.addView(view, params);
	}

	void ensurePlayer() {
		// open() calls this so a player exists before it is released.
		getOrCreatePlayer();
	}

	@Override
	public void onAttach(Activity activity) {
		// The callback is registered before super, so URI results can arrive from attachment on.
		MessageManager.getInstance().attach(MessageID.OBSERVER_MVCACHE, mvUrlCallback);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(Tag, "onCreateView");
		// Clearing destroyed lets the listener callbacks and onTick work again for a recreated
		// view.
		destroyed = false;
		View rootView = inflater.inflate(R.layout.fragment_duo_video_player, container, false);
		videoContainer = (RelativeLayout) rootView.findViewById(R.id.mv_video_view);

		if (playerController != null) {
			playerPanel = playerController.createPlugin(this, VideoSource.Melnodex);
		}

		bindPanel(PlayerLocator.getPlayer().getCurrent());
		viewCreated = true;
		// Replays a resume() that came before the view existed.
		if (pendingLoad) {
			pendingLoad = false;
			resume();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		Logger.debug(Tag, "onDestroyView");
		if (timer != null) {
			timer.stop();
		}

		// Once set, onStateChanged, onError and onTick stop handling events.
		destroyed = true;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// detached is set after super, and makes any later resume() return at once.
		MessageManager.getInstance().detach(MessageID.OBSERVER_MVCACHE, mvUrlCallback);
		playerController = null;
		super.onDetach();
		detached = true;
    }

    /**
     * Connects the TextureView's surface lifecycle to the player through onSurfaceAvailable;
     * videoChanged is true only for the listener that isBuffering builds.
     */
    class MvSurfaceListener implements TextureView.SurfaceTextureListener {

        private boolean videoChanged = false;

        public MvSurfaceListener(boolean videoChanged) {
            this.videoChanged = videoChanged;
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The wrapped Surface is released here, and returning true lets the view release
            // the SurfaceTexture.
            if (DuoMvFrg.this.surface != null) {
                DuoMvFrg.this.surface.release();
            }
            DuoMvFrg.this.surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The Surface is stored before onSurfaceAvailable because that method attaches the
            // field. The flag is then cleared so a later surface for the same view takes the full
            // load path.
            DuoMvFrg.this.surface = new Surface(surface);
            onSurfaceAvailable(DuoMvFrg.this.surface, videoChanged);
            videoChanged = false;
        }
    }

    /**
     * Touch and trackball handlers return false, so the view never consumes those events.
     */
    class MvTextureView extends TextureView {

        public MvTextureView(Context context) {
            super(context);
        }

        public MvTextureView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MvTextureView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent ev) {
            return false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getDefaultSize uses the video size only under an UNSPECIFIED spec; under the exact
            // spec from MATCH_PARENT it takes the spec size, so the margins set by setLooping
            // bound the view.
            SystemVideoPlayer2 player = getOrCreatePlayer();
            if (player != null) {
                int width = getDefaultSize(player.getVideoWidth(), widthMeasureSpec);
                int height = getDefaultSize(player.getVideoHeight(), heightMeasureSpec);
                this.setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
