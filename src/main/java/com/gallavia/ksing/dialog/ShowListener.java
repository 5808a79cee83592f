package com.gallavia.ksing.dialog;

import android.content.DialogInterface;

import com.gallavia.ksing.view.GLScoreView;

/**
 * On show the score content grows out of the tapped view (its pivot is set by showFromView).
 */
class ShowListener implements DialogInterface.OnShowListener {
    final ScoreDialog dialog;

    ShowListener(ScoreDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface d) {
        // Scales both axes from 0 to 1, so the content starts invisible and grows about the pivot
        // set beforehand.
        dialog.contentAnimator.play2(
                new GLScoreView.AnimProperty(GLScoreView.AnimatorHelper.TYPE_SCALE_X, 0f, 1f),
                new GLScoreView.AnimProperty(GLScoreView.AnimatorHelper.TYPE_SCALE_Y, 0f, 1f));
    }
}
