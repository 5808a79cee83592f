/*
 * Full-screen player that walks the shared PlaybackState video list. onCreate builds the view,
 * then playItem either loads a chapter at once from a size-checked local cache through
 * loadCurrentVideo or hands it to VideoCacheThread. PlaybackState.mVideoIndex is the one cursor
 * that the prev and next buttons, gallery taps and onCompletion all move, wrapping by the list
 * size. resumePosition and retryCount carry state between onError, savePosition and onPrepared,
 * which seeks to the saved offset after each load. A lock overlay swallows touches, and a pause
 * shows a loaded interstitial ad first.
 */
package com.melnodex.child.story.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.AdManager;
import com.melnodex.child.story.bean.Chapter;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.stats.PlayStatsReporter;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.util.DeviceUtils;
import com.melnodex.child.story.util.FileUtils;
import com.melnodex.child.story.util.IdleTimer;
import com.melnodex.child.story.util.ImageOptions;
import lib.common.base.log.Logger;
import com.taobao.munion.view.interstitial.MunionInterstitialView;

import java.io.File;

/**
 * this activity plays the videos of the current video list
 */
public class SystemVideoView extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, IdleTimer.AdCallback, CustomVideoView.PlayPauseListener {

	MediaController mediaController;
	IdleTimer idleTimer;
	Activity activity;
	private Gallery gallery;
	private MunionInterstitialView adView;
	/**
	 * When above 10, loadCurrentVideo shows the video_loading1 tip instead of the usual loading
	 * text.
	 */
	private int loadCount = 0;
	
	private class VideoGalleryAdapter extends BaseAdapter {
		public int getCount() {
			// Returns 0 while the shared list is null, so the gallery can be bound before any list
			// exists.
			if (PlaybackState.mVideoList == null)
				return 0;
			return PlaybackState.mVideoList.size();
		}

		public Object getItem(int position) {
			// The position itself serves as item and id; onItemClick uses it to index
			// PlaybackState.mVideoList.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = (LinearLayout) convertView;
			// Reuses a recycled row when the gallery passes one and inflates only when it is null.
			if (layout == null) {
				layout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.video_item_gallery_image, parent, false);
			}
			ImageView item_image = (ImageView) layout
					.findViewById(R.id.video_image_item);
			TextView item_text = (TextView) layout
					.findViewById(R.id.video_text_item);
			ImageLoader.a().a(
					PlaybackState.mVideoList.get(position).imageUrl,
					item_image,ImageOptions.options);
			item_text.setText(PlaybackState.mVideoList.get(position).title);
			return layout;
		}

	}

	CustomVideoView videoView = null;

	/**
	 * Offset in ms that onPrepared seeks to; zeroed for a fresh item or replay, raised by onError
	 * and savePosition.
	 */
	int resumePosition = 0;
	/**
	 * Reload attempts for the current item; onError retries while this is at most 3, so up to four
	 * reloads.
	 */
	int retryCount = 0;

	/**
	 * Read by onPause2, which shows the interstitial only when this is true.
	 */
	boolean adReady = false; // 广告加载成功标志

	Handler handler = new VideoHandler(this);

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		activity = this;
		// 全屏并保持屏幕常亮
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.videoview);
		adView = (MunionInterstitialView) findViewById(R.id.interstitialView);
		// The ad is loaded only when the VIDEO_AD_OPEN config value is exactly "1".
		if(adView != null&&AppConfig.VIDEO_AD_OPEN.equals("1")){
			adView.load("59531");
		}
		adView.setOnStateChangeCallBackListener(new AdStateListener(this));

		videoView = (CustomVideoView) findViewById(R.id.SystemVideoView);
		mediaController = new MediaController(this, false);
		mediaController.setAnchorView(videoView);
		// Registering onTouch here lets the lock overlay consume touches while it is visible.
		findViewById(R.id.video_locklayer).setOnTouchListener(this);
		findViewById(R.id.video_lock).setOnClickListener(this);
		findViewById(R.id.video_lock_op).setOnClickListener(this);

		// Applies the stored lock flag, so a screen locked earlier is still locked when the player
		// reopens.
		updateLockState();

		mediaController.setPrevNextListeners(prevListener, nextListener);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setPlayPauseListener(this);
		videoView.setOnPreparedListener(this);
		gallery = ((Gallery) findViewById(R.id.video_gallery));
		gallery.setAdapter(new VideoGalleryAdapter());
		gallery.setOnItemClickListener(this);
		// 设置空闲定时器
		idleTimer = new IdleTimer(this);
		// Started here and again in onResume, and stopped in onPause.
		idleTimer.start(2000);
		((ImageView) findViewById(R.id.video_replay)).setOnClickListener(this);
		((Button) findViewById(R.id.video_back)).setOnClickListener(this);

		// Playback starts only when the shared index lies inside the list; otherwise nothing is
		// loaded.
		if (PlaybackState.mVideoIndex >= 0
				&& PlaybackState.mVideoIndex < PlaybackState.mVideoList.size())
			playItem(PlaybackState.mVideoList.get(PlaybackState.mVideoIndex));
		videoView.setOnTouchListener(this);
		videoView.setPlayPauseListener(this);
	}

	private View.OnClickListener prevListener = new View.OnClickListener() {
		public void onClick(View v) {
			// From 0 the index is first set to the size, so subtracting 1 wraps to the last item:
			// with 5 videos, 0 becomes 5, then (5-1)%5 = 4.
			if (PlaybackState.mVideoIndex == 0)
				PlaybackState.mVideoIndex = PlaybackState.mVideoList.size();
			PlaybackState.mVideoIndex = (PlaybackState.mVideoIndex - 1)
					% PlaybackState.mVideoList.size();
			playItem(PlaybackState.mVideoList.get(PlaybackState.mVideoIndex));
		}
	};

	private View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Wraps past the end: with 5 videos, index 4 gives (4+1)%5 = 0.
			PlaybackState.mVideoIndex = (PlaybackState.mVideoIndex + 1)
					% PlaybackState.mVideoList.size();
			playItem(PlaybackState.mVideoList.get(PlaybackState.mVideoIndex));
		}
	};

	/**
	 * Looks for a cached mp4 keyed by id and size, for example "42-1048576", first in the main
	 * cache and then in the backup cache. A file counts only if its length equals item.fileSize,
	 * so partial downloads are skipped.
	 */
	private String resolveVideoPath(Chapter item){
        String path = FileUtils.getCachePath(item.id+"-"+item.fileSize, "mp4");
        File file = new File(path);
        if(file.exists() && item.fileSize == file.length()){
        	// use cached video
        }else{
            path = FileUtils.getBackupCachePath(item.id+"-"+item.fileSize, "mp4");
            file = new File(path);
            if (file.exists() && item.fileSize == file.length()){
            	// use cached video
            }else{
            	// An empty string means no valid cache; playItem and loadCurrentVideo test for it
            	// to choose the local file or the remote url.
            	path = "";
            }
        }
        return path;
	}
	
	final void loadCurrentVideo() {
		findViewById(R.id.SystemVideoView).setVisibility(View.VISIBLE);
		findViewById(R.id.video_gallery).setVisibility(View.GONE);
		findViewById(R.id.video_replay).setVisibility(View.GONE);
		if (loadCount > 10) {
			((TextView) findViewById(R.id.video_loading_tips)).setText(R.string.video_loading1);
		} else {
			((TextView) findViewById(R.id.video_loading_tips)).setText(R.string.video_loading);
		}
		Chapter aBean = PlaybackState.mVideoList.get(PlaybackState.mVideoIndex);
		String path = resolveVideoPath(aBean);

		// Prefers the cached file and falls back to streaming aBean.url; when that url is null
		// nothing is loaded or reported.
		String uri = path != "" ? path : aBean.url;
		if (uri != null) {
			videoView.setVideoURI(Uri.parse(uri));
			// Runs on every load, including error retries and replays, not only on the first play
			// of an item.
			PlayStatsReporter.reportPlay(aBean, PlaybackState.mVideoParentBean);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player is reset with its display detached, then the video surface is attached again
		// before the next item loads.
		mp.setDisplay(null);
		mp.reset();
		mp.setDisplay(videoView.getHolder());
		// Continuous play moves to the next item and wraps from the last back to index 0.
		PlaybackState.mVideoIndex = (PlaybackState.mVideoIndex + 1) % PlaybackState.mVideoList.size();
		resumePosition = 0;
		retryCount = 0;
		loadCurrentVideo();
	}

	@Override
	public void onResume() {
		super.onResume();
		idleTimer.start(2000);
		AdManager.getInstance().onVideoResume();
		Logger.onPageResume(this);
		com.umeng.analytics.a_2.b(this);
		com.umeng.analytics.a_2.a("Video");
	}

	@Override
	public void onPause() {
		super.onPause();
		idleTimer.stop();
		// The session end is reported only when shouldSkipStats() is false, while onResume reports
		// the start every time.
		if (!DeviceUtils.shouldSkipStats()) {
			com.umeng.analytics.a_2.b("Video");
			com.umeng.analytics.a_2.a(this);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		findViewById(R.id.video_buffering).setVisibility(View.GONE);
		findViewById(R.id.SystemVideoView).setVisibility(View.VISIBLE);
		findViewById(R.id.video_back_bar).setVisibility(View.GONE);

		int seekTo = resumePosition;
		// Starts first and then seeks, so a reload after an error or a saved pause resumes near
		// resumePosition instead of at 0.
		videoView.start();
		videoView.seekTo(seekTo);
		Logger.log("VideoAD","播放");
		AdManager.getInstance().onVideoPrepared();
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// The lock overlay consumes every touch, so nothing reaches the video or its controller
		// while locked.
		if (arg0.getId() == R.id.video_locklayer)
			return true;
		// On each press the back bar follows the controller: hidden if the controller is showing,
		// otherwise shown.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mediaController.isShowing()) {
				findViewById(R.id.video_back_bar).setVisibility(View.GONE);
			} else {
				findViewById(R.id.video_back_bar).setVisibility(View.VISIBLE);
				// Hides the back bar again after 3100 ms.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						findViewById(R.id.video_back_bar).setVisibility(View.GONE);
					}
				}, 3100);
			}
		}
		// Returning false lets the video view still process the touch.
		return false;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		PlaybackState.mVideoIndex = position;
		playItem(PlaybackState.mVideoList.get(PlaybackState.mVideoIndex));
	}

	public void updateLockState() {
		CheckBox chkLock = (CheckBox) findViewById(R.id.video_lock);
		TextView txtLock = (TextView) findViewById(R.id.video_lock_text);
		// The checkbox is checked when unlocked and unchecked when locked; locking also hides the
		// controller and back bar.
		if (AppConfig.VIDEO_LOCKED) {
			chkLock.setChecked(false);
			txtLock.setText("解锁");
			findViewById(R.id.video_locklayer).setVisibility(View.VISIBLE);
			findViewById(R.id.video_back_bar).setVisibility(View.GONE);
			mediaController.hide();
		} else {
			chkLock.setChecked(true);
			txtLock.setText("锁屏");
			findViewById(R.id.video_locklayer).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_back:
			// Back works in two steps: from the playing video it shows the gallery, selected on
			// the current item; from the gallery it closes the activity.
			if (findViewById(R.id.SystemVideoView).isShown()) {
				int iselect = PlaybackState.mVideoIndex;
				findViewById(R.id.video_gallery).setVisibility(View.VISIBLE);
				findViewById(R.id.video_replay).setVisibility(View.VISIBLE);
				findViewById(R.id.video_tips).setVisibility(View.VISIBLE);
				findViewById(R.id.SystemVideoView).setVisibility(View.GONE);
				findViewById(R.id.video_back_bar).setVisibility(View.VISIBLE);
				gallery.setSelection(iselect);
			} else
				finish();
			break;
		case R.id.video_replay:
			resumePosition = 0;
			retryCount = 0;
			loadCurrentVideo();
			break;
		case R.id.video_lock_op:
		case R.id.video_lock:
			// Toggles the shared flag, so the lock state also holds the next time the player
			// opens.
			AppConfig.VIDEO_LOCKED = !AppConfig.VIDEO_LOCKED;
			updateLockState();
			if (AppConfig.VIDEO_LOCKED) {
				FileUtils.showToast("屏幕已锁定");
			} else
				FileUtils.showToast("屏幕已解锁");

			break;
		}
	}

	public void playItem(Chapter aBean) {
		findViewById(R.id.video_buffering).setVisibility(View.VISIBLE);
		findViewById(R.id.video_gallery).setVisibility(View.GONE);
		findViewById(R.id.video_replay).setVisibility(View.GONE);
		findViewById(R.id.SystemVideoView).setVisibility(View.GONE);
		findViewById(R.id.video_tips).setVisibility(View.GONE);
		findViewById(R.id.video_back_bar).setVisibility(View.VISIBLE);
		// Stops the current video before switching, so the old stream does not keep playing while
		// the next item buffers.
		videoView.stopPlayback();

		// Cached items start at once from offset 0; uncached ones go to a background thread.
		if(resolveVideoPath(aBean)!=""){
	            resumePosition = 0;
	            retryCount = 0;
	            loadCurrentVideo();
		}else{
			// 未缓存时交给后台线程处理
			new VideoCacheThread(this, aBean).start();
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int arg1, int arg2) {
		try {
			// reset can throw here; the error is ignored so the retry still runs.
			player.reset();
		} catch (Exception e) {
		}
		FileUtils.showToast("正在缓冲数据 ，请稍候...what:"+arg1+",extra:"+arg2);
		// Each retry jumps past the failure: from 0, the offset goes to 1000 and then 5000; on the
		// next retry, 5000 goes to 9000 and then 13000.
		if (retryCount <= 3) {
			// 重试时跳过出错的位置
			if (this.resumePosition < 4000)
				this.resumePosition += 1000;
			else
				this.resumePosition += 4000;
			retryCount++;
			this.resumePosition += 4000;
			loadCurrentVideo();
		}
		// Returning true marks the error handled, so the completion listener is not called and the
		// playlist does not advance.
		return true;
	}

	@Override
	public void savePosition() {
		try {
			int position = videoView.getCurrentPosition();
			// Positions in the first 4 s are not saved, so the last saved offset is kept.
			if (position > 4 * 1000) {
				resumePosition = position;
			}
		} catch (Exception e) {
		}
	}

	// 播放
	@Override
	public void onPlay() {	
	}
	
	// 暂停
	@Override
	public void onPause2() {
		// Pausing shows the interstitial only when it has loaded; otherwise the failure is just
		// logged.
		if(adView != null && adReady){
			Logger.log("VideoAD","展现");
			adView.show();			
			// The pause runs 10 ms after the ad is shown instead of at once.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					videoView.pause();
				}
			}, 10);						
		}else{
			Logger.log("VideoAD","未准备好");
		}
	}
	
}
