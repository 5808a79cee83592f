package com.gallavia.ksing.view;

/**
 * Takes the bubble under the position mark of a MyLinearLayout away once it has shown a while.
 */
class CoverTimeoutRunnable implements Runnable {
    final MyLinearLayout owner;

    CoverTimeoutRunnable(MyLinearLayout owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Clears the bubble's background, then has the owner redraw without it.
        owner.markBackground = null;
        owner.invalidate();
    }
}
