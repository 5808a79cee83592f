/*
 * Wraps a NativeUnifiedADData from the com.qq.e ad SDK and gives it 30 valid minutes for AdData's
 * expiry check. registerView and handleClick2 are empty, so trackShow and trackClick here only log
 * the event. getAd exposes the raw ad object, and isAppAd() defers to it for the loader's filter.
 */
package com.melnodex.child.story.ad.item;

import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedADData;

public class GdtAd extends AdData {

    private static final int MAX_AGE_MINUTES = 30;

    private NativeUnifiedADData ad;

    public GdtAd(NativeUnifiedADData ad){
        this.ad = ad;
    }

    @Override
    public String getTitle2() {
        return ad.getTitle();
    }

    @Override
    public String getImageUrl2() {
        return ad.getImgUrl();
    }

    @Override
    public String getIconUrl2() {
        return ad.getIconUrl();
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
        return ad.isAppAd();
    }

    @Override
    public String getSource() {
        return "gdt";
    }

    public NativeUnifiedADData getAd() {
        return ad;
    }

    @Override
    protected int getValidMinutes() {
        return MAX_AGE_MINUTES;
    }
}
