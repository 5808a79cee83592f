/*
 * An ImageView that holds two drawables and swaps between them as its selected state changes.
 * setup should follow the setIcon and setInactiveIcon calls, because it immediately shows the
 * inactive icon already set.
 */
package com.melnodex.child.story.ui.tablet.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One side bar tab. It shows the selected icon while selected and the inactive icon otherwise.
 */
public class DuoTag extends ImageView {
    private Drawable icon;
    private Drawable inactiveIcon;
    /**
     * The tab's index, stored for callers; nothing in this class reads it.
     */
    private int position;

    public DuoTag(Context context) {
        super(context);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setInactiveIcon(Drawable inactiveIcon) {
        this.inactiveIcon = inactiveIcon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Centers the icon without scaling it and starts the tab deselected.
     */
    public void setup() {
        setScaleType(ScaleType.CENTER);
        deselect();
    }

    /**
     * setSelected also updates the view's selected state, which state-based drawables react to.
     */
    public void select() {
        setSelected(true);
        setImageDrawable(icon);
    }

    public void deselect() {
        setSelected(false);
        setImageDrawable(inactiveIcon);
    }
}
