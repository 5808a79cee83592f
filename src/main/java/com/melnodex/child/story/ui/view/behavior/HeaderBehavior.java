/*
 * Slides a header view up by translationY in step with nested scrolls from a RecyclerView, but
 * only while the list's first item is fully visible. It stops once just sStickyHeight of the
 * header remains on screen, and it consumes the scroll only while the header is between its
 * limits.
 */
package com.melnodex.child.story.ui.view.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.view.behavior.support.ViewOffsetBehavior;
import com.melnodex.child.story.util.DensityUtil;

import lib.core.ui.view.TextViewBinder;

public class HeaderBehavior extends ViewOffsetBehavior {

    public HeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderBehavior() {
    }

    /**
     * Status bar height plus 30dp, computed once when the class loads; StickyBehavior and
     * StickyDemoBehavior read it too.
     */
    public static int sStickyHeight = TextViewBinder.getStatusBarHeight(App.getContext()) + DensityUtil.dip2px(30.0F);

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull
            View directTargetChild, @NonNull View target, int axes) {
        // Accepts every nested scroll, whatever its axis.
        return true;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View
            target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        if (target instanceof RecyclerView) {
            // The target's layout manager must be a LinearLayoutManager, or the cast throws.
            LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) target).getLayoutManager();
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == 0) {
                // With a 600px header and a sticky height of 100, the limit is -500. At a
                // translation of -480, a dy of 30 gives -510, so the header clamps at -500 and the
                // scroll is left to the list.
                int newTranslate = (int) (child.getTranslationY() - dy);
                int minTranslate = sStickyHeight - child.getHeight();
                // At either limit consumed is not set, so the list scrolls instead of the header.
                if (newTranslate < minTranslate) {
                    child.setTranslationY(minTranslate);
                } else if (newTranslate > 0) {
                    child.setTranslationY(0);
                } else {
                    child.setTranslationY(newTranslate);
                    consumed[1] = dy;
                }
            }
        }
    }
}
