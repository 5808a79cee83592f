package com.melnodex.child.story.ui.frg;

import com.melnodex.common.util.CountDownHelper;

/**
 * Counts down the 60 seconds before a new code may be asked for, showing the seconds left on the
 * code button; at zero the form is unlocked again.
 */
class CountDownCallback implements CountDownHelper.Callback {
    private static final int WAIT_SECONDS = 60;
    final FlowPkgOrderFrg fragment;
    private int left = WAIT_SECONDS;

    CountDownCallback(FlowPkgOrderFrg fragment) {
        this.fragment = fragment;
    }

    /**
     * left drops before the check, so the first tick shows 59 and the 60th unlocks. left is never
     * reset, so each wait needs a new instance.
     */
    @Override
    public void onTick() {
        left--;
        if (left <= 0) {
            fragment.resetVerifyState();
        } else {
            fragment.verifyCodeView.setText(left + "秒后重新获取");
        }
    }
}
