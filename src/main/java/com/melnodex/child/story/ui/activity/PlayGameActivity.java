package com.melnodex.child.story.ui.activity;

/**
 * A separate activity class with PlayActivity's behaviour, unchanged.
 */
public class PlayGameActivity extends PlayActivity {
}
