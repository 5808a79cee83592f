/*
 * Runs after login and follows the uploader of the page's current video, hiding the page's follow
 * button on success.
 */
package com.melnodex.child.story.ui.frg.svideo;

import android.view.View;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.data.user.DuoUser;

import base.lib.app.callback.ErrorCallback;
import lib.common.core.callback.Callback;

/**
 * Runs after login: follows the uploader of the page's video and hides the follow button on
 * success.
 */
class VideoFollowLoginCallback implements Callback<DuoUser> {
    final SVideoViewPlayFrg owner;

    VideoFollowLoginCallback(SVideoViewPlayFrg owner) {
        this.owner = owner;
    }

    @Override
    public DuoUser call(DuoUser user, Object extra) {
        // A missing login or no current video ends the call without any request.
        if (user == null || owner.bean == null) {
            return user;
        }
        // The uid is read from owner.bean when the call runs, not when this callback was created.
        user.follow(owner.bean.uid, new ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                ToastUtils.show("关注失败，请稍后再试");
            }

            @Override
            public void success() {
                ToastUtils.show("关注成功");
                // The button may be gone by the time the answer arrives, so it is checked before
                // hiding; INVISIBLE keeps its space.
                if (owner.followButton != null) {
                    owner.followButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        return user;
    }
}
