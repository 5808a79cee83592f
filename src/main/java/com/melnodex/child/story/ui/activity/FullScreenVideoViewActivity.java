/*
 * Opens a video that is already playing in a smaller view at full screen, by growing a container
 * out of that view's rectangle on screen, and shrinks it back on exit. start packs the source
 * view's screen position and size, the playback position, the paused state and the snapshot size
 * into the Intent, and onCreate reads them back, wires the clicks and takes a player from
 * MediaPlayerFactory. startEnterAnimation attaches that player to the TextureView's surface and
 * runs the grow animation. A tap on the container runs startExitAnimation, which posts the current
 * frame on EventBus before animating back.
 */
package com.melnodex.child.story.ui.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.event.ImageEvent;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.MediaPlayerFactory;
import com.pili.pldroid.player.PLMediaPlayer;

import org.greenrobot.eventbus.EventBus;

public class FullScreenVideoViewActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = "FullScreenVideoViewActivity";

	public static final String PARAM_FROM_LOC = "PARAM_FROM_LOC";
	public static final String PARAM_WIDTH = "PARAM_WIDTH";
	public static final String PARAM_HEIGHT = "PARAM_HEIGHT";
	public static final String PARAM_POS = "PARAM_POS";
	public static final String PARAM_PAUSE = "PARAM_PAUSE";
	public static final String PARAM_SNAP_WIDTH = "PARAM_SNAP_WIDTH";
	public static final String PARAM_SNAP_HEIGHT = "PARAM_SNAP_HEIGHT";

	private static final int ANIM_START_DELAY = 50;
	private static final int ANIM_DURATION = 400;

	PLMediaPlayer mediaPlayer;

	int[] fromLocation;
	TextureView textureView;
	int videoWidth;
	int videoHeight;
	int snapWidth;
	int snapHeight;

	ImageView playPauseButton;

	int originalWidth;
	int originalHeight;

	FrameLayout videoContainer;
	private FrameLayout rootLayout;
	int position;
	boolean paused;

	/**
	 * Starts true, so taps on the video container are ignored until it is set to false.
	 * startExitAnimation sets it again, so a second tap cannot start another exit.
	 */
	boolean exiting = true;

	/**
	 * When true, onPause leaves playback, the icon and the paused flag untouched.
	 */
	boolean pauseSuppressed = false;

	/**
	 * Records fromView's top-left corner on screen and its size, which startEnterAnimation uses as
	 * the starting rectangle. The song's snapshot size goes along for createScaleMatrix.
	 */
	public static void start(Context context, View fromView, int position, boolean paused, CommonBean song) {
		Intent intent = new Intent(context, FullScreenVideoViewActivity.class);
		int[] fromLocation = new int[2];
		fromView.getLocationOnScreen(fromLocation);
		intent.putExtra(PARAM_FROM_LOC, fromLocation);
		intent.putExtra(PARAM_WIDTH, fromView.getWidth());
		intent.putExtra(PARAM_HEIGHT, fromView.getHeight());
		intent.putExtra(PARAM_POS, position);
		intent.putExtra(PARAM_PAUSE, paused);
		intent.putExtra(PARAM_SNAP_WIDTH, song.snapWidth);
		intent.putExtra(PARAM_SNAP_HEIGHT, song.snapHeight);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_full_screen_videoview);

		fromLocation = getIntent().getIntArrayExtra(PARAM_FROM_LOC);
		videoWidth = getIntent().getIntExtra(PARAM_WIDTH, 0);
		videoHeight = getIntent().getIntExtra(PARAM_HEIGHT, 0);
		position = getIntent().getIntExtra(PARAM_POS, 0);
		// A missing extra counts as paused, so playback does not start by itself.
		paused = getIntent().getBooleanExtra(PARAM_PAUSE, true);
		snapWidth = getIntent().getIntExtra(PARAM_SNAP_WIDTH,0);
		snapHeight = getIntent().getIntExtra(PARAM_SNAP_HEIGHT,0);

		textureView = (TextureView)findViewById(R.id.video_view_original);
		videoContainer = (FrameLayout)findViewById(R.id.video_container);
		rootLayout = (FrameLayout)findViewById(R.id.root);
		playPauseButton = (ImageView)findViewById(R.id.iv_play_pause);

		videoContainer.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		playPauseButton.setImageResource(paused ? R.drawable.video_attention_play : R.drawable.video_attention_pause);
		mediaPlayer = MediaPlayerFactory.obtain(this);
		textureView.setSurfaceTextureListener(new SurfaceListener(this));

	}

	/**
	 * Needs the TextureView's surface texture to exist, because it wraps it in a Surface for the
	 * player. The container is shrunk to the source view's size and shifted so its top-left corner
	 * sits on the source's screen position; for example, a source at (40, 300) with the container
	 * at (0, 0) gives a shift of (40, 300). With the pivot at 0,0, scaling grows from that corner,
	 * and originalWidth and originalHeight keep the full size as the target.
	 */
	final void startEnterAnimation() {

		final int[] floc = new int[2];
		videoContainer.getLocationOnScreen(floc);
		originalWidth = videoContainer.getWidth();
		originalHeight = videoContainer.getHeight();
		videoContainer.setPivotX(0);
		videoContainer.setPivotY(0);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(videoWidth, videoHeight);
		videoContainer.setLayoutParams(lp);

		videoContainer.setTranslationX(fromLocation[0] - floc[0]);
		videoContainer.setTranslationY(fromLocation[1] - floc[1]);
		textureView.setTransform(createScaleMatrix());
		mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
		if (!paused) {
			mediaPlayer.start();
		}
		// The background fades from transparent to black between 250 ms and 450 ms. It ends
		// together with the main animator, which runs 400 ms after a 50 ms delay.
		ObjectAnimator backAnim = ObjectAnimator.ofInt(rootLayout,"backgroundColor",0, 0xFF000000);
		backAnim.setDuration(200);
		backAnim.setEvaluator(new ArgbEvaluator());
		backAnim.setStartDelay(250);
		backAnim.start();

		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.addUpdateListener(new EnterAnimUpdateListener(this, floc));
		animator.addListener(new EnterAnimListener(this));


		animator.setDuration(ANIM_DURATION).setStartDelay(ANIM_START_DELAY);
		animator.start();

	}



	/**
	 * Scales only y, by (snapHeight/videoHeight)/(snapWidth/videoWidth), about the view's vertical
	 * middle. For example, a 640x360 snapshot in a 320x240 view gives scale 2 and yscale 1.5, so y
	 * is scaled by 0.75 around y = 120.
	 */
	private Matrix createScaleMatrix() {
		float snw = snapWidth;
		float snh = snapHeight;
		float vw = videoWidth;
		float vh = videoHeight;
		float scale = snw / vw;
		float yscale = snh / vh;
		Matrix matrix = new Matrix();
		matrix.postScale(1, yscale / scale, 0, videoHeight/2);
		return matrix;
	}

	/**
	 * Besides pausing, this switches the icon to play and sets paused, so coming back to the
	 * screen does not resume playback.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (pauseSuppressed)
			return;
		if (mediaPlayer != null && !paused) {
			mediaPlayer.pause();
			playPauseButton.setImageResource(R.drawable.video_attention_play);
			paused = true;
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.setOnImageCapturedListener(null);
	}
	/**
	 * Back is consumed, so this screen is left only through the tap-driven exit.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {// 监控/拦截/屏蔽返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.iv_play_pause:
				togglePlayPause();
				break;
			case R.id.video_container:
				if (!exiting) {
					startExitAnimation();
				}
				break;
		}
	}

	/**
	 * The flag is flipped after the player call, so it names the state just entered, and the icon
	 * shows play while paused.
	 */
	private void togglePlayPause() {
		if (!paused) {
			mediaPlayer.pause();
			playPauseButton.setImageResource(R.drawable.video_attention_play);

		}else {
			mediaPlayer.start();
			playPauseButton.setImageResource(R.drawable.video_attention_pause);
		}
		paused = !paused;
	}


	/**
	 * The frame is captured before the button is hidden and anything moves, so the posted image is
	 * the full-size frame.
	 */
	private void startExitAnimation() {
		exiting = true;
		captureFrame();
		final int[] floc = new int[2];
		videoContainer.getLocationOnScreen(floc);
		ObjectAnimator backAnim = ObjectAnimator.ofInt(rootLayout,"backgroundColor", 0xFF000000,0);
		backAnim.setDuration(200);
		backAnim.setEvaluator(new ArgbEvaluator());
		backAnim.start();
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		playPauseButton.setVisibility(View.INVISIBLE);
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.addUpdateListener(new ExitAnimUpdateListener(this, floc));
		animator.addListener(new ExitAnimListener(this));


		animator.setDuration(ANIM_DURATION).setStartDelay(ANIM_START_DELAY);
		animator.start();
	}
	/**
	 * Posts the current TextureView frame, tagged with this position and the snapshot size and
	 * marked as loading, to EventBus subscribers. It returns that same bitmap.
	 */
	public Bitmap captureFrame() {
		Bitmap bitmap = textureView.getBitmap();
		ImageEvent event = new ImageEvent(position, false, bitmap);
		event.setWidth(snapWidth);
		event.setHeight(snapHeight);
		event.setLoading(true);
		EventBus.getDefault().post(event);
		return bitmap;
	}
}
