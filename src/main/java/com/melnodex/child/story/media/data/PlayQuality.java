/*
 * Groups the quality-level enums for text, video and audio; only video defines levels.
 */
package com.melnodex.child.story.media.data;

public class PlayQuality {
	public enum TextQuality {

	}

	public enum VideoQuality {
		STANDARD, HEIGHT, SUPER, P1080
	}

	public enum AudioQuality {

	}
}
