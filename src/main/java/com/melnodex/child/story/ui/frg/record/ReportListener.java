/*
 * Shows the working song's score and grade in a toast as soon as this is constructed.
 */
package com.melnodex.child.story.ui.frg.record;

import com.melnodex.base.utils.ToastUtil;

/**
 * Shows the work's score and grade.
 */
class ReportListener {
    ReportListener(RecordMakeFragment owner) {
        if (owner.workingSong != null) {
            ToastUtil.show("得分 " + owner.workingSong.score + " " + owner.workingSong.grade);
        }
    }
}
