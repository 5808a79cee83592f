/*
 * Home layout styles, each carrying an integer code from 2 to 8 that getValue returns.
 */
package com.melnodex.child.story.data;

public enum HomeStyle {
	CARTOON(2),WATERFALLS_FLOW(3),COMPLEX(4),FEATURED(5),STUDY_GRID(6),
	VIDEO_HOME_2(7),VIDEO_HOME_2_HIS(8);

	private HomeStyle(int value) {
		this.value = value;
	}


	/**
	 * The initializer runs before the constructor body, so the constructor's assignment is what
	 * every constant keeps.
	 */
	private int value = 0;

	public int getValue() {
		return value;
	}
}
