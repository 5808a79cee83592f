/*
 * Wraps a NativeExpressADView and reports empty image and icon URLs, relying on
 * AdLoader.filterItem to accept it by type. With no getValidMinutes override it keeps the base
 * value of 0 and never counts as expired. Show and click hooks are empty, so tracking only logs.
 */
package com.melnodex.child.story.ad.item;

import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;

public class GdtExpressAdItem extends AdData {
    private NativeExpressADView ad;

    public GdtExpressAdItem(NativeExpressADView ad) {
        this.ad = ad;
    }

    @Override
    public String getTitle2() {
        // A null view yields an empty title instead of an exception.
        if (ad == null)
            return "";
        return ad.getBoundData().getTitle();
    }

    @Override
    public String getImageUrl2() {
        return "";
    }

    @Override
    public String getIconUrl2() {
        return "";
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
        return false;
    }

    @Override
    public String getSource() {
        return "gdt";
    }


    public NativeExpressADView getAd() {
        return ad;
    }
}
