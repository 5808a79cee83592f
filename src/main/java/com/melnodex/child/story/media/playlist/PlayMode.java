/*
 * Play modes: ORDER and CIRCLE both advance and wrap in Playlist.next, while SINGLE stays put.
 */
package com.melnodex.child.story.media.playlist;

public enum PlayMode {
	ORDER, CIRCLE, SINGLE
}
