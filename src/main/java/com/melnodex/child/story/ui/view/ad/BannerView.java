/*
 * Builds and drives an auto-scrolling banner. inflateView must run first to create the root and
 * find the container. bind then attaches a BannerAdapter to the ViewPager, adds one indicator dot
 * per ad and starts a 5-second timer; the Handler turns that timer into a step to the next page.
 * Each page selection restarts the timer and recolours the dots, so a manual swipe also delays the
 * next automatic slide. pause cancels the timer, and resume restarts it only after bind has run.
 */
package com.melnodex.child.story.ui.view.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.view.HeaderAdView;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.base.log.Logger;

public class BannerView {
    private Activity activity;
    public LinearLayout dotContainer;
    private ViewPager viewPager;
    private View container;
    /**
     * Set by bind so that resume knows there is a pager to advance.
     */
    private boolean started = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Advances only when there is more than one page; a single ad gives a count of 1 and
            // stays still. With a count of Integer.MAX_VALUE, stepping forward does not run out in
            // practice.
            if (viewPager != null && viewPager.getAdapter().getCount() > 1) {
                Logger.d("TAG", "banner \u6ed1\u52a8\u5230\u4e0b\u4e00\u4e2a\u4e86");
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }
    };

    /**
     * Clearing pending messages first keeps at most one slide queued, so repeated calls just
     * restart the 5000 ms wait.
     */
    private void scheduleNextSlide() {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    private HeaderAdView.HeaderAdListener listener = null;


    public BannerView(Activity activity) {
        this.activity = activity;
    }

    public View getContainer() {
        return container;
    }

    public View inflateView() {
        View root = activity.getLayoutInflater().inflate(R.layout.item_rec_banner, null);
        container = root.findViewById(R.id.v_banner_container);
        return root;
    }

    /**
     * Requires inflateView to have run, or container is null. When the pager already has an
     * adapter, setup is skipped and only the timer restarts, so ads passed on later calls are not
     * shown.
     */
    public void bind(CommonBean rootBean, final FilterableList<CommonBean> ads) {
        started = true;

        viewPager = (ViewPager) container.findViewById(R.id.vp);
        dotContainer = (LinearLayout) container.findViewById(R.id.v_dot_container);
        // Passing null tells the listener that no ad is selected.
        if (listener != null) {
            listener.onAdSelected(null);
        }

        if (viewPager.getAdapter() == null) {
            BannerAdapter adapter = new BannerAdapter(activity, ads);
            adapter.setRootId(rootBean == null ? 0 : rootBean.rootId);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    scheduleNextSlide();

                    // change dot
                    int cnt = dotContainer.getChildCount();

                    if (position < 0) {
                        return;
                    }
                    for (int i = 0; i < cnt; i++) {
                        ImageView icon = (ImageView) dotContainer.getChildAt(i);
                        // The dot index is the position modulo the ad count; with 3 ads, position
                        // 31 lights dot 1.
                        icon.setImageResource(i == (position % ads.size()) ? R.drawable.icon_circle_black
                                : R.drawable.icon_circle_white);
                    }
                }
            });

            viewPager.setAdapter(adapter);
            dotContainer.removeAllViews();
            // Each dot is 6dp square with 4dp side margins and an 8dp bottom margin, and every dot
            // starts white.
            for (int i = 0; i < ads.size(); i++) {
                ImageView icon = new ImageView(activity);
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(6.0F), DensityUtil
                        .dip2px(6.0F));
                LayoutParams.leftMargin = DensityUtil.dip2px(4.0F);
                LayoutParams.rightMargin = DensityUtil.dip2px(4.0F);
                LayoutParams.bottomMargin = DensityUtil.dip2px(8.0F);
                icon.setLayoutParams(LayoutParams);
                icon.setImageResource(R.drawable.icon_circle_white);
                dotContainer.addView(icon);
            }

            // Starting at ten times the ad count (30 for 3 ads) lands on the first ad and leaves
            // room to swipe backward.
            viewPager.setCurrentItem(ads.size() * 10);
        }


        // Runs on every bind, including calls that skipped setup.
        scheduleNextSlide();
    }


    public void setListener(HeaderAdView.HeaderAdListener listener) {
        this.listener = listener;
    }

    public void resume() {
        if (started) {
            scheduleNextSlide();
        }
    }

    public void pause() {
        // Stops the pending automatic slide; started stays set, so resume can restart the timer.
        handler.removeCallbacksAndMessages(null);
    }
}
