/*
 * When run, shows a toast with the stored text and duration, using the application-wide context
 * from AppContext.
 */
package com.melnodex.base.utils;

import android.widget.Toast;

import com.melnodex.base.AppContext;

final class ToastRunnable implements Runnable {

    final String tip;
    final int duration;
    ToastRunnable(String tip,final int duration){
        this.tip = tip;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast.makeText(AppContext.getContext(), tip, duration).show();
    }
}
