package cn.symetix.gallavia.rtmpclient;

/**
 * A view that shows YUV420 video frames.
 */
public interface VideoPlayerInterface {
	/**
	 * data is a YUV420 frame of wid by hei pixels.
	 */
	void drawFrame(int wid, int hei, byte[] data);

	int getwidth();

	int getheight();
}
