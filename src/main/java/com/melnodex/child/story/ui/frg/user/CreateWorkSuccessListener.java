/*
 * Handles the answer to the create-work request. It always closes the loading dialog, then either
 * reports success and goes back or reports failure.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.ui.util.FragmentNav;

import lib.common.base.log.Logger;
import lib.common.core.utils.JsonUtil;

import org.json.JSONObject;

/**
 * Answer of the create-work request: on retCode 200 the page closes, otherwise the user is told.
 */
class CreateWorkSuccessListener extends RequestCallbacks.EmptyCallback<JSONObject> {
    final UploadFrg owner;
    final boolean userVideo;

    CreateWorkSuccessListener(UploadFrg owner, boolean userVideo) {
        this.owner = owner;
        this.userVideo = userVideo;
    }

    @Override
    public void onResult(JSONObject result) {
        // The loading dialog closes before the result is checked, so it closes on both paths.
        owner.dismissLoading();
        // JsonUtil.getInt falls back to 0 here, so a null result, a missing retCode or any code
        // other than 200 counts as failure.
        if (result != null && JsonUtil.getInt(result, "retCode", 0) == 200) {
            Logger.show(userVideo ? "视频上传成功" : "作品上传成功");
            // The page goes back only while it still has a host activity; otherwise only the toast
            // appears.
            if (owner.getHostActivity() != null) {
                FragmentNav.goBack(owner.getHostActivity());
            }
        } else {
            Logger.show("创建作品失败，请稍后再试");
        }
    }
}
