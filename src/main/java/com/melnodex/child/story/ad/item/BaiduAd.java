/*
 * Wraps a Baidu NativeResponse, held as Object and cast at each use, and limits how many times it
 * can be shown. Each registerView spends one view, and isAvailable() reports the ad spent once
 * views run out or the SDK says it is no longer available. This replaces AdData's time-based
 * check, and isAppAd() is false, so the loader's app-ad filter never rejects it.
 */
package com.melnodex.child.story.ad.item;

import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;

public class BaiduAd extends AdData {
    private static final int MAX_AGE_MINUTES = 30;
    private Object ad;
    /**
     * Views left before the ad counts as spent; defaults to one.
     */
    private int remainingViews = 1;

    public BaiduAd(NativeResponse cpuAd) {
        this.ad = cpuAd;
    }

    public BaiduAd(NativeResponse cpuAd, int remainingViews) {
        this.ad = cpuAd;
        // Non-positive counts keep the default of one.
        if (remainingViews > 0)
            this.remainingViews = remainingViews;
    }

    @Override
    public String getTitle2() {
        return ((NativeResponse) ad).getTitle();
    }

    @Override
    public String getDesc2() {
        return ((NativeResponse) ad).getDesc();
    }

    @Override
    public String getImageUrl2() {
        return ((NativeResponse) ad).getImageUrl();
    }

    @Override
    public String getIconUrl2() {
        return ((NativeResponse) ad).getIconUrl();
    }

    @Override
    public String getLogoUrl() {
        return ((NativeResponse) ad).getBaiduLogoUrl();
    }

    @Override
    public void registerView(View view) {
        // Decremented before registering, so with the default count the ad is spent after its
        // first show.
        remainingViews--;
        ((NativeResponse) ad).registerViewForInteraction(view, new NativeResponse.AdInteractionListener() {
            @Override
            public void onAdUnionClick() {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onADExposed() {

            }

            @Override
            public void onADExposureFailed(int i) {

            }

            @Override
            public void onADStatusChanged() {

            }
        });
    }

    @Override
    public void handleClick2(View v) {
        ((NativeResponse) ad).handleClick(v, AppConfig.SEC_CHECK_CONF.isOpen());
    }

    @Override
    public boolean isAvailable() {
        return (remainingViews <= 0 || !((NativeResponse) ad).isAdAvailable(App.getContext()));
    }

    @Override
    public boolean isAppAd() {
        return false;
    }

    @Override
    public String getSource() {
        return "baidu";
    }

    @Override
    protected int getValidMinutes() {
        // Not read by this class's isAvailable(), which replaces the base check that uses it.
        return MAX_AGE_MINUTES;
    }
}
