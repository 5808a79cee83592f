package com.gallavia.base.utils;

import android.content.Context;

final class ToastUtil$2
implements Runnable {
    final Context context;
    final String msg;

    ToastUtil$2(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Concatenating with an empty string turns a null msg into the text "null".
        ToastHelper.show(this.context, "" + this.msg, false);
    }
}
