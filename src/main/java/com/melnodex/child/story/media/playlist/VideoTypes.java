/*
 * Holds nested enums for video options; VideoResolution lists four resolution levels.
 */
package com.melnodex.child.story.media.playlist;

public class VideoTypes {
	/**
	 * 视频清晰度
	 */
	public enum VideoResolution {
		STANDARD, HEIGHT, SUPER, P1080
	}

	public enum VideoDecoder {
	}

	public enum VideoSource {
	}
}
