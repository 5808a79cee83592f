package com.melnodex.child.story.ui.frg;

import android.view.View;

import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;

/**
 * The VIP link shown to non-VIP users on the study list opens the VIP purchase, tagged as coming
 * from the study page.
 */
class StudyLinkClickListener implements View.OnClickListener {
    final StudyHomeFrg fragment;

    StudyLinkClickListener(StudyHomeFrg fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // When no album is loaded yet (commonBean is null), rootId 0 is sent instead of failing.
        int rootId = fragment.commonBean == null ? 0 : fragment.commonBean.rootId;
        BuyWebActivity.start(fragment.getActivity(), "study_link", 0, 0, rootId);
    }
}
