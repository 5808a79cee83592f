/*
 * Only creates and shows the toasts. ToastUtil posts each call to the main thread before it
 * reaches these methods.
 */
package com.gallavia.base.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Builds and shows the toasts of ToastUtil: plain text, or text under an image.
 */
class ToastHelper {
    static void show(Context context, String msg, boolean isLong) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    static void showWithImage(Context context, String msg, int imageResource, boolean isLong) {
        // Builds the layout in code, with the image stacked above the text and both centred, so no
        // layout resource is needed.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(imageResource);
        layout.addView(image);
        TextView text = new TextView(context);
        text.setText(msg);
        layout.addView(text);
        Toast toast = new Toast(context);
        toast.setView(layout);
        // Centres the toast on screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
