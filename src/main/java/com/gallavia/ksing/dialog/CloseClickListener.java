package com.gallavia.ksing.dialog;

import android.view.View;

/**
 * The close button (and back): closes the score window and tells the screen beneath.
 */
class CloseClickListener implements View.OnClickListener {
    final ScoreDialog dialog;

    CloseClickListener(ScoreDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then tells the listener, which may be null.
        dialog.dismiss();
        if (dialog.getListener() != null) {
            dialog.getListener().onDismiss();
        }
    }
}
