/*
 * A width and height pair, as passed to PubInterface.updateVideoSize.
 */
package cn.symetix.gallavia.rtmpclient;

public class VideoSize {
	public int width;
	public int height;

	public VideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
