package com.gallavia.ksing.view;

/**
 * Adds the centre lines of a CenterSeekBar once it has been laid out.
 */
class SetupLineRunnable implements Runnable {
    final CenterSeekBar owner;

    SetupLineRunnable(CenterSeekBar owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.addLineViews();
    }
}
