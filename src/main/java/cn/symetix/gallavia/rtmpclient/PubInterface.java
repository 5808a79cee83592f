package cn.symetix.gallavia.rtmpclient;

/**
 * A channel that publishes data: audio PCM or video frames, with their time in ms.
 */
public interface PubInterface {
	void pushdata(byte[] data, int size);

	/**
	 * size counts the bytes of data to use, which can be fewer than data.length (MixDataThread
	 * passes n).
	 */
	void pushdata(byte[] data, int size, long time, boolean isEnd);

	void updateVideoSize(VideoSize audiosize, VideoSize videosize, int vmode, int fps);

	void start();

	void stop();

	boolean isConnected();
}
