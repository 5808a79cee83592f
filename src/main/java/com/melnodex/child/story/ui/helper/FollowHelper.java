/*
 * Follow and unfollow both go through one private toggle, which picks the direction from the
 * current user's own following state. After a successful change it saves the user before reporting
 * back. The two public entry points only adapt that result to different callback styles:
 * ResultCallback gets (true, 0, null) or (false, code, null), and JsonCallback gets 0 or the error
 * code as text. When no user is logged in, a login popup is shown and neither callback is ever
 * called.
 */
package com.melnodex.child.story.ui.helper;

import android.app.Activity;

import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.view.dialog.LoginPopup;

import base.lib.app.callback.ErrorCallback;
import lib.common.core.callback.JsonCallback;
import lib.core.common.callback.ResultCallback;

/**
 * The follow button of a user's page: the logged-in user follows the other one, or unfollows one
 * already followed. A guest is asked to log in first.
 */
public class FollowHelper {

    public static void toggleFollow(Activity activity, long userId, final ResultCallback<Integer> callback) {
        toggle(activity, userId, new ErrorCallback() {
            @Override
            public void success() {
                callback.onResult(true, 0, null);
            }

            @Override
            public void onError(int errorCode) {
                callback.onResult(false, errorCode, null);
            }
        });
    }

    public static void follow(Activity activity, long userId, final JsonCallback<Integer> callback) {
        toggle(activity, userId, new ErrorCallback() {
            @Override
            public void success() {
                callback.onSuccess(0);
            }

            @Override
            public void onError(int errorCode) {
                // The numeric code is passed on as text, so 404 arrives as "404".
                callback.onError(String.valueOf(errorCode));
            }
        });
    }

    private static void toggle(Activity activity, long userId, final ErrorCallback done) {
        DuoUser self = UserManager.getInstance().getCurrentUser();
        if (self == null) {
            LoginPopup.show(activity, null);
            return;
        }
        ErrorCallback saving = new ErrorCallback() {
            @Override
            public void success() {
                // The user is saved only on success, and before the caller is told. A failed
                // change saves nothing.
                UserManager.getInstance().saveUser();
                done.success();
            }

            @Override
            public void onError(int errorCode) {
                done.onError(errorCode);
            }
        };
        // Already following means this call unfollows; otherwise it follows.
        if (self.isFollowing(userId)) {
            self.unfollow(userId, saving);
        } else {
            self.follow(userId, saving);
        }
    }
}
