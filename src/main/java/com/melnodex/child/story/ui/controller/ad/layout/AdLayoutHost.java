package com.melnodex.child.story.ui.controller.ad.layout;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Where an ad view is shown: the container its views go into, the logo view beside it, and the
 * index of the background style of custom ads.
 */
public class AdLayoutHost {
    public final ViewGroup container;
    public final ImageView logoView;
    public final int styleIndex;

    /**
     * All three are fixed at construction. Nothing is checked, so nulls pass through to the code
     * that uses the host.
     */
    public AdLayoutHost(ViewGroup container, ImageView logoView, int styleIndex) {
        this.container = container;
        this.logoView = logoView;
        this.styleIndex = styleIndex;
    }
}
