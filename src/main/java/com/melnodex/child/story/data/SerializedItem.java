/*
 * Serializable record of url, name, md5, note and size, all public and unvalidated.
 */
package com.melnodex.child.story.data;

import java.io.Serializable;

public class SerializedItem implements Serializable {

	public String url;
	public String name;
	public String md5;
    public String note;
    public int size;

}
