/*
 * Asks the user to confirm before a Baidu native ad click is counted: each tap on the bound view
 * opens a confirm dialog, and only the ConfirmCallback built here records the click.
 */
package com.melnodex.child.story.ui.controller.nativead.click;

import android.app.Activity;
import android.view.View;

import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.util.ConfirmDialogs;

final class BaiduClickListener implements View.OnClickListener {

    /**
     * These fields are package-visible so ConfirmCallback can read them through its outer
     * reference.
     */
    final Activity activity;
    final AdData adData;
    final String posId;
    final View view;

    BaiduClickListener(Activity activity, AdData ad, String posId, View clickView) {
        this.activity = activity;
        this.adData = ad;
        this.posId = posId;
        this.view = clickView;
    }

    @Override
    public void onClick(View v) {
        ConfirmDialogs.showConfirm(activity, adData.isAppAd(), new ConfirmCallback(this));
    }

}
