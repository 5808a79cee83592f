package cn.symetix.gallavia.rtmpclient;

/**
 * A decoded YUV420 frame and its size.
 */
public class VideoFrame {
	/**
	 * YUV420 takes 1.5 bytes per pixel, so 640x480 gives 460800 bytes.
	 */
	public VideoFrameSize mSize;
	public byte[] mData;

	public VideoFrame(VideoFrameSize size, byte[] data) {
		mSize = size;
		mData = data;
	}
}
