/*
 * Applies the same fade as StickyBehavior but follows the view with id header. Its alpha comes
 * from that view's translationY, which is the value HeaderBehavior moves. It keeps a static title
 * of its own, separate from StickyBehavior's.
 */
package com.melnodex.child.story.ui.view.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;

import lib.common.base.log.Logger;

public class StickyDemoBehavior extends CoordinatorLayout.Behavior {
    private static final String TAG = "StickyDemoBehavior";

    private ImageView blurCover;
    private TextView stickyText;
    private ImageView mask;
    private boolean bound;

    /**
     * Shared by all instances; empty until setTitle is called, and while empty the title view is
     * left untouched.
     */
    private static String title = "";

    public StickyDemoBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyDemoBehavior() {
    }


    /**
     * The lookups happen only when the child is a ViewGroup; a missing id leaves its field null,
     * and the later null checks skip it.
     */
    private void bindViews(View child) {
        if (bound) {
            return;
        }
        if (child instanceof ViewGroup) {
            blurCover = (ImageView) child.findViewById(R.id.iv_blur_cover_sticky);
            stickyText = (TextView) child.findViewById(R.id.tv_sticky);
            mask = (ImageView) child.findViewById(R.id.v_mask_sticky);
        }
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency.getId() == R.id.header;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View
            dependency) {
        bindViews(child);


        Logger.d(TAG, "dependency.getHeight(): "+ dependency.getHeight()+ " getTranslationY(): "+dependency.getTranslationY());


        // Alpha is the fraction of sStickyHeight the header has moved up. With a sticky height of
        // 100, a translation of -50 gives 0.5, and -150 gives 1.5, which the clamp cuts to 1.
        float alpha = dependency.getTranslationY() / -HeaderBehavior.sStickyHeight;

        // Logged before clamping, so the log shows the raw ratio.
        Logger.d(TAG, "alpha: " + alpha);
        alpha = Math.min(1, Math.max(alpha, 0));
        if (blurCover != null) {
            blurCover.setAlpha(alpha);
        }
        if (mask != null) {
            mask.setAlpha(alpha);
        }
        if (stickyText != null && !TextUtils.isEmpty(title)) {
            stickyText.setText(title);
            // The title stays hidden below half opacity, so it appears only once the header has
            // moved up at least half the sticky height.
            stickyText.setAlpha(alpha < 0.5 ? 0 : alpha);
        }
        return true;
    }

    public static void setTitle(String title) {
        StickyDemoBehavior.title = title;
    }
}
