/*
 * Runs once recording permissions are granted and starts recording on the owning fragment,
 * choosing between a story item and an accompaniment that were fixed at construction.
 */
package com.melnodex.child.story.ui.frg.record;

import com.gallavia.base.bean.KBanZou;
import com.melnodex.child.story.data.CommonBean;
import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * All permissions granted: records the chosen story item, or else the chosen accompaniment.
 */
class PermissionGrantAction implements Action<List<String>> {
    final BanzouSelectedFrg owner;
    final CommonBean commonBean;
    final KBanZou kbz;

    PermissionGrantAction(BanzouSelectedFrg owner, CommonBean commonBean, KBanZou kbz) {
        this.owner = owner;
        this.commonBean = commonBean;
        this.kbz = kbz;
    }

    @Override
    public void onAction(List<String> granted) {
        // When both are set, the story item wins and the accompaniment is ignored; when both are
        // null, the grant does nothing.
        if (commonBean != null) {
            owner.startRecordFromItem(commonBean);
        } else if (kbz != null) {
            owner.startRecordFromBanzou(kbz);
        }
    }
}
