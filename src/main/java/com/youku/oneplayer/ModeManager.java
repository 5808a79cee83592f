/*
 * Answers screen-mode questions by reading the latest sticky events on the player context's event
 * bus, and requests a mode change by posting one. The mode notification carries an integer;
 * isSmallScreen, isFullScreen and isVerticalFullScreen match 0, 1 and 2. Lock and DLNA
 * notifications carry booleans. With no context or no event, isSmallScreen reports true and the
 * other mode queries false, but isLockScreen reports true for a null context.
 * getCurrentScreenState and changeScreenMode have no null check on the context.
 */
package com.youku.oneplayer;

import android.os.Build;

import com.youku.kubus.Event;
import com.youku.kubus.Keep;

@Keep
public class ModeManager {
    public static boolean isVerticalFullScreen(PlayerContext playerContext) {
        boolean result;
        boolean noContext = playerContext == null;
        if (noContext) {
            result = false;
        } else {
            Event event = playerContext.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
            if (event != null) {
                // Unboxing assumes the event data is a non-null Integer; any other data throws
                // ClassCastException or NullPointerException.
                int mode = (Integer)event.data;
                switch (mode) {
                    default: {
                        result = false;
                        break;
                    }
                    // Case 2 is last, so leaving the switch after setting true needs no break.
                    case 2: {
                        result = true;
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    public static boolean isFullScreen(PlayerContext playerContext) {
        boolean result;
        boolean noContext = playerContext == null;
        if (noContext) {
            result = false;
        } else {
            Event event = playerContext.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
            if (event != null) {
                int mode = (Integer)event.data;
                switch (mode) {
                    default: {
                        result = false;
                        break;
                    }
                    case 1: {
                        result = true;
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    public static boolean isSmallScreen(PlayerContext playerContext) {
        boolean result;
        boolean noContext = playerContext == null;
        if (noContext) {
            result = true;
        } else {
            Event event = playerContext.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
            if (event != null) {
                int mode = (Integer)event.data;
                switch (mode) {
                    default: {
                        result = false;
                        break;
                    }
                    case 0: {
                        result = true;
                    }
                }
            } else {
                // No mode event yet counts as small screen, which matches getCurrentScreenState
                // returning 0 in the same situation.
                result = true;
            }
        }
        return result;
    }

    public static boolean isLockScreen(PlayerContext playerContext) {
        // Starts as true, so a null context reports locked, while a context with no lock event
        // reports unlocked.
        boolean result = true;
        boolean noContext = playerContext == null;
        if (!noContext) {
            Event event = playerContext.getEventBus().getStickyEvent("kubus://player/notification/on_screen_lock_state_changed");
            result = event == null ? false : (Boolean)event.data;
        }
        return result;
    }

    public static void changeScreenMode(PlayerContext playerContext, int mode) {
        Event event = new Event();
        event.type = "kubus://player/request/screen_mode_change";
        event.data = mode;
        // A null context throws here, since this method has no null check.
        playerContext.getEventBus().postSticky(event);
    }

    public static int getCurrentScreenState(PlayerContext playerContext) {
        int state;
        Event event = playerContext.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
        if (event == null) {
            // Defaults to 0, the same value isSmallScreen treats as small screen.
            state = 0;
        } else {
            Object data = event.data;
            state = (Integer)data;
        }
        return state;
    }

    public static boolean isDlna(PlayerContext playerContext) {
        boolean result;
        boolean noContext = playerContext == null;
        if (!noContext) {
            Event event = playerContext.getEventBus().getStickyEvent("kubus://dlna/notification/on_dlna_mode_change");
            result = false;
            if (event != null) {
                Object data = event.data;
                result = (Boolean)data;
            }
        } else {
            result = false;
        }
        return result;
    }

    public static boolean isInMultiWindowMode(PlayerContext playerContext) {
        boolean result;
        // isInMultiWindowMode exists only from API level N. The short-circuit order checks the
        // context and activity for null and the version before that call is reached.
        boolean unsupported = playerContext == null || playerContext.getActivity() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        if (unsupported) {
            result = false;
        } else {
            result = playerContext.getActivity().isInMultiWindowMode();
        }
        return result;
    }
}
