package com.gallavia.base.utils;

import android.content.Context;

final class ToastUtil$1
implements Runnable {
    final Context context;
    final boolean isLong;
    final String msg;

    ToastUtil$1(Context context, String msg, boolean isLong) {
        this.context = context;
        this.msg = msg;
        this.isLong = isLong;
    }

    @Override
    public void run() {
        // If context or message is null, nothing is shown and no error is raised.
        if (this.context != null && this.msg != null) {
            ToastHelper.show(this.context, this.msg, this.isLong);
        }
    }
}
