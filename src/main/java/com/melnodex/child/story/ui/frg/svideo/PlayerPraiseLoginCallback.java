/*
 * Runs after login and toggles the praise on the given bean. The server call goes through the user
 * object, and both outcomes go to the page's PraiseCallback, which updates the bean and the
 * clicked TextView.
 */
package com.melnodex.child.story.ui.frg.svideo;

import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;

import base.lib.app.callback.ErrorCallback;
import lib.common.core.callback.Callback;

/**
 * Runs after login: praises or un-praises the bean, and hands the result to the page's
 * PraiseCallback, which flips the bean and the clicked view.
 */
class PlayerPraiseLoginCallback implements Callback<DuoUser> {
    final SVideoPlayerFrg owner;
    final CommonBean bean;
    final View view;

    PlayerPraiseLoginCallback(SVideoPlayerFrg owner, CommonBean bean, View view) {
        this.owner = owner;
        this.bean = bean;
        this.view = view;
    }

    @Override
    public DuoUser call(DuoUser user, Object extra) {
        // A null user means no login took place, so no request is sent.
        if (user == null) {
            return user;
        }
        // PraiseCallback is an inner class of the page, so it is created through the owner
        // instance; the view must be a TextView, or the cast fails.
        final SVideoPlayerFrg.PraiseCallback listener = owner.new PraiseCallback(bean, (TextView) view);
        // Success is reported as code 0 and failure as the server's error code, so the listener
        // sees one result path.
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
        // The bean's current isPraised flag picks the request: a praised bean is un-praised, and
        // an unpraised one is praised; this callback does not change the flag.
        if (bean.isPraised) {
            user.uncollectVideo(bean.resourceId, callback);
        } else {
            user.collectVideo(bean.resourceId, callback);
        }
        return user;
    }
}
