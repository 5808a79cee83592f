package com.melnodex.child.story.event;

import android.os.Bundle;

/**
 * Asks the main screen to open an activity class with the given extras.
 */
public class OpenActivityEvent {
    /**
     * Both fields are final, so the event cannot change once it is built.
     */
    public final Class<?> cls;
    public final Bundle bundle;

    public OpenActivityEvent(Class<?> cls, Bundle bundle) {
        this.cls = cls;
        this.bundle = bundle;
    }
}
