/*
 * ScrollView that forwards each scroll change to one optional listener after the normal ScrollView
 * handling; the side navigator uses it to track how far its tab list is scrolled.
 */
package com.melnodex.child.story.ui.tablet.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 侧边栏用到的ScrollView
 * 修改过onScrollChanged方法
 */
public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 滑动监听接口
     */
    public interface ScrollListener {

        /**
         * 滑动状态改变时
         * @param l
         * @param t
         * @param oldL
         * @param oldT
         */
        void onScrollChanged2(int l, int t, int oldL, int oldT);
    }

    /**
     * 设置滑动监听
     * @param listener
     */
    public void setOnScrollChangeListener(ScrollListener listener) {
        // Replaces any earlier listener; passing null stops forwarding.
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        super.onScrollChanged(l, t, oldL, oldT);
        // With no listener set, scrolling behaves like a plain ScrollView.
        if (this.scrollListener != null) {
            this.scrollListener.onScrollChanged2(l, t, oldL, oldT);
        }
    }
}
