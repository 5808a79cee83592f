/*
 * Two display sizes, Small and Full, passed to PlayerController.setScreenMode.
 */
package com.melnodex.child.story.ui.view.player;

public enum ScreenMode {
    Small,
    Full
}
