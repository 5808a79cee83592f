package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar (0 to 100) for download progress.
 */
public class BGAProgressBar extends ProgressBar {

    /**
     * Passes the horizontal style as the default attribute, so XML need not set a style.
     */
    public BGAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
