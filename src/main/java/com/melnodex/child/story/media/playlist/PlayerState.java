/*
 * Lists player states, including ad display, buffering, seeking, download completion and errors.
 */
package com.melnodex.child.story.media.playlist;

public enum PlayerState {
	ADSHOW, STOPPED, PAUSED, PLAYING, BUFFERING, PREPAREING, PREPARED, TRACKEND, SEEKING, DLOADCOMPELETE, ERROR, COMPLETED
}
