package cn.symetix.gallavia.rtmpclient;

/**
 * Size and time (ms) of a decoded frame; isEnd is 1 on the frame that ends the file.
 */
public class VideoFrameSize {
	public int width;
	public int height;
	public long mCurrent;
	/**
	 * An int flag rather than a boolean: 1 on the last frame.
	 */
	public int isEnd;
}
