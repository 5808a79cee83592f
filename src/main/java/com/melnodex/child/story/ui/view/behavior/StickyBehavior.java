/*
 * Fades a sticky bar in as the v_top_container view slides up. On each change of that view it
 * looks up the bar's blur cover, mask and title views, maps the header's bottom edge to an alpha
 * between 0 and 1, and applies that alpha. The title comes from a static field set by setTitle, so
 * it is shared by every instance.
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

public class StickyBehavior extends CoordinatorLayout.Behavior {
    private static final String TAG = "StickyBehavior";

    private ImageView blurCover;
    private TextView stickyText;
    private ImageView mask;
    private boolean bound;

    /**
     * Static and empty until setTitle is called; while it is empty the title view is left
     * untouched.
     */
    private static String title = "";

    public StickyBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyBehavior() {
    }


    /**
     * The lookups happen only when the child is a ViewGroup; any id that is not found leaves its
     * field null, and the later null checks skip it.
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
        return dependency.getId() == R.id.v_top_container;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View
            dependency) {
        bindViews(child);

        // Fades in over the last 400px before the header reaches its sticky height
        float alpha = (400 + HeaderBehavior.sStickyHeight - (int) (dependency.getHeight() + dependency.getY())) / 400f;

        // With a sticky height of 100, a bottom edge of 500 gives (400+100-500)/400 = 0, and 300
        // gives 0.5. A bottom edge at or below 100 clamps to 1.
        alpha = Math.min(1, Math.max(alpha, 0));
        Logger.d(TAG, "alpha: " + alpha);
        if (blurCover != null) {
            blurCover.setAlpha(alpha);
        }
        if (mask != null) {
            mask.setAlpha(alpha);
        }
        if (stickyText != null && !TextUtils.isEmpty(title)) {
            stickyText.setText(title);
            // The title stays hidden below half opacity, then appears at 0.5 or more.
            stickyText.setAlpha(alpha < 0.5 ? 0 : alpha);
        }
        return true;
    }

    public static void setTitle(String title) {
        StickyBehavior.title = title;
    }
}
