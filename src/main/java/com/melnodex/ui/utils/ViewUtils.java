/*
 * Static shortcuts for views found under a root by id. Apart from findView, every method forwards
 * to TextViewBinder, so several names are aliases of one call: setText and bindText, setClick and
 * bindClick, and three names that set both text and click.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import lib.core.ui.view.TextViewBinder;

/**
 * Finds views under a root by id and binds text and clicks, as {@link TextViewBinder} does.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The unchecked cast lets the caller choose T. Because of erasure, a wrong T fails with
     * ClassCastException where the caller assigns the result, not here. An id that is not found
     * gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }

    public static <T extends TextView> T setText(View root, int id, String text) {
        return TextViewBinder.setText(root, id, text);
    }

    public static <T extends TextView> T bindText(View root, int id, String text) {
        return TextViewBinder.setText(root, id, text);
    }

    public static <T extends TextView> T setClick(View root, int id, View.OnClickListener l) {
        return TextViewBinder.setClickListener(root, id, l);
    }

    public static <T extends TextView> T bindClick(View root, int id, View.OnClickListener l) {
        return TextViewBinder.setClickListener(root, id, l);
    }

    /**
     * Sets both the text and the listener in one binder call; setupTextView and bindTextView below
     * make the same call.
     */
    public static <T extends TextView> T setTextAndClick(View root, int id, String text, View.OnClickListener l) {
        return TextViewBinder.setTextAndClick(root, id, text, l);
    }

    public static <T extends TextView> T setupTextView(View root, int id, String text, View.OnClickListener l) {
        return TextViewBinder.setTextAndClick(root, id, text, l);
    }

    public static <T extends TextView> T bindTextView(View root, int id, String text, View.OnClickListener l) {
        return TextViewBinder.setTextAndClick(root, id, text, l);
    }

    /**
     * Forwards to the binder; unlike the other methods it needs only a Context, not a root view.
     */
    public static int getStatusBarHeight(Context context) {
        return TextViewBinder.getStatusBarHeight(context);
    }
}
