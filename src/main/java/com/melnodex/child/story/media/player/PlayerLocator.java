/*
 * Hands out the shared PlayerManager instance as the PlayerApi callers use.
 */
package com.melnodex.child.story.media.player;

public class PlayerLocator {
	public static PlayerApi getPlayer(){
		return PlayerManager.getInstance();
	}
}
