/*
 * Runs after login and follows the uploader of the given bean. A toast reports success or failure,
 * and the follow view is hidden on success.
 */
package com.melnodex.child.story.ui.frg.svideo;

import android.view.View;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;

import base.lib.app.callback.ErrorCallback;
import lib.common.core.callback.Callback;

/**
 * Runs after login: follows the uploader of the bean and hides the follow button on success.
 */
class PlayerFollowLoginCallback implements Callback<DuoUser> {
    final SVideoPlayerFrg owner;
    final CommonBean bean;
    final View view;

    PlayerFollowLoginCallback(SVideoPlayerFrg owner, CommonBean bean, View view) {
        this.owner = owner;
        this.bean = bean;
        this.view = view;
    }

    @Override
    public DuoUser call(DuoUser user, Object extra) {
        // A null user means no login took place, so nothing is followed.
        if (user == null) {
            return user;
        }
        // The follow request uses the bean's uid, and its outcome arrives later through the
        // ErrorCallback.
        user.follow(bean.uid, new ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                ToastUtils.show("关注失败，请稍后再试");
            }

            @Override
            public void success() {
                ToastUtils.show("关注成功");
                // INVISIBLE hides the button but keeps its space in the layout.
                view.setVisibility(View.INVISIBLE);
            }
        });
        return user;
    }
}
