package com.melnodex.child.story.ui.frg.record;

import android.widget.PopupWindow;

/**
 * When the panel closes, keeps its settings for this session.
 */
class PanelDismissListener implements PopupWindow.OnDismissListener {
    final TongingCtrlView owner;

    PanelDismissListener(TongingCtrlView owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        // Every way the panel closes fires this, so settings are kept however it is dismissed.
        owner.saveEffectSettings();
    }
}
