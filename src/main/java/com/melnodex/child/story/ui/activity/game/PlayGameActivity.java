/*
 * Adds nothing to VideoPlayActivity and serves as a separate activity class.
 */
package com.melnodex.child.story.ui.activity.game;

import com.melnodex.child.story.ui.activity.VideoPlayActivity;

public class PlayGameActivity extends VideoPlayActivity {
}
