/*
 * A MessageManager.Runner whose call refreshes the TabletPlayControl given at construction.
 */
package com.melnodex.child.story.ui.tablet;

import com.melnodex.child.story.messagemgr.MessageManager;

class TabletPlayControlRunner extends MessageManager.Runner {
    final TabletPlayControl playControl;

    TabletPlayControlRunner(TabletPlayControl playControl) {
        this.playControl = playControl;
    }

    @Override
    public void call() {
        playControl.refresh();
    }
}
