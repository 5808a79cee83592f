package com.melnodex.ui.util;

import android.view.View;
import android.widget.TextView;

import lib.core.ui.view.TextViewBinder;

/**
 * Finds a TextView under a root by id and binds its text or click listener.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static <T extends TextView> T setText(View root, int id, String text) {
        return TextViewBinder.setText(root, id, text);
    }

    /**
     * bindClick and setClickListener make the same call and return the same TextView.
     */
    public static <T extends TextView> T bindClick(View root, int id, View.OnClickListener l) {
        return TextViewBinder.setClickListener(root, id, l);
    }

    public static <T extends TextView> T setClickListener(View root, int id, View.OnClickListener l) {
        return TextViewBinder.setClickListener(root, id, l);
    }
}
