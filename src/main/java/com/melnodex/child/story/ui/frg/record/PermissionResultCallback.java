/*
 * Bridges the result of the permission request to the owning fragment by either starting the
 * recording or showing a toast explaining that recording cannot start.
 */
package com.melnodex.child.story.ui.frg.record;

import com.gallavia.base.bean.KBanZou;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.PermissionUtils;

/**
 * After the permission request: goes on to record the chosen item, or says why it can't.
 */
class PermissionResultCallback implements PermissionUtils.ResultCallback {
    final BanzouSelectedFrg owner;
    final CommonBean commonBean;
    final KBanZou kbz;

    PermissionResultCallback(BanzouSelectedFrg owner, CommonBean commonBean, KBanZou kbz) {
        this.owner = owner;
        this.commonBean = commonBean;
        this.kbz = kbz;
    }

    @Override
    public void onResult(boolean granted) {
        if (granted) {
            // Both objects are passed on as given, and either may be null; the owner's
            // startRecordWithPermission decides which one to record from.
            owner.startRecordWithPermission(commonBean, kbz);
        } else {
            ToastUtil.show("没有录音权限，无法录制");
        }
    }
}
