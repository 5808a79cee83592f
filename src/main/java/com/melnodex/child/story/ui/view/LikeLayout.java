/*
 * Turns a double tap into a like: a second touch-down within 200 ms of the previous one spawns a
 * tilted heart at the touch point, notifies the like callback and consumes the event. Ordinary
 * clicks go through an internal listener that waits 200 ms and forwards to the caller's listener
 * only if no further tap arrived and no heart is still animating. lastTapTime and activeHearts are
 * the state shared by the touch handler, the delayed click and the heart animations.
 */
package com.melnodex.child.story.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;

import lib.common.core.callback.Callback;

import java.util.Random;

/**
 * 双击点赞动画
 */

public class LikeLayout extends RelativeLayout {

    /**
     * Window in milliseconds both for recognising a double tap and for delaying single clicks.
     */
    private static final int DOUBLE_TAP_INTERVAL = 200;
    /**
     * One drawable instance is shared by every heart view.
     */
    private Drawable heartDrawable = getResources().getDrawable(R.drawable.icon_like_heart);
    private long lastTapTime = 0;
    private OnClickListener clickListener;
    private Callback<Object> likeListener;
    /**
     * Hearts still on screen; incremented in spawnHeart and decremented when a heart's fade ends,
     * and clicks are suppressed while it is above zero.
     */
    private int activeHearts = 0;
    private boolean likeEnabled = true;

    public LikeLayout(Context context) {
        this(context, null);
    }

    public LikeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickHandler();
    }

    private void spawnHeart(final float x, final float y) {
        ++activeHearts;
        int width = heartDrawable.getIntrinsicWidth();
        int height = heartDrawable.getIntrinsicHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // Centres the heart horizontally on the touch and puts its bottom at the touch; a 60×50
        // heart tapped at (200, 300) gets margins 170 and 250.
        layoutParams.leftMargin = (int) (x - width / 2);
        layoutParams.topMargin = (int) (y - height);
        final ImageView imageView = new ImageView(getContext());
        // Matrix scale type is needed for the rotation in the image matrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        matrix.postRotate(getRandomRotate());
        imageView.setImageMatrix(matrix);
        imageView.setImageDrawable(heartDrawable);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);
        final AnimatorSet fadeSet = createFadeAnimator(imageView);
        AnimatorSet scaleSet = createScaleAnimator(imageView);
        // Pops from 1.2× to normal size in 100 ms, then the fade set runs; only the end of the
        // fade removes the view and releases the counter.
        scaleSet.start();
        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeSet.start();
            }
        });
        fadeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(imageView);
                --activeHearts;
            }
        });
    }

    private AnimatorSet createFadeAnimator(ImageView view) {
        // Over 500 ms the heart fades to 10% opacity, doubles in size and rises 150 pixels.
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0.1f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.f, 2.f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.f, 2.f);
        ObjectAnimator riseAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, -150);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeAnimator, scaleXAnimator, scaleYAnimator, riseAnimator);
        animatorSet.setDuration(500);
        return animatorSet;
    }

    private AnimatorSet createScaleAnimator(ImageView view) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(100);
        return animatorSet;
    }

    private float getRandomRotate() {
        Random random = new Random();
        // nextInt(20) gives 0 to 19, so the tilt is −10 to 9 degrees.
        return random.nextInt(20) - 10;
    }

    private void initClickHandler() {
        // Lets hearts that grow or rise past their own bounds still be drawn.
        setClipChildren(false);
        // Registered on super because the public setOnClickListener is overridden to store the
        // caller's listener instead.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (clickListener != null && activeHearts == 0) {
                    // Captures the time of this tap; a second touch-down updates lastTapTime, so
                    // the delayed check fails and a double tap never also counts as a click.
                    final long tapTime = lastTapTime;
                    LikeLayout.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // only a single tap with no heart showing counts as a click
                            if (clickListener != null && tapTime == lastTapTime && activeHearts == 0) {
                                clickListener.onClick(v);
                            }
                        }
                    }, DOUBLE_TAP_INTERVAL);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener clickListener) {
        // Only stores the listener; the internal listener set in the constructor stays in place
        // and calls this one.
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // When likes are off, touches go straight to the default handling and no hearts appear.
        if (!likeEnabled) {
            return super.onTouchEvent(motionEvent);
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long tapTime = System.currentTimeMillis();
                // Taps at 1000 and 1150 ms differ by 150, under 200, so the second spawns a heart;
                // a gap of exactly 200 does not.
                if (tapTime - lastTapTime < DOUBLE_TAP_INTERVAL) {
                    spawnHeart(motionEvent.getX(), motionEvent.getY());
                    if (likeListener != null) {
                        likeListener.call(null, null);
                    }
                    // Recording the second tap also cancels the pending single click of the first.
                    lastTapTime = tapTime;
                    return true;
                } else {
                    // Falls through to the shared break, so a first tap still reaches
                    // super.onTouchEvent and can produce a click.
                    lastTapTime = tapTime;
                }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * 设置是否可点赞
     */
    public void setLikeEnable(boolean likeEnabled) {
        this.likeEnabled = likeEnabled;
    }

    /**
     * 设置点赞监听
     */
    public void setOnLikeListener(Callback<Object> likeListener) {
        this.likeListener = likeListener;
    }
}
