package com.melnodex.child.story.ui.util;

import android.app.Activity;

import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.ui.view.dialog.PhoneLoginPopup;

import lib.common.core.callback.Callback;

/**
 * One-tap phone login and phone binding. The one-tap path needs a carrier authentication service
 * that this build does not carry, so the checks report it unavailable and every flow goes to the
 * phone code page, PhoneLoginPopup.
 */
public class LoginHelper {
    private final Activity activity;
    private final boolean bindMode;

    /**
     * With startNow the flow starts at once, with no callback.
     */
    public LoginHelper(Activity activity, boolean bindMode, boolean startNow) {
        this.activity = activity;
        this.bindMode = bindMode;
        if (startNow) {
            // The popup opens from inside the constructor, with no callback.
            startAuth(null);
        }
    }

    /**
     * Always false, so canQuickLogin and canLogin are false as well.
     */
    public boolean isEnvAvailable() {
        return false;
    }

    public boolean canQuickLogin() {
        return isEnvAvailable();
    }

    public boolean canLogin() {
        return isEnvAvailable();
    }

    /**
     * quickLogin, login and startAuth all open PhoneLoginPopup with the callback and bindMode.
     */
    public void quickLogin(Callback<DuoUser> callback) {
        startAuth(callback);
    }

    public void login(Callback<DuoUser> callback) {
        startAuth(callback);
    }

    public void startAuth(Callback<DuoUser> callback) {
        PhoneLoginPopup.show(activity, callback, bindMode);
    }
}
