/*
 * Square play/pause tile over an IjkVideoView. It loads the native player library, inflates
 * square_ijkplayer and makes the video view's image fully transparent. The first click on the tile
 * calls play, which loads the url and shows a spinner; once a status callback has moved state past
 * STATE_INITIAL, clicks toggle playback instead. Each status callback sets STATE_READY, which
 * swaps the spinner back for the status icon, and updateStatusIcon chooses the play or pause
 * image.
 */
package tv.danmaku.ijk.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gallavia.ksing.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SquareIjkPlayer extends FrameLayout {
	
	private String logTag = "SquareIjkPlayer";
	
	private View rootView;
	
	private Context context;
	
	private IjkVideoView videoView;
	
	ImageView statusIcon;
	
	private ProgressBar progressBar;
	
	private RelativeLayout squareLayout;

	public SquareIjkPlayer(Context context) {
		super(context);
		initPlayer(context);
	}

	public SquareIjkPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPlayer(context);
	}

	public SquareIjkPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPlayer(context);
	}

	/**
	 * Matched as literals in setState; only 1 and 2 change any view.
	 */
	private int STATE_NONE = -1;
	
	private int STATE_INITIAL = 0;

	int STATE_LOADING = 1;

	int STATE_READY = 2;

	int STATE_ERROR = 3;

	private int state = STATE_INITIAL;

	/**
	 * Decides from the video view's live isPlaying; the icon image is changed only by
	 * updateStatusIcon.
	 */
	final void togglePlayPause() {
		if (videoView.isPlaying()) {
			videoView.pause();
		} else {
			videoView.start();
		}
	}

	private boolean libraryLoaded;

	private void setState(int newState) {
		state = newState;

		switch (newState) {

		case -1:
			break;
		case 1:
			statusIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case 2:
			statusIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case 3:
			break;
		}
	}

	public void release() {
		// Stops playback only when background play is off. Because context is cleared at the end,
		// play must not be called after release.
		if (!videoView.isBackgroundPlayEnabled()) {
			videoView.stopPlayback();
		}
		videoView.setOnInfoListener(null);
		videoView.setmOnIjkVideoViewStatusListener(null);
		videoView.releaseResources();
		context = null;
	}

	public void updateStatusIcon() {
		// Does nothing without the native library; otherwise it shows the pause image while
		// playing, the play image otherwise, and hides the spinner.
		if (libraryLoaded) {
			statusIcon.setImageResource(videoView.isPlaying() ? R.drawable.weiboliu_audio_pause_icon
					: R.drawable.weiboliu_audio_play_icon);
			statusIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	public void play() {
		// Empty url or missing library makes this a no-op. Current playback is stopped before the
		// url is set, so each call reloads it.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (libraryLoaded) {
			context.sendBroadcast(new Intent("floatijkplayer_set_song_message"));
			videoView.stopPlayback();
			statusIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			videoView.setVideoPath(url);
			videoView.beginPlayback();

		}
	}
	
	public void setOnServiceConnectedListener(IjkVideoView.ServiceConnectedListener serviceConnectedListener) {
		videoView.setOnServiceConnectedListener(serviceConnectedListener);
	}
	
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setImageView(String imageUrl){
		videoView.setImageView(imageUrl);
	}

	private void initPlayer(Context context) {
		try {
			IjkMediaPlayer.loadLibrariesOnce(null);
			IjkMediaPlayer.native_profileBegin("libijkplayer.so");
			libraryLoaded = true;
		} catch (Throwable t) {
			Log.e("LttPlayer", "loadLibraries error", t);
		}

		this.context = context;

		rootView = LayoutInflater.from(context).inflate(R.layout.square_ijkplayer, this);
		squareLayout = (RelativeLayout) rootView.findViewById(R.id.square_layout);
		videoView = (IjkVideoView) rootView.findViewById(R.id.ijkVideoView);
		statusIcon = (ImageView) rootView.findViewById(R.id.iv_audio_play_status);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				// Every info code is acknowledged with true; the listed cases take no action.
				switch (what) {
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
					break;
				case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
					break;
				}
				return true;
			}
		});
		videoView.setmOnIjkVideoViewStatusListener(new IjkVideoView.OnIjkVideoViewStatusListener() {

			@Override
			public void onVideoStart() {
				// All four status callbacks set STATE_READY, so any one of them ends the loading
				// display and makes later clicks toggle instead of reload.
				setState(STATE_READY);
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onVideoPause() {
				setState(STATE_READY);
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onVideoComplete() {
				setState(STATE_READY);
			}

			@Override
			public void onVideoError() {
				setState(STATE_READY);
			}

			@Override
			public void onStateChanged(int newState) {

			}

			@Override
			public void onPlayValid() {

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
		// Makes the video view's image fully transparent.
		videoView.getmImageView().setAlpha(0.0f);
		squareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!libraryLoaded) {
					return;
				}
				// Until a playback callback moves the state on from STATE_INITIAL, a click loads
				// the url; afterwards it toggles play/pause.
				if (state == STATE_INITIAL) {
					play();
				} else {
					togglePlayPause();
				}
			}
		});
	}
	
}
