/*
 * Portrait variant of the banner controller. It adds the strip to a ConstraintLayout parent pinned
 * to the top, rescales the slot sizes against AppConfig.WIDTH, and scales the whole strip when the
 * screen mode changes. layoutSizes runs inside the super constructor, so its values are in place
 * before the holders are built.
 */
package com.melnodex.child.story.ui.controller.ad;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.ui.view.player.ScreenMode;

public class PortraitBannerAdController extends BannerAdController {
    private static final String TAG = "b";
    private static final float MIN_SCALE = 0.65f;
    /**
     * Set by layoutSizes during the super constructor; an initializer here would run after that
     * and overwrite it. It stays 0 when no rescale happens, and switchScreenMode then uses
     * MIN_SCALE.
     */
    private float smallScale;

    public PortraitBannerAdController(Activity activity, ViewGroup parent) {
        super(activity, parent);
    }

    private ScreenMode screenMode = ScreenMode.Small;

    @Override
    protected boolean isFullscreen() {
        return screenMode == ScreenMode.Full;
    }

    @Override
    protected void layoutSizes() {
        super.layoutSizes();
        if (!canShowAd()) {
            return;
        }
        // Slots that will not show count as 0 wide. bannerWidth and nativeMeasuredWidth hold
        // values here only when a positive banner width was configured.
        int bw = isBannerAvailable() ? bannerWidth : 0;
        int nw = isNativeAdEnabled() ? nativeMeasuredWidth : 0;
        int closeWidth = 0;
        if (AppConfig.BANNER_AD_CONF.isBannerClosealbe()) {
            closeWidth = (int) activity.getResources().getDimension(R.dimen.ad_banner_close_width);
        }
        int totalWidth = bw + nw + closeWidth;
        int max = AppConfig.WIDTH;
        // Example with AppConfig.WIDTH 1000: a total of 600 stays unscaled; 800 gives scale 1.25
        // (slots grow to fill the width) and smallScale 0.8; 1250 gives 0.8 and smallScale 1.25.
        if (totalWidth < MIN_SCALE * max) { // 宽度足够时无需缩放
            return;
        }
        float scale = max * 1.0f / totalWidth;
        smallScale = 1.0f / scale;
        // Compound assignment truncates back to int: 600 * 1.25 becomes 750.
        bannerWidth *= scale;
        nativeMeasuredWidth *= scale;
        bannerHeight *= scale;
        nativeWidth *= scale;
        nativeHeight *= scale;

        ConstraintLayout.LayoutParams bannerParams =
                (ConstraintLayout.LayoutParams) bannerContainer.getLayoutParams();
        bannerParams.width = bannerWidth;
        bannerParams.height = bannerHeight;

        ConstraintLayout.LayoutParams nativeParams =
                (ConstraintLayout.LayoutParams) nativeContainer.getLayoutParams();
        nativeParams.width = nativeWidth;
        nativeParams.height = nativeHeight;

        ConstraintLayout.LayoutParams closeParams =
                (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        closeParams.width = closeParams.height = (int) (closeWidth * scale);
    }

    /**
     * A Small target applies max(MIN_SCALE, smallScale) around the top edge, and any other target
     * restores scale 1; screenMode is what isFullscreen reads on the next pause.
     */
    public void switchScreenMode(ScreenMode target) {
        if (target == ScreenMode.Small) {
            float scale = Math.max(MIN_SCALE, smallScale);
            bannerView.setPivotY(0); // 以顶部为基准缩放
            bannerView.setScaleX(scale);
            bannerView.setScaleY(scale);
            screenMode = ScreenMode.Full;
        } else {
            bannerView.setScaleX(1f);
            bannerView.setScaleY(1f);
            screenMode = ScreenMode.Small;
        }
    }

    @Override
    protected void inflateLayout(ViewGroup parent) {
        if (parent instanceof ConstraintLayout) {
            // Inflated with a null root and added by hand so the ConstraintSet can pin it left,
            // right and top at wrap-content size. bindViews looks up the base ids in parent, so
            // this layout must carry them too.
            View bannerView = LayoutInflater.from(activity).inflate(R.layout.v_video_ad_p, null);
            ConstraintLayout group = (ConstraintLayout) parent;
            group.addView(bannerView);
            ConstraintSet set = new ConstraintSet();
            set.connect(bannerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT);
            set.connect(bannerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT);
            set.connect(bannerView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP);
            set.constrainWidth(bannerView.getId(), ConstraintSet.WRAP_CONTENT);
            set.constrainHeight(bannerView.getId(), ConstraintSet.WRAP_CONTENT);
            set.applyTo(group);
        } else {
            super.inflateLayout(parent);
        }
    }
}
