/*
 * Gender values. DuoUser encodes MALE as 1 and anything else as 0.
 */
package com.melnodex.child.story.data.user;

public enum Gender {
	MALE, // 0
	FEMALE // 1
}
