/*
 * Runs after login and toggles the praise on the page's current video. It records the user's uid
 * on the page, sends the matching request and passes both outcomes to the page's PraiseCallback.
 */
package com.melnodex.child.story.ui.frg.svideo;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;

import base.lib.app.callback.ErrorCallback;
import lib.common.core.callback.Callback;

/**
 * Runs after login: praises or un-praises the page's video, and hands the result to the page's
 * PraiseCallback, which flips the praise state and count.
 */
class VideoPraiseLoginCallback implements Callback<DuoUser> {
    final SVideoViewPlayFrg owner;

    VideoPraiseLoginCallback(SVideoViewPlayFrg owner) {
        this.owner = owner;
    }

    @Override
    public DuoUser call(DuoUser user, Object extra) {
        // The bean is read once into a local, so the check and the request use the same video.
        CommonBean bean = owner.bean;
        if (user == null || bean == null) {
            return user;
        }
        // The uid is stored on the page before the request is sent.
        owner.userUid = user.getUid();
        final SVideoViewPlayFrg.PraiseCallback listener = owner.new PraiseCallback();
        // Success goes to the listener as code 0, and failure as the server's error code.
        ErrorCallback callback = new ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                listener.onResult(errorCode);
            }

            @Override
            public void success() {
                listener.onResult(0);
            }
        };
        // A video that is already praised is un-praised, and an unpraised one is praised.
        if (bean.isPraised) {
            user.uncollectVideo(bean.resourceId, callback);
        } else {
            user.collectVideo(bean.resourceId, callback);
        }
        return user;
    }
}
