package com.gallavia.ksing.dialog;

import android.view.View;

/**
 * The line score link: closes the window so the screen beneath shows the score of each line.
 */
class LineScoreClickListener implements View.OnClickListener {
    final ScoreDialog dialog;

    LineScoreClickListener(ScoreDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Goes through the close button so the listener is told the same way.
        dialog.iv_close.performClick();
    }
}
