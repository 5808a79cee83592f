package com.melnodex.child.story.buy;

import android.app.Activity;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.VideoInfo;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Shared static utility methods for buy-related UI logic.
 */
public class BuyHelper {

    public static final int BUY_TYPE_ALBUM = 1;   // 专辑购买
    public static final int BUY_TYPE_SINGLE = 2;  // 单集购买

    /**
     * Check if two double values are nearly equal (within epsilon).
     */
    public static boolean isNearlyEqual(double a, double b) {
        double epsilon = 1e-6;
        return Math.abs(a - b) < epsilon;
    }

    /**
     * Format a price value to string, removing trailing ".00".
     */
    private static String formatPrice(double yuan) {
        // new BigDecimal(double) keeps the binary value exactly, so rounding to two places with
        // HALF_UP is what turns inputs like 0.1 into "0.10" rather than a long expansion.
        BigDecimal decimal = new BigDecimal(yuan).setScale(2, BigDecimal.ROUND_HALF_UP);
        String result = decimal.toString();
        // Only an exact ".00" tail is dropped: 1500 cents gives "15", while 1550 gives "15.50",
        // keeping its trailing zero. The length check guards the three charAt lookups.
        if (result.length() > 3
                && result.charAt(result.length() - 3) == '.'
                && result.charAt(result.length() - 2) == '0'
                && result.charAt(result.length() - 1) == '0') {
            result = result.substring(0, result.length() - 3);
        }
        return result;
    }

    /**
     * Convert cents to yuan as a formatted string (removes ".00" suffix).
     */
    public static String centsToYuan(int cents) {
        // Multiplying by 1.0 forces floating-point division; integer division would drop the
        // fractional yuan, turning 199 cents into 1 instead of 1.99.
        double yuan = cents * 1.0 / 100.0;
        return formatPrice(yuan);
    }

    /**
     * Determine the visibility for a "buy" tag.
     * Returns {@link android.view.View#VISIBLE} only when the bean is sold per episode
     * (buyType == 2) and its buyStatus is 0; otherwise {@link android.view.View#GONE}.
     */
    public static int getBuyTagVisibility(CommonBean bean) {
        // Both tag checks treat buyStatus 0 and 1 as mutually exclusive for per-episode beans, so
        // at most one of the two tags is visible.
        if (bean.buyType == BUY_TYPE_SINGLE && bean.buyStatus == 0) {
            return android.view.View.VISIBLE;
        }
        return android.view.View.GONE;
    }

    /**
     * Determine the visibility for an "album" tag.
     * Returns {@link android.view.View#VISIBLE} when the bean is sold as an album
     * (buyType == 1) or sold per episode with buyStatus 1 (buyType == 2 && buyStatus == 1);
     * otherwise {@link android.view.View#GONE}.
     */
    public static int getAlbumTagVisibility(CommonBean bean) {
        if (bean.buyType == BUY_TYPE_ALBUM
                || (bean.buyType == BUY_TYPE_SINGLE && bean.buyStatus == 1)) {
            return android.view.View.VISIBLE;
        }
        return android.view.View.GONE;
    }

    /**
     * Opens the buy page for the bean, as the single-buy dialog does for vip.
     */
    public static void buy(Activity activity, CommonBean bean) {
        BuyWebActivity.start(activity, bean.framePath, 0, bean.resourceId, bean.rootId);
    }

    /**
     * Check if the bean is an album type.
     */
    public static boolean isAlbumType(CommonBean bean) {
        return bean.buyType == BUY_TYPE_ALBUM;
    }

    /**
     * Check if a per-episode bean has no videos.
     */
    public static boolean hasNoVideos(CommonBean bean) {
        // Album beans always report false here, whatever their video list holds.
        if (bean.buyType == BUY_TYPE_SINGLE) {
            ArrayList<VideoInfo> videos = bean.videoList;
            return videos == null || videos.size() == 0;
        }
        return false;
    }

    /**
     * Bind the first tag of a tag view from the item or its tag source,
     * depending on the tag source's buy type; clears the tags otherwise.
     */
    public static void bindTags(CommonBean bean, CommonBean tagBean, TagView tagView) {
        // Any null input clears the tags instead of leaving stale ones from a recycled view;
        // tagView itself must not be null.
        if (tagBean == null || bean == null) {
            tagView.setTags(null);
            return;
        }
        // For per-episode sales the item's own tags are shown; for album sales the tag source's
        // tags are shown.
        if (tagBean.buyType == BUY_TYPE_SINGLE) {
            TagBinder.applyTags(tagView, 0, bean);
        } else if (tagBean.buyType == BUY_TYPE_ALBUM) {
            TagBinder.applyTags(tagView, 0, tagBean);
        } else {
            tagView.setTags(null);
        }
    }
}
