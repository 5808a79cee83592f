package com.melnodex.child.story.ui.tablet.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One side bar entry: its icon when not selected and its icon when selected.
 */
public class NavigatorItem {
    private final int inactiveIconRes;
    private final int iconRes;

    /**
     * Both arguments are drawable resource ids.
     */
    public NavigatorItem(int inactiveIconRes, int iconRes) {
        this.inactiveIconRes = inactiveIconRes;
        this.iconRes = iconRes;
    }

    /**
     * The drawable is loaded from the given context on each call; nothing is cached here.
     */
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, iconRes);
    }

    public Drawable getInactiveIcon(Context context) {
        return ContextCompat.getDrawable(context, inactiveIconRes);
    }
}
