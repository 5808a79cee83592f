package com.melnodex.child.story.ui.helper;

import android.app.Activity;

import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.view.dialog.LoginPopup;

import base.lib.app.callback.ErrorCallback;
import lib.core.common.callback.ResultCallback;

/**
 * The follow button of a user's page: the logged-in user follows the other one, or unfollows one
 * already followed. A guest is asked to log in first.
 */
public class FollowHelper {

    public static void toggleFollow(Activity activity, long userId, final ResultCallback<Integer> callback) {
        final DuoUser self = UserManager.getInstance().getCurrentUser();
        if (self == null) {
            LoginPopup.show(activity, null);
            return;
        }
        ErrorCallback done = new ErrorCallback() {
            @Override
            public void success() {
                UserManager.getInstance().saveUser();
                callback.onResult(true, 0, null);
            }

            @Override
            public void onError(int errorCode) {
                callback.onResult(false, errorCode, null);
            }
        };
        if (self.isFollowing(userId)) {
            self.unfollow(userId, done);
        } else {
            self.follow(userId, done);
        }
    }
}
