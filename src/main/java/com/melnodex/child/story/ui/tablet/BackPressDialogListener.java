package com.melnodex.child.story.ui.tablet;

import com.melnodex.child.story.ui.tablet.dialog.ExitDialog;

/**
 * Back on the tablet main screen: confirming the exit dialog releases the app's players and
 * closes the screen.
 */
class BackPressDialogListener implements ExitDialog.Listener {
    final TabletMainActivity activity;

    BackPressDialogListener(TabletMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExit() {
        // The players are released before finish, so playback ends together with the screen.
        activity.releaseResources();
        activity.finish();
    }
}
