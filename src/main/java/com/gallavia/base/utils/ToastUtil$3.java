package com.gallavia.base.utils;

import android.content.Context;

final class ToastUtil$3
implements Runnable {
    final Context context;
    final int imageResource;
    final String msg;

    ToastUtil$3(Context context, String msg, int imageResource) {
        this.context = context;
        this.msg = msg;
        this.imageResource = imageResource;
    }

    @Override
    public void run() {
        // Always uses the short duration, and the image resource id is passed through unchanged.
        ToastHelper.showWithImage(this.context, this.msg, this.imageResource, false);
    }
}
