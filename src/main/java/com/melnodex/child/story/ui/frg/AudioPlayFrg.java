/*
 * Drives the full-screen audio player: it fetches paged audio lists from the API, keeps them per
 * album key, and hands them to PlayLauncher to start playback. It then mirrors the player's
 * callbacks into the seek bar, title, cover, lyric and doc text, and the sleep-timer label. A
 * factory method sets playParams or currentBean, and onCreateView uses them to pick the first page
 * to load: search, radio, default, or switched from video. onPlayListLoaded keeps requesting
 * further pages until it finds the track to play. Player, EventCenter and EventBus listeners are
 * registered in onCreate/onCreateView and removed in onDestroy, so those two methods must stay
 * paired.
 */
package com.melnodex.child.story.ui.frg;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.TimeUtils;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.gson.SingleAudioListBean;
import com.melnodex.child.story.listener.StateListenerAdapter;
import com.melnodex.child.story.lyric.DrawLyricView;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.event.EventSource;
import com.melnodex.child.story.event.ReportEvent;
import com.melnodex.child.story.event.ShowEvent;
import com.melnodex.child.story.event.TimerEvent;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.access.ResourceFlags;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.controller.timer2.AudioSleepTimer;
import com.melnodex.child.story.ui.util.AudioStateHolder;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.ui.util.LyricCache;
import com.melnodex.child.story.ui.util.buy.BuyBottomPanel;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.util.imageloader.RoundCornerTransform;
import com.melnodex.child.story.ui.view.FloatingAudioOuterView;
import com.melnodex.child.story.ui.view.dialog.AudioTimerDialog;
import com.melnodex.child.story.ui.view.dialog.PlaylistDialog;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.VipResCache;
import com.umeng.analytics.MobclickAgent;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button wired in onCreateView; all clicks go through the
 * single switch in onClick.
 */
public class AudioPlayFrg extends BaseFragment implements View.OnClickListener {

	/**
	 * Joins the host activity's name and this fragment's name, so log lines from this screen share
	 * one tag.
	 */
	private static final String TAG = PlayActivity.class.getSimpleName() + AudioPlayFrg.class.getSimpleName();
	/**
	 * When non-null, onCreateView takes the video-switch path and getAlbumKey uses its resourceId;
	 * loadCurrentBean fills it from the player's current item.
	 */
	public CommonBean currentBean;//只用于从Video切换到Audio时用来加载对应的音频
	/**
	 * Set only by newDefaultInstance and newSearchInstance; it stays null for newFromPlayInstance,
	 * so isSearchType, isDefaultType and isRadioType all return false there.
	 */
	protected PlayParams playParams;
	private ImageView loopIcon;
	private ValueAnimator coverAnimator;
	private TextView titleText;
	private ImageView coverImage;
	private ImageView downloadIcon;
	private ImageView shareIcon;
	private SeekBar progressBar;
	private ImageView playIcon;
	private TextView progressText;
	private View videoView;
	private DrawLyricView lyricView;
	private DrawLyricView lyricViewBig;
	private BuyBottomPanel bottomPanel;
	private TextView docText;
	private TextView timerText;
	private AudioTimerDialog timerDialog;
	private PlaylistDialog playlistDialog;
	/**
	 * Set by the payment events through markNeedRefresh and consumed once in onResume, so the
	 * cover and list reload after returning from a purchase.
	 */
	private boolean needRefresh;
	/**
	 * Both are passed to TimeUtils.formatMillisAsDuration, so they are in milliseconds; duration
	 * is also reset by every updateProgress call.
	 */
	private long duration;
	private long currentPosition;
	/**
	 * Seek-bar scale: progress = position * 500 / duration, e.g. 30000 ms of 120000 ms gives 125.
	 * onStopTrackingTouch repeats the literal 500, so the two values must change together.
	 */
	private final int MAX_PROGRESS = 500;
	/**
	 * True from onStartTrackingTouch until onStopTrackingTouch; while set, updateProgress ignores
	 * player ticks so the thumb is not pulled back under the finger.
	 */
	private boolean dragging;
	/**
	 * -1 means no seek is waiting. The value is on a 0–1000 scale, since it is later turned into
	 * milliseconds as duration * pendingSeek / 1000; 400 on a 120000 ms track gives 48000 ms.
	 */
	private int pendingSeek = -1;
	/**
	 * Set when an audio completion event arrives, so the next play tap restarts the list instead
	 * of toggling play/pause.
	 */
	private boolean playFinished;
	/**
	 * Tracks whether lyrics are currently shown. Only the switch from no-lyric back to lyric
	 * animates the cover top margin to 30dp; onNoLyric only clears the flag.
	 */
	private boolean lyricFollowing = true;
	private DrawLyricView.LyricViewListener lyricListener = new DrawLyricView.LyricViewListener() {
		@Override
		public void onNoLyric() {
			if (lyricFollowing) {
				lyricFollowing = false;
			}
		}

		@Override
		public void onLyricShown() {
			if (!lyricFollowing) {
				lyricFollowing = true;
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
				animateCoverMargin(params.topMargin, DensityUtil.dip2px(30.0F));
			}
		}
	};


	/**
	 * Only pos is kept; the list, bean and index arguments are ignored, and the stored value is
	 * later read on the 0–1000 scale.
	 */
	public void setPendingSeek(FilterableList<CommonBean> list, CommonBean bean, int playIndex, int pos) {
		pendingSeek = pos;
	}

	/**
	 * Builds "elapsed/total", with both parts formatted from milliseconds by TimeUtils.
	 */
	private String formatProgress(long cur) {
		StringBuilder sb = new StringBuilder();
		sb.append(TimeUtils.formatMillisAsDuration(cur))
				.append("/").append(TimeUtils.formatMillisAsDuration(duration));
		return sb.toString();
	}

	/**
	 * Reads the platform dimen "status_bar_height" and pushes the back button down by that many
	 * pixels. A missing id, a value outside 1–199 px, or any exception leaves the layout's own
	 * margin in place.
	 */
	private void adjustStatusBarMargin(View rootView) {
		try {
			if (getHostActivity() == null || getHostActivity().getResources() == null)
				return;

			int statusBarHeight = 0;
			//获取status_bar_height资源的ID
			int resourceId = getHostActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				//根据资源ID获取响应的尺寸值
				statusBarHeight = getHostActivity().getResources().getDimensionPixelSize(resourceId);
			}
			if (statusBarHeight > 0 && statusBarHeight < 200) {
				View backView = rootView.findViewById(R.id.iv_back);
				ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) backView.getLayoutParams();
				lp.topMargin = statusBarHeight;
				backView.setLayoutParams(lp);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * The label slides along with the thumb. Its horizontal bias is cur / duration, rounded
	 * half-up to two decimals through BigDecimal, e.g. 30000 / 120000 gives 0.25. A zero duration
	 * pins it to the left and avoids a division by zero.
	 */
	private void updateProgressText(long cur) {
		progressText.setText(formatProgress(cur));
		float bias = (duration == 0) ? 0f :
				(float) new BigDecimal(Double.toString(cur)).divide(new BigDecimal(Double.toString(duration)), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
		ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) progressText.getLayoutParams();
		lp.horizontalBias = bias;
		progressText.setLayoutParams(lp);
	}

	private boolean isDefaultType() {
		return (playParams != null) && (playParams.playType == PlayType.TYPE_PLAY_DEFAULT);
	}

	private boolean isSearchType() {
		return (playParams != null) && (playParams.playType == PlayType.TYPE_PLAY_SEARCH);
	}

	/**
	 * Returns false when there is no current list bean, its title is empty, or the title is one of
	 * the two fixed list names. Those lists then show the minimal UI, and openAlbum does nothing.
	 */
	private boolean hasValidAlbum() {
		if (PlayListManager.getCurBean() == null) {
			return false;
		}
		String name = PlayListManager.getCurBean().title;
		if (TextUtils.isEmpty(name) || TextUtils.equals(name, "最新") || TextUtils.equals(name, "最热")) {
			return false;
		}
		return true;
	}

	/**
	 * Handles every list page response. It may first fill playParams.playBean or patch
	 * currentBean. It then parses the page, appends it to the per-album cache, and either starts
	 * playback or asks for the next page.
	 */
	private void onPlayListLoaded(JSONObject jo, PlayType type) {

		// The cdnhost value is handed to every CommonBeanParser built in this method.
		String baseUrl = JsonUtil.getString(jo, "cdnhost", "");
		//搜索或默认进入时，解析要单独播放的歌曲
		if (type == PlayType.TYPE_PLAY_SEARCH || type == PlayType.TYPE_PLAY_DEFAULT) {
			// Only the first response fills playBean; later pages skip this because it is already
			// set. rootId and framePath carry the source index and title from the factory method.
			if ((playParams != null) && (playParams.playBean == null)) {
				try {
					CommonBean cb = CommonBeanParser.forBaseUrl(baseUrl).parse(jo);
					if (cb != null) {
						// The result of isCollected is not used here; it is called together with
						// applyState on each parsed bean, as in the page callback below.
						CacheKeyHelper.getInstance().isCollected(cb);
						CacheKeyHelper.getInstance().applyState(cb);
					}
					cb.rootId = sourceIndex;
					cb.framePath = sourceName;
					playParams.playBean = cb;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		// When coming from video, only the image and ban list from the response are copied onto
		// currentBean; the rest of currentBean comes from the player's copy.
		if (type == PlayType.TYPE_PLAY_FROM_VIDEO) {
			try {
				CommonBean cb = CommonBeanParser.forBaseUrl(baseUrl).parse(jo);
				currentBean.image = cb.image;
				currentBean.banList = cb.banList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JsonArrayParser<CommonBean> parser = new JsonArrayParser<>();
		FilterableList<CommonBean> list = parser.parsePage(jo, "list", CommonBeanParser.forBaseUrl(baseUrl),
				null, new Callback<CommonBean>() {
					@Override
					public CommonBean call(CommonBean commonBean, Object param) {
						CacheKeyHelper.getInstance().isCollected(commonBean);
						CacheKeyHelper.getInstance().applyState(commonBean);
						return commonBean;
					}
				});
		//音频列表加载失败
		if (CollectionUtil.isEmpty(list)) {
			return;
		}
		// Default entry does no lookup: the page is appended and playback starts at index 0 with
		// playBean as the list bean.
		if (type == PlayType.TYPE_PLAY_DEFAULT) {
			appendPlayList(list);
			PlayLauncher.getInstance().playFromList(getPlayList(), playParams.playBean, 0);
			return;
		}
		// Looks for the target track: the video id for FROM_VIDEO, the search id for SEARCH. The
		// index is offset by the size of the list already cached, because this page is appended
		// after it: with 30 cached and a match at 4, playback starts at 34.
		int curIdx = -1;
		for (int i = 0; i < list.size(); i++) {
			boolean check = false;
			if (type == PlayType.TYPE_PLAY_FROM_VIDEO) {
				check = (list.get(i).videoId == PlayerManager.getInstance().getCurrentVideoId());
			} else if (type == PlayType.TYPE_PLAY_SEARCH) {
				check = (list.get(i).resourceId == playParams.searchId);
			}
			if (check) {
				curIdx = i + getPlayList().size();
				break;
			}
		}
		appendPlayList(list);
		// With no match, another page is requested. The chain repeats until the track is found or
		// a page comes back empty.
		if (curIdx >= 0) {
			PlayLauncher.getInstanceFor(getHostActivity()).playFromList(getPlayList(),
					(type == PlayType.TYPE_PLAY_SEARCH) && isSearchType() ? playParams.playBean : currentBean, curIdx);
		} else {
			loadPage(type);
			return;
		}

	}

	/**
	 * Parses a list page like onPlayListLoaded, but does no lookup. It restarts playback with the
	 * new list and currentBean at PlayListManager's current index, so that index must still be
	 * valid in the new list.
	 */
	private void onLyricLoaded(JSONObject jo) {
		String baseUrl = JsonUtil.getString(jo, "cdnhost", "");
		JsonArrayParser<CommonBean> parser = new JsonArrayParser<>();
		FilterableList<CommonBean> list = parser.parsePage(jo, "list", CommonBeanParser.forBaseUrl(baseUrl),
				null, new Callback<CommonBean>() {

					@Override
					public CommonBean call(CommonBean commonBean, Object param) {
						CacheKeyHelper.getInstance().isCollected(commonBean);
						CacheKeyHelper.getInstance().applyState(commonBean);
						return commonBean;
					}
				});
		if (list == null || list.size() == 0) {
			return;
		}
		PlayLauncher.getInstanceFor(getHostActivity()).playFromList(list, currentBean, PlayListManager.getPlayIndex());
	}

	protected void setPageNumber(int pageNumber) {
		this.pageNumbers.put(getAlbumKey(), pageNumber);
	}

	/**
	 * 按类型加载下一页播放列表
	 */
	protected void loadPage(final PlayType type) {
		// The page number is read and then advanced before the request goes out, so a second call
		// made before the response asks for the following page. Success and empty results both go
		// to onPlayListLoaded; an error only shows a network toast.
		int pn = getPageNumber();
		RequestParams params = BabyApi.listRequest(getAlbumKey(), pn, pageSize);
		setPageNumber(pn + 1);
		RequestFactory.newJsonEntityRequest().execute(params,
		new RequestCallbacks.SimpleCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject jo) {
				onPlayListLoaded(jo, type);
			}
		},true, new RequestCallbacks.EmptyCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject jo) {
				onPlayListLoaded(jo, type);
			}
		}, new RequestCallbacks.ErrorCallback() {
			@Override
			public void onError(ApiError err) {
				ToastUtil.showError("请检查网络状态");
			}
		});
	}

	/**
	 * Next page number per album key; a key not yet present means page 0.
	 */
	private HashMap<Integer, Integer> pageNumbers = new HashMap<>();

	protected int getPageNumber() {
		if (this.pageNumbers.containsKey(getAlbumKey())) {
			return this.pageNumbers.get(getAlbumKey());
		}
		return 0;
	}

	/**
	 * Key priority: currentBean's resourceId, then playParams.albumId for search and default
	 * entries, otherwise 0. The radio type therefore uses key 0 unless currentBean is set.
	 */
	protected int getAlbumKey() {
		if (currentBean != null) {
			return currentBean.resourceId;
		}
		if (isSearchType() || isDefaultType()) {
			return playParams.albumId;
		}
		return 0;
	}

	/**
	 * 播放列表
	 */
	private HashMap<Integer, FilterableList<CommonBean>> listCache = new HashMap<>();
	protected int pageSize = 30;

	/**
	 * A new page is added to the end of the cached list for the current key, so list indices stay
	 * continuous across pages. This is what the index offset in onPlayListLoaded relies on.
	 */
	protected void appendPlayList(FilterableList<CommonBean> list) {
		FilterableList<CommonBean> cached = listCache.get(getAlbumKey());
		if (cached != null) {
			cached.addAll(list);
			list = cached;
		}
		listCache.put(getAlbumKey(), list);
	}

	/**
	 * When nothing is cached yet, this returns a new empty list that is not stored, so adding to
	 * it changes nothing.
	 */
	protected FilterableList<CommonBean> getPlayList() {
		FilterableList<CommonBean> list = listCache.get(getAlbumKey());
		return list == null ? new FilterableList<CommonBean>() : list;
	}

	/**
	 * Built once on first use. It is anchored to the bottom, as wide as AppConfig.WIDTH and as
	 * tall as its content; getTimerDialog sets up its window the same way.
	 */
	protected PlaylistDialog getPlaylistDialog() {
		if (playlistDialog == null) {
			playlistDialog = new PlaylistDialog(getHostActivity(), R.style.PlaylistDialog, true);
			Window window = playlistDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mypopwindow_anim_style);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = AppConfig.WIDTH;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		return playlistDialog;
	}

	protected AudioTimerDialog getTimerDialog() {
		if (timerDialog == null) {
			timerDialog = new AudioTimerDialog(getHostActivity(), R.style.PlaylistDialog);
			Window window = timerDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mypopwindow_anim_style);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = AppConfig.WIDTH;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		return timerDialog;
	}

	/**
	 * The second PlayParams argument is albumId, so the type is used as the album key, with
	 * searchId 0. frgType and frgTitle end up on the parsed playBean as rootId and framePath.
	 */
	public static AudioPlayFrg newDefaultInstance(int type, String frgTitle, int frgType) {
		AudioPlayFrg frg = new AudioPlayFrg();
		frg.playParams = new PlayParams(0, type, PlayType.TYPE_PLAY_DEFAULT);
		frg.sourceIndex = frgType;
		frg.sourceName = frgTitle;
		return frg;
	}

	/**
	 * Leaves playParams null and copies the player's current item into currentBean, so
	 * onCreateView loads through loadFromVideo; pos waits in pendingSeek on the 0–1000 scale.
	 */
	public static AudioPlayFrg newFromPlayInstance(int pos) {
		AudioPlayFrg frg = new AudioPlayFrg();
		frg.loadCurrentBean();
		frg.pendingSeek = pos;
		return frg;
	}
	//收藏
	protected TextView collectText;
	/**
	 * Hides or shows the album label, both album icons and the collect button together.
	 */
	protected void setMinimalUi(boolean isMinimal) {
		albumText.setVisibility(isMinimal ? View.GONE : View.VISIBLE);
		albumIcon.setVisibility(isMinimal ? View.GONE : View.VISIBLE);
		albumRightIcon.setVisibility(isMinimal ? View.GONE : View.VISIBLE);
		collectText.setVisibility(isMinimal ? View.GONE : View.VISIBLE);
	}
	/**
	 * Reads the album title and collected state from PlayListManager's current list bean, not from
	 * the bean argument.
	 */
	protected void refreshAlbumInfo(final CommonBean bean) {

		if (!hasValidAlbum()) {
			setMinimalUi(true);
			return;
		}
		setMinimalUi(false);
		CommonBean cb = PlayListManager.getCurBean();
		albumText.setText(cb.title);
		updateCollectButton(cb);
	}

	/**
	 * Resets the bar to 0 first, keeping the known duration. Non-album lists prefix the title with
	 * the 1-based index, e.g. index 2 gives "3 title".
	 */
	protected void updateForBean(CommonBean bean, boolean remount) {
		updateProgress(duration, 0);
		if (bean == null) {
			return;
		}
		if (PlayListManager.isAlbum()) {
			titleText.setText(bean.title);
		} else {
			titleText.setText(((PlayListManager.getPlayIndex() + 1) + " " + bean.title));
		}
		refreshAlbumInfo(bean);
		loadLyricDoc(bean);
		String bu = bean.getBaseUrl();
		// A bean with no base URL is treated as not playable: download, share and video are
		// hidden, the play icon is shown, and the buy panel appears.
		if (TextUtils.isEmpty(bu)) {
			downloadIcon.setVisibility(View.GONE);
			shareIcon.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);
			updatePlayIcon(false);
			if (bottomPanel != null) {
				bottomPanel.show(PlayListManager.getCurBean(), PlayListManager.getPlayingBean());
			}
			return;
		}

		loadCover(bean);
		// A tick is queued, then showCountdown runs at once. If SleepTimer.getRemaining() + 1 is
		// positive, it removes that queued tick, so the track-count text wins; remaining 0 gives
		// "播完当前". Otherwise the queued tick shows the time text, if there is any.
		countdownHandler.sendEmptyMessage(0);
		showCountdown(SleepTimer.getInstance().getRemaining() + 1);
	}

	protected boolean isRadioType() {
		return (playParams != null) && (playParams.playType == PlayType.TYPE_PLAY_RADIO);
	}

	/**
	 * Stores d even when it then returns. Nothing is drawn when the duration is not positive,
	 * during a drag, or before views exist. Example: p 30000 and d 120000 give progress 125.
	 */
	public void updateProgress(long d, long p) {
		duration = d;
		if (duration <= 0) {
			return;
		}
		if (dragging) {
			return;
		}
		if (progressBar == null)
			return;
		currentPosition = p;
		if (d > 0 && p >= 0) {
			progressBar.setProgress((int) (p * MAX_PROGRESS / d));
		} else {
			progressBar.setProgress(0);
		}
		updateProgressText(currentPosition);
	}

	/**
	 * seekPending is armed when the player reports a local play state; bufferedStart and
	 * fileLength hold the latest buffer report and are read when a drag ends.
	 */
	private boolean seekPending = false;
	private boolean buffering = false;
	private long bufferedStart = 0;
	private long fileLength = 0;

	/**
	 * Maps the buffered amount onto the same 0–500 scale as the secondary progress. Equal values
	 * map exactly to 500 so rounding cannot leave the bar short. Example: 500000 of 2000000 bytes
	 * gives 125. Non-positive length or negative position clears it.
	 */
	public void updateBuffer(long fLen, long bufferedP) {
		fileLength = fLen;
		bufferedStart = bufferedP;

		if (fLen > 0 && bufferedP >= 0) {
			int progress;
			if (fLen == bufferedP) {
				progress = MAX_PROGRESS;
			} else {
				progress = (int) (bufferedP * MAX_PROGRESS / fLen);
			}
			progressBar.setSecondaryProgress(progress);
		} else {
			progressBar.setSecondaryProgress(0);
		}
	}

	/**
	 * Seeks only when playback is armed and a seek is waiting, and the target lies inside the
	 * buffer. The check is pendingSeek < (secondary − 5) * 2, which converts the 0–500 buffer to
	 * the 0–1000 scale with a margin. With a secondary of 255 the limit is 500, so a pendingSeek
	 * of 400 seeks to duration * 0.4.
	 */
	private void tryDoSeek() {
		if (seekPending && pendingSeek >= 0) {
			Logger.d(TAG, "doSeek updateInfoProg: " + pendingSeek + " second: " + progressBar.getSecondaryProgress());
			if (pendingSeek < (progressBar.getSecondaryProgress() - 5) * 2) {
				seekPending = false;
				long newPro = duration * pendingSeek / 1000;
				pendingSeek = -1;
				Logger.d(TAG, "doSeek newPro: " + newPro);
				sendSeekBroadcast((int) newPro);
			}
		}
	}

	/**
	 * Forwards MainPlayController events into this fragment's fields and views; onStop, onPause,
	 * onInfo and onStart are left empty.
	 */
	private class PlayEventListener implements PlayerContracts.StatusListener {
		@Override
		public void onState(CommonBean bean, long dur, long pos, long bufferedStart, long fileLength, boolean playing, boolean isLocal) {
			Logger.d(TAG, "MyOnPlayEventListener onMounted");
			duration = dur;
			AudioPlayFrg.this.fileLength = fileLength;
			updatePlayIcon(playing);
			updateForBean(bean, true);
			updateLoopIcon();
			updateBuffer(AudioPlayFrg.this.fileLength, bufferedStart);
		}

		@Override
		public void onBeanChanged(boolean isRemote, CommonBean bean) {
			Logger.d(TAG, "MyOnPlayEventListener onStart islocal:" + isRemote);
			updateForBean(bean, false);
		}

		@Override
		public void onStop() {

		}

		@Override
		public void onTick(boolean isRemote, long newPosition) {
			updateProgress(duration, newPosition);
		}

		@Override
		public void onPause(boolean isRemote) {

		}

		/**
		 * More buffered data can satisfy the threshold in tryDoSeek, so each buffer report retries
		 * the waiting seek.
		 */
		@Override
		public void onPosition(boolean isRemote, long bufferProgress) {
			updateBuffer(fileLength, bufferProgress);
			tryDoSeek();
		}

		@Override
		public void onInfo(boolean isRemote, int what, int extra, int duration) {
		}

		@Override
		public void onStart(boolean isRemote, CommonBean item, long dur) {

		}

		/**
		 * The value reported here is kept as the file length that updateBuffer scales against.
		 */
		@Override
		public void onBuffered(boolean isRemote, long pos) {
			Logger.d(TAG, "MyOnPlayEventListener onFileLength");
			fileLength = pos;
		}

		@Override
		public void onPrepare(boolean isRemote, long dur) {
			Logger.d(TAG, "MyOnPlayEventListener onDuration");
			AudioPlayFrg.this.duration = dur;
		}

		/**
		 * A local state shows the pause icon and arms the waiting seek; a remote state disarms it.
		 */
		@Override
		public void onPlayStateChanged(boolean isRemote) {
			Logger.d(TAG, "MyOnPlayEventListener onPlayState: " + isRemote);
			updatePlayIcon(!isRemote);
			if (!isRemote) {
				seekPending = true;
				tryDoSeek();
			} else {
				seekPending = false;
			}
		}
	}

	/**
	 * Registered with MainPlayController in onCreateView and removed in onDestroy.
	 */
	PlayerContracts.StatusListener playListener = new PlayEventListener();

	/**
	 * Sends the target position in milliseconds as an app broadcast with local=false; the seek
	 * itself happens in whatever receives that action.
	 */
	private void sendSeekBroadcast(int pos) {
		Logger.d(TAG, "sendSeekEvent: " + pos);
		Intent intent = new Intent("melnodex.child.story.seek");
		intent.putExtra("local", false);
		intent.putExtra("pos", pos);
		getHostActivity().sendBroadcast(intent);
	}

	/**
	 * Hook for subclasses, called from findViews after every view is found and before the
	 * status-bar margin is applied.
	 */
	protected void onBindViews(View rootView) {

	}

	private void updatePlayIcon(boolean playing) {
		if (playIcon == null)
			return;
		playIcon.setImageResource(playing ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play);
	}

	/**
	 * A running animation is cancelled first, so two animators never fight over the cover's top
	 * margin.
	 */
	private void animateCoverMargin(int start, int end) {
		if (coverAnimator != null && coverAnimator.isRunning()) {
			coverAnimator.cancel();
		}
		coverAnimator = ValueAnimator.ofInt(start, end);
		coverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
				layoutParams.topMargin = (Integer) animation.getAnimatedValue();
				coverImage.setLayoutParams(layoutParams);
			}
		});
		coverAnimator.start();
	}

	/**
	 * Doc text is shown only when the bean has no lyric URL but has a doc URL. LyricCache loads
	 * it; the start callback resets scrolling and shows a searching message, and a failure clears
	 * the text.
	 */
	private void loadLyricDoc(final CommonBean cb) {
		if (!TextUtils.isEmpty(cb.cdnLyricUrl)) {
			docText.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(cb.cdnDocUrl)) {
			docText.setVisibility(View.GONE);
		} else {
			docText.setVisibility(View.VISIBLE);
			docText.setText("");
			LyricCache.getInstance().loadLyric(cb, new LyricCache.LyricCallback() {
				@Override
				public void onStart() {
					docText.setScrollY(0);
					docText.setText("正在搜索中...");
				}

				@Override
				public void onFail() {
					docText.setText("");
				}

				@Override
				public void onSuccess(String data) {
					docText.setText(data);
				}
			});
		}
	}

	/**
	 * Starts true, so the first tap on the doc text expands it over the cover.
	 */
	private boolean docAtCover = true;

	/**
	 * Switches docText between two layouts: one spanning from the cover's top to the lyric panel's
	 * bottom with no margin, and one confined to the lyric panel with a 15dp top margin. The flag
	 * flips after each call.
	 */
	private void toggleLyricLayout() {
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) docText.getLayoutParams();
		if (docAtCover) {
			layoutParams.topToTop = R.id.iv_cover;
			layoutParams.bottomToBottom = R.id.lyric_panel;
			layoutParams.topMargin = DensityUtil.dip2px(0.0F);
			docText.setLayoutParams(layoutParams);
		} else {
			layoutParams.topToTop = R.id.lyric_panel;
			layoutParams.bottomToBottom = R.id.lyric_panel;
			layoutParams.topMargin = DensityUtil.dip2px(15.0F);
			docText.setLayoutParams(layoutParams);
		}
		docAtCover = !docAtCover;
	}

	/**
	 * Subclasses can return another layout, but it must contain every id looked up in findViews
	 * and onCreateView.
	 */
	protected int getLayoutId() {
		return R.layout.frg_audio_play_lscreen;
	}

	/**
	 * Shows the downloaded icon when CacheKeyHelper reports the bean as downloaded, otherwise the
	 * normal download icon.
	 */
	private void updateDownloadIcon(CommonBean bean) {
		downloadIcon.setVisibility(View.VISIBLE);
		int res;
		if (CacheKeyHelper.getInstance().isDownloaded(bean)) {
			res = R.drawable.ic_audio_downloaded;
		} else {
			res = R.drawable.ic_audio_down_normal;
		}
		downloadIcon.setImageResource(res);
	}

	/**
	 * The collected state uses its own background and no icon; the uncollected state shows an icon
	 * with 2dp padding.
	 */
	private void updateCollectButton(CommonBean cb) {
		boolean isLike = CacheKeyHelper.getInstance().isCollected(cb);
		if (isLike) {
			collectText.setText("已收藏");
			collectText.setBackgroundResource(R.drawable.bg_audio_coll);
			collectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			collectText.setText("收藏");
			collectText.setBackgroundResource(R.drawable.bg_audio_uncoll);
			collectText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coll_audio_play, 0, 0, 0);
			collectText.setCompoundDrawablePadding(DensityUtil.dip2px(2.0F));
		}
	}

	/**
	 * The video button depends on the currently playing bean, not the argument. The cover uses
	 * parentImageUrl, then FloatingAudioOuterView.getCoverUrl, then a bundled default, each with
	 * 8-unit rounded corners.
	 */
	private void loadCover(CommonBean bean) {
		if (bean == null)
			return;
		videoView.setVisibility(CommonBean.hasVideo(PlayListManager.getPlayingBean()) ? View.VISIBLE : View.GONE);
		shareIcon.setVisibility(View.VISIBLE);
		updateDownloadIcon(bean);
		if (bottomPanel != null) {
			bottomPanel.hide();
		}
		String image = null;
		if (!TextUtils.isEmpty(bean.parentImageUrl)) {
			image = bean.parentImageUrl;
		}
		if (TextUtils.isEmpty(image)) {
			image = FloatingAudioOuterView.getCoverUrl(bean);
		}
		if (!TextUtils.isEmpty(image)) {
			ImageDisplayManager.getInstance().display(coverImage, image,
					ImageDisplayManager.createOptions(R.drawable.ic_audio_rec_default, 8));
		} else {
			Glide.with(getContext())
				.load(R.drawable.ic_audio_play_default)
				.apply(RequestOptions.bitmapTransform(new RoundCornerTransform(8)))
				.into(coverImage);
		}
	}

	protected TextView albumText;
	protected ImageView albumRightIcon;
	protected ImageView albumIcon;

	/**
	 * Besides finding views, this makes the small lyric view visible, attaches lyricListener, and
	 * builds the buy panel over the root view.
	 */
	private void findViews(View rootView) {
		titleText = rootView.findViewById(R.id.tv_name);
		coverImage = rootView.findViewById(R.id.iv_cover);
		downloadIcon = rootView.findViewById(R.id.iv_download);
		shareIcon = rootView.findViewById(R.id.iv_share);
		loopIcon = rootView.findViewById(R.id.iv_circle);
		progressBar = rootView.findViewById(R.id.v_prog);
		playIcon = rootView.findViewById(R.id.iv_play);
		progressText = rootView.findViewById(R.id.tv_progress);
		videoView = rootView.findViewById(R.id.v_video);
		lyricView = rootView.findViewById(R.id.lyric_view);
		lyricViewBig = rootView.findViewById(R.id.lyric_view_big);
		docText = rootView.findViewById(R.id.tv_doc);
		lyricView.setLyricVisible(true);
		lyricView.setListener(lyricListener);
		timerText = rootView.findViewById(R.id.tv_timer);
		albumText = rootView.findViewById(R.id.tv_album);
		albumIcon = rootView.findViewById(R.id.iv_album);
		albumRightIcon = rootView.findViewById(R.id.iv_album_right);
		collectText = rootView.findViewById(R.id.tv_coll);
		bottomPanel = new BuyBottomPanel((ViewGroup) rootView, getHostActivity(), true);
		onBindViews(rootView);
		adjustStatusBarMargin(rootView);
	}

	/**
	 * Copies the player's current item and replaces its resourceId with the audioCollectionId, so
	 * getAlbumKey keys the page cache and list requests by collection.
	 */
	private void loadCurrentBean() {
		currentBean = CommonBean.copy(PlayerManager.getInstance().getCurrent());
		currentBean.method = AppConstants.METHOD_AUDIO_LIST;
		currentBean.resourceId = PlayerManager.getInstance().getCurrent().audioCollectionId;
	}

	/**
	 * Inflates the layout, wires the buttons, registers the listeners, then starts the first load.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(getLayoutId(), container, false);
		findViews(rootView);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		rootView.findViewById(R.id.iv_video).setOnClickListener(this);
		rootView.findViewById(R.id.iv_share).setOnClickListener(this);
		rootView.findViewById(R.id.iv_circle).setOnClickListener(this);
		rootView.findViewById(R.id.iv_pre).setOnClickListener(this);
		rootView.findViewById(R.id.iv_play).setOnClickListener(this);
		rootView.findViewById(R.id.iv_next).setOnClickListener(this);
		rootView.findViewById(R.id.iv_list).setOnClickListener(this);
		rootView.findViewById(R.id.iv_download).setOnClickListener(this);
		rootView.findViewById(R.id.lyric_view).setOnClickListener(this);
		rootView.findViewById(R.id.lyric_view_big).setOnClickListener(this);
		rootView.findViewById(R.id.iv_timer).setOnClickListener(this);
		rootView.findViewById(R.id.tv_coll).setOnClickListener(this);
		rootView.findViewById(R.id.iv_cover).setOnClickListener(this);
		rootView.findViewById(R.id.tv_doc).setOnClickListener(this);
		rootView.findViewById(R.id.iv_album).setOnClickListener(this);
		rootView.findViewById(R.id.tv_album).setOnClickListener(this);
		//屏幕相对较小的使用mini标题
		if (AppConfig.HEIGHT <= 1920) {
			ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
			lp.topToTop = R.id.iv_back;
			lp.topMargin = DensityUtil.dip2px(1.0F);
		}

		// Both registrations are undone in onDestroy; adding more here needs a matching removal
		// there.
		MainPlayController.getInstance().addListener(playListener);
		EventCenter.getInstance().register(EventType.OBSERVER_PLAY, playObserver);
		progressBar.setOnSeekBarChangeListener(seekListener);

		// Without currentBean the entry type picks the first page load; a type with no branch here
		// loads nothing. With currentBean the video path is used.
		if (currentBean == null) {
			if (isSearchType()) {
				loadPage(PlayType.TYPE_PLAY_SEARCH);
			} else if (isRadioType()) {
				loadPage(PlayType.TYPE_PLAY_RADIO);
			} else if (isDefaultType()) {
				loadPage(PlayType.TYPE_PLAY_DEFAULT);
			}
		} else {
			loadFromVideo();
		}
		// The download icon is refreshed only when the changed position is the playing index.
		// downloadCurrent attaches this handler to each bean it starts downloading.
		adapter = new DownloadStateHandler(new DownloadStateHandler.ItemSource() {

			@Override
			public CommonBean getItem(int position) {
				return PlayListManager.getPlayList().get(position);
			}

			@Override
			public void update(int pos) {
				if (PlayListManager.getPlayIndex() == pos) {
					updateDownloadIcon(PlayListManager.getPlayingBean());
				}
			}
		});
		return rootView;
	}

	protected void loadFromVideo() {
		loadPage(PlayType.TYPE_PLAY_FROM_VIDEO);
	}

	/**
	 * Shows the target time while dragging. Changes not made by the user, or made before a
	 * duration is known, are ignored.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (duration <= 0 || !fromUser) {
				return;
			}
			if (dragging) {
				long cp = progress * duration / MAX_PROGRESS;
				Logger.d(TAG, "cp: " + cp);
				updateProgressText(cp);
			} else {
				if (currentPosition > 0) updateProgressText(currentPosition);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			dragging = true;
		}

		@Override
		public  void onStopTrackingTouch(SeekBar seekBar) {
			// A drop within 1000 ms of the previous one under the same debounce key is ignored,
			// but dragging is still cleared below.
			if (ClickDebouncer.isAllowedWithin("onStopTrackingTouch", 1000L)) {
				int pro = seekBar.getProgress();
				int second = seekBar.getSecondaryProgress();
				// Seeks only inside the buffered part or exactly to the end. Example: pro 200 with
				// secondary 300 on a 120000 ms track seeks to 48000 ms; a drop past the buffer
				// below 500 does not seek.
				if (pro < second) {
					long newPro = duration * pro / 500;
					if (bufferedStart == fileLength) {
						sendSeekBroadcast((int) newPro);
					} else if (!buffering && (second - pro) * fileLength / 500 <= AppConstants.BUFFER_PAUSE_LEN) {
						sendSeekBroadcast((int) newPro);
					} else if (buffering && (second - pro) * fileLength / 500 >= AppConstants.BUFFER_RESUME_LEN) {
						sendSeekBroadcast((int) newPro);
					} else {
						sendSeekBroadcast((int) newPro);
					}
				} else if (pro == 500) {
						// Dropping at 500 seeks to the full duration.
						sendSeekBroadcast((int)duration);
				}
			}
			dragging = false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				getHostActivity().finish();
				break;
			case R.id.tv_album:
			case R.id.iv_album:
			case R.id.iv_cover:
				openAlbum();
				break;
			case R.id.iv_circle:
				// Play mode alternates between 0 and 1; updateLoopIcon maps 0 to the loop-all icon
				// and anything else to the single-track icon.
				MainPlayController.getInstance().setPlayMode((PlayListManager.mPlayMode == 0) ? 1 : 0);
				break;
			case R.id.iv_share:
				shareCurrent();
				break;
			case R.id.iv_pre:
				MainPlayController.getInstanceCompat(getHostActivity()).playPrev();
				break;
			case R.id.iv_play:
				// After a completion event, the list restarts at PlayListManager's current index
				// instead of toggling play/pause.
				if (playFinished) {
					playFinished = false;
					PlayLauncher.getInstance().playFromList(PlayListManager.getPlayList(), PlayListManager.getCurBean(), PlayListManager.getPlayIndex());
				} else {
					MainPlayController.getInstanceCompat(getHostActivity()).playOrPause();
				}
				break;
			case R.id.iv_next:
				MainPlayController.getInstanceCompat(getHostActivity()).playNext();
				break;
			case R.id.iv_list:
				if (PlayListManager.hasPlayList()) {
					getPlaylistDialog().show();
				} else {
					ToastUtil.show("暂无播放内容");
				}
				break;
			case R.id.iv_download:
				downloadCurrent();
				break;
			case R.id.iv_video:
				if (!CommonBean.hasVideo(PlayListManager.getPlayingBean())) {
					ToastUtil.show("这个音频没有视频资源，无法转到视频播放");
				} else {
					// Turns the bar position back into milliseconds, e.g. 125 of 500 on 120000 ms
					// gives 30000, and passes it to the host PlayActivity.
					long pro = duration * progressBar.getProgress() / MAX_PROGRESS;
					((PlayActivity)getHostActivity()).switchAudioVideo(false, 0, (int) pro);
				}
				break;
			case R.id.lyric_view:
				// Switches to the big lyric view only when the small one has lyrics; tapping the
				// big one switches back.
				if (lyricView.hasLyric()) {
					lyricViewBig.setLyricVisible(true);
					lyricView.setLyricVisible(false);
				}
				break;
			case R.id.lyric_view_big:
				lyricViewBig.setLyricVisible(false);
				lyricView.setLyricVisible(true);
				break;
			case R.id.iv_timer:
				getTimerDialog().show();
				break;
			case R.id.tv_coll:
				toggleCollect();
				break;
			case R.id.tv_doc:
				if (!TextUtils.isEmpty(docText.getText())) {
					toggleLyricLayout();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Coming from the album list, this closes the player to return there; otherwise it sets that
	 * flag and opens the album list for the current list bean.
	 */
	protected void openAlbum() {
		if (!hasValidAlbum()) {
			return;
		}
		if (AudioStateHolder.isFromAlbumList()) {
			getHostActivity().finish();
		} else {
			CommonBean cb = PlayListManager.getCurBean();
			if (cb != null) {
				AudioStateHolder.setFromAlbumList(true);
				ContainerActivity.startAudioBookList(getActivity(), cb, 0);
			}
		}
	}

	/**
	 * Flips the collected state of the current list bean, logs it, shows a toast with the title,
	 * redraws the button, and posts a ShowEvent.
	 */
	protected void toggleCollect() {
		CommonBean bean = PlayListManager.getCurBean();
		if (bean == null) {
			return;
		}
		boolean isCollect = CacheKeyHelper.getInstance().isCollected(bean);
		int rid;
		if (isCollect) {
			CacheKeyHelper.getInstance().removeCollect(bean);
			rid = R.string.toast_downlaod_delete;
		} else {
			CacheKeyHelper.getInstance().addCollect(getHostActivity(), bean);
			rid = R.string.toast_begin_download;
		}
		DownloadStats.sendFavLog(bean.resourceId, bean.resourceId, !isCollect, bean.framePath,
				bean.rootId, bean.method, VideoSource.Melnodex);
		ToastUtil.show(AppConfig.getStringById(rid) + bean.title);
		bean.isLocal = !bean.isLocal;
		updateCollectButton(bean);
		EventBus.getDefault().post(new ShowEvent());
	}

	/**
	 * Checks in order: a playing bean exists, it is not yet downloaded, it is not already queued,
	 * VIP access is granted, and neither the track nor the list is paid. Any failed check ends
	 * with at most a toast.
	 */
	private void downloadCurrent() {
		CommonBean bean = PlayListManager.getPlayingBean();
		if (bean == null || CacheKeyHelper.getInstance().isDownloaded(bean)) {
			return;
		}
		if (CacheKeyHelper.getInstance().isInDownloadList(bean.resourceId)) {
			ToastUtil.show("已在下载列表中，请稍候");
			return;
		}
		if (!AccessHelper.checkVipAccess(bean, getHostActivity(), "download")) {
			return;
		}
		CommonBean playlistBean = PlayListManager.getCurBean();
		if (ResourceFlags.isEitherPaid(bean, playlistBean)) {
			ToastUtil.show(getHostActivity().getResources().getString(R.string.ban_down_audio));
			return;
		}

		ToastUtil.show(AppConfig.getStringById(R.string.toast_begin_download_song) + bean.title);
		bean.mediaInfo = adapter;
		// For an album, a parent bean is built from the track's album fields; otherwise the
		// current list bean is the parent. The log call below follows the same split.
		if (PlayListManager.isAlbum()) {
			CommonBean album = new CommonBean();
			album.resourceId = bean.parentPid;
			album.title = bean.album;
			album.image = bean.parentImageUrl;
			album.method = AppConstants.METHOD_AUDIO_LIST;
			CacheKeyHelper.getInstance().startDownload(getHostActivity(), bean, album);
		}
		else {
			CacheKeyHelper.getInstance().startDownload(getHostActivity(), bean, playlistBean);
		}

		if (PlayListManager.isAlbum()) {
			DownloadStats.sendDloadLog(bean.resourceId, bean.parentPid, playlistBean.framePath, playlistBean.rootId, 1);
		} else {
			DownloadStats.sendDloadLog(bean.resourceId, playlistBean.resourceId, playlistBean.framePath, playlistBean.rootId, 1);
		}
	}
	private DownloadStateHandler adapter = null;

	public void updateLoopIcon() {
		if (PlayListManager.mPlayMode == 0) {
			loopIcon.setImageResource(R.drawable.ic_audio_circle);
		} else {
			loopIcon.setImageResource(R.drawable.ic_audio_single);
		}
	}

	private void shareCurrent() {
		CommonBean curBean = PlayListManager.getCurBean();
		if (curBean == null) {
			return;
		}
		CommonBean playingBean = PlayListManager.getPlayingBean();
		ShareHelper.shareContent(getHostActivity(), playingBean, curBean, curBean.framePath, 3);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AudioPlayFrg");
		// A refresh is done once, after a payment event, on the next resume.
		if (needRefresh) {
			needRefresh = false;
			refreshCurrent();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AudioPlayFrg");
	}

	/**
	 * Removes every listener added in onCreate and onCreateView, stops the cover animation, and
	 * drops any queued countdown ticks so none run after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MainPlayController.getInstanceCompat(getActivity()).removeListener(playListener);
		EventCenter.getInstance().unregister(EventType.OBSERVER_PLAY, playObserver);
		if (coverAnimator != null) {
			coverAnimator.cancel();
			coverAnimator = null;
		}
		EventBus.getDefault().unregister(this);
		countdownHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Hiding the fragment pauses playback. When it is shown again, it resumes or reloads depending
	 * on whether the player's collection and track match the current list.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			MainPlayController.getInstanceCompat(getHostActivity()).pauseIfPlaying();
		}
		else {
			//说明正在播的就是当前的
			if (PlayListManager.isCurBean(PlayerLocator.getPlayer().getCurrent().audioCollectionId)) {
				if (PlayListManager.getPlayingBean().resourceId == PlayerLocator.getPlayer().getCurrent().audioId) {
					MainPlayController.getInstanceCompat(getHostActivity()).playOrPause();
					// Only a positive pendingSeek is applied here, converted from the 0–1000 scale
					// to milliseconds before broadcasting.
					if (pendingSeek > 0) {
						long newPro = duration * pendingSeek / 1000;
						pendingSeek = -1;
						sendSeekBroadcast((int) newPro);
					}
				} else {
					int idx = findCurrentIndex();
					if (idx >= 0) {
						PlayLauncher.getInstanceFor(getHostActivity()).playFromList(PlayListManager.getPlayList(),
								PlayListManager.getCurBean(), idx);
					} else {
						// Seeds the cache with PlayListManager's list and sets the page number to
						// size / pageSize, e.g. 65 / 30 = 2, so loadFromVideo requests the page
						// after those already held.
						if (currentBean == null) {
							loadCurrentBean();
							setPageNumber(PlayListManager.getPlayList() == null ? 0
									: (PlayListManager.getPlayList().size() / pageSize));
							FilterableList<CommonBean> list = new FilterableList<>();
							list.addAll(PlayListManager.getPlayList());
							appendPlayList(list);
						}
						loadFromVideo();
					}
				}
			} else {
				loadCurrentBean();
				loadFromVideo();
			}
		}
		Logger.d(TAG, "onHiddenChanged " + hidden);
	}

	/**
	 * Returns the first index whose resourceId equals the player's current audioId, or -1 for an
	 * empty list or no match.
	 */
	private int findCurrentIndex() {
		List<CommonBean> list = PlayListManager.getPlayList();
		if (list == null || list.size() == 0) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).resourceId == PlayerLocator.getPlayer().getCurrent().audioId) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * Runs after payments so the cover and list pick up the changed access for the current list
	 * bean.
	 */
	private void refreshCurrent() {
		CommonBean bean = PlayListManager.getCurBean();
		if (bean != null) {
			loadCover(bean);
			loadLyric(bean);
		}
	}

	/**
	 * Requests page 0 with up to 500 items for the bean and hands the response to onLyricLoaded,
	 * which restarts playback with the refreshed list.
	 */
	protected void loadLyric(CommonBean cb) {
		RequestParams params = BabyApi.beanListAlt(cb, 0, 500);
		RequestFactory.newJsonEntityRequest().execute(params,
		null, false, new RequestCallbacks.EmptyCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject jo) {
				onLyricLoaded(jo);
			}
		}, new RequestCallbacks.ErrorCallback() {
			@Override
			public void onError(ApiError err) {
				ToastUtil.showError("请检查网络状态");
			}
		});

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAudioClick(ReportEvent event) {
		getHostActivity().finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUserInfo(AccountEvents.PaySuccessEvent event) {
		markNeedRefresh();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBuyCoin(BuyEvents.TrackListStart event) {
		if (bottomPanel != null) {
			bottomPanel.show(PlayListManager.getCurBean(), PlayListManager.getPlayingBean());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPayAlbum(BuyEvents.TrackListEnd event) {
		CommonBean bean = PlayListManager.getCurBean();
		if (bean != null) {
			VipResCache.deleteResource("" + bean.resourceId);
		}
		markNeedRefresh();
	}

	/**
	 * Clears the cached VIP resource, then writes the first purchased audio's URL onto the
	 * matching list item. Playback restarts only if that item is the one playing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPaySingle(BuyEvents.AudioListHolder event) {
		CommonBean bean = PlayListManager.getCurBean();
		if (bean != null) {
			VipResCache.deleteResource("" + bean.resourceId);
		}
		if (event == null || event.getAudios().size() <= 0) {
			return;
		}
		if (!PlayListManager.hasPlayList())
			return;
		SingleAudioListBean.SingleAudioBean sa = event.getAudios().get(0);
		FilterableList<CommonBean> list = PlayListManager.getPlayList();
		for (int i = 0; i < list.size(); i++) {
			CommonBean item = list.get(i);
			if (item.resourceId == sa.getId()) {
				item.setPlayUrl(sa.getUrl());
				if (i == PlayListManager.getPlayIndex()) {
					PlayLauncher.getInstance().playFromList(list, PlayListManager.getCurBean(), i);
				}
				return;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPayVip(BuyEvents.VipUpdateEvent event) {
		markNeedRefresh();
	}

	/**
	 * Only audio completions count; video completions are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPlayComplete(EventSource.VideoEvent event) {
		if (event.getType() != EventSource.MediaKind.audio) {
			return;
		}

		playFinished = true;

		updatePlayIcon(false);
	}

	/**
	 * Restarts the time countdown from a fresh tick, dropping any tick already queued.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerMinutes(EventSource.PlayEvent event) {
		if (event.getType() != EventSource.MediaKind.audio) {
			return;
		}
		countdownHandler.removeCallbacksAndMessages(null);
		countdownHandler.sendEmptyMessage(0);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerMinutes(TimerEvent event) {
		if (event.getType() != EventSource.MediaKind.audio) {
			return;
		}
		showCountdown(event.getCount());
	}

	private void markNeedRefresh() {
		needRefresh = true;
	}

	/**
	 * A positive count stops the time ticker and shows a track count, e.g. 3 gives "播完3首后"; 0 or
	 * less hides the label.
	 */
	private void showCountdown(int curRoundLeft) {
		if (curRoundLeft > 0) {
			countdownHandler.removeCallbacksAndMessages(null);
			String text = (curRoundLeft == 1) ? "播完当前" : ("播完" + curRoundLeft + "首后");
			timerText.setText(text);
			timerText.setVisibility(View.VISIBLE);
		} else {
			timerText.setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes the remaining-time text every 1000 ms and stops re-posting once AudioSleepTimer
	 * returns empty text; the no-argument Handler is tied to the looper of the thread that creates
	 * the fragment.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = AudioSleepTimer.getInstance().getRemainingTimeText();
			if (!TextUtils.isEmpty(text)) {
				timerText.setText("倒计时：" + text);
				timerText.setVisibility(View.VISIBLE);
				countdownHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				timerText.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Only local loop changes redraw the loop icon; remote ones are ignored.
	 */
	private StateListenerAdapter playObserver = new StateListenerAdapter() {
		@Override
		public void onLoopChanged(boolean isRemote) {
			if (!isRemote) {
				updateLoopIcon();
			}
		}
	};

	/**
	 * onCreateView starts loading for SEARCH, RADIO and DEFAULT; loadFromVideo uses FROM_VIDEO.
	 */
	enum PlayType {
		TYPE_PLAY_NORMAL,
		TYPE_PLAY_SEARCH,
		TYPE_PLAY_RADIO,
		TYPE_PLAY_FROM_VIDEO,
		TYPE_PLAY_DEFAULT
	}

	/**
	 * playBean starts null and is filled by the first page that onPlayListLoaded parses for search
	 * and default entries.
	 */
	static class PlayParams{
		public int searchId;//搜索进入时要定位的音频id
		//用于加载专辑的音频列表
		public int albumId;
		public PlayType playType;
		public CommonBean playBean;

		public PlayParams(int searchId, int albumId, PlayType type) {
			this.searchId = searchId;
			this.albumId = albumId;
			this.playType = type;
		}
	}

	/**
	 * searchId selects the track to play within the album list whose key is albumId.
	 */
	public static AudioPlayFrg newSearchInstance(int searchId, int albumId, String frgTitle, int frgType) {
		AudioPlayFrg frg = new AudioPlayFrg();
		frg.playParams = new PlayParams(searchId, albumId, PlayType.TYPE_PLAY_SEARCH);
		frg.sourceIndex = frgType;
		frg.sourceName = frgTitle;
		return frg;
	}

	/**
	 * Copied from the factory arguments onto the parsed playBean as rootId and framePath, which
	 * later appear in the favourite log.
	 */
	protected int sourceIndex = 0;
	protected String sourceName = "";
}
