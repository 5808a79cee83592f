/*
 * Wraps a TTFeedAd with 30 valid minutes, reading URLs from its image list and icon and treating
 * interaction type 4 as an app ad for AdLoader's filtering. Show and click hooks are empty, so
 * only the base class logging happens.
 */
package com.melnodex.child.story.ad.item;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

public class TtAd extends AdData {

    private static final int MAX_AGE_MINUTES = 30;

    private TTFeedAd ad;

    public TtAd(TTFeedAd ad){
        this.ad = ad;
    }

    @Override
    public String getTitle2() {
        return ad.getTitle();
    }

    @Override
    public String getImageUrl2() {
        // Only the first image is used; null is returned when the list is missing or empty or that
        // image is invalid.
        if (ad.getImageList() == null || ad.getImageList().isEmpty()) {
            return null;
        }
        final TTImage image = ad.getImageList().get(0);
        if (image != null && image.isValid()) {
            return image.getImageUrl();
        } else {
            return null;
        }
    }

    @Override
    public String getIconUrl2() {
        // Same rule for the icon: a missing or invalid icon gives null.
        final TTImage image = ad.getIcon();
        if (image != null && image.isValid()) {
            return image.getImageUrl();
        } else {
            return null;
        }
    }

    @Override
    public String getLogoUrl() {
        return null;
    }

    @Override
    protected void registerView(View view) {

    }

    @Override
    protected void handleClick2(View v) {

    }

    @Override
    public boolean isAppAd() {
        return ad.getInteractionType() == 4;
    }

    @Override
    public String getSource() {
        return "tt";
    }

    public TTFeedAd getAd() {
        return ad;
    }

    @Override
    protected int getValidMinutes() {
        return MAX_AGE_MINUTES;
    }
}
