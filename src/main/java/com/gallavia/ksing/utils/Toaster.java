/*
 * Every request is posted to a Handler on the main looper, so a caller on any thread gets its
 * toast built and shown on the UI thread. Each public method wraps its arguments in a small
 * Runnable. The two replacing kinds keep their last toast in ToastHolder's static slots and cancel
 * it before showing the next. The top variant hands its toast to a ToastCountdown that shows it
 * again every second.
 */
package com.gallavia.ksing.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.gallavia.ksing.R;

/**
 * Toasts shown from any thread: centred, at the top with a coloured background for seven
 * seconds, with a custom view at the top right, or replacing the previous message of its kind.
 */
public class Toaster {
    /**
     * Bound to the main looper when the class loads, so posting works from any calling thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(Context context, int resId, int duration) {
        // Posting defers the toast until after the current main-thread work, even when the call
        // already comes from the main thread.
        handler.post(new ShowCentred(context, resId, duration));
    }

    public static void showTop(Activity activity, int resId, int duration) {
        handler.post(new ShowAtTop(activity, resId, duration));
    }

    public static void showView(Context context, int duration, View layout) {
        handler.post(new ShowViewTopRight(context, duration, layout));
    }

    public static void showMessage(Context context, String message, int duration) {
        handler.post(new ReplaceMessage(context, message, duration));
    }

    public static void showOtherMessage(Context context, String message, int duration) {
        handler.post(new ReplaceOtherMessage(context, message, duration));
    }

    private static final class ShowCentred implements Runnable {
        final Context context;
        final int resId;
        final int duration;

        ShowCentred(Context context, int resId, int duration) {
            this.context = context;
            this.resId = resId;
            this.duration = duration;
        }

        @Override
        public void run() {
            // The toast shows centered with no offset.
            Toast toast = Toast.makeText(this.context, this.resId, this.duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private static final class ShowAtTop implements Runnable {
        final Activity activity;
        final int resId;
        final int duration;

        ShowAtTop(Activity activity, int resId, int duration) {
            this.activity = activity;
            this.resId = resId;
            this.duration = duration;
        }

        @Override
        public void run() {
            Toast toast = Toast.makeText(this.activity, this.resId, this.duration);
            // Centred horizontally, 50 dp below the top edge.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DpUtil.dpToPx(50));
            // The coloured background is set on the toast's own view after makeText, so it
            // replaces that view's default background.
            toast.getView().setBackgroundResource(R.color.photo_selected);
            // After this first show, ToastCountdown shows it again every 1000 ms and cancels it at
            // 7000 ms. The duration argument only governs how long each showing lasts.
            toast.show();
            (new ToastCountdown(this, 7000L, 1000L, toast)).start();
        }
    }

    private static final class ShowViewTopRight implements Runnable {
        final Context context;
        final int duration;
        final View layout;

        ShowViewTopRight(Context context, int duration, View layout) {
            this.context = context;
            this.duration = duration;
            this.layout = layout;
        }

        @Override
        public void run() {
            // A toast built with new and setView has no text of its own; layout is the whole
            // content.
            Toast toast = new Toast(this.context);
            // At the top right, offset 12 px from the right and 40 px from the top.
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 12, 40);
            toast.setDuration(this.duration);
            toast.setView(this.layout);
            toast.show();
        }
    }

    private static final class ReplaceMessage implements Runnable {
        final Context context;
        final String message;
        final int duration;

        ReplaceMessage(Context context, String message, int duration) {
            this.context = context;
            this.message = message;
            this.duration = duration;
        }

        @Override
        public void run() {
            // Canceling the previous toast makes the new one replace it at once instead of queuing
            // behind it. The static slot is touched only inside posted runs, so only the main
            // thread reads or writes it.
            if (ToastHolder.messageToast != null) {
                ToastHolder.messageToast.cancel();
            }

            // The messageToast slot is separate from otherMessageToast, so the two kinds never
            // cancel each other.
            ToastHolder.messageToast = Toast.makeText(this.context, this.message, this.duration);
            ToastHolder.messageToast.setGravity(Gravity.CENTER, 0, 0);
            ToastHolder.messageToast.show();
        }
    }

    private static final class ReplaceOtherMessage implements Runnable {
        final Context context;
        final String message;
        final int duration;

        ReplaceOtherMessage(Context context, String message, int duration) {
            this.context = context;
            this.message = message;
            this.duration = duration;
        }

        @Override
        public void run() {
            // Same cancel-then-replace step as ReplaceMessage, on this kind's own slot.
            if (ToastHolder.otherMessageToast != null) {
                ToastHolder.otherMessageToast.cancel();
            }

            // Uses slot otherMessageToast, independent of messageToast.
            ToastHolder.otherMessageToast = Toast.makeText(this.context, this.message, this.duration);
            ToastHolder.otherMessageToast.setGravity(Gravity.CENTER, 0, 0);
            ToastHolder.otherMessageToast.show();
        }
    }
}
