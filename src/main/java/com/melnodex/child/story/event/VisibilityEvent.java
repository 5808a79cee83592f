/*
 * Carries an int type alongside two constants, 101 and 102; the constructor stores any int without
 * checking it against them.
 */
package com.melnodex.child.story.event;

public class VisibilityEvent {
    public final static int TYPE_SHOW = 101;
    public final static int TYPE_DISMISS = 102;

    public VisibilityEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    int type = 0;
}
