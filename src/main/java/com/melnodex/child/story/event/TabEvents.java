package com.melnodex.child.story.event;

/**
 * Main tab events.
 */
public class TabEvents {

    /**
     * The main screen switched to a tab; tag names the page to show in it.
     */
    public static class SwitchTab {
        /**
         * Final and set in the constructor, so the tab name cannot change after the event is sent.
         */
        public final String tag;

        public SwitchTab(String tag) {
            this.tag = tag;
        }
    }
}
