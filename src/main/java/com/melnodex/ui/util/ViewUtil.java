package com.melnodex.ui.util;

import android.view.View;
import android.widget.TextView;

import lib.core.ui.view.TextViewBinder;

/**
 * Same call as ViewUtils.setupTextView. Both go to TextViewBinder.setTextAndClick.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /** Sets the text and click listener of the TextView with that id under root. */
    public static <T extends TextView> T setupTextView(View root, int id, String text, View.OnClickListener l) {
        return TextViewBinder.setTextAndClick(root, id, text, l);
    }
}
