/*
 * Shows a circular floating player control: a cover image that spins while audio plays, a progress
 * ring drawn by the background child view, and three white bars that bob in a staggered wave. The
 * player controller's status callbacks, delivered through the inner PlayerStateListener, drive
 * setPlayState, updateProgress and setImage. A PicPlayEvent from EventBus switches the control to
 * an idle picture-story look. Child views exist only after onFinishInflate inflates the layout
 * into this view, and the wave needs onLayout to have computed the bar geometry first. A tap
 * either starts playback from history or the stored playlist the first time, opens a default audio
 * screen, or resumes playback, then usually opens the player screen.
 */
package com.melnodex.child.story.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.event.PicPlayEvent;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.PlayHistory;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.play.PlayDefaultAudioActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.CircleImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatingAudioOuterView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = FloatingAudioOuterView.class.getSimpleName();
    /**
     * Static, so one flag is shared by every instance; it starts true, and a first tap, an empty
     * history in refreshState or disableFloatingAudio turns it off, after which taps take the
     * other two branches of onClick.
     */
    private static boolean hasPlayableAudio = true;

    /**
     * Period of one up-and-down cycle of the wave bars; A also sets the start delays of the second
     * and third bars.
     */
    private static final int ANIM_DURATION_A = 800;
    private static final int ANIM_DURATION_B = 800;
    private static final int ANIM_DURATION_C = 800;
    private static final int ANIM_DURATION_D = 800;

    /**
     * Handed to the controller in onFinishInflate and removed in onDetachedFromWindow, so
     * callbacks stop once the view leaves the window.
     */
    private PlayerContracts.StatusListener playerListener = new PlayerStateListener();
    /**
     * Null or stopped whenever the cover is not spinning; startRotation creates a fresh animator
     * only in that case, so repeated play signals do not restart the turn.
     */
    ValueAnimator rotateAnimator;
    private FloatingAudioBgView bgView;
    private CircleImageView circleImage;
    private CircleImageView maskImage;
    private ImageView playButton;
    private Paint paint;
    /**
     * The bar rectangles keep the left, right and bottom set by setAnimValue; only their top edges
     * are moved by the wave animators.
     */
    private RectF bar1;
    private RectF bar3;
    private RectF bar2;
    /**
     * Top-edge extremes for the bars, in pixels, filled by setAnimValue; each bar oscillates
     * between a pair of them, and zero means layout has not run yet.
     */
    private float lowTop;
    private float midTop;
    private float midTop2;
    private float peakTop;
    private float peakTop2;
    private float peakTop3;
    /**
     * True between startWaveAnimation and stopWaveAnimation; dispatchDraw paints the bars only
     * then.
     */
    private boolean animating;
    ValueAnimator waveAnimator1;
    ValueAnimator waveAnimator2;
    ValueAnimator waveAnimator3;
    /**
     * Last playback position from onPrepare or onState, reused by onTick, which only reports
     * progress.
     */
    private long position;
    private int progWidth;
    private boolean compactStyle;
    /**
     * Side of the square drawing area, the smaller of measured width and height, used for all
     * child placement in onLayout.
     */
    protected int size;

    public FloatingAudioOuterView(@NonNull Context context) {
        this(context, null);
    }

    public FloatingAudioOuterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingAudioOuterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ring width and compact flag are read here, before children exist; onFinishInflate
        // passes them on to the background view.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingAudioOuterView);
        // The ring width defaults to 1dp.
        progWidth = a.getDimensionPixelSize(R.styleable.FloatingAudioOuterView_progWidth, DensityUtil.dip2px(1.0F));
        compactStyle = a.getBoolean(R.styleable.FloatingAudioOuterView_compactStyle, false);
        a.recycle();
        initPaints();
        // Paired with the unregister call in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    private CircleImageView getCircleView() {
        return circleImage;
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        bar1 = new RectF();
        bar3 = new RectF();
        bar2 = new RectF();
    }

    /**
     * Returns true when the playlist manager reports a picture story; the status callbacks then
     * ignore updates and a tap opens the default audio screen.
     */
    private boolean isPlayingAudio() {
        return PlayListManager.isPictureStory();
    }

    /**
     * 获取图片地址
     */
    public static String getCoverUrl(CommonBean bean) {
        // A null bean yields null. An empty image falls back to the current bean's image, or to an
        // empty string when nothing is current, and the literal text "null" also becomes empty; an
        // image of "null" returns "" and setImage then shows the default drawable.
        if (bean == null) {
            return null;
        }
        String url = bean.image;
        if (TextUtils.isEmpty(url)) {
            if (PlayListManager.getCurBean() == null) {
                url = "";
            } else {
                url = PlayListManager.getCurBean().image;
            }
        }
        if (TextUtils.equals(url, "null")) {
            url = "";
        }
        return url;
    }

    /**
     * Turns off the one-time replay for every instance, since the flag is static.
     */
    public static void disableFloatingAudio() {
        hasPlayableAudio = false;
    }

    private boolean playHistoryFloating() {
        // Asks for a single recent history entry; a null or empty result means nothing to replay.
        ArrayList<BeanItem> history = PlayHistory.toPlayItems(ContentManager.getInstance().getDownDataHelper().getRecentByYouku(1), null);
        if (history != null && history.size() != 0) {
            BeanItem beanItem = history.get(0);
            CommonBean bean = beanItem.getBean();
            // Only radio items are launched here, tagged with the floating-history frame path and
            // source type 4; any other kind returns false, so onClick falls back to the stored
            // playlist.
            if (bean.method == AppConstants.METHOD_RADIO) {
                bean.framePath = "his_floating";
                bean.sourceType = 4;
                PlayActivity.startRadio(getContext(), bean, bean.framePath, bean.sourceType);
                return true;
            }
        }
        return false;
    }

    private void updateProgress(long curTime, long duration) {
        bgView.setProg(curTime, duration);
    }

    /**
     * Rotation starts at once, while the wave start is posted to run later on the UI thread;
     * startWaveAnimation does nothing while the bar extremes are still zero, so deferring gives a
     * pending layout the chance to set them.
     */
    private void setPlayState(boolean playing) {
        if (playing) {
            startRotation();
            post(new Runnable() {
                @Override
                public void run() {
                    startWaveAnimation();
                }
            });
        } else {
            stopRotation();
            stopWaveAnimation();
        }
    }

    private void startRotation() {
        // The play icon is hidden while spinning and shown again by stopRotation, so it marks the
        // paused state.
        playButton.setVisibility(INVISIBLE);
        if (rotateAnimator == null || !rotateAnimator.isRunning()) {
            rotateAnimator = ValueAnimator.ofFloat(0f, 360f);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    circleImage.setRotation(value);
                }
            });
            // One full turn every 10 seconds at constant speed, repeating until cancelled.
            rotateAnimator.setDuration(10000);
            rotateAnimator.setRepeatCount(Animation.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.start();
        }
    }

    private void stopRotation() {
        playButton.setVisibility(VISIBLE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Dropping the reference lets startRotation build a new animator, which starts again
            // from 0 degrees.
            rotateAnimator = null;
        }
    }

    /**
     * Fits the bars into the square inside the mask padding. With size 160 and padding 32:
     * frameSize 96, item width about 4.57, bottom 98, peakTop 68, lowTop 78, midTop 56, midTop2
     * 88, peakTop3 92, and bar lefts about 62.9, 77.7 and 92.6. Each bar starts with zero height,
     * its top equal to its bottom.
     */
    private void setAnimValue(int padding) {
        float frameSize = size - 2 * padding;
        float itemWidth = frameSize / 21f;
        float bottom = frameSize * 11f / 16 + padding;
        float globalPadding = frameSize * 3f / 8f;
        peakTop = globalPadding + padding;
        // lowTop and midTop2 are fixed offsets of 20 and 10 pixels above the bottom and do not
        // scale with the view size, unlike the other extremes.
        lowTop = bottom - 20;
        midTop = frameSize * 1f / 4 + padding;
        midTop2 = bottom - 10;

        // peakTop2 equals peakTop, so the first and third bars reach the same height.
        peakTop2 = peakTop;
        peakTop3 = frameSize * 5f / 8f + padding;

        float p1 = frameSize / 2 - itemWidth * 15 / 4 + padding;
        float p2 = frameSize / 2 - itemWidth * 4 / 8 + padding;
        float p3 = frameSize / 2 + itemWidth * 11 / 4 + padding;
        bar1.set(p1, bottom, p1 + itemWidth, bottom);
        bar2.set(p2, bottom, p2 + itemWidth, bottom);
        bar3.set(p3, bottom, p3 + itemWidth, bottom);
    }

    private void setImage(final CommonBean bean) {
        if (bean == null) {
            return;
        }
        // The mask is shown again for any non-null bean; onPicPlay is what hides it.
        maskImage.setVisibility(VISIBLE);
        final String url = getCoverUrl(bean);
        if (!TextUtils.isEmpty(url)) {
            // A non-empty URL goes through the image loader with ic_audio_rec_default in its
            // options; an empty or null URL shows ic_audio_play_default instead.
            ImageDisplayManager.getInstance().display(getCircleView(), url, ImageDisplayManager.createOptions(R.drawable.ic_audio_rec_default, 0));
        } else {
            getCircleView().setImageResource(R.drawable.ic_audio_play_default);
        }
    }

    public void refreshState() {
        // Once the static flag is off, history is no longer read here.
        if (!hasPlayableAudio) {
            return;
        }
        ArrayList<BeanItem> history = PlayHistory.toPlayItems(ContentManager.getInstance().getDownDataHelper().getRecentByYouku(1), null);
        // Empty history disables the replay for every instance, so a later tap opens the default
        // audio screen or resumes playback.
        if (history == null || history.size() == 0) {
            hasPlayableAudio = false;
            return;
        }
        BeanItem beanItem = history.get(0);
        CommonBean bean = beanItem.getBean();
        // Only entries with flag value 2 show their cover; every other flag leaves the image
        // untouched.
        switch (beanItem.flags) {
            case 2:
                setImage(bean);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to the background view, which exists only after inflation.
     */
    public void setProgWidth(int width) {
        bgView.setProgWidth(width);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are placed by hand from size, replacing the positions super.onLayout gave them.
        bgView.layout(0, 0, size, size);
        int maskPadding;
        // The cover and mask sit inside a padding of 3/32 of the side in compact style, or 6.4/32
        // otherwise; with size 160 that is 15 or 32 pixels.
        if (compactStyle) {
            maskPadding = size * 3 / 32;
        } else {
            maskPadding = (int) (size * 6.4 / 32);
        }
        circleImage.layout(maskPadding, maskPadding, size - maskPadding, size - maskPadding);
        maskImage.layout(maskPadding, maskPadding, size - maskPadding, size - maskPadding);
        int l;
        // The play icon is centred with an inset of 7/20 or 15/40 of the side; with size 160 it is
        // 48 or 40 pixels across.
        if (compactStyle) {
            l = size * 7 / 20;
        } else {
            l = size * 15 / 40;
        }
        playButton.layout(l, l, size - l, size - l);
        // Recomputed on every layout, so the wave geometry follows size changes.
        setAnimValue(maskPadding);
    }

    @Override
    public void onClick(View v) {
        // First tap: the flag is cleared before anything else, so this branch runs at most once
        // across all instances.
        if (hasPlayableAudio) {
            hasPlayableAudio = false;
            if (playHistoryFloating()) {
                return;
            }
            Playlist playlist = AudioRepository.Ins.getPlaylist();
            // Plays the repository playlist at its ensured index, then tags the current bean as
            // coming from the floating history; a non-positive parent id becomes -2.
            PlayLauncher.getInstance().playFromList(playlist, playlist.currentBean, playlist.ensureIndex());
            CommonBean bean = playlist.currentBean;
            if (bean != null) {
                if (bean.parentPid <= 0) {
                    bean.parentPid = -2;
                }
                bean.framePath = "his_floating";
                bean.sourceType = 4;
            }
        } else if (PlayListManager.getPlayingId() == -1 || isPlayingAudio()) {
            PlayDefaultAudioActivity.start(getContext());
            return;
        } else {
            // Starts playback only when paused; tapping while playing opens the player screen
            // without toggling.
            if (!MainPlayController.getInstance().isPlaying()) {
                MainPlayController.getInstanceCompat(getContext()).playOrPause();
            }
        }
        PlayActivity.startActivity(getContext(), true, "播放按钮(FloatingView)");
    }

    /**
     * Four of its five callbacks touch child views; registration in onFinishInflate happens after
     * those views are looked up.
     */
    class PlayerStateListener extends EmptyStatusListener {

        @Override
        public void onPrepare(boolean isMain, long position) {
            FloatingAudioOuterView.this.position = position;
        }

        /**
         * The argument is passed inverted. The UI state follows !isPlaying, unlike
         * onState, which passes isPlaying through.
         */
        @Override
        public void onPlayStateChanged(boolean isPlaying) {
            setPlayState(!isPlaying);
        }

        @Override
        public void onBeanChanged(boolean isMain, CommonBean bean) {
            // Skipped for picture stories, so their cover is not replaced here.
            if (isPlayingAudio()) {
                return;
            }
            setImage(bean);
        }

        @Override
        public void onTick(boolean isMain, long progress) {
            // The tick carries only progress; the position stored by onPrepare or onState fills
            // the first argument.
            updateProgress(position, progress);
        }

        @Override
        public void onState(CommonBean bean, long position, long progress, long startPlayTime, long startProgress, boolean isPlaying, boolean isBuffering) {
            if (isPlayingAudio()) {
                return;
            }
            // A full state snapshot updates position, ring, animations and cover in one pass,
            // unless a picture story is active.
            FloatingAudioOuterView.this.position = position;
            updateProgress(position, progress);
            setPlayState(isPlaying);
            setImage(bean);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The bars are drawn after the children, so they appear on top of the cover image.
        if (animating) {
            canvas.drawRect(bar1, paint);
            canvas.drawRect(bar2, paint);
            canvas.drawRect(bar3, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int length = getMeasuredWidth();
        // Children are placed inside a square of the smaller side, while both measured dimensions
        // are set to the width.
        size = Math.min(length, getMeasuredHeight());
        setMeasuredDimension(length, length);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animators are cancelled here so their update listeners stop touching views after
        // detach.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (waveAnimator1 != null) {
            waveAnimator1.cancel();
            waveAnimator1 = null;
        }
        if (waveAnimator2 != null) {
            waveAnimator2.cancel();
            waveAnimator2 = null;
        }
        if (waveAnimator3 != null) {
            waveAnimator3.cancel();
            waveAnimator3 = null;
        }
        // Pairs with addListener in onFinishInflate, and the EventBus call pairs with the
        // registration in the constructor.
        MainPlayController.getInstanceCompat(getContext()).removeListener(playerListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates with this view as parent, so the children are attached here and the id lookups
        // find them.
        View view = FrameLayout.inflate(getContext(), R.layout.v_flaoting_audio, this);
        bgView = (FloatingAudioBgView) view.findViewById(R.id.v_audio_bg);
        bgView.setProgWidth(progWidth);
        bgView.setCompactStyle(compactStyle);
        circleImage = (CircleImageView) view.findViewById(R.id.iv_circle_image);
        maskImage = (CircleImageView) view.findViewById(R.id.iv_mask);
        playButton = (ImageView) view.findViewById(R.id.iv_play);
        setOnClickListener(this);
        // Registered only after the child views are found, because the callbacks write to them.
        MainPlayController.getInstance().addListener(playerListener);
        // Shows the cover of the most recent history entry before any player state arrives.
        refreshState();
    }

    /**
     * Delivered on the main thread, so views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPicPlay(PicPlayEvent event) {
        // Switches to the picture-story look: no mask, a fixed default image, the ring given 100
        // and 0, and both animations stopped.
        maskImage.setVisibility(GONE);
        CircleImageView imageView = getCircleView();
        imageView.setImageResource(R.drawable.ic_floating_default);
        updateProgress(100, 0);
        setPlayState(false);
    }

    public void startWaveAnimation() {
        // Bar extremes stay zero until setAnimValue runs in onLayout, so nothing starts before the
        // first layout.
        if (lowTop == 0 || peakTop == 0) {
            return;
        }
        // Cancels any running wave first, so a restart never leaves two animators driving one bar.
        stopWaveAnimation();
        animating = true;
        // Each animator goes bottom, top, bottom within one 800 ms cycle, so a bar rises and falls
        // once per cycle; postInvalidate redraws through dispatchDraw.
        waveAnimator1 = ValueAnimator.ofFloat(lowTop, peakTop, lowTop);
        waveAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                bar1.top = value;
                postInvalidate();
            }
        });
        waveAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
        waveAnimator1.setDuration(ANIM_DURATION_A);
        waveAnimator1.setRepeatCount(Animation.INFINITE);
        waveAnimator1.start();
        waveAnimator2 = ValueAnimator.ofFloat(midTop2, midTop, midTop2);
        waveAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                bar2.top = value;
                postInvalidate();
            }
        });
        waveAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
        waveAnimator2.setDuration(ANIM_DURATION_B);
        waveAnimator2.setRepeatCount(Animation.INFINITE);
        // The second bar starts 400 ms after the first and the third 600 ms after, which offsets
        // the bars into a wave.
        waveAnimator2.setStartDelay((int) (ANIM_DURATION_A * 0.5));
        waveAnimator2.start();
        waveAnimator3 = ValueAnimator.ofFloat(peakTop3, peakTop2, peakTop3);
        waveAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                bar3.top = value;
                postInvalidate();
            }
        });
        waveAnimator3.setInterpolator(new AccelerateDecelerateInterpolator());
        waveAnimator3.setDuration(ANIM_DURATION_C);
        waveAnimator3.setRepeatCount(Animation.INFINITE);
        waveAnimator3.setStartDelay((int) (ANIM_DURATION_A * 0.75));
        waveAnimator3.start();
    }

    public void stopWaveAnimation() {
        // Clearing the flag first means the bars stop being painted from the next draw on.
        animating = false;
        if (waveAnimator1 != null) {
            waveAnimator1.cancel();
            waveAnimator1 = null;
        }
        if (waveAnimator2 != null) {
            waveAnimator2.cancel();
            waveAnimator2 = null;
        }
        if (waveAnimator3 != null) {
            waveAnimator3.cancel();
            waveAnimator3 = null;
        }
    }
}
