package com.gallavia.ksing.view;

/**
 * Redraws the line of a CenterSeekBar for a progress set before its lines existed.
 */
class ProgressUpdateRunnable implements Runnable {
    final CenterSeekBar owner;
    final int progress;

    ProgressUpdateRunnable(CenterSeekBar owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        // This uses the progress captured at construction, not the bar's value when it runs.
        owner.updateLineByProgress(progress);
    }
}
