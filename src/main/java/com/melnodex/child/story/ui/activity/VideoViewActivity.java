package com.melnodex.child.story.ui.activity;

/**
 * Plays user videos (resource type 103). PlayerManager reuses an open one through reload().
 */
public class VideoViewActivity extends PlayActivity {
    public void reload() {
        onNewIntent(getIntent());
    }
}
