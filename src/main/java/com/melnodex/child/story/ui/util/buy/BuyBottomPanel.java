package com.melnodex.child.story.ui.util.buy;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnodex.child.story.data.CommonBean;

/**
 * The buy bar at the bottom of the audio player page. It shows the purchase buttons for the album
 * being played, with the free-listen button decided by the playing track.
 */
public class BuyBottomPanel {
    private final BuyButtonsController controller;
    private CommonBean album;

    public BuyBottomPanel(ViewGroup root, Activity activity, boolean albumMode) {
        controller = new BuyButtonsController(root, activity, albumMode);
    }

    /**
     * A null album leaves the bar as it is.
     */
    public void show(CommonBean album, CommonBean playing) {
        if (album == null) {
            return;
        }
        // The album is kept so hide applies to the last album shown.
        this.album = album;
        controller.bind(0, album, playing);
    }

    /**
     * Mode 1 hides every purchase control of the album last shown.
     */
    public void hide() {
        // hide before any show does nothing.
        if (album != null) {
            controller.bind(1, album, null);
        }
    }
}
