package com.melnodex.child.story.ui.frg.record;

import com.garretra.songstudio.BaseSongStudio;

/**
 * When the studio has written the mix, shows the success and stores the work, on the main
 * thread.
 */
class SaveFinishListener implements BaseSongStudio.OnFinishListener {
    final RecordMakeFragment owner;

    SaveFinishListener(RecordMakeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(BaseSongStudio studio) {
        // No handler means the screen is gone; the finish is ignored.
        if (owner.handler == null) {
            return;
        }
        // The studio calls this, so the screen work is posted to the handler; success is shown
        // before the work is stored.
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                owner.onSaveSuccess();
                owner.startSaveTask();
            }
        });
    }
}
