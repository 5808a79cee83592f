/*
 * Keeps a scrolling view placed directly below the view with id v_top_container. Each time that
 * view moves or resizes, the scrolling view's translationY is set to the bottom edge of
 * v_top_container.
 */
package com.melnodex.child.story.ui.view.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.child.story.R;

import lib.common.base.log.Logger;

public class RvBehavior extends AppBarLayout.ScrollingViewBehavior {
    private static final String TAG = "RvBehavior";

    public RvBehavior() {
    }

    public RvBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency.getId() == R.id.v_top_container;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View
            dependency) {
        // The bottom edge is y plus height; a 500px view at y -200 gives 300.
        int y = (int) (dependency.getHeight()+ dependency.getY());
        child.setTranslationY(y);
        Logger.d(TAG, "onDependentViewChanged() " + y);
        // Returning true reports that the child's position changed.
        return true;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        // Delegates layout unchanged to the parent behaviour.
        return super.onLayoutChild(parent, child, layoutDirection);
    }

}
