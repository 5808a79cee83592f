/*
 * Plays one of four entrance or attention animations on a banner container, picked at random from
 * the ids listed in AppConfig.BANNER_AD_CONF. The latest animator and animated view are kept in
 * static fields. reset cancels that animator and returns the view's scale, rotation, translation
 * and alpha to their defaults. Only the most recent animation is tracked. The two slides move the
 * container's first child, while fade and pulse act on the container itself.
 */
package com.melnodex.child.story.ui.view.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.config.AppConfig;

import java.util.ArrayList;
import java.util.Random;

public class BannerAnimator {
    /**
     * Lists all four animation ids; playRandomAnim picks from the app config rather than from this
     * list.
     */
    public static ArrayList<Integer> BANNER_ANIMS = new ArrayList();

    public static final int BANNER_ANIM_1 = 1;
    public static final int BANNER_ANIM_2 = 2;
    public static final int BANNER_ANIM_3 = 3;
    public static final int BANNER_ANIM_4 = 4;


    static {
        BANNER_ANIMS.add(BANNER_ANIM_1);
        BANNER_ANIMS.add(BANNER_ANIM_2);
        BANNER_ANIMS.add(BANNER_ANIM_3);
        BANNER_ANIMS.add(BANNER_ANIM_4);
    }

    /**
     * A single slot shared by all animations: each start overwrites these fields and reset clears
     * them.
     */
    private static Animator currentAnimator;
    private static View currentView;

    private static void slideInX(final ViewGroup container) {
        if (container == null || container.getVisibility() != View.VISIBLE) {
            return;
        }

        if (container.getChildCount() == 0) {
            return;
        }
        final View bannerView = container.getChildAt(0);
        // Starts one view width to the left and slides to the laid-out spot over 2 s. A view that
        // has not been measured has width 0 and does not move.
        ObjectAnimator oa = ObjectAnimator.ofFloat(bannerView, "translationX", new float[]{-bannerView.getWidth(), 0f});
        oa.setDuration(2000);
        oa.start();
        currentAnimator = oa;
        currentView = bannerView;
    }

    private static void slideInY(final ViewGroup container) {
        if (container == null || container.getVisibility() != View.VISIBLE) {
            return;
        }
        if (container.getChildCount() == 0) {
            return;
        }

        final View bannerView = container.getChildAt(0);
        // Same pattern vertically: it starts one view height above its place and slides in over
        // 600 ms.
        ObjectAnimator oa = ObjectAnimator.ofFloat(bannerView, "translationY", new float[]{-bannerView.getHeight(), 0f});
        oa.setDuration(600);
        oa.start();
        currentAnimator = oa;
        currentView = bannerView;
    }

    private static void fadeIn(final View container) {
        if (container == null || container.getVisibility() != View.VISIBLE) {
            return;
        }
        // Animates the container itself, not its child, from transparent to opaque over 2 s.
        ObjectAnimator oa = ObjectAnimator.ofFloat(container, "alpha", new float[]{0f, 1f});
        oa.setDuration(2000);
        oa.start();
        currentAnimator = oa;
        currentView = container;
    }

    private static void pulse(final View container) {
        if (container == null || container.getVisibility() != View.VISIBLE) {
            return;
        }

        // First stage, 300 ms: shrink to 95% and tilt 2 degrees counter-clockwise.
        PropertyValuesHolder prepareScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.95f);
        PropertyValuesHolder prepareScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.95f);
        PropertyValuesHolder prepareRotation = PropertyValuesHolder.ofFloat("rotation", 0.0f, -2.0f);

        final ObjectAnimator prepareAnim = ObjectAnimator.ofPropertyValuesHolder(container, prepareScaleX, prepareScaleY, prepareRotation);
        prepareAnim.setDuration(300);

        // Second stage, 1200 ms: grow to 120% and swing between +5 and -5 degrees. Each stage
        // starts at the values the previous one ended with (-2 and 0.95, then 2 and 1.2), so there
        // is no visible jump.
        PropertyValuesHolder shakeRotation = PropertyValuesHolder.ofFloat("rotation", -2.0f, 0.0f, 5.0f, 0.0f, -5.0f, 0.0f, 5.0f, 0.0f, -5.0f, 0.0f, 2.0f);
        PropertyValuesHolder shakeScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f);
        PropertyValuesHolder shakeScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f);
        final ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(container, shakeRotation, shakeScaleX, shakeScaleY);
        scaleAnim.setDuration(1200);

        PropertyValuesHolder resetRotation = PropertyValuesHolder.ofFloat("rotation", 2.0f, 0.0f);
        PropertyValuesHolder resetScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.0f);
        PropertyValuesHolder resetScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.0f);
        final ObjectAnimator reset = ObjectAnimator.ofPropertyValuesHolder(container, resetRotation, resetScaleX, resetScaleY);
        reset.setDuration(300);

        AnimatorSet as = new AnimatorSet();

        // The three stages run back to back for 1800 ms in total. The whole set is stored, so
        // reset cancels whichever stage is running.
        as.playSequentially(prepareAnim, scaleAnim, reset);
        as.start();
        currentAnimator = as;
        currentView = container;
    }


    /**
     * Works when nothing has played: both checks are skipped and the fields stay null. Resetting
     * every property covers any of the four animations without knowing which one ran.
     */
    public static void reset() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        if (currentView != null) {
            currentView.setScaleX(1.0f);
            currentView.setScaleY(1.0f);
            currentView.setRotation(0);
            currentView.setTranslationX(0);
            currentView.setTranslationY(0);
            currentView.setAlpha(1);

        }
        currentView = null;
        currentAnimator = null;
    }


    /**
     * Returns the chosen id, or 0 when the config lists none. The id is returned even when nothing
     * animates: a hidden or null container, a slide on a container without children, or an id
     * outside 1-4.
     */
    public static int playRandomAnim(final ViewGroup container) {
        int animCnt = AppConfig.BANNER_AD_CONF.getBannerAnims().size();
        if (animCnt <= 0) {
            return 0;
        }

        Random random = new Random();
        // For example, with config ids [2, 4], nextInt(2) returning 1 picks id 4 and runs pulse.
        int idx = random.nextInt(animCnt);
        int type = AppConfig.BANNER_AD_CONF.getBannerAnims().get(idx);
        switch (type) {
            case BANNER_ANIM_1:
                slideInX(container);
                break;
            case BANNER_ANIM_2:
                slideInY(container);
                break;
            case BANNER_ANIM_3:
                fadeIn(container);
                break;
            case BANNER_ANIM_4:
                pulse(container);
                break;
        }

        return type;
    }
}
