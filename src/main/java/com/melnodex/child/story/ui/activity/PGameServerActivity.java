package com.melnodex.child.story.ui.activity;

/**
 * Inherits all GameServerActivity behaviour unchanged, under a separate activity class.
 */
public class PGameServerActivity extends GameServerActivity {
}
