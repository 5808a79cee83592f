package com.melnodex.child.story.ui.frg.svideo;

import com.melnodex.child.story.data.user.UserManager;

import lib.common.core.callback.Callback;

/**
 * The like gesture on the video only ever praises: nothing happens when the video is already
 * praised or nobody is logged in.
 */
class VideoLikeListener implements Callback<Object> {
    final SVideoViewPlayFrg owner;

    VideoLikeListener(SVideoViewPlayFrg owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object result, Object extra) {
        // Unlike the praise button this never un-praises, and it never asks for a login.
        if (owner.bean == null || owner.bean.isPraised || UserManager.getInstance().getCurrentUser() == null) {
            return null;
        }
        owner.onPraiseClick();
        return null;
    }
}
