/*
 * Adds nothing to GameServerActivity and serves as a separate activity class.
 */
package com.melnodex.child.story.ui.activity.game;

public class PGameServerActivity extends GameServerActivity {
}
