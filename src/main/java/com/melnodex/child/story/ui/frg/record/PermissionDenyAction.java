/*
 * Handles a refused recording-permission request by showing one toast whose wording depends only
 * on the isAudio flag given at construction.
 */
package com.melnodex.child.story.ui.frg.record;

import com.melnodex.base.utils.ToastUtil;
import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * A permission was refused: says which ones recording needs.
 */
class PermissionDenyAction implements Action<List<String>> {
    final BanzouSelectedFrg owner;
    final String[] permissions;
    final boolean isAudio;

    PermissionDenyAction(BanzouSelectedFrg owner, String[] permissions, boolean isAudio) {
        this.owner = owner;
        this.permissions = permissions;
        this.isAudio = isAudio;
    }

    @Override
    public void onAction(List<String> denied) {
        // The denied list is not read, so the same text appears whichever permission was refused.
        ToastUtil.show(isAudio ? "录音需要麦克风权限" : "录像需要麦克风和相机权限");
    }
}
