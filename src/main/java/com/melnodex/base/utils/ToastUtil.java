/*
 * Every public call funnels into post, which wraps the text and duration in a ToastRunnable and
 * hands it to DuoThreadPool.runOnMainThread, so toasts can be asked for from any thread. All
 * variants but showLong use LENGTH_SHORT.
 */
package com.melnodex.base.utils;

import android.widget.Toast;

import com.melnodex.core.thread.DuoThreadPool;

/**
 * Toasts on the application context, posted to the main thread. Every show variant takes the
 * text; the long ones stay on screen longer.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(String tip) {
        post(tip, Toast.LENGTH_SHORT);
    }

    public static void showShort(String tip) {
        post(tip, Toast.LENGTH_SHORT);
    }

    public static void showToast(String tip) {
        post(tip, Toast.LENGTH_SHORT);
    }

    public static void showText(String tip) {
        post(tip, Toast.LENGTH_SHORT);
    }

    public static void showMessage(String tip) {
        post(tip, Toast.LENGTH_SHORT);
    }

    public static void showInfo(String tip) {
        post(tip, Toast.LENGTH_SHORT);
    }

    public static void showError(String tip) {
        post(tip, Toast.LENGTH_SHORT);
    }

    public static void toast(String tip) {
        post(tip, Toast.LENGTH_SHORT);
    }

    public static void showLong(String tip) {
        post(tip, Toast.LENGTH_LONG);
    }

    /**
     * Package-private, so ToastHelper and ToastUtils in this package reuse it.
     */
    static void post(String tip, int duration) {
        DuoThreadPool.runOnMainThread(new ToastRunnable(tip, duration));
    }
}
